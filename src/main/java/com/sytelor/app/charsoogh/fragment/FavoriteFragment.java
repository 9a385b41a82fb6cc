/*
 * Lists the ads the user has marked as favourites, fetched from the site's POST endpoint each time
 * the fragment resumes. getDataFromWeb sends the saved favourite ids and the session city; a
 * non-empty JSON array of ads is shown through MainRecyclerAdapter, and an empty one, or having no
 * favourites at all, shows the no-item view. Network failures show an error view whose retry
 * button repeats the request. The Session created in onActivityCreated is shared by the request,
 * its parameters and the colour of the loading and error views.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.MainRecyclerAdapter;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteFragment extends Fragment {

    RecyclerView recycler_main;
    LinearLayout error_ll;
    LinearLayout loading_ll;
    ProgressBar progressBar;
    CardView retry;
    Session session;
    View ll_no_item;
    static int myNowY;

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale and layout direction are applied before inflating, so the layout is built
        // left-to-right for English and right-to-left for Persian.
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
        View view = inflater.inflate(R.layout.fav_fragment, container, false);
        recycler_main = view.findViewById(R.id.recycler_main);
        error_ll = view.findViewById(R.id.error_ll);
        loading_ll = view.findViewById(R.id.loading_ll);
        retry = view.findViewById(R.id.retry);
        progressBar = view.findViewById(R.id.progressBar);
        ll_no_item = view.findViewById(R.id.ll_no_item);

        return view;
    }

    @Override public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only sets up the session and layout manager; the actual load happens in onResume, which
        // runs after this.
        session = new Session(getActivity());
        recycler_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * With no saved favourites no request is sent and the empty view is shown directly; any
     * exception from the check or from building the request is discarded by the outer catch.
     */
    private void getDataFromWeb() {
        try{
                if (session.getFavorite().length()>0) {
                    showLoading();

                    StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String jsonStr) {
                                    dismissAll();
                                    try {
                                        // The response must be a bare JSON array of ads; anything
                                        // else throws JSONException, which is only logged, leaving
                                        // the loader hidden and the list unchanged.
                                        JSONArray ads = new JSONArray(jsonStr);

                                        // Both branches set the list and empty view explicitly,
                                        // because the same views are reused on every resume and
                                        // may still show the previous result.
                                        if(ads.length()==0){
                                            ll_no_item.setVisibility(View.VISIBLE);
                                            recycler_main.setVisibility(View.GONE);
                                        }else{
                                            ll_no_item.setVisibility(View.GONE);
                                            recycler_main.setVisibility(View.VISIBLE);
                                            // A fresh adapter replaces the old one on every
                                            // successful load, so the list always reflects the
                                            // current favourites.
                                            recycler_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                            recycler_main.setAdapter(new MainRecyclerAdapter(getActivity(), ads));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            // The loader is hidden first and then the error view appears; its
                            // retry reruns the whole method, including the empty-favourites check.
                            dismissAll();
                            showError(new Runnable() {
                                @Override public void run() {
                                    getDataFromWeb();
                                }
                            });
                        }
                    }) {
                        // Volley reads these fields when it sends the request, so the favourites
                        // and city are taken at that moment.
                        @Override protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("action", "getFavorite");
                            params.put("city",session.getCity());

                            try {
                                // The ids are sent in the string form of the stored favourites; if
                                // reading them fails, the request goes out without an ids field.
                                String ids = session.getFavorite().toString();
                                params.put("ids", ids);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return params;
                        }
                    };
                    // Caching is off so a removed favourite cannot reappear from a cached
                    // response.
                    request.setShouldCache(false);
                    General.getInstance().addToRequestQueue(request);
                }else{
                    ll_no_item.setVisibility(View.VISIBLE);
                    recycler_main.setVisibility(View.GONE);
                }
        }catch (Exception e){
        }
    }

    /**
     * Progress bar tint lists exist only from API 21; the session colour is stored without "#",
     * and any parsing failure is swallowed, leaving the views as set up to that point.
     */
    public void showLoading() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
            }
        } catch (Exception e) {
        }
    }

    public void dismissAll() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the error view and binds the retry card to the given runnable, tinted with the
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once at creation rebuilds the list from the current
        // favourites each time the fragment returns to the foreground.
        getDataFromWeb();
    }
}
