package com.sytelor.app.charsoogh.activity;

public class PlansActivity extends BaseActivity {
    public boolean isUserLogged;

    public void goForBuy(int position) {
    }

    public void sendAfterPay(String index) {
    }

    public void getPlanData() {
    }

    public void scrollTop() {
    }
}
