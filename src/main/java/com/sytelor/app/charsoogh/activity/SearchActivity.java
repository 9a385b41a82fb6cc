package com.sytelor.app.charsoogh.activity;

public class SearchActivity extends BaseActivity {

}
