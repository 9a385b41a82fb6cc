/*
 * Builds a filter made of a category, custom field values and a price range. It returns the filter
 * as result extras with the same names it reads at startup, so a caller can pass the last result
 * straight back in. onCreate fills the category rows from the stored index, selects the given
 * category, and calls getFields to load that category's fields, prefilled from given. Choosing a
 * different category clears given and reloads the fields. apply collects the non-empty field
 * values from fieldsAdapter and finishes with RESULT_OK.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.FieldsSortAdapter;
import com.sytelor.app.charsoogh.adapters.MySpinnerDistrictsAdapter;
import com.sytelor.app.charsoogh.data.InputDataModel;
import com.sytelor.app.charsoogh.utils.NumberTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The filter screen: a category, its custom fields and a price range, handed back to the list that opened it
public class SortActivity extends BaseActivity {

    Spinner cat_spinner;
    RecyclerView recycler_fields;
    EditText min_price_et, max_price_et;
    FieldsSortAdapter fieldsAdapter;
    /**
     * Rows of {category id, label}; row 0 is the all-categories choice with id -1, and the rest
     * follow the category tree depth first.
     */
    final List<String[]> catList = new ArrayList<>();
    /**
     * -1 means no category, which also means there are no custom fields to show.
     */
    String selectedCatId = "-1";
    // the field values the screen was opened with, by meta_key
    JSONObject given = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        cat_spinner = findViewById(R.id.cat_spinner);
        recycler_fields = findViewById(R.id.recycler_fields);
        min_price_et = findViewById(R.id.min_price_et);
        max_price_et = findViewById(R.id.max_price_et);
        recycler_fields.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (getIntent().getStringExtra("catId") != null) {
            selectedCatId = getIntent().getStringExtra("catId");
        }
        try {
            // Entries are added one by one until one fails to read, so a bad entry keeps the
            // entries before it; a missing extra leaves given empty.
            JSONArray filters = new JSONArray(getIntent().getStringExtra("filters"));
            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = filters.getJSONObject(i);
                given.put(filter.get("meta_key").toString(), filter.get("value").toString());
            }
        } catch (Exception e) {
        }

        if (session.getRemovePriceFilter().equalsIgnoreCase("on")) {
            findViewById(R.id.ll_price).setVisibility(View.GONE);
        }
        // The watchers are attached before the incoming prices are set, so those starting values
        // pass through them as well.
        min_price_et.addTextChangedListener(new NumberTextWatcher(min_price_et, Locale.ENGLISH, 0));
        max_price_et.addTextChangedListener(new NumberTextWatcher(max_price_et, Locale.ENGLISH, 0));
        min_price_et.setText(getIntent().getStringExtra("min_price"));
        max_price_et.setText(getIntent().getStringExtra("max_price"));

        catList.add(new String[]{"-1", getString(R.string.all_categories)});
        try {
            // If the stored index can't be read, the list keeps whatever rows were added before
            // the failure.
            addCategories(new JSONObject(session.getIndex()).getJSONArray("categories"), "");
        } catch (JSONException e) {
        }
        cat_spinner.setAdapter(new MySpinnerDistrictsAdapter(this, R.layout.fields_row, catList));
        // If the id is not in the list, the spinner stays on row 0.
        changeCatSpinner(catList, selectedCatId);
        cat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String catId = catList.get(position)[0];
                // The spinner also reports the selection made in onCreate; because that id already
                // equals selectedCatId, given is kept and no second request is sent. A real change
                // clears given, because its values belong to the old category's fields.
                if (!catId.equals(selectedCatId)) {
                    selectedCatId = catId;
                    given = new JSONObject();
                    getFields();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cat_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch stops the spinner's own dropdown from opening; lifting the
                // finger opens the category dialog instead.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    openCategoryDialog(catList);
                }
                return true;
            }
        });

        CardView card_submit = findViewById(R.id.card_submit);
        card_submit.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // Loads the fields for the category the screen was opened with.
        getFields();
    }

    // the category tree as rows, each level under its parent marked by one more dash
    void addCategories(JSONArray categories, String dashes) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // Each label gets one dash per level of depth: a top-level title A gives " A", trimmed
            // to "A"; its child B gives "- B"; a grandchild C gives "-- C".
            catList.add(new String[]{category.get("id").toString(), (dashes + " " + category.get("title").toString()).trim()});
            // Every category must have a children array, empty at the leaves; a missing array
            // throws and stops the walk.
            addCategories(category.getJSONArray("children"), dashes + "-");
        }
    }

    public void changeCatSpinner(List<String[]> catList, String id) {
        for (int i = 0; i < catList.size(); i++) {
            if (catList.get(i)[0].equalsIgnoreCase(id)) {
                cat_spinner.setSelection(i);
                return;
            }
        }
    }

    // the custom fields of the chosen category, filled with the values the screen was opened with
    void getFields() {
        // Clearing first means apply sends no field filters while a new category's fields are
        // loading, and none at all for -1.
        recycler_fields.setAdapter(null);
        fieldsAdapter = null;
        if (selectedCatId.equals("-1")) {
            return;
        }
        final String catId = selectedCatId;
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getCatFields");
        prm.put("catId", catId);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                // An answer that arrives after the user has switched to another category is
                // dropped, so quick changes can't show the wrong fields.
                if (!catId.equals(selectedCatId)) {
                    return;
                }
                JSONArray fields = new JSONArray(response);
                List<JSONObject> objects = new ArrayList<>();
                List<InputDataModel> inputs = new ArrayList<>();
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    objects.add(field);
                    InputDataModel input = new InputDataModel();
                    input.meta_key = field.get("meta_key").toString();
                    // optString returns an empty value for any field the screen was not opened
                    // with.
                    input.value = given.optString(input.meta_key);
                    inputs.add(input);
                }
                fieldsAdapter = new FieldsSortAdapter(SortActivity.this, objects, inputs);
                recycler_fields.setAdapter(fieldsAdapter);
            }
        });
    }

    // the "none matter" choice and empty values are no filter
    void apply() {
        JSONArray filters = new JSONArray();
        if (fieldsAdapter != null) {
            for (InputDataModel input : fieldsAdapter.getSelectedData()) {
                String value = input.sentValue().trim();
                // An empty value or the none-matter text adds no filter entry.
                if (value.length() > 0 && !value.equals(getString(R.string.none_matter))) {
                    try {
                        filters.put(new JSONObject().put("meta_key", input.meta_key).put("value", value));
                    } catch (JSONException e) {
                    }
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("catId", selectedCatId);
        data.putExtra("filters", filters.toString());
        // The grouping commas shown in the price boxes are removed; for example, 1,500,000 is
        // returned as 1500000.
        data.putExtra("min_price", min_price_et.getText().toString().replace(",", ""));
        data.putExtra("max_price", max_price_et.getText().toString().replace(",", ""));
        setResult(RESULT_OK, data);
        finish();
    }
}
