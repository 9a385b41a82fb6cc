/*
 * Wraps one private SharedPreferences file named "prefs" as a flat key-value store for app
 * settings, login state, per-city favorites and JSON fetched elsewhere. Each setter writes one or
 * more string or boolean keys through a shared editor and calls apply(), and each getter reads the
 * same key back with a fallback default, some taken from string resources through the stored
 * Context. A few getters work things out from other keys instead: getFont and getSelectCityBtn
 * branch on stored flags, favorites are keyed by the current city, and isSecond and getShouldGo
 * write while they read. The static encrypt helper turns a domain string into hex for getPayload.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.sytelor.app.charsoogh.R;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no copy of any value; every getter reads SharedPreferences directly, so instances opened
 * on the same preference name see each other's applied writes.
 */
public class Session {

    SharedPreferences prefs;
    /**
     * One editor is made per instance and reused by every setter; each apply() commits whatever
     * has been put on it so far, so a put without apply stays pending until some later apply on
     * this editor.
     */
    SharedPreferences.Editor editor;
    Context context;

    public Session(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app, and the fixed name "prefs" is what lets
        // separate Session instances read the same values.
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Uses the context passed in, not the stored one, to read the DOMAIN and ENCRYPT string
     * resources; ENCRYPT must be a decimal integer string, or BigInteger throws
     * NumberFormatException inside encrypt.
     */
    public String getPayload(Context context){
        String domain = encrypt(context.getResources().getString(R.string.DOMAIN), context.getResources().getString(R.string.ENCRYPT));

        return domain;
    }

    public void setRelatedState(String related_state) {
        editor.putString("related_status", related_state).apply();
    }

    public String getRelatedState() {
        return prefs.getString("related_status", "");
    }

    public void setForwardToUpgrade(String forward) {
        editor.putString("setForwardToUpgrade", forward).apply();
    }

    public String getForwardToUpgrade() {
        return prefs.getString("setForwardToUpgrade", "");
    }

    public void setRelatedName(String name) {
        editor.putString("related_name", name).apply();
    }

    public String getRelatedName() {
        // Falls back to the localized similar_ads resource, not an empty string, when no name has
        // been stored.
        return prefs.getString("related_name", context.getString(R.string.similar_ads));
    }

    public void setWpml(String wpml) {
        editor.putString("wpml_support", wpml).apply();
    }

    public String getWpml() {
        return prefs.getString("wpml_support", "");
    }

    public void setLang(String lang) {
        editor.putString("lang_", lang).apply();
    }

    public String getLang() {
        return prefs.getString("lang_", "");
    }

    public void setAllLangs(JSONObject json) {
        // A null json throws NullPointerException here; the object is kept as its serialized text
        // and parsed again on every read.
        editor.putString("all_langs", json.toString()).apply();
    }

    public JSONObject getAllLangs() throws JSONException {
        // An unset key yields "{}" and so an empty object, while stored text that is not valid
        // JSON throws JSONException to the caller.
        return new JSONObject(prefs.getString("all_langs", "{}"));
    }

    public void setBlogState(String state) {
        editor.putString("blog_active", state).apply();
    }

    public String getBlogState() {
        return prefs.getString("blog_active", "");
    }

    public void setDateSelectType(String state) {
        editor.putString("date_select", state).apply();
    }

    public String getDateSelectType() {
        return prefs.getString("date_select", "");
    }

    public void setBlogDateSelectType(String state) {
        editor.putString("blog_date_select", state).apply();
    }

    public String getBlogDateSelectType() {
        return prefs.getString("blog_date_select", "");
    }

    // XORs the domain bytes with the numeric key and returns the result as hex.
    public static String encrypt(String domain, String keyString) {
        // Null and empty input both return an empty string before BigInteger is reached, because a
        // BigInteger built from a zero-length byte array throws NumberFormatException.
        if (domain == null) {
            return "";
        } else if (domain.length() == 0) {
            return "";
        }

        // getBytes uses the platform default charset, and BigInteger reads the bytes as a signed
        // big-endian two's-complement number, so a first byte of 0x80 or above gives a negative
        // value.
        BigInteger bi = new BigInteger(domain.getBytes());
        BigInteger key = new BigInteger(keyString);
        // Worked example: for domain "A" (byte 65) and key "3", 65 xor 3 = 66, which toString(16)
        // returns as "42".
        bi = key.xor(bi);
        // Hex output has no leading zeros and carries a minus sign for negative results, so its
        // length depends on the input.
        return bi.toString(16);
    }

    public void setZero(String zero) {
        editor.putString("zero_price", zero).apply();
    }

    public String getZero() {
        // The default comes from the contact_for_price resource, so an unset value shows localized
        // text instead of a number.
        return prefs.getString("zero_price", context.getString(R.string.contact_for_price));
    }

    public void setPremiumName(String premium) {
        editor.putString("prem_name", premium).apply();
    }

    public String getPremiumName() {
        return prefs.getString("prem_name", context.getString(R.string.premium));
    }

    public void setCurrency(String currency) {
        // Html.fromHtml decodes entities and strips tags before storing, so "&#36;" is saved as
        // "$"; getCurrency returns the stored text as is.
        currency = Html.fromHtml(currency).toString();
        editor.putString("currency", currency).apply();
    }

    public String getCurrency() {
        return prefs.getString("currency", context.getString(R.string.tomans));
    }

    public void setFont(String font) {
        editor.putString("font_app", font).apply();
    }

    public void setSlider(String slider) {
        editor.putString("slider_app_items", slider).apply();
    }

    public String getSlider() {
        // Defaults to "[]" so that parsing an unset slider as a JSON array gives an empty list
        // rather than an error.
        return prefs.getString("slider_app_items", "[]");
    }

    public void setCityType(String city) {
        editor.putString("city_type", city).apply();
    }

    public String getCityType() {
        // Unset means "city"; getSelectCityBtn relies on this value.
        return prefs.getString("city_type", "city");
    }


    public String getVisitBlogEnable() {

        return prefs.getString("blog_visit_enable", "");
    }

    public void setVisitBlogEnable(String visit) {
        editor.putString("blog_visit_enable", visit).apply();
    }


    public void setSelectCityBtn(String city) {
        editor.putString("city_btn", city).apply();
    }

    public String getSelectCityBtn() {

        // Picks the label from getCityType alone: "City" or "city" gives select_city, and any
        // other stored value gives select_province.
        if (getCityType().equalsIgnoreCase("city")) {
            return context.getString(R.string.select_city);
        } else {
            return context.getString(R.string.select_province);
        }

    }

    public void setToolbarStyle(String style) {
        editor.putString("toolbar_style", style).apply();
    }

    public String getToolbarStyle() {
        return prefs.getString("toolbar_style", "");
    }


    public void setBottomNavBar(String status) {
        editor.putString("nav_bar", status).apply();
    }

    public String getBottomNavBar() {
        return prefs.getString("nav_bar", "");
    }

    public void setItemStyle(String style) {
        editor.putString("item_style_app", style).apply();
    }

    public String getItemStyle() {
        return prefs.getString("item_style_app", "");
    }

    public String getFont() {

        // English under WPML support always gets quicksand; equalsIgnoreCase makes "TRUE" and "EN"
        // match too.
        if (getWpml().equalsIgnoreCase("true") && getLang().equalsIgnoreCase("en")) {
            return "quicksand";
        } else {

            // Otherwise the DEFULT_LANG resource decides: "fa" reads the stored font_app (ir_yekan
            // when unset), and any other language gets quicksand, so setFont has an effect only on
            // this branch.
            if (context.getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("fa")) {
                return prefs.getString("font_app", "ir_yekan");
            } else {
                return "quicksand";
            }
        }

    }

    public static Session getInstance(Context context) {
        // Builds a new Session on every call, so values are shared only through the preferences
        // file, not through a common object.
        return new Session(context);
    }

    public void setPaymentMethod(String method) {
        editor.putString("payment_method", method).apply();
    }


    public String getPaymentMethod() {
        return prefs.getString("payment_method", "");
    }


    public void setPublicKey(String key) {
        editor.putString("public_key", key).apply();
    }

    public void setContactShow(String key) {
        editor.putString("contact_show", key).apply();
    }


    public void setReportItems(String report) {
        editor.putString("report_items", report).apply();
    }


    public JSONArray getReportItems() throws JSONException {
        // Unset gives an empty array; stored text that is not a valid JSON array throws
        // JSONException.
        return new JSONArray(prefs.getString("report_items", "[]"));
    }

    public String getContactShow() {

        // Defaults to "all" rather than empty when the server never sent this setting.
        return prefs.getString("contact_show", "all");
    }

    public String getFeaturedSku() {
        return prefs.getString("featured", "").toString();
    }

    public void setFeaturedSku(String sku) {
        editor.putString("featured", sku).apply();
    }


    public String getPremiumSkus() {
        return prefs.getString("premium_skus", "");
    }

    public void setPremiumSkus(String skus) {
        editor.putString("premium_skus", skus).apply();
    }


    public String getLadderSku() {
        return prefs.getString("ladder", "");
    }

    public void setLadderSku(String sku) {
        editor.putString("ladder", sku).apply();
    }

    public String getPublicKey() {
        return prefs.getString("public_key", "");
    }


    public String getVisitEnable() {

        return prefs.getString("visit_enabled", "");
    }

    public void setVisitEnable(String visit) {
        editor.putString("visit_enabled", visit).apply();
    }


    public void setWarning(String warning) {
        editor.putString("warning", warning).apply();
    }

    public String getWarning() {

        return prefs.getString("warning", "");
    }

    public JSONArray getFavorite() throws JSONException {
        // Reads the list for the current city only; with no city set the key is just "fav_array_",
        // so favorites saved before and after setCity land in different lists.
        return new JSONArray(prefs.getString("fav_array_" + getCity(), "[]"));
    }


    public String getSupportText() {
        return prefs.getString("support_text", "");
    }

    public void setRulesText(String text) {
        editor.putString("rules_page", text).apply();
    }

    public String getRulesText() {
        return prefs.getString("rules_page", "");
    }

    public String getRulesID() {
        return prefs.getString("rulesID", "");
    }

    public String getAboutID() {
        return prefs.getString("aboutID", "");
    }

    public void setRulesID(String id) {
        editor.putString("rulesID", id).apply();
    }

    public void setAboutID(String id) {
        editor.putString("aboutID", id).apply();
    }

    public void setAboutText(String text) {
        editor.putString("about_us", text).apply();
    }

    public String getAboutText() {
        return prefs.getString("about_us", "");
    }

    public void setSupportText(String text) {
        editor.putString("support_text", text).apply();
    }

    public void setDefaultImage(String url) {
        editor.putString("default_image", url).apply();
    }

    public String getDefaultImage() {
        return prefs.getString("default_image", "");
    }


    /**
     * Loads the current city's list, scans every entry case-insensitively for id, and appends it
     * only if absent. Example: with ["12","7"] stored, adding "7" leaves the list as it is, while
     * adding "9" gives ["12","7","9"].
     */
    public void addTofavorite(String id) throws JSONException {

        JSONArray ads = new JSONArray(prefs.getString("fav_array_" + getCity(), "[]"));
        boolean ifExist = false;
        for (int i = 0; i < ads.length(); i++) {
            if (ads.get(i).toString().equalsIgnoreCase(id)) {
                ifExist = true;
            }
        }
        if (!ifExist) {
            ads.put(id);
        }
        // The array is written back even when nothing changed; getCity is read again here, so the
        // key matches the one read above as long as the city is not changed in between.
        editor.putString("fav_array_" + getCity(), ads.toString()).apply();

    }


    /**
     * Matching entries are overwritten with an empty string, not removed, so the array keeps its
     * length: ["12","7"] minus "7" becomes ["12",""], and getFavorite returns those blank slots.
     */
    public void removeFromFavorite(String id) throws JSONException {
        JSONArray ads = new JSONArray(prefs.getString("fav_array_" + getCity(), "[]"));
        for (int i = 0; i < ads.length(); i++) {
            if (ads.get(i).toString().equalsIgnoreCase(id)) {
                ads.put(i, "");
            }

        }
        editor.putString("fav_array_" + getCity(), ads.toString()).apply();
    }

    public String getUserNumber() {
        return prefs.getString("userNumber", "");
    }

    public String getUserEmail() {
        return prefs.getString("userEmail", "");
    }

    public void setUserNumber(String number) {
        editor.putString("userNumber", number).apply();
    }

    public void setUserEmail(String email) {
        editor.putString("userEmail", email).apply();
    }

    public String getCity() {
        return prefs.getString("city", "");
    }

    public void setCity(String slug) {
        editor.putString("city", slug).apply();
    }

    public void setCityName(String name) {
        editor.putString("city_name", name).apply();
    }

    public String getCityName() {
        return prefs.getString("city_name", "");
    }

    public boolean isLogged() {
        // True only between setLogin and logOut; the default false covers a fresh install.
        return prefs.getBoolean("logged", false);
    }


    public void setIndex(String index) {
        editor.putString("index", index).apply();
    }

    public String getIndex() {
        return prefs.getString("index", "");
    }

    public void setStorySeen(String seen) {
        editor.putString("story_seen", seen).apply();
    }

    public String getStorySeen() {
        return prefs.getString("story_seen", "");
    }


    public String getCatCountState() {
        return prefs.getString("count_state", "");
    }


    public void setCatCountState(String state) {
        editor.putString("count_state", state).apply();
    }


    public void setNonePrice(String price) {
        editor.putString("none_price", price).apply();
    }

    public String getNonePrice() {
        return prefs.getString("none_price", "");
    }

    public boolean is_map_active() {
        // Stored as a real boolean, unlike most flags here, which are strings.
        return prefs.getBoolean("map_active", false);
    }

    public void set_map_active(boolean is_map_active) {
        editor.putBoolean("map_active", is_map_active).apply();
    }

    public String getSiteScheme() {
        // The default includes the "://" separator, and so does any value set here.
        return prefs.getString("scheme", "http://");
    }

    public void setSiteScheme(String scheme) {
        editor.putString("scheme", scheme).apply();
    }

    /**
     * Stores the value as uid, which getUserId reads back, and sets logged to true; the last
     * apply() has nothing new to commit because each put was already applied.
     */
    public void setLogin(String number) {
        editor.putString("uid", number).apply();
        editor.putBoolean("logged", true).apply();
        editor.apply();
    }

    /**
     * Clears uid to an empty string instead of removing it and sets logged to false; other user
     * keys such as userNumber and userEmail stay stored.
     */
    public void logOut() {
        editor.putString("uid", "").apply();
        editor.putBoolean("logged", false).apply();
        editor.apply();

    }

    public void setSubmitState(String state) {
        editor.putString("submit_state", state).apply();

    }

    public String getSubmitState() {
        return prefs.getString("submit_state", "");
    }


    public void setFacebook(String fb) {

        editor.putString("facebook", fb).apply();

    }

    public String getFacebook() {
        return prefs.getString("facebook", "");
    }

    public void setWhats(String whats) {

        editor.putString("whats", whats).apply();

    }

    public String getWhats() {
        return prefs.getString("whats", "");
    }

    public void setSingleAdv(JSONObject single_adv) {

        // A null argument throws NullPointerException from toString().
        editor.putString("single_adv", single_adv.toString()).apply();
    }

    public JSONObject getSingleAdv() {
        // Returns null, not an empty object, when the key is unset or invalid, because parsing ""
        // throws; callers must check for null, unlike getSupportBtn and getAdValidation.
        String json = prefs.getString("single_adv", "");
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }


    }

    public void setSettingsAdv(JSONObject settings_adv) {

        editor.putString("settings_adv", settings_adv.toString()).apply();
    }

    public JSONObject getSettingsAdv() {
        // Same null-on-failure contract as getSingleAdv.
        String json = prefs.getString("settings_adv", "");

        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }

    }


    public void setInstagram(String ins) {
        editor.putString("instagram", ins).apply();
    }

    public String getInstagram() {
        return prefs.getString("instagram", "");
    }

    public void setTwitter(String twit) {
        editor.putString("twitter", twit).apply();
    }

    public String getTwitter() {
        return prefs.getString("twitter", "");
    }

    public void setTelegram(String tel) {
        editor.putString("telegram", tel).apply();
    }

    public String getTelegram() {
        return prefs.getString("telegram", "");
    }

    public String getUserId() {
        return prefs.getString("uid", "");
    }


    public void setAppName(String name) {
        editor.putString("app_name", name).apply();
    }

    public String getAppName() {
        return prefs.getString("app_name", "");
    }


    public void setAppLogo(String logo) {
        editor.putString("app_logo", logo).apply();
    }

    public String getAppLogo() {
        return prefs.getString("app_logo", "");

    }

    public void setPrimaryColor(String color) {
        editor.putString("primary_color", color).apply();
    }


    public String getPrimaryColor() {
        // The default is eight hex digits with no leading "#", and only a three-character value is
        // expanded: "f00" becomes "ff0000", while values of four, six or eight characters pass
        // through unchanged.
        String color = prefs.getString("primary_color", "FFD50000");

        if (color.length() == 3) {
            // each digit of the short form doubled
            return color.replaceAll("(.)", "$1$1");
        } else return color;

    }

    public String getThirdButton() {
        return prefs.getString("third_button", "blog");
    }

    public void setThirdButton(String type) {
        editor.putString("third_button", type).apply();
    }

    public void setSmsPanel(String panelId) {
        editor.putString("sms_panel", panelId).apply();
    }

    public String getSmsPanel() {
        // Defaults to "email" when no SMS panel has been configured.
        return prefs.getString("sms_panel", "email");
    }

    public void setAppMotto(String name) {
        editor.putString("motto", name).apply();
    }

    public String getAppMotto() {
        return prefs.getString("motto", "");

    }


    public void setCheshmak(String key) {
        editor.putString("cheshmak", key).apply();
    }

    public String getCheshmak() {
        return prefs.getString("cheshmak", "");
    }


    public void setSmsIR(String key, String secret) {
        // Each put is applied on its own, so the two keys are committed in two separate applies.
        editor.putString("sms_ir_api", key).apply();
        editor.putString("sms_ir_secret", secret).apply();
    }

    public void setAllCities(String all) {
        editor.putString("all_cities", all).apply();
    }


    public void setDistricts(String districts) {
        editor.putString("districts_app", districts).apply();
    }

    public String getDistricts() {
        return prefs.getString("districts_app", "[]");
    }

    public String getAllCities() {
        return prefs.getString("all_cities", "");
    }

    public String[] getSmsIR() {
        // Index 0 holds the API key and index 1 the secret, in setSmsIR's argument order; either
        // entry is an empty string if unset.
        String[] key = new String[2];
        key[0] = prefs.getString("sms_ir_api", "");
        key[1] = prefs.getString("sms_ir_secret", "");

        return key;

    }

    public String getMemoryStory() {
        return prefs.getString("memory_story", "");
    }

    public void setMemoryStory(String story) {
        editor.putString("memory_story", story).apply();
    }

    public void setDefaultLatLong(String lat, String lng) {
        // Both coordinates are kept as strings, and callers must parse them.
        editor.putString("def_lat", lat).apply();
        editor.putString("def_long", lng).apply();
    }

    public String getDefaultLat() {
        // This default applies only until setDefaultLatLong stores a value.
        return prefs.getString("def_lat", "35.6988092");
    }

    public String getDefaultLong() {
        return prefs.getString("def_long", "51.3234676");
    }


    public void setMaxNumImage(String num) {
        editor.putString("max_num", num).apply();
    }

    public String getMaxNumImage() {
        try {
            String num = prefs.getString("max_num", "5");
            // Both "false" (any case) and an empty string count as not set and give "5", so "12"
            // is returned as is but "FALSE" gives "5".
            if (num.equalsIgnoreCase("false") || num.equalsIgnoreCase("")) {
                return "5";

            } else {
                return num;
            }
        } catch (Exception e) {

            // getString throws ClassCastException if the key holds a non-string value, and this
            // catch turns that into the default too.
            return "5";
        }

    }


    public void setMeliPayamak(String user, String pass, String numbers) {
        editor.putString("meli_user", user).apply();
        editor.putString("meli_pass", pass).apply();
        editor.putString("meli_number", numbers).apply();
    }

    public String[] getMeliPayamak() {
        // Order is user, password, numbers, as in setMeliPayamak; unset entries are empty strings.
        String[] account = new String[3];
        account[0] = prefs.getString("meli_user", "");
        account[1] = prefs.getString("meli_pass", "");
        account[2] = prefs.getString("meli_number", "");
        return account;
    }

    public boolean isSecond() {
        // Only the first call ever finds false, flips the flag to true and returns false; every
        // later call from any instance returns true, so even a call made just to check uses up the
        // first-run answer.
        boolean isSecondTime = prefs.getBoolean("is_second_time", false);
        if (!isSecondTime) {
            editor.putBoolean("is_second_time", true).apply();
            return false;
        } else
            return true;

    }


    public String getAparat() {

        return prefs.getString("aparat_link", "");
    }

    public void setAparat(String aparat) {
        editor.putString("aparat_link", aparat).apply();
    }

    public String getProfileEnabled() {

        return prefs.getString("has_profile", "");
    }

    public void setProfileEnabled(String type) {
        editor.putString("has_profile", type).apply();
    }

    public void setProfileShow(String show) {
        editor.putString("profile_show", show).apply();
    }

    public String getProfileShow() {

        return prefs.getString("profile_show", "");
    }


    public void setPlanEnable(String plan) {
        editor.putString("plan_enable", plan).apply();
    }

    public String getPlanEnable() {

        return prefs.getString("plan_enable", "");
    }


    public void setPlanVisitEnable(String plan) {
        editor.putString("plan_visit_enable", plan).apply();
    }

    public String getPlanVisitEnable() {

        return prefs.getString("plan_visit_enable", "");
    }

    public void setPlanSubmitEnable(String plan) {
        editor.putString("plan_submit_enable", plan).apply();
    }

    public String getPlanSubmitEnable() {

        return prefs.getString("plan_submit_enable", "");
    }

    public void setPlanProfileEnable(String plan) {
        editor.putString("plan_profile_enable", plan).apply();
    }

    public String getPlanProfileEnable() {

        return prefs.getString("plan_profile_enable", "");
    }


    public void setBlogName(String blog) {
        editor.putString("blog_name", blog).apply();
    }

    public String getBlogName() {

        // Falls back to the localized blog resource when the server sent no blog name.
        return prefs.getString("blog_name", context.getString(R.string.blog));
    }


    public void setSelectAll(String all) {
        // Same effect as the chained put-then-apply used elsewhere: the value is put, then
        // committed by the next apply.
        this.editor.putString("select_all_default", all);
        this.editor.apply();
    }

    public String getSelectAll() {
        return prefs.getString("select_all_default", "");
    }


    public void setSplashBg(String splash) {
        editor.putString("splash_bg", splash).apply();
    }

    public String getSplashBg() {
        // Defaults are hex colors without "#", like getPrimaryColor but six digits with no alpha.
        return prefs.getString("splash_bg", "d50000");
    }

    public void setSplashTextColor(String splash) {
        editor.putString("splash_text_color", splash).apply();
    }

    public String getSplashTextColor() {
        return prefs.getString("splash_text_color", "ffffff");
    }


    public void setFixedSearch(String search) {
        editor.putString("fixed_search", search).apply();
    }

    public String getFixedSearch() {
        return prefs.getString("fixed_search", "");
    }


    public void setOtherAds(String ads) {
        editor.putString("other_ads", ads).apply();
    }

    public String getOtherAds() {
        return prefs.getString("other_ads", "");
    }

    public JSONArray getTopNavMenus() {
        try {

            // Unset gives "", which fails to parse, so the catch below returns a new empty array
            // instead of letting the exception out.
            return new JSONArray(prefs.getString("top_nav_items", ""));

        } catch (Exception e) {
            try {
                return new JSONArray();

            } catch (Exception exception) {
                return null;
            }

        }
    }

    public void setTopNavMenus(String menus) {

        try {
            editor.putString("top_nav_items", menus).apply();
        } catch (Exception e) {

        }
    }

    public void setTopNavTitleStyle(String style) {
        editor.putString("top_nav_menu_title_style", style).apply();
    }

    public String getTopNavTitleStyle() {
        return prefs.getString("top_nav_menu_title_style", "");
    }

    public JSONArray getSettingsCustomLink() {
        try {
            // Unset or malformed values fall back to an empty array, so callers always receive an
            // array.
            return new JSONArray(prefs.getString("custom_links_settings", ""));
        } catch (Exception e) {
            return new JSONArray();
        }
    }


    public void setSettingsCustomLink(String links) {
        editor.putString("custom_links_settings", links).apply();
    }

    public void setShouldGo(String target) {
        editor.putString("should_go", target).apply();
    }


    // Returns the pending target once and clears it.
    public String getShouldGo() {
        String go = prefs.getString("should_go", "");
        // The remove runs only when a value was found; because apply updates the in-memory map at
        // once, a second call right after returns "", so the target reaches one caller.
        if (go != null && go.length() > 0) {
            editor.remove("should_go").apply();
        }
        return go;
    }


    public void setBlogSliderState(String status) {
        editor.putString("blog_slider_status", status).apply();
    }

    public String getBlogSliderState() {
        // Defaults to "on", while the top-nav location button defaults to "off".
        return prefs.getString("blog_slider_status", "on");
    }

    public void setSupportBtn(JSONObject support) {
        this.editor.putString("support_btn", support.toString());
        this.editor.apply();
    }

    public JSONObject getSupportBtn() {
        try {

            // Never returns null: unset or invalid JSON yields an empty object, so callers may
            // read from it without a null check.
            return new JSONObject(prefs.getString("support_btn", ""));

        } catch (Exception e) {
            return new JSONObject();
        }
    }


    public void setTopNavLocationButtonState(String status) {
        editor.putString("top_nav_loc", status).apply();
    }

    public String getTopNavLocationButtonState() {
        return prefs.getString("top_nav_loc", "off");
    }


    public void setRemoveDate(String date) {
        editor.putString("remove_date", date).apply();
    }

    public String getRemoveDate() {
        return prefs.getString("remove_date", "");
    }

    public void setFullZoom(String zoom) {
        editor.putString("full_map_zoom", zoom).apply();
    }


    public void setRemovePriceFilter(String price) {
        editor.putString("price_filter_remove", price).apply();
    }

    public String getRemovePriceFilter() {
        return prefs.getString("price_filter_remove", "");
    }


    public void setExtraMap(JSONObject extra_map) {

        // Stores the serialized object, but getExtraMap returns the raw string, leaving parsing to
        // the caller.
        this.editor.putString("extra_map", extra_map.toString());

        this.editor.apply();
    }

    public String getExtraMap() {
        // Empty string when unset, which is not valid JSON if a caller parses it.
        return prefs.getString("extra_map", "");
    }

    public String getLinkedIn() {
        return prefs.getString("linkedin", "");
    }

    public void setLinkedIn(String link) {

        this.editor.putString("linkedin", link);
        this.editor.apply();
    }

    public String getYoutube() {
        return prefs.getString("youtube", "");
    }

    public void setYoutube(String link) {

        this.editor.putString("youtube", link);
        this.editor.apply();
    }

    public void setUploadType(String upload_type) {
        editor.putString("upload_type", upload_type).apply();
    }

    public String getUploadType() {
        // Defaults to "on" when the server sent no upload type.
        return prefs.getString("upload_type", "on");
    }


    public void setAdIdShow(String adidshow) {
        editor.putString("ad_id_show", adidshow).apply();
    }

    public String getAdIdShow() {
        // Defaults to "yes", so the ad id counts as shown until the server says otherwise.
        return prefs.getString("ad_id_show", "yes");
    }


    public void setAdValidation(String validation) {

        this.editor.putString("submit_ad_validation", validation);
        this.editor.apply();
    }

    public JSONObject getAdValidation() {


        try {
            // Unset or invalid rules give an empty object rather than null, as with getSupportBtn.
            return new JSONObject(prefs.getString("submit_ad_validation", ""));

        } catch (Exception e) {
            return new JSONObject();
        }
    }


}
