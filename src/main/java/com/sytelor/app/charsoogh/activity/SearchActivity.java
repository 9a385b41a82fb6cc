/*
 * Searches ads across the archive by a typed term, reusing the category archive screen with its
 * search bar shown. Typing and tapping search or pressing the keyboard's search key sets the term
 * and starts a new list. The term is shared state that putParams adds to each request, and it is
 * kept across recreation. Until a non-blank term exists, showResults does nothing, so the screen
 * opens empty unless the intent sets "force".
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sytelor.app.charsoogh.R;

import java.util.Map;

// The archive of every category narrowed by a search term
public class SearchActivity extends ActivityCatArchive {

    EditText search_edt;
    /**
     * Empty means no search yet; showResults checks for this.
     */
    String term = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate already calls showResults when there is no saved state, but the
        // term is still empty then, so no list is made.
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        search_edt = findViewById(R.id.search_edt);
        CardView goForSearch = findViewById(R.id.goForSearch);
        goForSearch.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        goForSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(search_edt.getText().toString());
            }
        });
        search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(search_edt.getText().toString());
                    return true;
                }
                return false;
            }
        });

        if (savedInstanceState != null) {
            // The restored term is needed because a fragment brought back from saved state builds
            // its requests from this field.
            term = savedInstanceState.getString("term");
        }
        String extra = getIntent().getStringExtra("term");
        search_edt.setText(extra == null ? "" : extra);
        // Only the string "true", in any case, starts a search as soon as the screen opens.
        if ("true".equalsIgnoreCase(getIntent().getStringExtra("force"))) {
            search(search_edt.getText().toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("term", term);
    }

    /**
     * The title is always the search title, whatever category or filter SortActivity returns.
     */
    @Override
    void showTitle(String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.search);
    }

    void search(String text) {
        // For example, "  bike " becomes the term "bike", while a blank text leaves the current
        // list unchanged.
        if (text.trim().length() == 0) {
            return;
        }
        term = text.trim();
        showResults();
    }

    @Override
    void showResults() {
        if (term.length() > 0) {
            super.showResults();
        }
    }

    @Override
    protected void putParams(Map<String, String> prm) {
        // The parent fills in the category, filter and prices first; this then replaces its action
        // and adds the term, so SortActivity's choices still narrow the search.
        super.putParams(prm);
        prm.put("action", "search");
        prm.put("term", term);
    }
}
