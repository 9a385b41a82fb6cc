package com.sytelor.app.charsoogh.activity;

public class ActivityEditAdvertise extends BaseActivity {
    public void selectDistrictsAndUpdateUI(String districtId, String districtName) {
    }
}
