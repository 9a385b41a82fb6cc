/*
 * Base screen shared by this package's activities. It sets the app's language and layout direction
 * and holds the Session. It posts forms to the site through one path that shows a loading state,
 * an error state with retry, and hands the answer to an Answer callback. It also sends guests to
 * log in and finds category titles in the city index. It opens the search dialogs for cities,
 * districts and categories, which filter their lists as the user types. The loading and error
 * helpers assume the calling layout has error_ll, loading_ll, progressBar and retry views, and
 * they do nothing when those views are missing.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.CategorySelectDialogAdapter;
import com.sytelor.app.charsoogh.adapters.CityAdapter;
import com.sytelor.app.charsoogh.adapters.DistrictAdapter;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Created before any subclass code runs, so subclasses may use it right after super.onCreate.
     */
    public Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        session = new Session(this);
        // The locale is set before super.onCreate and before any layout is inflated, so resources
        // and layouts load in the chosen language and direction. "en" gives English left-to-right,
        // and any other value gives Persian "fa".
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(Locale.ENGLISH);
            configuration.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } else {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("fa"));
            configuration.setLocale(new Locale("fa"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
    }

    public interface Answer {
        /**
         * A JSONException thrown here is treated like a network failure and leads to the retry
         * state.
         */
        void onAnswer(String response) throws JSONException;
    }

    // Posts the form to the site: its answer goes to the screen; a failure, or an answer the screen
    // can't read, shows the error state, whose retry posts it again
    public void postToSite(final Map<String, String> params, final Answer answer) {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading state is cleared before the answer runs, so an answer that posts
                // again can show its own loading state.
                dismissAll();
                try {
                    answer.onAnswer(response);
                } catch (JSONException e) {
                    // Only JSONException is caught here; any other exception from the answer is
                    // not turned into the retry state.
                    retry(params, answer);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retry(params, answer);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as the POST form body.
                return params;
            }
        };
        // Caching is off because every call is an action whose answer must come fresh from the
        // site.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    void retry(final Map<String, String> params, final Answer answer) {
        // The retry posts the same parameters and answer again, so a retry can be repeated any
        // number of times.
        showError(new Runnable() {
            @Override
            public void run() {
                postToSite(params, answer);
            }
        });
    }

    // a guest is sent to log in first
    boolean sentToLogin() {
        if (session.isLogged()) {
            return false;
        }
        // The activity is finished, so after login the user does not come back to this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return true;
    }

    // the name of a category of the city's index; null when the app keeps none of that id
    String categoryTitle(String id) {
        try {
            // A missing index or "categories" array throws, which is reported as null.
            return categoryTitle(new JSONObject(session.getIndex()).getJSONArray("categories"), id);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Searches depth first through each category's "children". For example, looking for "12" in
     * [{id 3, children [{id 12, title T}]}] checks 3, descends into its children and returns T.
     * Every category must have a "children" array, or the search throws.
     */
    static String categoryTitle(JSONArray categories, String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String title = category.get("id").toString().equals(id) ? category.get("title").toString()
                    : categoryTitle(category.getJSONArray("children"), id);
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    /**
     * Each helper catches the null-pointer failure on screens that lack these views, so calling it
     * there does nothing.
     */
    public void showLoading() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
        } catch (Exception e) {
        }
    }

    public void dismissAll() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void showError(final Runnable runnable) {
        try {
            findViewById(R.id.error_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
            CardView retry = findViewById(R.id.retry);
            retry.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            // The listener is replaced on each call, so only the latest failed request is retried.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            });
        } catch (Exception e) {
        }
    }

    // the cities to choose from, filtered as the user types; CityAdapter does the choice by type
    public Dialog openCityDialog(JSONArray cities, boolean showAll, String type) throws JSONException {

        List<String[]> arrStr = new ArrayList<>();

        // The "-1" entry stands for all cities and comes first in the list.
        if (showAll)
            arrStr.add(new String[]{"-1", getString(R.string.all_of)});

        for (int i = 0; i < cities.length(); i++) {
            JSONObject jsonObject = cities.getJSONObject(i);
            arrStr.add(new String[]{jsonObject.get("id").toString(), jsonObject.get("name").toString()});
        }

        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setContentView(R.layout.dialog_city);

        EditText editText = dialog.findViewById(R.id.editText_dialog);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerCity);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter is set below, before the dialog is shown; this null check covers
                // typing that comes earlier. An empty box restores the full list.
                if (recyclerView.getAdapter() != null) {
                    CityAdapter adapter = (CityAdapter) recyclerView.getAdapter();
                    if (s.toString().length() == 0)
                        adapter.restart();
                    else
                        adapter.searchText(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(BaseActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CityAdapter(BaseActivity.this, arrStr, dialog, type));

        // The transparent window lets the layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Returned so the caller can dismiss the dialog itself.
        return dialog;
    }

    // the categories to choose from; CategorySelectDialogAdapter hands the choice back
    public void openCategoryDialog(final List<String[]> catList) {
        Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setContentView(R.layout.select_district_dialog);
        showSearchDialog(dialog, new CategorySelectDialogAdapter(BaseActivity.this, catList, dialog));
    }

    // a dialog of select_district_dialog whose list is filtered as the user types
    public void showSearchDialog(Dialog dialog, final RecyclerView.Adapter<?> adapter) {
        // The dialog's layout must have editText_dialog and recyclerDistrict, as
        // select_district_dialog does for both callers.
        EditText editText_dialog = dialog.findViewById(R.id.editText_dialog);
        RecyclerView recyclerDistrict = dialog.findViewById(R.id.recyclerDistrict);

        editText_dialog.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only these two adapter types can be filtered, and with any other adapter typing
                // has no effect.
                if (adapter instanceof CategorySelectDialogAdapter) {
                    if (s.toString().length() == 0) {
                        ((CategorySelectDialogAdapter) adapter).restart();
                    } else {
                        ((CategorySelectDialogAdapter) adapter).searchText(s.toString());
                    }
                } else if (adapter instanceof DistrictAdapter) {
                    if (s.toString().length() == 0) {
                        ((DistrictAdapter) adapter).restart();
                    } else {
                        ((DistrictAdapter) adapter).searchText(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerDistrict.setLayoutManager(new LinearLayoutManager(BaseActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerDistrict.setAdapter(adapter);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
}
