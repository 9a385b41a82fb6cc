package com.sytelor.app.charsoogh.activity;

public class ActivityCatArchive extends BaseActivity {

}
