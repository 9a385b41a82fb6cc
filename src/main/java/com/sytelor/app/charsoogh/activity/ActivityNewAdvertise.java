package com.sytelor.app.charsoogh.activity;

public class ActivityNewAdvertise extends BaseActivity {
    public void selectDistrictsAndUpdateUI(String districtId, String districtName) {
    }
}
