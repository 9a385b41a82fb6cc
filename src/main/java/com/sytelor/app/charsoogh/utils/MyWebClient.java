/*
 * Hides the full-width map activity's loading indicator when a page finishes loading; setContext
 * must be called first, or nothing is dismissed.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;

public class MyWebClient extends WebViewClient {

    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (context instanceof ActivityFullWidthMapWeb) {
            ((ActivityFullWidthMapWeb) context).dismissLoading();
        }
    }
}
