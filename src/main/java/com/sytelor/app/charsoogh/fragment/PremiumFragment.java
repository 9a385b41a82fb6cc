/*
 * Shows a paged list of premium posts fetched from the site, with a loading view for the first
 * page and an error view with a retry card if that first request fails. Each page is a POST whose
 * action comes from putParams, plus page and city; page 1 builds a fresh adapter through
 * makePaginate and later pages are appended as the user scrolls. defPage, isLoadingInProgress and
 * loadEnded are shared between the Paginate callbacks and the request listeners, and a page with
 * fewer than 10 posts ends paging.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.paginate.Paginate;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.MainRecyclerAdapter;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PremiumFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayout error_ll, loading_ll;
    ProgressBar progressBar;
    CardView retry;
    Session session;
    View ll_no_item;
    /**
     * Last page requested; onLoadMore raises it and a failed later page lowers it.
     */
    private int defPage = 1;
    public MainRecyclerAdapter adapter;
    public JSONArray dataLast;
    String title;
    private Paginate paginate;
    private boolean isLoadingInProgress = false;
    private boolean loadEnded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forced locale as on the home screen: English for "en", Persian for any other value, set
        // before inflating.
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

        View v = inflater.inflate(R.layout.premium_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_main);
        error_ll = v.findViewById(R.id.error_ll);
        loading_ll = v.findViewById(R.id.loading_ll);
        progressBar = v.findViewById(R.id.progressBar);
        retry = v.findViewById(R.id.retry);
        ll_no_item = v.findViewById(R.id.ll_no_item);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = new Session(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The first request runs once the activity exists; makePaginate replaces the layout
        // manager set above when it builds the list.
        getDataFromWeb(defPage);

    }


    /**
     * Requests one page and routes the reply by page number: page 1 shows the loading view first
     * and builds the list, other pages are appended to the existing adapter.
     */
    public void getDataFromWeb(final int page) {
        if (page == 1) {
            showLoading();
        }
        isLoadingInProgress = true;
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoadingInProgress = false;
                // Both the loading and the error view are hidden on any reply, even one that fails
                // to parse.
                dismissAll();

                try {
                    dataLast = new JSONArray(response);
                    if (page == 1) {
                        makePaginate();
                    } else {
                        try {
                            adapter.add(dataLast);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Holds for page 1 as well: 4 posts on the first page both build the list and
                    // stop paging; it uses paginate, so makePaginate must have run for page 1.
                    if (dataLast.length() < 10) {
                        paginate.setHasMoreDataToLoad(false);
                        loadEnded = true;
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON array is only logged; defPage is not changed on
                    // this path.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page shows the error view, whose retry card calls this method
                // again for the same page.
                if (page == 1) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromWeb(page);
                        }
                    });
                } else {
                    // the page is asked for again at the next scroll
                    isLoadingInProgress = false;
                    defPage--;
                }
                Log.e("aaaa", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prm = new HashMap<String, String>();
                // The action comes from putParams; page and city are put after it, so they replace
                // any keys of the same name it set.
                putParams(prm);
                prm.put("page", page + "");
                prm.put("city", session.getCity());
                return prm;
            }
        };

        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    // what the list asks the site for; the archive's list asks for its own ads
    protected void putParams(Map<String, String> prm) {
        prm.put("action", "getPremiumPosts");
    }

    /**
     * Drops the old adapter, builds a MainRecyclerAdapter over dataLast and attaches Paginate,
     * which asks for the next page once scrolling comes within 1 item of the end and shows a
     * loading row. An empty first page unbinds Paginate, hides the list and shows the empty-state
     * view.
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

        if (recyclerView.getAdapter() != null) {
            recyclerView.setAdapter(null);
        }
        adapter = new MainRecyclerAdapter(getActivity(), dataLast);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        paginate = Paginate.with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(1)
                .addLoadingListItem(true)
                .build();
        if (dataLast.length() == 0) {
            paginate.unbind();
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            ll_no_item.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            ll_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view and tints the progress bar with the session's primary color on API 21
     * and up, where the tint-list setters exist; any failure, such as a color that does not parse,
     * is ignored.
     */
    public void showLoading() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
            }
        } catch (Exception e) {

        }

    }
    /**
     * Hides both the loading and the error view, leaving the list's own visibility to
     * makePaginate; errors are ignored.
     */
    public void dismissAll() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the error view, hides the loading view, colors the retry card and binds it to run the
     * given action on tap.
     */
    public void showError(Runnable rune) {
        try {
            error_ll.setVisibility(View.VISIBLE);
            loading_ll.setVisibility(View.GONE);
            retry.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rune.run();
                }
            });
        } catch (Exception e) {

        }

    }

}
