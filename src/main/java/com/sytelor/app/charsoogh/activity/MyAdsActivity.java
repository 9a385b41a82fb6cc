package com.sytelor.app.charsoogh.activity;

public class MyAdsActivity extends BaseActivity {
    public void setCityId(String cityId, String cityName) {
    }

    public void getDataFromWeb(String cityId) {
    }
}
