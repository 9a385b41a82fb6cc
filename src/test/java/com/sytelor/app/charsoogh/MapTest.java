/*
 * Exercises the full-width map screen, which shows a page from the configured host inside a
 * WebView. Before each test the site data for city "1" is loaded. Tests read the URL the WebView
 * last loaded and fetch that same URL with page() to check which ad ids the HTML carries. They
 * also call the JavaScript bridge object directly. The filter test goes through the category
 * dialog and then the city dialog before submitting, so the reloaded URL carries both chosen ids.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.activity.MainActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTest {

    @Before
    public void chooseTehran() {
        loadSite("1");
    }

    /**
     * Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
     * reading throws.
     */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends only an ACTION_UP at (0,0) with zero times. This is for views that react to the touch
     * release rather than to performClick.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void theMainMapButtonOpensTheMapOfTheConfiguredHost() throws Exception {
        MainActivity main = startMain("1");
        main.findViewById(R.id.map_tv).performClick();
        // The click only records the started intent. The map screen is built separately by open(),
        // and nextStarted then checks that the click asked for that class.
        ActivityFullWidthMapWeb map = open(ActivityFullWidthMapWeb.class);
        nextStarted(main, ActivityFullWidthMapWeb.class);
        String url = shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://" + app.getString(R.string.HOST_ADDRESS) + "/MapAndroid2?showfull=yes", url);
        String html = page(url);
        // Unfiltered, the page holds both 1001 and 1013. After the city and category filter below,
        // those two must be gone and 1002 present.
        assertTrue(html.contains("\"id\":\"1001\"") && html.contains("\"id\":\"1013\""));
        // The page must call HTMLOUT.markerClick, the same name the test later uses to fetch the
        // app's JavaScript interface.
        assertTrue(html.contains("function panToLocation(lat, lng)") && html.contains("HTMLOUT.markerClick(m.id)"));
    }

    @Test
    public void theFilterReloadsTheMapWithTheChosenCategoryAndCity() throws Exception {
        ActivityFullWidthMapWeb map = open(ActivityFullWidthMapWeb.class);
        map.findViewById(R.id.filter_cat).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();

        // The spinner opens a second dialog, so the category list is taken from the latest dialog.
        // The filter dialog stays referenced through the filter variable.
        tap(filter.findViewById(R.id.cat_spinner));
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDistrict);
        waitUntil(() -> texts(categories).contains("- خودرو"));
        click(categories, "- خودرو");
        // The chosen category is read straight from the activity's selectedCatId. The entry picked
        // here is expected to map to id 21.
        waitUntil(() -> map.selectedCatId.equals("21"));

        tap(filter.findViewById(R.id.city_spinner));
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity);
        waitUntil(() -> texts(cities).contains("تهران"));
        click(cities, "تهران");
        waitUntil(() -> map.selectedCityId.equals("1"));

        filter.findViewById(R.id.card_submit).performClick();
        String url = shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
        // Category comes before city in the query. For example, category 21 and city 1 give
        // "&selectedCatId=21&selectedCityId=1".
        assertTrue(url.endsWith("/MapAndroid2?showfull=yes&selectedCatId=21&selectedCityId=1"));
        String html = page(url);
        assertTrue(html.contains("\"id\":\"1002\""));
        assertFalse(html.contains("\"id\":\"1001\"") || html.contains("\"id\":\"1013\""));
    }

    @Test
    public void aMarkersClickOpensItsAd() throws Exception {
        ActivityFullWidthMapWeb map = open(ActivityFullWidthMapWeb.class);
        // The interface object's class is not visible to the test, so markerClick is looked up by
        // reflection. setAccessible is used in case that class is not public.
        Object htmlOut = shadowOf((WebView) map.findViewById(R.id.webview)).getJavascriptInterface("HTMLOUT");
        Method markerClick = htmlOut.getClass().getMethod("markerClick", String.class);
        markerClick.setAccessible(true);
        markerClick.invoke(htmlOut, "1002");
        Intent ad = nextStarted(map, ActivitySingleAdvertise.class);
        assertEquals("1002", ad.getStringExtra("postId"));
    }

    @Test
    public void theLoadingViewGoesWhenThePageHasLoaded() {
        ActivityFullWidthMapWeb map = open(ActivityFullWidthMapWeb.class);
        WebView web = map.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, map.findViewById(R.id.loading_ll).getVisibility());
        // The test calls the client's onPageFinished itself with the last URL to signal the end of
        // the load. The client is then expected to hide the loading view.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, map.findViewById(R.id.loading_ll).getVisibility());
    }
}
