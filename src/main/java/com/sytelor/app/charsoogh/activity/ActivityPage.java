package com.sytelor.app.charsoogh.activity;

public class ActivityPage extends BaseActivity {

}
