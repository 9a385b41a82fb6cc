package com.sytelor.app.charsoogh.activity;

import java.util.List;

public class SortActivity extends BaseActivity {
    public void changeCatSpinner(List<String[]> catList, String id) {
    }
}
