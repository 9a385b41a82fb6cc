package com.sytelor.app.charsoogh.activity;

public class UpgradeActivity extends BaseActivity {

}
