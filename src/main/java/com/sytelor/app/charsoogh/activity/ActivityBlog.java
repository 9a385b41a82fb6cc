package com.sytelor.app.charsoogh.activity;

public class ActivityBlog extends BaseActivity {
    public void setCatId(String catId, String title) {
    }
}
