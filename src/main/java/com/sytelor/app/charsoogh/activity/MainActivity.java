/*
 * The main screen has a top bar with the app name, search, an optional map and a new-ad card, plus
 * four tabs that swap fragments into one container. The third tab shows the blog or the premium
 * list, depending on the session's third-button setting. A story list's adapter is handed in
 * through setStoryAdapter, and reloadStory reorders it on each resume. Back is first offered to a
 * CategoryFragment. showCityDialog makes openCityDialog callable from outside.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.StoryRecyclerAdapter;
import com.sytelor.app.charsoogh.data.StoryData;
import com.sytelor.app.charsoogh.fragment.BlogFragment;
import com.sytelor.app.charsoogh.fragment.CategoryFragment;
import com.sytelor.app.charsoogh.fragment.HomeFragment;
import com.sytelor.app.charsoogh.fragment.PremiumFragment;
import com.sytelor.app.charsoogh.fragment.SettingFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Null until something registers it through setStoryAdapter. reloadStory does nothing while it
     * is null.
     */
    StoryRecyclerAdapter storyAdapter;
    /**
     * The tabs are ordered home, category, third, setting, and the index given to showTab follows
     * this order.
     */
    TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Colors come from the session's hex value. The title falls back to the built-in app_name
        // string when the session's app name is empty.
        int primary = Color.parseColor("#" + session.getPrimaryColor());
        findViewById(R.id.top_bar).setBackgroundColor(primary);
        ((TextView) findViewById(R.id.title_tv)).setText(session.getAppName().length() > 0 ? session.getAppName() : getString(R.string.app_name));
        ((CardView) findViewById(R.id.card_new_ad)).setCardBackgroundColor(primary);

        final TextView tabThird = findViewById(R.id.tab_third);
        // Any value other than "blog", ignoring case, makes the third tab show the premium list.
        final boolean blog = session.getThirdButton().equalsIgnoreCase("blog");
        tabThird.setText(blog ? session.getBlogName() : session.getPremiumName());
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_category), tabThird, findViewById(R.id.tab_setting)};

        // Each click builds a new fragment, so a tab's earlier state is not kept when the user
        // returns to it.
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0, new HomeFragment());
            }
        });
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1, new CategoryFragment());
            }
        });
        tabThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2, blog ? new BlogFragment() : new PremiumFragment());
            }
        });
        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(3, new SettingFragment());
            }
        });

        findViewById(R.id.card_new_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are sent to login instead of the new-ad flow.
                if (session.isLogged()) {
                    startActivity(new Intent(MainActivity.this, ActivitySelectCategory.class));
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });
        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        // The map entry stays hidden unless the session enables it.
        if (session.is_map_active()) {
            findViewById(R.id.map_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.map_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ActivityFullWidthMapWeb.class));
                }
            });
        }

        // Home is shown only on first creation; after recreation the restored fragment stays in
        // the container.
        if (savedInstanceState == null) {
            showTab(0, new HomeFragment());
        }
    }

    /**
     * Colors the chosen tab with the primary color and the rest dark gray, then replaces the
     * fragment. Nothing is added to the back stack, so back leaves the screen rather than
     * returning to the previous tab.
     */
    void showTab(int index, Fragment fragment) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.parseColor("#" + session.getPrimaryColor()) : Color.DKGRAY);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a story's ad: the seen ones go last
        reloadStory(false);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // A CategoryFragment whose myBackFunction returns true consumes the back press. Otherwise
        // the activity's default back applies.
        if (current instanceof CategoryFragment && ((CategoryFragment) current).myBackFunction()) {
            return;
        }
        super.onBackPressed();
    }

    public void hideSearchButton() {
        findViewById(R.id.search_tv).setVisibility(View.GONE);
    }

    public void setStoryAdapter(StoryRecyclerAdapter adapter) {
        storyAdapter = adapter;
    }

    // reload: take the seen marks again from the session, as after a refresh
    public void reloadStory(boolean reload) {
        if (storyAdapter == null) {
            return;
        }
        // A story counts as seen when the session's seen object has a non-null value under its
        // postId. Unreadable seen data leaves an empty object, so every story becomes unseen.
        if (reload) {
            JSONObject seen = new JSONObject();
            try {
                seen = new JSONObject(session.getStorySeen());
            } catch (Exception ignored) {
            }
            for (StoryData story : storyAdapter.data) {
                story.seen = !seen.isNull(story.postId);
            }
        }
        // Reordering happens with or without reload, and then the whole list is redrawn.
        storyAdapter.orderDataBySeen(storyAdapter.data);
        storyAdapter.notifyDataSetChanged();
    }

    public void showCityDialog(JSONArray cities, boolean showAll, String type) throws JSONException {
        openCityDialog(cities, showAll, type);
    }
}
