package com.sytelor.app.charsoogh.activity;

public class SplashActivity extends BaseActivity {
    public void getIndexData() {
    }
}
