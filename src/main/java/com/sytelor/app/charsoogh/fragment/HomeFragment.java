/*
 * Shows the home feed as a scrolling list with a slider, a horizontal row of top menu links and an
 * optional fixed search bar. Page 1 is read from the index JSON kept in Session, not fetched;
 * later pages come from POST requests with action getHomePosts and are appended as the user
 * scrolls. Pull-to-refresh fetches page 1 again and reloads the list in place, or builds it afresh
 * when the kept feed was empty. defPage, isLoadingInProgress and loadEnded are shared by the
 * Paginate callbacks and the request listeners, and makePaginate must run before any refresh
 * because the refresh uses paginate.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.widget.PullRefreshLayout;
import com.paginate.Paginate;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;
import com.sytelor.app.charsoogh.adapters.RecyclerItemsWithSlider;
import com.sytelor.app.charsoogh.adapters.TopNavAdapter;
import com.sytelor.app.charsoogh.data.SliderData;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.RecyclerTouch;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    RecyclerTouch recyclerView;
    PullRefreshLayout swipeRefreshLayout;
    /**
     * Adapter built by makePaginate; a refresh reloads it and each later page is added to it.
     */
    public RecyclerItemsWithSlider adapter;
    /**
     * Latest page of posts, either the kept index feed or the last parsed response; makePaginate
     * builds the adapter from it.
     */
    public JSONArray dataLast;
    RecyclerView top_home_recycler;
    boolean loadingInProgress = false;
    Session session;
    LinearLayout ll_fix_search, parent_layout;
    private View no_item;
    /**
     * Last page number requested; onLoadMore raises it before asking and a failed request lowers
     * it again.
     */
    private int defPage = 1;
    private Paginate paginate;
    /**
     * True while a request is out; Paginate reads it through isLoading and does not call
     * onLoadMore while it is set.
     */
    private boolean isLoadingInProgress = false;
    /**
     * Set once a page holds fewer than 10 posts and reported as hasLoadedAllItems, so paging
     * stops; only a refresh clears it.
     */
    private boolean loadEnded = false;
    private static int myNowY = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new Session(getActivity());

        // Forces the resource configuration to English when DEFULT_LANG is "en" (any case) and to
        // Persian for any other value, setting both locale and layout direction before the layout
        // is inflated.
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

        View v = inflater.inflate(R.layout.home_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_main);
        ll_fix_search = v.findViewById(R.id.ll_fix_search);
        top_home_recycler = v.findViewById(R.id.top_home_recycler);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        no_item = v.findViewById(R.id.ll_no_item);
        parent_layout = v.findViewById(R.id.parent_layout);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = new Session(getActivity());
        try {
            // A missing or malformed index jumps to the catch below, so neither the list nor the
            // empty view is set here; the code after the try still runs.
            JSONArray feed = new JSONObject(session.getIndex()).getJSONArray("feed");

            List<SliderData> sliderItems = new ArrayList<SliderData>();

            try {
                JSONArray sliderArray = new JSONArray(session.getSlider());
                for (int i = 0; i < sliderArray.length(); i++) {
                    JSONObject item = sliderArray.getJSONObject(i);
                    String image = item.get("image").toString();
                    // Slider entries whose image is empty or the text "false" are dropped; a parse
                    // error stops the loop but keeps the entries already added.
                    if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("false")) {
                        sliderItems.add(new SliderData(item.get("image").toString(), item.get("link").toString()));
                    }
                }
            } catch (Exception e) {

            }

            // With an empty feed the list is hidden and the empty-state view shown; a refresh
            // later reads that hidden list as the sign to rebuild instead of reload.
            if (feed.length() > 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                RecyclerItemsWithSlider adapterItems = new RecyclerItemsWithSlider(getActivity(), feed, sliderItems);
                recyclerView.setAdapter(adapterItems);
            } else {
                recyclerView.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Pulling down resets paging to page 1 and asks the site; the kept index feed is not read
        // on refresh.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                defPage = 1;
                getDataFromWebRefresh(defPage);
            }
        });

        // Page 1 makes no request: it builds the top menu row and the paged list from the kept
        // feed, replacing the adapter set above when the feed is not empty.
        getDataFromWeb(defPage);


        // The fixed search bar is shown only when the session setting equals "on", ignoring case.
        if (session.getFixedSearch().equalsIgnoreCase("on")) {
            ll_fix_search.setVisibility(View.VISIBLE);
            parent_layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            EditText search_edt = ll_fix_search.findViewById(R.id.search_edt);
            CardView goForSearch = ll_fix_search.findViewById(R.id.goForSearch);

            // A '#' is put before the session's primary color before parsing, so the stored value
            // is read as hex digits only.
            goForSearch.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

            ll_fix_search.findViewById(R.id.goForSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the search screen with the typed text as "term"; "force" is passed as
                    // the string "true", not a boolean.
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.putExtra("term", search_edt.getText().toString());
                    intent.putExtra("force", "true");
                    startActivity(intent);
                }
            });

            // The fixed bar stands in for the activity's own search button; when the host is not
            // MainActivity the cast fails and is ignored.
            try {
                ((MainActivity) getContext()).hideSearchButton();
            } catch (Exception e) {

            }

            search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search key acts like tapping the search card; other actions
                    // return false so default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ll_fix_search.findViewById(R.id.goForSearch).callOnClick();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            ll_fix_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }



    /**
     * Fetches the given page, 1 when called from the refresh listener, and puts it into the list;
     * both the success and error listeners stop the refresh spinner and clear the loading flag.
     */
    void getDataFromWebRefresh(final int page) {


        isLoadingInProgress = true;
        // Paging is reopened before the request so a feed that had ended can load more again; this
        // needs paginate from an earlier makePaginate.
        paginate.setHasMoreDataToLoad(true);
        loadEnded = false;
        swipeRefreshLayout.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoadingInProgress = false;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // An unparsable body leaves dataLast and the list as they were, with paging
                    // still reopened.
                    dataLast = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Asks the host to reload its stories as part of the refresh; hosts other than
                    // MainActivity are skipped.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).reloadStory(true);

                    }
                } catch (Exception e) {

                }

                try {
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        // the kept feed was empty: the list is made for the refreshed one
                        makePaginate();
                    } else if (adapter != null) {
                        adapter.reload(dataLast);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A page shorter than 10 posts is taken as the last one: for example 7 posts back
                // sets loadEnded, so hasLoadedAllItems returns true and no further page is asked
                // for.
                if (dataLast.length() < 10) {
                    paginate.setHasMoreDataToLoad(false);
                    loadEnded = true;
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaaa", error.toString());
                isLoadingInProgress = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields for the POST: the action name, the page number as text and the city
                // kept in the session.
                Map<String, String> prm = new HashMap<String, String>();
                prm.put("action", "getHomePosts");
                prm.put("page", page + "");
                prm.put("city", session.getCity());
                return prm;
            }
        };

        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Page 1 builds the top menu and the list from kept data with no network call; any other page
     * is fetched and appended. onLoadMore raises defPage before calling here and each failure path
     * lowers it back, so defPage keeps pointing at the last page that loaded.
     */
    public void getDataFromWeb(final int page) {
        if (page == 1) {
            setupTopHome();
            // the first page comes from the cached index feed
            try {
                dataLast = new JSONObject(new Session(getActivity()).getIndex()).getJSONArray("feed");
            } catch (Exception e) {
                // no feed kept: an empty list, which a refresh fills
                dataLast = new JSONArray();
            }
            makePaginate();

        } else {
            // Set here as well as in onLoadMore, so a direct call for a later page also blocks
            // more load-more calls until a reply comes back.
            isLoadingInProgress = true;
            StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isLoadingInProgress = false;
                    try {
                        dataLast = new JSONArray(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON array counts as a failed page, the same as the
                        // error listener below.
                        defPage--;
                        return;
                    }

                    try {
                        // New posts are appended to the adapter that makePaginate built for page
                        // 1.
                        adapter.add(dataLast);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dataLast.length() < 10) {
                        paginate.setHasMoreDataToLoad(false);
                        loadEnded = true;
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaaa", error.toString());
                    // the page is asked for again at the next scroll
                    isLoadingInProgress = false;
                    defPage--;
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> prm = new HashMap<String, String>();
                    prm.put("action", "getHomePosts");
                    prm.put("page", page + "");
                    prm.put("city", session.getCity());
                    return prm;
                }
            };

            request.setShouldCache(false);
            General.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Builds the horizontal menu from the session's top-nav entries as label and value pairs.
     * Values holding the internal full-map link get the localized full-map label, blog-archive
     * links get the blog name, and others keep their own title; an error part way keeps the pairs
     * already added, and the row is set even when empty.
     */
    private void setupTopHome() {
        List<String[]> itemList = new ArrayList<>();
        if (session.getTopNavMenus().length() > 0) {

            try {
                JSONArray menus = session.getTopNavMenus();
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject item = menus.getJSONObject(i);
                    String title = item.get("title").toString();
                    String val = item.get("value").toString();

                    if (val.contains("chr_full_map://chr_internal")) {
                        itemList.add(new String[]{getString(R.string.full_map), val});
                    } else if (val.contains("chr_blog_archive://")) {
                        itemList.add(new String[]{session.getBlogName(), val});
                    } else {
                        itemList.add(new String[]{title, val});
                    }
                }


            } catch (Exception e) {
            }

        }

        TopNavAdapter adapter = new TopNavAdapter(getActivity(), itemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        top_home_recycler.setLayoutManager(layoutManager);
        top_home_recycler.setAdapter(adapter);
    }

    /**
     * Replaces the list's adapter with one built from dataLast and the current slider, then
     * attaches Paginate, whose callbacks drive the load-more cycle through defPage,
     * isLoadingInProgress and loadEnded. Loading starts when scrolling comes within 5 items of the
     * end, and a loading row is shown at the bottom.
     */
    private void makePaginate() {
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                defPage++;
                isLoadingInProgress = true;
                getDataFromWeb(defPage);
            }

            @Override
            public boolean isLoading() {
                return isLoadingInProgress;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return loadEnded;
            }
        };

        List<SliderData> sliderItems = new ArrayList<SliderData>();

        try {
            JSONArray sliderArray = new JSONArray(session.getSlider());
            for (int i = 0; i < sliderArray.length(); i++) {
                JSONObject item = sliderArray.getJSONObject(i);
                String image = item.get("image").toString();
                if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("false")) {
                    sliderItems.add(new SliderData(item.get("image").toString(), item.get("link").toString()));
                }
            }
        } catch (Exception e) {

        }

        adapter = new RecyclerItemsWithSlider(getActivity(), dataLast, sliderItems);
        // Stable ids are turned on, so the adapter's item ids are used to match views to posts
        // across changes.
        adapter.setHasStableIds(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        paginate = Paginate.with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .build();
        // An empty page unbinds Paginate so no load-more fires, and hides the list; the
        // empty-state view is left as it was.
        if (dataLast.length() == 0) {
            paginate.unbind();
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);

        } else {
            // A non-empty page shows the list and hides the empty-state view, which covers a
            // refresh that fills a feed that had been empty.
            recyclerView.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
        }
    }
}
