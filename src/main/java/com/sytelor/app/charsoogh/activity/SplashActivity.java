package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.LanguageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up screen that fetches the values the other screens later read from session, then leaves.
 * If no city is saved, it asks the site for cities. It shows a language dialog first when the site
 * is multilingual and no language is set, and the city dialog otherwise. If a city is saved,
 * getIndexData posts the city and language, stores the settings, cities, districts and the whole
 * answer as the index, and opens the next screen. Both dialogs are non-cancelable, so the user has
 * to make a choice.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The colours are stored without a hash; if reading or parsing fails, the layout keeps its
        // own look, and the steps after the failing one are skipped too.
        try {
            findViewById(R.id.splash_ll).setBackgroundColor(Color.parseColor("#" + session.getSplashBg()));
            ((TextView) findViewById(R.id.app_name_tv)).setTextColor(Color.parseColor("#" + session.getSplashTextColor()));
            ((TextView) findViewById(R.id.motto_tv)).setText(session.getAppMotto());
        } catch (Exception e) {
        }

        // An empty saved city means this is a first start.
        if (session.getCity().length() == 0) {
            getCities();
        } else {
            getIndexData();
        }
    }

    // first start: the site's cities, after the language when the site has several
    void getCities() {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getCities");
        prm.put("lang", session.getLang());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                // wpml and langs are stored before the dialog is chosen, because the check below
                // reads wpml back from session.
                session.setWpml(object.get("wpml").toString());
                session.setAllLangs(object.getJSONObject("langs"));
                // wpml is compared with the text true, ignoring case; if a language is already
                // chosen, the flow goes straight to the cities.
                if (session.getWpml().equalsIgnoreCase("true") && session.getLang().length() == 0) {
                    showLanguageDialog(object.getJSONObject("langs"));
                } else {
                    // The dialog returned by openCityDialog is made non-cancelable so the city
                    // can't be skipped.
                    openCityDialog(object.getJSONArray("cities"), false, null).setCancelable(false);
                }
            }
        });
    }

    void showLanguageDialog(JSONObject langs) throws JSONException {
        List<String[]> arrStr = new ArrayList<>();
        Iterator<String> keys = langs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each row pairs a language key with its native name; the adapter is also given the
            // dialog itself.
            arrStr.add(new String[]{key, langs.getJSONObject(key).get("native_name").toString()});
        }
        Dialog dialog = new Dialog(SplashActivity.this);
        dialog.setContentView(R.layout.dialog_language);
        dialog.setCancelable(false);
        RecyclerView recycler = dialog.findViewById(R.id.recyclerLang);
        recycler.setLayoutManager(new LinearLayoutManager(SplashActivity.this, RecyclerView.VERTICAL, false));
        recycler.setAdapter(new LanguageAdapter(SplashActivity.this, arrStr, dialog));
        // A transparent window background lets the dialog layout draw its own edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // the city's index (feed, categories, stories) and the site's settings, then the main screen
    public void getIndexData() {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getIndex");
        prm.put("city", session.getCity());
        prm.put("lang", session.getLang());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject index = new JSONObject(response);
                // Settings are saved first; if a required key is missing, onAnswer throws before
                // the cities, districts and index are stored and before any screen opens.
                saveSettings(index.getJSONObject("settings"));
                session.setAllCities(index.getJSONArray("cities").toString());
                session.setDistricts(index.getJSONArray("districts").toString());
                // The raw answer is kept whole, and other screens parse parts of it, such as the
                // categories array that the filter screen reads.
                session.setIndex(response);
                // A stored shouldGo of newad, compared ignoring case, opens the category selection
                // screen; any other value opens the main screen.
                if (session.getShouldGo().equalsIgnoreCase("newad")) {
                    startActivity(new Intent(SplashActivity.this, ActivitySelectCategory.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Finishing removes the splash screen, so pressing Back on the next screen doesn't
                // return here.
                finish();
            }
        });
    }

    // the site's settings, kept where the screens read them
    void saveSettings(JSONObject s) throws JSONException {
        session.setSiteScheme(s.optString("scheme", "http://"));
        session.setPrimaryColor(s.getString("primary_color"));
        session.setCurrency(s.getString("currency"));
        session.setZero(s.getString("zero_price"));
        session.setPremiumName(s.getString("premium_name"));
        session.setItemStyle(s.getString("item_style"));
        session.setDateSelectType(s.getString("date_select"));
        session.setBlogDateSelectType(s.getString("blog_date_select"));
        session.setFixedSearch(s.getString("fixed_search"));
        session.setRemoveDate(s.getString("remove_date"));
        session.setCityType(s.getString("city_type"));
        session.setDefaultImage(s.getString("default_image"));
        session.setNonePrice(s.getString("none_price"));
        session.setContactShow(s.getString("contact_show"));
        session.setAdIdShow(s.getString("ad_id_show"));
        session.setRelatedState(s.getString("related_status"));
        session.setRelatedName(s.getString("related_name"));
        session.setPaymentMethod(s.getString("payment_method"));
        session.setFeaturedSku(s.getString("featured_sku"));
        session.setLadderSku(s.getString("ladder_sku"));
        session.setPremiumSkus(s.getString("premium_skus"));
        session.setVisitEnable(s.getString("visit_enabled"));
        // getBoolean accepts a JSON boolean or the text true or false in any case; any other value
        // throws.
        session.set_map_active(s.getBoolean("map_active"));
        session.setBlogState(s.getString("blog_active"));
        session.setBlogName(s.getString("blog_name"));
        session.setThirdButton(s.getString("third_button"));
        session.setPlanEnable(s.getString("plan_enable"));
        session.setProfileEnabled(s.getString("has_profile"));
        session.setMaxNumImage(s.getString("max_num"));
        session.setRemovePriceFilter(s.optString("price_filter_remove"));
        session.setSupportText(s.getString("support_text"));
        session.setSupportBtn(s.getJSONObject("support_btn"));
        session.setRulesID(s.getString("rules_id"));
        session.setAboutID(s.getString("about_id"));
        session.setTopNavTitleStyle(s.getString("top_nav_title_style"));
        session.setTopNavMenus(s.getJSONArray("top_nav_items").toString());
        session.setReportItems(s.getJSONArray("report_items").toString());
        session.setAdValidation(s.getJSONObject("ad_validation").toString());
        session.setTelegram(s.getString("telegram"));
        session.setInstagram(s.getString("instagram"));
        session.setWhats(s.getString("whats"));
        session.setTwitter(s.getString("twitter"));
        session.setFacebook(s.getString("facebook"));
        session.setLinkedIn(s.getString("linkedin"));
        session.setYoutube(s.getString("youtube"));
        session.setAparat(s.getString("aparat"));
        session.setSettingsCustomLink(s.getJSONArray("custom_links").toString());
        session.setSettingsAdv(s.getJSONObject("settings_adv"));
        session.setAppName(s.getString("app_name"));
        session.setAppMotto(s.getString("motto"));
        // wpml and langs are written again here, replacing the values getCities stored.
        session.setWpml(s.getString("wpml"));
        session.setAllLangs(s.getJSONObject("langs"));
        session.setSplashBg(s.getString("splash_bg"));
        session.setSplashTextColor(s.getString("splash_text_color"));
        session.setSlider(s.getJSONArray("slider").toString());
    }
}
