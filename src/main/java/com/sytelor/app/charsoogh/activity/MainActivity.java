package com.sytelor.app.charsoogh.activity;

import com.sytelor.app.charsoogh.adapters.StoryRecyclerAdapter;

import org.json.JSONArray;

public class MainActivity extends BaseActivity {
    public void hideSearchButton() {
    }

    public void reloadStory(boolean reload) {
    }

    public void setStoryAdapter(StoryRecyclerAdapter adapter) {
    }

    public void showCityDialog(JSONArray cities, boolean showAll, String type) {
    }
}
