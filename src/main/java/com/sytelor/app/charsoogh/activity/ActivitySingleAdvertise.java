package com.sytelor.app.charsoogh.activity;

public class ActivitySingleAdvertise extends BaseActivity {
    public void sendReport(String reason) {
    }
}
