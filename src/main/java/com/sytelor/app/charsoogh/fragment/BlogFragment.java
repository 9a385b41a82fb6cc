/*
 * Shows a paged list of blog posts from the site's POST endpoint, with a horizontal bar of blog
 * categories above it. getDataFromWeb fetches one page at a time; page 1 (the first load, a retry,
 * or a category switch through setCatId) calls makePaginate, which rebuilds the post adapter and
 * category bar and binds Paginate for infinite scrolling. Later pages come from Paginate's
 * onLoadMore and are appended to the existing adapter. The fields defPage, isLoadingInProgress and
 * loadEnded are shared between the network callbacks and the Paginate callbacks, and they decide
 * when another page may be requested.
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
import android.widget.TextView;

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
import com.sytelor.app.charsoogh.adapters.BlogAdapter;
import com.sytelor.app.charsoogh.adapters.BlogCategoryAdapter;
import com.sytelor.app.charsoogh.data.BlogCategoryModel;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment {

    RecyclerView recyclerView, recyclerCat;
    LinearLayout error_ll;
    TextView ll_no_item;
    LinearLayout loading_ll;
    ProgressBar progressBar;
    CardView retry;
    Session session;
    //paging
    private Paginate paginate;
    /**
     * Last page number handed to the server by onLoadMore; reset to 1 when the category changes.
     */
    private int defPage = 1;
    /**
     * Reported to Paginate through isLoading so no second page request starts while one is in
     * flight.
     */
    private boolean isLoadingInProgress = false;
    /**
     * Set once a page returns fewer than 10 posts; Paginate reads it through hasLoadedAllItems.
     */
    private boolean loadEnded = false;
    /**
     * dataLast holds only the most recently received page of posts, not the whole list;
     * categoriesJSON comes from the page-1 response.
     */
    public JSONArray dataLast, categoriesJSON;
    public BlogAdapter adapter;
    /**
     * Category filter sent with each request; null asks for posts of all categories.
     */
    public String catId = null;

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale and layout direction are applied to the resources before inflating, so the
        // layout is built left-to-right for English and right-to-left for Persian.
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")){
            //set en direction
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }else {
            //set fa direction
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        View view = inflater.inflate(R.layout.blog_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_main);
        recyclerCat = view.findViewById(R.id.recyclerCat);
        error_ll = view.findViewById(R.id.error_ll);
        loading_ll = view.findViewById(R.id.loading_ll);
        progressBar = view.findViewById(R.id.progressBar);
        retry = view.findViewById(R.id.retry);
        ll_no_item = view.findViewById(R.id.ll_no_item);

        return view;
    }

    @Override public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Session is created here rather than in onCreateView, so the loading and error
        // helpers, which read the primary colour from it, only work from this point on.
        session = new Session(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerCat.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // First load uses the current catId, which is null unless setCatId ran earlier, so posts
        // of all categories are requested.
        getDataFromWeb(1, catId);
    }

    /**
     * The catId parameter shadows the field; the retry runnable and getParams capture this
     * parameter, so a retry always repeats the same page and category.
     */
    public void getDataFromWeb(final int page, final String catId) {
        // Only a first page shows the full-screen loader and clears loadEnded; later pages rely on
        // Paginate's loading row instead.
        if (page == 1) {
            showLoading();
            loadEnded = false;
        }
        isLoadingInProgress = true;

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        isLoadingInProgress = false;
                        dismissAll();
                        try {
                            JSONObject mainObj = new JSONObject(jsonStr);

                            // Any missing "blog" or "categories" key throws JSONException, which
                            // the outer catch logs, leaving the list as it was.
                            dataLast = mainObj.getJSONArray("blog");

                            // Page 1 replaces the whole list and category bar, while any other
                            // page is appended to the adapter built by the last page-1 response.
                            if(page==1){
                                categoriesJSON = mainObj.getJSONArray("categories");
                                makePaginate();
                            }else {
                                try {
                                    adapter.add(dataLast);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Pages are assumed to hold 10 posts: for example page 3 returning 7
                            // posts stops paging, and a page of exactly 10 allows one more request
                            // that may come back empty.
                            if (dataLast.length() < 10) {
                                paginate.setHasMoreDataToLoad(false);
                                loadEnded = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Log.e("aaaa",error.toString());
                isLoadingInProgress = false;
                // A failed first page swaps the content for the error view, whose retry button
                // calls this method again with the same page and catId.
                if (page == 1) {
                    showError(new Runnable() {
                        @Override public void run() {
                            getDataFromWeb(page, catId);
                        }
                    });
                } else {
                    // the page is asked for again at the next scroll
                    defPage--;
                }
            }
        }) {
            // Volley reads these form fields when it sends the request; catId is left out entirely
            // rather than sent empty when no category is chosen.
            @Override protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getBlogPosts");
                params.put("page",page+"");
                if (catId!=null)
                    params.put("catId",catId);
                return params;
            }
        };
        // Caching is off so each page and category is fetched fresh from the server.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }


    /**
     * Rebuilds everything that depends on a page-1 response: unbinds the previous Paginate,
     * creates a new BlogAdapter on dataLast, binds a new Paginate and refills the category bar
     * from categoriesJSON.
     */
    private void makePaginate() {
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            // Raises defPage before fetching, so each scroll to the end requests the next page
            // number.
            @Override public void onLoadMore() {
                defPage++;
                isLoadingInProgress = true;
                getDataFromWeb(defPage, catId);
            }


            @Override public boolean isLoading() {
                return isLoadingInProgress;
            }

            @Override public boolean hasLoadedAllItems() {
                return loadEnded;
            }
        };

        // the list of another category: the paging of the one before stops
        if (paginate != null) {
            paginate.unbind();
        }

        if (recyclerView.getAdapter() != null) {
            recyclerView.setAdapter(null);
        }

        if (dataLast!=null) {
            adapter = new BlogAdapter(getActivity(), dataLast);
            recyclerView.setVisibility(View.VISIBLE);
            ll_no_item.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            // A threshold of 1 asks for the next page when the last item is reached, and Paginate
            // shows its own loading row at the end of the list.
            paginate = Paginate.with(recyclerView, callbacks).setLoadingTriggerThreshold(1).addLoadingListItem(true).build();

            // An empty first page unbinds paging right away so no load-more is triggered, and
            // shows the no-item view instead of the list.
            if (dataLast.length() == 0) {
                paginate.unbind();
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.GONE);

                ll_no_item.setVisibility(View.VISIBLE);
            }
        }else {
            recyclerView.setVisibility(View.GONE);
            ll_no_item.setVisibility(View.VISIBLE);
        }

        //cat
        try {
            // Each category entry must carry "id" and "name"; any exception while reading them, or
            // a null categoriesJSON, ends in the catch below and hides the category bar.
            ArrayList<BlogCategoryModel> blogCategoryModelArrayList = new ArrayList<>();
            for (int i=0; i<categoriesJSON.length(); i++) {
                JSONObject catJA = categoriesJSON.getJSONObject(i);
                blogCategoryModelArrayList.add(new BlogCategoryModel(catJA.get("id").toString(),catJA.get("name").toString()));
            }
            if (blogCategoryModelArrayList.size()==0){
                recyclerCat.setVisibility(View.GONE);
            }else {
                // The adapter receives this fragment, which lets it reach public members such as
                // setCatId.
                BlogCategoryAdapter blogCategoryAdapter = new BlogCategoryAdapter(getActivity(), blogCategoryModelArrayList,BlogFragment.this);
                recyclerCat.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                recyclerCat.setAdapter(blogCategoryAdapter);
            }
        }catch (Exception e){
            recyclerCat.setVisibility(View.GONE);
        }

    }

    /**
     * Resets paging to page 1 and reloads, so the page-1 path in getDataFromWeb rebuilds the list
     * and Paginate for the new category.
     */
    public void setCatId(String catId, String title){
            this.catId = catId;
            defPage = 1;
            getDataFromWeb(1, catId);
    }

    public void showLoading() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.VISIBLE);
            // Progress bar tint lists exist only from API 21, so older devices keep the default
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The session stores the colour without a leading "#", so it is added before
                // parsing; any exception here, such as an unparsable colour, leaves the views as
                // they were set up to that point.
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides both the loader and the error view, called as soon as a response arrives.
     */
    public void dismissAll() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the error view and wires the retry card to the given runnable, tinted with the
     * session's primary colour.
     */
    public void showError(final Runnable runnable) {
        try {
            error_ll.setVisibility(View.VISIBLE);
            loading_ll.setVisibility(View.GONE);
            retry.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            retry.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    runnable.run();
                }
            });
        } catch (Exception e) {
        }
    }

}
