/*
 * Shows a web map page in a WebView in full-width mode and adds native controls around it. A
 * filter dialog reloads the page with the chosen category and city ids as query parameters. A
 * location button pans the page's map to the device's last known position. A JavaScript bridge
 * opens an advertise screen when the page reports a marker click. Location permission runs through
 * one path: a page geolocation prompt is answered at once if permission is held, otherwise its
 * origin and callback are kept in fields and answered in onRequestPermissionsResult. Returning
 * from the app settings screen reloads the page.
 */
package com.sytelor.app.charsoogh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.CategorySelectDialogAdapter;
import com.sytelor.app.charsoogh.adapters.CityAdapter;
import com.sytelor.app.charsoogh.adapters.MySpinnerDistrictsAdapter;
import com.sytelor.app.charsoogh.utils.MyWebClient;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses session, showLoading, openCityDialog and openCategoryDialog, which are not declared here
 * and so come from BaseActivity or its ancestors.
 */
public class ActivityFullWidthMapWeb extends BaseActivity {
    private WebView mWebView;
    private Toast toast;
    /**
     * Set once in onCreate and never changed afterwards. It already holds "?showfull=yes", so the
     * filter submit appends further parameters with "&".
     */
    String url = "";
    /**
     * Links the requestPermissions call in askRuntimePermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;
    Spinner cat_spinner;
    Spinner city_spinner;
    /**
     * An empty string means no category filter and matches spinner position 0.
     */
    public String selectedCatId = "";
    /**
     * "-1" means all cities and equals the id of the first row in the city list, so that row is
     * found again when the dialog reopens.
     */
    public String selectedCityId = "-1";

    /**
     * Used only by getCurrentLocation, to read the last known device position.
     */
    private FusedLocationProviderClient fusedLocationClient;

    CardView card_current_location;
    // the page's request for the location, answered once the user has chosen
    String geoOrigin;
    /**
     * Null when no page prompt is waiting. It is cleared after being invoked, so each stored
     * prompt is answered once.
     */
    GeolocationPermissions.Callback geoCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_width_map_web);

        mWebView = findViewById(R.id.webview);

        // Created before anything else can call getCurrentLocation, because the location card's
        // click listener depends on it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ActivityFullWidthMapWeb.this);

        // Shows the explanation dialog only when fine location is not granted. It does not block:
        // the page loads right after.
        showPermissionDialog();

        url = session.getSiteScheme() + getResources().getString(R.string.HOST_ADDRESS) + "/MapAndroid2";
        url += "?showfull=yes";

        // Must run after setContentView, because loadPage looks up both the WebView and the filter
        // card.
        loadPage();

        card_current_location = findViewById(R.id.card_current_location);
        card_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getCurrentLocation();

            }
        });

    }


    /**
     * Called from onCreate and again from onActivityResult after the settings screen. Each call
     * reconfigures the WebView, registers the bridge again under the same name, reloads the base
     * url, and replaces the filter card's click listener.
     */
    void loadPage() {

        showLoading();

        MyWebClient webClient = new MyWebClient();
        // The client receives this activity as its context; its behaviour lives in MyWebClient.
        webClient.setContext(ActivityFullWidthMapWeb.this);
        mWebView.setWebViewClient(webClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Sends page geolocation prompts through GeoWebChromeClient, which ties them to the app's
        // own location permission.
        mWebView.setWebChromeClient(new GeoWebChromeClient());
        // LOAD_NO_CACHE makes each load fetch from the network rather than reuse cached copies.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        // The page reaches MyJavaScriptInterface as window.HTMLOUT. The javascript: URL in
        // getCurrentLocation uses the same name, so the two must stay in sync.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        mWebView.loadUrl(url);


        final CardView card_submit = findViewById(R.id.filter_cat);
        // The session colour is stored without a leading "#". Color.parseColor throws
        // IllegalArgumentException if the result is not a valid hex colour.
        card_submit.setCardBackgroundColor(Color.parseColor("#" + new Session(ActivityFullWidthMapWeb.this).getPrimaryColor()));
        card_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new dialog and rebuilds both lists from session. cat_spinner
                // and city_spinner are pointed at this dialog's spinners, so setCity and
                // changeCatSpinner act on the latest dialog.
                final Dialog dialog = new Dialog(ActivityFullWidthMapWeb.this);

                dialog.setContentView(R.layout.dialog_map_filter);

                CardView card_submit = dialog.findViewById(R.id.card_submit);

                cat_spinner = dialog.findViewById(R.id.cat_spinner);
                city_spinner = dialog.findViewById(R.id.city_spinner);

                card_submit.setCardBackgroundColor(Color.parseColor("#" + new Session(ActivityFullWidthMapWeb.this).getPrimaryColor()));


                // A transparent window background lets the layout's own card shape show instead of
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));






                cat_spinner.setVisibility(View.VISIBLE);


                // Each row is {id, label}. Row 0 carries the placeholder id "false"; its selection
                // is turned into an empty selectedCatId by the listener below, so "false" never
                // reaches the URL.
                final List<String[]> catList = new ArrayList<>();
                String[] firstCat = new String[2];

                firstCat[0] = "false";
                firstCat[1] = getString(R.string.all_categories);

                catList.add(firstCat);

                // The index of the row whose id matches selectedCatId, used to reopen the dialog
                // on the previous choice. It stays 0 when nothing matches, and if ids repeat the
                // last match wins.
                int selected = 0;


                // A broken top-level category drops the category filter; a broken sub-category is skipped
                try {
                    // Expects session.getIndex() to be a JSON object whose "categories" array
                    // holds objects with "id", "title" and "children".
                    JSONArray categories = new JSONObject(session.getIndex()).getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject jsonObject = categories.getJSONObject(i);
                        String[] rowArray = new String[2];
                        rowArray[0] = jsonObject.get("id").toString();
                        rowArray[1] = jsonObject.get("title").toString();
                        catList.add(rowArray);
                        if (jsonObject.get("id").toString().equalsIgnoreCase(selectedCatId)) {
                            selected = catList.size() - 1;
                        }

                        // A top-level category without a "children" array also throws here, so it
                        // counts as broken for the outer catch.
                        if (jsonObject.getJSONArray("children").length() > 0) {

                            // Up to four levels below the top are listed, each marked with one
                            // more dash: "- ", "-- ", "--- ", "---- ". Deeper levels are not read.
                            for (int c = 0; c < jsonObject.getJSONArray("children").length(); c++) {
                                try {
                                    JSONObject childObject = jsonObject.getJSONArray("children").getJSONObject(c);
                                    String[] rowArray2 = new String[2];
                                    rowArray2[0] = childObject.get("id").toString();
                                    rowArray2[1] = "- " + childObject.get("title").toString();
                                    // The row is added before its own "children" is read. A child
                                    // that lacks that array therefore stays in the list, and only
                                    // its descendants are dropped by the catch.
                                    catList.add(rowArray2);
                                    if (childObject.get("id").toString().equalsIgnoreCase(selectedCatId)) {
                                        selected = catList.size() - 1;
                                    }


                                    if (childObject.getJSONArray("children").length() > 0) {
                                        for (int c2 = 0; c2 < childObject.getJSONArray("children").length(); c2++) {
                                            try {
                                                JSONObject childObject2 = childObject.getJSONArray("children").getJSONObject(c2);
                                                String[] rowArray3 = new String[2];
                                                rowArray3[0] = childObject2.get("id").toString();
                                                rowArray3[1] = "-- " + childObject2.get("title").toString();
                                                catList.add(rowArray3);
                                                if (childObject2.get("id").toString().equalsIgnoreCase(selectedCatId)) {
                                                    selected = catList.size() - 1;
                                                }


                                                if (childObject2.getJSONArray("children").length() > 0) {

                                                    for (int c3 = 0; c3 < childObject2.getJSONArray("children").length(); c3++) {
                                                        try {
                                                            JSONObject childObject3 = childObject2.getJSONArray("children").getJSONObject(c3);
                                                            String[] rowArray4 = new String[2];
                                                            rowArray4[0] = childObject3.get("id").toString();
                                                            rowArray4[1] = "--- " + childObject3.get("title").toString();
                                                            catList.add(rowArray4);
                                                            if (childObject3.get("id").toString().equalsIgnoreCase(selectedCatId)) {
                                                                selected = catList.size() - 1;
                                                            }


                                                            if (childObject3.getJSONArray("children").length() > 0) {

                                                                for (int c4 = 0; c4 < childObject3.getJSONArray("children").length(); c4++) {
                                                                    try {
                                                                        JSONObject childObject4 = childObject3.getJSONArray("children").getJSONObject(c4);
                                                                        String[] rowArray5 = new String[2];
                                                                        rowArray5[0] = childObject4.get("id").toString();
                                                                        rowArray5[1] = "---- " + childObject4.get("title").toString();
                                                                        catList.add(rowArray5);
                                                                        if (childObject4.get("id").toString().equalsIgnoreCase(selectedCatId)) {
                                                                            selected = catList.size() - 1;
                                                                        }
                                                                    } catch (Exception e) {
                                                                    }


                                                                }

                                                            }
                                                        } catch (Exception e) {
                                                        }


                                                    }

                                                }
                                            } catch (Exception e) {
                                            }


                                        }

                                    }
                                } catch (Exception e) {
                                }


                            }

                        }
                    }

                    // The adapter is set before setSelection, because the selection index refers
                    // to rows of catList.
                    cat_spinner.setAdapter(new MySpinnerDistrictsAdapter(ActivityFullWidthMapWeb.this, R.layout.fields_row, catList));
                    cat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            // Position 0 maps to an empty id, so the submit URL carries
                            // "selectedCatId=" with no value for all categories.
                            if (position == 0) {
                                selectedCatId = "";
                            } else {
                                // The cast assumes the adapter hands back the same String[] rows
                                // it was built from.
                                String[] stringSelected = (String[]) cat_spinner.getItemAtPosition(position);
                                selectedCatId = stringSelected[0];
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                            cat_spinner.setSelection(0);
                        }

                    });
                    // Restores the earlier choice; the listener above keeps selectedCatId in step
                    // with later selections.
                    cat_spinner.setSelection(selected);


                    // Returning true for every touch means the spinner's own dropdown never opens.
                    // A finger lift opens the category dialog instead, and changeCatSpinner is the
                    // public way to move this spinner to a chosen id.
                    cat_spinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                showSelectCatDialog(catList);
                            }
                            return true;
                        }
                    });

                } catch (Exception e) {

                }


                city_spinner.setVisibility(View.VISIBLE);


                // Rows are {id, name}. Row 0 has id "-1", the same value as the default
                // selectedCityId.
                final List<String[]> cityList = new ArrayList<>();
                String[] firstCity = new String[2];
                firstCity[0] = "-1";
                firstCity[1] = getString(R.string.all_of);
                cityList.add(firstCity);

                int selectedCity = 0;

                try {
                    // Expects getAllCities() to be a JSON array of objects with "id" and "name".
                    // This loop has no inner catch, so one bad entry stops the rest and leaves the
                    // city spinner without an adapter.
                    JSONArray cities = new JSONArray(session.getAllCities());
                    for (int i = 0; i < cities.length(); i++) {

                        JSONObject jsonObject = cities.getJSONObject(i);

                        String[] rowArray = new String[2];
                        rowArray[0] = jsonObject.get("id").toString();
                        rowArray[1] = jsonObject.get("name").toString();
                        cityList.add(rowArray);
                        if (jsonObject.get("id").toString().equalsIgnoreCase(selectedCityId)) {
                            selectedCity = cityList.size() - 1;
                        }

                    }
                    city_spinner.setAdapter(new MySpinnerDistrictsAdapter(ActivityFullWidthMapWeb.this, R.layout.fields_row, cityList));
                    city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            // Position 0 restores "-1", so choosing all cities is sent as
                            // selectedCityId=-1.
                            if (position == 0) {
                                selectedCityId = "-1";
                            } else {
                                String[] stringSelected = (String[]) city_spinner.getItemAtPosition(position);
                                selectedCityId = stringSelected[0];
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                            city_spinner.setSelection(0);
                        }

                    });
                    city_spinner.setSelection(selectedCity);

                    // As with categories, every touch is consumed. The cities are parsed again
                    // from session on each lift, and a parse failure means the tap does nothing.
                    city_spinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                try {
                                    JSONArray cityJSONArray = new JSONArray(session.getAllCities());
                                    // isFilter true and type "FullMap" are passed through to
                                    // openCityDialog. setCity is the public way to move this
                                    // spinner afterwards.
                                    showCityDialog(cityJSONArray, true, "FullMap");
                                } catch (Exception ex) {

                                }
                            }
                            return true;
                        }
                    });

                } catch (Exception e) {

                }





                // Looked up again by id; it is the same card_submit view found above.
                dialog.findViewById(R.id.card_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built from the base url each time, so filters do not pile up across
                        // submits. With defaults it gives url +
                        // "&selectedCatId=&selectedCityId=-1".
                        String urlNew = url +"&selectedCatId="+selectedCatId+"&selectedCityId="+selectedCityId;
                        mWebView.loadUrl(urlNew);

                        dialog.dismiss();
                    }
                });


                dialog.show();


            }
        });


    }


    /**
     * Only shown when fine location is missing. "yes" moves on to askRuntimePermission and "no"
     * only closes the dialog.
     */
    private void showPermissionDialog() {
        int permissionCheck = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {


            final Dialog dialog = new Dialog(ActivityFullWidthMapWeb.this);
            dialog.setContentView(R.layout.dialog_ok_cancel);

            TextView title_tv = dialog.findViewById(R.id.title_tv);
            title_tv.setText(R.string.location_permission);
            title_tv.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));

            TextView desc_tv = dialog.findViewById(R.id.desc_tv);
            desc_tv.setText(R.string.you_should_add_location_permission);

            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    askRuntimePermission();
                }
            });
            dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.show();


        }
    }


    /**
     * A thin wrapper. A JSONException from openCityDialog reaches the touch listener's catch and
     * is dropped there.
     */
    private void showCityDialog(JSONArray cities, final boolean isFilter, final String type) throws JSONException {
        openCityDialog(cities, isFilter, type);
    }


    /**
     * Selects the first row whose id equals the given id, ignoring case, so the spinner's listener
     * can update selectedCityId. Nothing happens before any dialog has been opened (spinner still
     * null) or when the id is not in the list.
     */
    public void setCity(List<String[]> cityList, String id) {


        if (city_spinner != null) {

            for (int i = 0; i < cityList.size(); i++) {
                String[] cityRow = cityList.get(i);
                if (cityRow[0].equalsIgnoreCase(id)) {
                    city_spinner.setSelection(i);
                    return;
                }
            }
        }

    }


    private void showSelectCatDialog(final List<String[]> catList) {
        openCategoryDialog(catList);
    }


    /**
     * The category twin of setCity: it moves cat_spinner to the first row with a matching id, if
     * there is one.
     */
    public void changeCatSpinner(List<String[]> catList, String id) {


        if (cat_spinner != null) {

            for (int i = 0; i < catList.size(); i++) {
                String[] catRow = catList.get(i);
                if (catRow[0].equalsIgnoreCase(id)) {
                    cat_spinner.setSelection(i);
                    return;
                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Its methods are called by page JavaScript through window.HTMLOUT, and they run on a WebView
     * background thread rather than the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void panLocation() {

        }


        /**
         * Receives the clicked marker's id from the page and hands it to ActivitySingleAdvertise
         * as the "postId" extra.
         */
        @JavascriptInterface
        public void markerClick(String id) {

            Intent intent = new Intent(getBaseContext(), ActivitySingleAdvertise.class);
            intent.putExtra("postId", id);
            startActivity(intent);

        }


    }


    /**
     * Without fine location it only asks for permission; the user has to tap again once it is
     * granted. getLastLocation can give null when no fix is cached, and that case ends in a toast.
     */
    public void getCurrentLocation() {
        final int permissionCheck = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {


            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(ActivityFullWidthMapWeb.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Pass the GPS location to the page's JavaScript
                            // 1. HTMLOUT is the name the JavaScript interface is registered under
                            // 2. panToLocation must be defined by the page
                            if (location != null) {
                                // For latitude 35.7 and longitude 51.4 this loads
                                // "javascript:window.HTMLOUT.panLocation(panToLocation(35.7,51.4))".
                                // The numbers are written as plain Java double strings.
                                mWebView.loadUrl("javascript:window.HTMLOUT.panLocation(panToLocation(" + (double) location.getLatitude() + "," + location.getLongitude() + "))");

                            } else {
                                sendToast(getString(R.string.location_not_recived_yet));
                            }


                        }
                    });


        } else {
            askRuntimePermission();
        }
    }

    /**
     * Connects the page's geolocation prompts to the app's permission. If permission is held, the
     * origin is allowed at once. Otherwise the prompt waits in geoOrigin and geoCallback until
     * onRequestPermissionsResult runs.
     */
    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            final int permissionCheck = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // The third argument, false, means WebView does not remember this decision, so
                // each prompt is checked again.
                callback.invoke(origin, true, false);
            } else {
                // Only one pending prompt is kept; a newer prompt replaces the stored pair.
                geoOrigin = origin;
                geoCallback = callback;
                askRuntimePermission();
            }

        }
    }


    /**
     * Posts to the UI thread, so it can be called from any thread. The newest toast is kept in the
     * field, where removeToast can cancel it.
     */
    public void sendToast(final String toastmsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    {
                        toast = Toast.makeText(ActivityFullWidthMapWeb.this, toastmsg, Toast.LENGTH_SHORT);
                        try {
                            // The toast here is new, so the check mostly matters when getView
                            // fails. If getView or isShown throws, the catch still shows the
                            // toast.
                            if (!toast.getView().isShown()) {
                                toast.show();
                            }
                        } catch (Exception e) {
                            toast.show();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The catch also covers the case where toast is still null because no toast was ever made.
     */
    public void removeToast() {
        try {
            toast.cancel();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // ACCESS_FINE_LOCATION is preset to DENIED, so empty result arrays, as when the
                // request is cancelled, count as a refusal.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(ActivityFullWidthMapWeb.this, R.string.really_should_allow_perission, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ActivityFullWidthMapWeb.this, R.string.location_added, Toast.LENGTH_SHORT).show();
                }
                // Gives a waiting page prompt the same outcome the user just chose, then clears it
                // so it is not invoked twice.
                if (geoCallback != null) {
                    geoCallback.invoke(geoOrigin, perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
                    geoCallback = null;
                }
                break;
            default:
                // Results for other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any visible toast so it does not outlast the screen; onStop does the same.
        removeToast();

    }

    @Override
    protected void onStop() {
        super.onStop();

        removeToast();

    }

    /**
     * Request the location permission, or point to the app settings when a rationale is due
     */

    private void askRuntimePermission() {


        // permissionsNeeded records permissions that need a rationale, while permissionsList
        // records every permission not yet granted.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Show Location");

        // Three cases follow. Already granted: both lists are empty and nothing happens. Not
        // granted with no rationale due: the system dialog opens with code 12. Not granted with a
        // rationale due: a dialog points to the app details settings.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                showMessageOKCancel(getString(R.string.location_permission),
                        getString(R.string.do_permission_in_settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Code 22 is the one onActivityResult checks, so coming back from
                                // settings reloads the page.
                                startActivityForResult(intent, 22);


                            }
                        });

                return;
            }
            // The result arrives in onRequestPermissionsResult under
            // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            return;
        }

    }


    /**
     * Display Dialog if Permission is not Granted
     */

    public void showMessageOKCancel(String title, String message, final View.OnClickListener okListener) {

        // "yes" closes the dialog before calling okListener, which must not be null; "no" only
        // closes it.
        final Dialog dialog = new Dialog(ActivityFullWidthMapWeb.this);
        dialog.setContentView(R.layout.dialog_ok_cancel);

        TextView title_tv = dialog.findViewById(R.id.title_tv);
        title_tv.setText(title);
        title_tv.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));


        TextView desc_tv = dialog.findViewById(R.id.desc_tv);
        desc_tv.setText(message);

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.show();


    }


    /**
     * Add Permission
     */

    private boolean addPermission(List<String> permissionsList, String permission) {
        // Returns false only when the permission is missing and the platform says a rationale
        // should be shown, which is usually after an earlier denial. A missing permission is
        // always added to the list.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    public void dismissLoading() {
        // GONE rather than INVISIBLE, so the loading view stops taking layout space.
        findViewById(R.id.loading_ll).setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so the page reloads on return from settings whether or not
        // the permission changed.
        if (requestCode == 22) {
            loadPage();
        }


    }

}
