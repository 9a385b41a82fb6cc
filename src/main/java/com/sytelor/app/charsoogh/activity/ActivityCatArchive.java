/*
 * Shows the site's ads for one category as a paged list, narrowed by a filter and price range
 * chosen on SortActivity. The category comes from the intent extras, a link's host or the saved
 * state, with the later source winning. The four filter fields are shared state. putParams turns
 * them into request parameters for the ArchiveList fragment, and onActivityResult replaces them
 * and starts a new list. The fragment reads the fields only when it builds a request, so a filter
 * change takes effect only after showResults swaps in a new fragment.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.fragment.PremiumFragment;

import java.util.Map;

public class ActivityCatArchive extends BaseActivity {

    /**
     * Request code that lets onActivityResult tell SortActivity's answer apart from other results.
     */
    static final int SORT_REQUEST = 13;
    /**
     * "-1" stands for no category; showTitle then shows the all-categories title.
     */
    String catId = "-1";
    String filters = "[]";
    String minPrice = "";
    String maxPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_archive);
        findViewById(R.id.top_bar).setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        // The extra is checked for null so that a missing extra keeps the "-1" default.
        if (getIntent().getStringExtra("catId") != null) {
            catId = getIntent().getStringExtra("catId");
        }
        String title = getIntent().getStringExtra("title");
        // A link's host replaces any extra, and its title is looked up in the index because a link
        // carries no title.
        if (getIntent().getData() != null) {
            catId = getIntent().getData().getHost();
            title = categoryTitle(catId);
        }
        // the category and filter the list was showing before the screen was made again
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            catId = savedInstanceState.getString("catId");
            filters = savedInstanceState.getString("filters");
            minPrice = savedInstanceState.getString("min_price");
            maxPrice = savedInstanceState.getString("max_price");
            title = categoryTitle(catId);
        }
        // showTitle reads the catId field, so it runs only after every source of catId has been
        // applied.
        showTitle(title);

        findViewById(R.id.filter_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current category and filter are sent so SortActivity opens with them, and it
                // returns all four in onActivityResult.
                Intent intent = new Intent(ActivityCatArchive.this, SortActivity.class);
                intent.putExtra("catId", catId);
                intent.putExtra("filters", filters);
                intent.putExtra("min_price", minPrice);
                intent.putExtra("max_price", maxPrice);
                startActivityForResult(intent, SORT_REQUEST);
            }
        });

        // On recreation the fragment manager brings back the ArchiveList already in the container,
        // so replacing it here would restart the list.
        if (savedInstanceState == null) {
            showResults();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("catId", catId);
        outState.putString("filters", filters);
        outState.putString("min_price", minPrice);
        outState.putString("max_price", maxPrice);
    }

    /**
     * For example, a null title or catId "-1" shows the all-categories string, and any other pair
     * shows the title given.
     */
    void showTitle(String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title == null || catId.equals("-1") ? getString(R.string.all_categories) : title);
    }

    // a new list from page 1
    void showResults() {
        // replace drops the old ArchiveList, so the new one starts from page 1 with whatever the
        // fields now hold.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ArchiveList()).commit();
    }

    // the site's ads of the category, its sub-categories and the filter, in the chosen city
    protected void putParams(Map<String, String> prm) {
        prm.put("action", "getArchive");
        prm.put("catId", catId);
        prm.put("filters", filters);
        prm.put("min_price", minPrice);
        prm.put("max_price", maxPrice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SORT_REQUEST && resultCode == RESULT_OK) {
            // SortActivity is expected to return all four extras, because each one overwrites its
            // field even when null.
            catId = data.getStringExtra("catId");
            filters = data.getStringExtra("filters");
            minPrice = data.getStringExtra("min_price");
            maxPrice = data.getStringExtra("max_price");
            showTitle(categoryTitle(catId));
            showResults();
        }
    }

    // the ads paged as the premium list pages them, asked for by the screen that shows them
    public static class ArchiveList extends PremiumFragment {
        /**
         * The cast means this fragment works only inside ActivityCatArchive or a subclass. The
         * virtual call reaches an override such as SearchActivity's, which adds its term.
         */
        @Override
        protected void putParams(Map<String, String> prm) {
            ((ActivityCatArchive) getActivity()).putParams(prm);
        }
    }
}
