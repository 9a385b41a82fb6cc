/*
 * Loads one page from the site and renders its HTML content. onCreate sets the heading from the
 * "title" extra, lets putParams fill the request and passes the parsed answer to show. A subclass
 * changes only these two hooks, as ActivitySingleBlog does.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// One of the site's pages (rules, about) under the given title
public class ActivityPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));

        Map<String, String> prm = new HashMap<String, String>();
        putParams(prm);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                show(new JSONObject(response));
            }
        });
    }

    /**
     * This is the hook for the request fields, and the page is chosen by the intent's "pageId"
     * extra.
     */
    void putParams(Map<String, String> prm) {
        prm.put("action", "getPage");
        prm.put("pageId", getIntent().getStringExtra("pageId"));
    }

    /**
     * The scroll view stays hidden until an answer arrives. The "content" value is rendered as
     * HTML, so tags become formatting.
     */
    void show(JSONObject content) throws JSONException {
        findViewById(R.id.content_sv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.content_tv)).setText(Html.fromHtml(content.get("content").toString()));
    }
}
