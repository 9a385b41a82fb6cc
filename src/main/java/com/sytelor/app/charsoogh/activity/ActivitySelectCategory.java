package com.sytelor.app.charsoogh.activity;

public class ActivitySelectCategory extends BaseActivity {
    public void setBackCardVisibility(int visibility) {
    }
}
