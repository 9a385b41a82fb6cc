/*
 * Lets a logged-in user pick a new ad's category one level at a time. The top level comes from the
 * "categories" array of the index cached in the session. CategoryAdapter in "new" mode keeps a
 * stack of levels, which the back card and the back button pop. A user who is not logged in is
 * sent away before any view is built.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.CategoryAdapter;
import com.sytelor.app.charsoogh.data.CatDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The category of a new ad, chosen down the tree; a leaf opens the new ad's form
public class ActivitySelectCategory extends BaseActivity {

    RecyclerView recycler_category;
    CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When sentToLogin returns true, setup stops here, so no layout or adapter exists.
        // onBackPressed allows for the null adapter.
        if (sentToLogin()) {
            return;
        }
        setContentView(R.layout.activity_select_category);
        recycler_category = findViewById(R.id.recycler_category);
        recycler_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // the ad's city: choosing another one restarts with its index and comes back here
        TextView city_tv = findViewById(R.id.city_tv);
        city_tv.setText(session.getSelectCityBtn() + " : " + session.getCityName());
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A malformed cities list in the session just leaves the dialog closed.
                try {
                    openCityDialog(new JSONArray(session.getAllCities()), false, "newad");
                } catch (JSONException e) {
                }
            }
        });
        findViewById(R.id.card_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        makeInitialAdapter();
    }

    /**
     * This builds a new adapter from the index's top level, so its stack starts over. A missing
     * field or bad JSON ends the loop and keeps only the categories read so far, possibly none.
     */
    void makeInitialAdapter() {
        List<CatDataModel> categories = new ArrayList<>();
        try {
            JSONArray index = new JSONObject(session.getIndex()).getJSONArray("categories");
            for (int i = 0; i < index.length(); i++) {
                JSONObject cat = index.getJSONObject(i);
                categories.add(new CatDataModel(cat.get("title").toString(), cat.get("id").toString(), cat.get("image").toString(), cat.getJSONArray("children"), cat.get("count").toString()));
            }
        } catch (Exception e) {
        }
        adapter = new CategoryAdapter(this, categories, "new");
        recycler_category.setAdapter(adapter);
        // The top level has nothing above it, so its back card is hidden.
        setBackCardVisibility(View.GONE);
    }

    public void setBackCardVisibility(int visibility) {
        findViewById(R.id.card_back).setVisibility(visibility);
    }

    // up one level of the tree, or out at its top
    @Override
    public void onBackPressed() {
        // With no adapter, or only one level on the stack, the activity closes. Otherwise popStack
        // is tried, and a false result rebuilds the top level from the index.
        if (adapter == null || adapter.stack.size() <= 1) {
            super.onBackPressed();
        } else if (!adapter.popStack()) {
            makeInitialAdapter();
        }
    }
}
