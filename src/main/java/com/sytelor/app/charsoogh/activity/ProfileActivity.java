package com.sytelor.app.charsoogh.activity;

public class ProfileActivity extends BaseActivity {

}
