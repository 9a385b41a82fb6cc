/*
 * Keeps the running Application in a static field when it is created, so code without a Context
 * can reach shared helpers. Those helpers build the site endpoint from the session scheme and host
 * resource, lazily create one Volley queue, match text with digits normalized, check a category
 * against the session's comma list, and convert dp to pixels.
 */
package com.sytelor.app.charsoogh.utils;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytelor.app.charsoogh.R;

public class General extends Application {

    private static General instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null, so callers such as NumberTextWatcher rely on
        // the application having started.
        instance = this;
    }

    public static synchronized General getInstance() {
        return instance;
    }

    // every action of the site is posted to this address
    public String getSiteUrl() {
        return new Session(this).getSiteScheme() + getString(R.string.HOST_ADDRESS) + "/app-api";
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request and reused for every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public boolean containsIgnoreCase(String text, String search) {
        // Both sides are digit-normalized before lowercasing, so text "۱۲" matches search "12".
        return convertFarsiToEnglish(text).toLowerCase().contains(convertFarsiToEnglish(search).toLowerCase());
    }

    // Persian and Arabic digits to ASCII ones
    public String convertFarsiToEnglish(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                // For example, '۵' minus '۰' is 5, and adding '0' gives '5'.
                builder.append((char) (c - '\u06F0' + '0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) (c - '\u0660' + '0'));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // the categories whose price the site hides, a comma list of ids
    public static boolean isNone(Context context, String catId) {
        for (String id : new Session(context).getNonePrice().split(",")) {
            // Each id is trimmed and compared ignoring case, so a list "3, 7" matches catId "7".
            if (id.trim().equalsIgnoreCase(catId)) {
                return true;
            }
        }
        return false;
    }

    public static float dpToPixel(Context context, int dp) {
        // For example, 8 dp at density 2.0 gives 16.0 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
