/*
 * Robolectric tests that drive the app from its first screen, including the city and language
 * dialogs, the home feed's paging and refresh, stories, the category, premium, blog and settings
 * tabs, logout, and a failed start, against the HTTP test site held in the inherited site field.
 * Each test edits site.data before the screen that reads it is built, because the app fetches as
 * it starts. Tests check results through the inherited session as well as through views. Stopping
 * the site makes every request fail. Restarting it with site.start gives a new server whose data
 * is read again from the seed file, so earlier edits to site.data are lost.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sytelor.app.charsoogh.activity.ActivityCatArchive;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.adapters.RecyclerItemsWithSlider;
import com.sytelor.app.charsoogh.fragment.HomeFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uses the site, session, app and helpers (waitUntil, click, texts, nextStarted, startMain,
 * startSplash) inherited from AppTest, so each test starts from the state AppTest gives it.
 */
public class StartTest extends AppTest {

    // the ads the home list holds, below its row of stories and slider
    static List<String> feedTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The adapter is checked on every pass, so the list is empty until the fragment has made
        // its adapter; callers wait on this inside waitUntil rather than reading it once.
        for (int i = 0; home.adapter != null && i < home.adapter.data.length(); i++) {
            titles.add(home.adapter.data.optJSONObject(i).optString("title"));
        }
        return titles;
    }

    // a city chosen in the main screen's city dialog: the app starts again for it
    static MainActivity chooseCity(MainActivity main, String city) {
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity);
        // The main screen's city list is expected to show four rows, while the first-start dialog
        // at 65 waits for three.
        waitUntil(() -> cities.getChildCount() == 4);
        click(cities, city);
        // Picking a city runs the start again: a splash screen is built from the intent the main
        // screen fired, and a new main screen from the splash's intent. The old main screen is
        // left as it was, so callers must use the returned one.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, nextStarted(main, SplashActivity.class)).setup().get();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash, MainActivity.class)).setup().get();
    }

    @Test
    public void firstStartChoosesACityAndShowsItsFeed() {
        // A plain build with no city in the session, so the splash opens the city dialog itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView cities = dialog.findViewById(R.id.recyclerCity);
        // The three seeded cities must be shown before typing, or the filter would act on an empty
        // list and the count of 1 below could pass by chance.
        waitUntil(() -> cities.getChildCount() == 3);
        ((EditText) dialog.findViewById(R.id.editText_dialog)).setText("اصف");
        // Typing the first letters narrows the three rows to the single city that is clicked next.
        waitUntil(() -> cities.getChildCount() == 1);
        click(cities, "اصفهان");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash, MainActivity.class)).setup().get();
        // The feed is for the chosen city only: an ad from it appears and the other city's car ad
        // does not.
        waitUntil(() -> feedTitles(main).contains("آپارتمان ۹۰ متری جلفا"));
        assertFalse(feedTitles(main).contains("پژو ۲۰۶ مدل ۹۸"));
        // Choosing the city stores its id and the colour the site sends for it in the session.
        assertEquals("2", session.getCity());
        assertEquals("D50000", session.getPrimaryColor());
    }

    @Test
    public void theSiteOffersALanguageFirstWhenItHasSeveral() throws Exception {
        // The getCities answer carries this wpml value, so it has to be set before the splash
        // asks.
        site.data.getJSONObject("settings").put("wpml", "true");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView langs = dialog.findViewById(R.id.recyclerLang);
        // Two language rows, one of them English; choosing it stores "en".
        waitUntil(() -> langs.getChildCount() == 2);
        click(langs, "English");
        assertEquals("en", session.getLang());
        // After the language, a new dialog replaces the first one, and it holds the city list.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity) != null);
    }

    @Test
    public void homeShowsEachAdInItsRowToTheEndRefreshesAndShowsEveryCity() throws Exception {
        // Eleven copies of ad 1012 get ids 1201 to 1211, titles numbered 1 to 11 and later dates
        // as i grows. This gives the feed enough ads for three pages of 10.
        for (int i = 1; i <= 11; i++) {
            site.data.getJSONArray("posts").put(new JSONObject(site.post("1012").toString()).put("id", String.valueOf(1200 + i))
                    .put("title", "آگهی " + i).put("date", "2026-11-" + (10 + i) + " 10:00:00"));
        }
        MainActivity main = startMain("1");
        RecyclerView feed = main.findViewById(R.id.recycler_main);
        waitUntil(() -> feed.getChildCount() > 0);
        RecyclerItemsWithSlider adapter = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).adapter;
        // Only the first page of 10 ads is loaded at start.
        assertEquals(10, adapter.data.length());
        for (int i = 1; i <= 23; i++) {
            int row = i;
            // Adapter position 0 is the row of stories and slider, so ad k of the data sits at
            // position k. Scrolling to each row in turn is what makes the next page load.
            feed.scrollToPosition(row);
            // The wait covers both the page that holds this row and its view being bound; row 11
            // needs page 2 and row 21 needs page 3.
            waitUntil(() -> adapter.data.length() >= row && feed.findViewHolderForAdapterPosition(row) != null);
            assertEquals(adapter.data.getJSONObject(row - 1).getString("title"),
                    ((RecyclerItemsWithSlider.VHS) feed.findViewHolderForAdapterPosition(row)).title.getText().toString());
        }
        // 24 items means 23 ads plus the header row, so every page has arrived and nothing more is
        // appended.
        waitUntil(() -> feed.getAdapter().getItemCount() == 24);
        assertEquals("آگهی 1", feedTitles(main).get(22));

        // A copy of ad 1005 dated after all the others, so the newest-first order puts it at the
        // top of the refreshed first page.
        site.data.getJSONArray("posts").put(new JSONObject(site.post("1005").toString()).put("id", "1100")
                .put("title", "دوچرخه کوهستان").put("date", "2026-12-31 10:00:00"));
        feed.scrollToPosition(0);
        // The refresh is expected to drop the loaded pages: the data falls back from 23 ads to the
        // 10 of page one.
        refresh(main);
        // A refresh replaces the list rather than adding to it, so its length goes back to exactly
        // 10.
        waitUntil(() -> adapter.data.length() == 10);
        assertEquals("دوچرخه کوهستان", feedTitles(main).get(0));

        RecyclerView topMenu = main.findViewById(R.id.top_home_recycler);
        // The first entry of the top menu opens the city dialog used by chooseCity.
        click(topMenu, texts(topMenu).get(0));
        // Choosing every city restarts the app; its feed then holds ads of both seeded cities, one
        // of which the city-1 feed lacked.
        MainActivity everyCity = chooseCity(main, "همه");
        waitUntil(() -> feedTitles(everyCity).contains("آپارتمان ۸۵ متری ونک"));
        assertTrue(feedTitles(everyCity).contains("آپارتمان ۹۰ متری جلفا"));
    }

    // the home list pulled down, as the user refreshes it
    static void refresh(MainActivity main) throws Exception {
        // The listener the app registered is read from SwipeRefreshLayout's private mListener
        // field and called directly, since no touch gesture is played. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every caller fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void aFailedRefreshAndAFailedPageOfTheHomeAreAskedForAgain() throws Exception {
        MainActivity main = startMain("1");
        RecyclerView feed = main.findViewById(R.id.recycler_main);
        waitUntil(() -> feedTitles(main).size() == 10);
        // With the server stopped, both the refresh and the next page request fail.
        site.stop();
        refresh(main);
        // A failed refresh must still end the spinner; if it stayed on, this wait would never end.
        waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        nextPageFailsThenLoads(feed);
        // Once the site answers again through the helper, page two brings the two ads that take
        // the list from 10 to 12.
        waitUntil(() -> feedTitles(main).size() == 12);
    }

    @Test
    public void anEmptyOrUnreadableKeptFeedIsFilledByARefresh() throws Exception {
        // City 3 has no ads in the seed data, so the home list is hidden.
        MainActivity shiraz = startMain("3");
        assertEquals(View.GONE, shiraz.findViewById(R.id.recycler_main).getVisibility());
        // An ad placed in city 3 so the refresh has something to show; the list must then become
        // visible again.
        site.data.getJSONArray("posts").put(new JSONObject(site.post("1005").toString()).put("id", "1300").put("city", "3").put("title", "دوچرخه شیراز"));
        refresh(shiraz);
        waitUntil(() -> feedTitles(shiraz).contains("دوچرخه شیراز"));
        assertEquals(View.VISIBLE, shiraz.findViewById(R.id.recycler_main).getVisibility());

        // An empty kept index cannot be parsed. The main screen built from it, with no intent,
        // must still fill its feed when refreshed.
        session.setIndex("");
        MainActivity unread = Robolectric.buildActivity(MainActivity.class).setup().get();
        refresh(unread);
        waitUntil(() -> feedTitles(unread).contains("دوچرخه شیراز"));
    }

    @Test
    public void theFixedSearchHidesTheSearchButtonAndSearchesItsTerm() throws Exception {
        // With fixed_search on, a search box is shown in place of the search button.
        site.data.getJSONObject("settings").put("fixed_search", "on");
        MainActivity main = startMain("1");
        waitUntil(() -> main.findViewById(R.id.ll_fix_search) != null && main.findViewById(R.id.ll_fix_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.search_tv).getVisibility());
        ((EditText) main.findViewById(R.id.search_edt)).setText("پژو");
        // The typed term goes to the search screen with force set to "true".
        main.findViewById(R.id.goForSearch).performClick();
        Intent search = nextStarted(main, SearchActivity.class);
        assertEquals("پژو", search.getStringExtra("term"));
        assertEquals("true", search.getStringExtra("force"));
    }

    @Test
    public void aStoryOpensItsAdAndGoesLastOnceSeen() throws Exception {
        // Kept as a controller so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                nextStarted(startSplash("1"), MainActivity.class)).setup();
        MainActivity main = controller.get();
        RecyclerView stories = main.findViewById(R.id.story_recycler);
        waitUntil(() -> stories != null && stories.getChildCount() == 3);
        click(stories, "آپارتمان ونک");
        // The ad screen opens only after a delay, so the main looper is run 400 ms ahead before
        // the started intent is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent ad = nextStarted(main, ActivitySingleAdvertise.class);
        assertEquals("1001", ad.getStringExtra("postId"));
        assertTrue(new JSONObject(session.getStorySeen()).has("1001"));
        // On resume the stories are put in order again, and the seen one moves to the last of the
        // three places.
        controller.pause().resume();
        waitUntil(() -> ((TextView) stories.getChildAt(2).findViewById(R.id.storyTitle)).getText().toString().equals("آپارتمان ونک"));
    }

    @Test
    public void categoriesDrillDownGoBackAndShowAll() {
        MainActivity main = startMain("1");
        main.findViewById(R.id.tab_category).performClick();
        // The category tab shows the three top-level categories.
        waitUntil(() -> main.findViewById(R.id.recycler_category) != null && ((RecyclerView) main.findViewById(R.id.recycler_category)).getChildCount() == 3);
        RecyclerView list = main.findViewById(R.id.recycler_category);
        click(list, "املاک");
        waitUntil(() -> texts(list).contains("اجاره آپارتمان"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Back from a subcategory list returns to the top level and does not finish the activity.
        main.onBackPressed();
        waitUntil(() -> texts(list).contains("وسایل نقلیه"));
        assertFalse(main.isFinishing());
        click(list, "وسایل نقلیه");
        waitUntil(() -> texts(list).contains("خودرو"));
        main.findViewById(R.id.show_all_cl).performClick();
        Intent archive = nextStarted(main, ActivityCatArchive.class);
        // Show all opens the archive for the category whose children are on screen, here id 20.
        assertEquals("20", archive.getStringExtra("catId"));
    }

    @Test
    public void thePremiumTabListsOnlyFeaturedAds() {
        MainActivity main = startMain("1");
        // By default the third tab lists the featured ads, two of them in city 1.
        main.findViewById(R.id.tab_third).performClick();
        waitUntil(() -> main.findViewById(R.id.recycler_main) != null && ((RecyclerView) main.findViewById(R.id.recycler_main)).getChildCount() == 2);
        RecyclerView list = main.findViewById(R.id.recycler_main);
        assertTrue(texts(list).contains("آپارتمان ۸۵ متری ونک"));
        assertTrue(texts(list).contains("سمند سفید کم کار"));
    }

    @Test
    public void theBlogTabListsPostsAndACategoryNarrowsThem() throws Exception {
        site.data.getJSONObject("settings").put("third_button", "blog");
        MainActivity main = startMain("1");
        // The main screen is already set up with the blog setting; stopping the site then makes
        // the blog tab's first load fail and show its error view.
        site.stop();
        main.findViewById(R.id.tab_third).performClick();
        waitUntil(() -> main.findViewById(R.id.error_ll) != null && main.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        // The restarted site is seeded anew, but the app keeps the blog tab it got at start.
        site = site.start(app.getString(R.string.HOST_ADDRESS));
        main.findViewById(R.id.retry).performClick();
        waitUntil(() -> main.findViewById(R.id.recycler_main) != null && ((RecyclerView) main.findViewById(R.id.recycler_main)).getChildCount() == 3);
        // Choosing a blog category narrows the three posts to the one in it.
        click(main.findViewById(R.id.recyclerCat), "اخبار");
        RecyclerView list = main.findViewById(R.id.recycler_main);
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("چارسوق در اصفهان"));
    }

    @Test
    public void settingsChangeTheCityAndShowSupport() throws Exception {
        // The banner shown in settings links to a screen no activity of the app handles.
        site.data.getJSONObject("settings").put("settings_adv", new JSONObject().put("img", "uploads/slide1.png").put("link", "chr_none://1"));
        MainActivity main = startMain("1");
        main.findViewById(R.id.tab_setting).performClick();
        waitUntil(() -> main.findViewById(R.id.support_ll) != null);
        // No one is logged in, so the logout and payment-history rows are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.logout_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.payment_history_ll).getVisibility());
        // a social link's word shows with its icon, and goes with it when the site has no such link
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("تلگرام"));
        assertFalse(shown.contains("واتس‌اپ"));
        main.findViewById(R.id.support_ll).performClick();
        assertEquals(session.getSupportText(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // a banner link that no screen of the app opens does nothing
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.advIv).performClick();
        shadowOf(main.getApplication()).checkActivities(false);

        // The city row opens the same city dialog; choosing Isfahan restarts the app with that
        // city's feed.
        main.findViewById(R.id.city_ll).performClick();
        MainActivity again = chooseCity(main, "اصفهان");
        waitUntil(() -> feedTitles(again).contains("پژو پارس"));
    }

    @Test
    public void logoutGoesBackToTheStartLoggedOut() {
        // The session is marked logged in before start so the logout row is shown.
        session.setLogin("1");
        MainActivity main = startMain("1");
        main.findViewById(R.id.tab_setting).performClick();
        waitUntil(() -> main.findViewById(R.id.logout_ll) != null);
        main.findViewById(R.id.logout_ll).performClick();
        // Confirming in the dialog logs out, starts the splash again and finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(session.isLogged());
        nextStarted(main, SplashActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedIndexShowsRetryWhichRecovers() throws Exception {
        // The site is down before the splash asks for the index, so the splash shows its error
        // view.
        site.stop();
        SplashActivity splash = startSplash("1");
        waitUntil(() -> splash.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        // Retry against the restarted site loads the index, stores it in the session and moves on
        // to the main screen.
        site = site.start(app.getString(R.string.HOST_ADDRESS));
        splash.findViewById(R.id.retry).performClick();
        nextStarted(splash, MainActivity.class);
        // The stored index must hold a non-empty feed, which shows the retried answer was kept.
        assertTrue(new JSONObject(session.getIndex()).getJSONArray("feed").length() > 0);
    }
}
