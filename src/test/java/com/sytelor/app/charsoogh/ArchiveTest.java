/*
 * Tests of the screens that list ads, all reading the ads held by the PremiumFragment in a
 * screen's container. They cover a category archive with paging, a failed page asked for again,
 * the category links of the main screen, search, and the filter screen. Filters are opened from
 * the archive, applied through a result intent, survive recreation and reopening, and keep each
 * row's own value when a row's views are reused. Field definitions are edited in the seeded
 * categories before a screen loads them.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.ActivityCatArchive;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;
import com.sytelor.app.charsoogh.activity.SortActivity;
import com.sytelor.app.charsoogh.adapters.FieldsSortAdapter;
import com.sytelor.app.charsoogh.fragment.PremiumFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

public class ArchiveTest extends AppTest {

    @Before
    public void chooseTehran() {
        loadSite("1");
    }

    /**
     * Casts every screen passed in to ActivityCatArchive, search screens included.
     */
    static PremiumFragment list(Activity screen) {
        return (PremiumFragment) ((ActivityCatArchive) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(screen).adapter.data.length(); i++) {
            // optString gives "" for an ad without a title.
            titles.add(list(screen).adapter.data.optJSONObject(i).optString("title"));
        }
        return titles;
    }

    @Test
    public void theArchiveOfAParentListsItsChildrensAdsAndPagesToTheEnd() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // Adds seven copies of ad 1010, with ids 121 to 127. Each is a deep copy made through
            // toString, so setting its id and title leaves 1010 unchanged.
            site.data.getJSONArray("posts").put(new JSONObject(site.post("1010").toString()).put("id", "12" + i).put("title", "موتور " + i));
        }
        // Category 20 is a parent. Its archive must show ads from its children 21 and 22.
        ActivityCatArchive archive = open(ActivityCatArchive.class, "catId", "20", "title", "وسایل نقلیه");
        waitUntil(() -> list(archive).adapter != null);
        // The first page holds ten ads.
        assertEquals(10, list(archive).adapter.data.length());
        for (int i = 0; i < 10; i++) {
            assertTrue(List.of("21", "22").contains(list(archive).adapter.data.getJSONObject(i).getString("cat_id")));
        }
        RecyclerView recycler = archive.findViewById(R.id.recycler_main);
        // Scrolling to the last row asks for the next page, which brings the total to 12.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        waitUntil(() -> list(archive).adapter.data.length() == 12);
        // The data and the recycler's count are waited for separately, because the recycler is
        // updated after the data changes.
        waitUntil(() -> recycler.getAdapter().getItemCount() == 12);
        assertTrue(titles(archive).contains("پژو ۲۰۶ مدل ۹۸"));
        assertFalse(titles(archive).contains("آپارتمان ۸۵ متری ونک"));
    }

    @Test
    public void aFailedPageOfTheArchiveIsAskedForAgain() throws Exception {
        // Opened with catId -1, this archive pages ten at a time and has more than ten ads.
        ActivityCatArchive archive = open(ActivityCatArchive.class, "catId", "-1");
        waitUntil(() -> list(archive).adapter != null && list(archive).adapter.data.length() == 10);
        // The site is stopped after the first page, so the helper's first request for the next
        // page fails.
        site.stop();
        nextPageFailsThenLoads(archive.findViewById(R.id.recycler_main));
        waitUntil(() -> list(archive).adapter.data.length() == 12);
    }

    @Test
    public void aCategoryLinkOfTheTopMenuOpensThatCategorysArchive() {
        // MainActivity is built directly here, relying on the settings that the splash run in
        // @Before stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView topMenu = main.findViewById(R.id.top_home_recycler);
        click(topMenu, "فروش آپارتمان");
        Intent link = shadowOf(main).getNextStartedActivity();
        // The menu item starts a chr_cat link that carries only the category id.
        assertEquals("chr_cat://11", link.getDataString());
        // The manifest must route this link to ActivityCatArchive.
        ResolveInfo screen = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ActivityCatArchive.class.getName(), screen.activityInfo.name);
        ActivityCatArchive archive = Robolectric.buildActivity(ActivityCatArchive.class, link).setup().get();
        waitUntil(() -> list(archive).adapter != null);
        assertEquals(List.of("آپارتمان ۸۵ متری ونک", "آپارتمان ۱۲۰ متری تجریش", "آپارتمان ۷۰ متری نارمک"), titles(archive));
        // The title comes out of the category id alone, since the link carries no title extra.
        assertEquals("فروش آپارتمان", ((TextView) archive.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void searchFindsAWordOfTheTitleAndShowsTheEmptyViewForNone() {
        // SearchActivity takes its term and a force flag as string extras.
        SearchActivity search = open(SearchActivity.class, "term", "پژو", "force", "true");
        waitUntil(() -> list(search) != null && list(search).adapter != null);
        assertEquals(List.of("پژو ۲۰۶ مدل ۹۸"), titles(search));

        ((EditText) search.findViewById(R.id.search_edt)).setText("هلیکوپتر");
        search.findViewById(R.id.goForSearch).performClick();
        // A term that matches nothing shows the fragment's own empty view.
        waitUntil(() -> list(search).getView() != null && list(search).getView().findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);

        SearchActivity empty = open(SearchActivity.class, "term", "", "force", "true");
        // An empty term adds no fragment at all.
        assertNull(list(empty));
    }

    static JSONArray carFields(SiteServer site) throws Exception {
        // The fields of the first child of the second seeded category, the one opened here as
        // catId 21.
        return site.data.getJSONArray("categories").getJSONObject(1).getJSONArray("children").getJSONObject(0).getJSONArray("fields");
    }

    @Test
    public void aDropdownValueAndAPriceRangeKeepOnlyTheMatchingAdsWhenTurnedAndReopened() throws Exception {
        // The choices become an empty entry followed by three brands, so index 2 is the second
        // brand.
        carFields(site).getJSONObject(0).put("row_values", new JSONArray("[\"\", \"پژو\", \"سمند\", \"پراید\"]"));
        ActivityController<ActivityCatArchive> controller = Robolectric.buildActivity(ActivityCatArchive.class,
                new Intent().putExtra("catId", "21").putExtra("title", "خودرو")).setup();
        ActivityCatArchive archive = controller.get();
        // Category 21 holds three ads before filtering.
        waitUntil(() -> list(archive).adapter != null && list(archive).adapter.data.length() == 3);
        SortActivity sort = openFilter(archive);
        RecyclerView fields = sort.findViewById(R.id.recycler_fields);
        waitUntil(() -> texts(fields).contains("برند"));
        first(fields, Spinner.class).setSelection(2);
        // Spinner selection reaches the adapter only when the looper runs, so the test waits for
        // it.
        waitUntil(() -> ((FieldsSortAdapter) fields.getAdapter()).getSelectedData().get(0).value.equals("سمند"));
        ((EditText) sort.findViewById(R.id.min_price_et)).setText("300000000");
        ((EditText) sort.findViewById(R.id.max_price_et)).setText("500000000");
        // Applies the brand and the price range together, which leaves one ad.
        apply(archive, sort);
        waitUntil(() -> list(archive).adapter != null && list(archive).adapter.data.length() == 1);
        assertEquals(List.of("سمند سفید کم کار"), titles(archive));

        // Recreating the archive, as a rotation does, must keep the applied filter for the list
        // and for the reopened filter screen.
        ActivityCatArchive turned = controller.recreate().get();
        waitUntil(() -> list(turned).adapter != null);
        assertEquals(List.of("سمند سفید کم کار"), titles(turned));
        RecyclerView again = openFilter(turned).findViewById(R.id.recycler_fields);
        waitUntil(() -> texts(again).contains("برند"));
        assertEquals("سمند", first(again, Spinner.class).getSelectedItem());
    }

    // a row's views reused for another row of its kind, as scrolling a long filter reuses them
    @Test
    public void theFiltersRowsKeepTheirOwnValuesWhenTheirViewsAreReused() throws Exception {
        // Appends two checkbox rows and a radio row, which become rows 4, 5 and 6 after the four
        // seeded rows.
        carFields(site).put(new JSONObject("{\"row_type\": \"checkbox\", \"meta_key\": \"extras\", \"row_name\": \"آپشن\", \"row_values\": [\"سانروف\", \"رینگ اسپرت\"]}"))
                .put(new JSONObject("{\"row_type\": \"checkbox\", \"meta_key\": \"safety\", \"row_name\": \"ایمنی\", \"row_values\": [\"ABS\", \"ایربگ\", \"ترمز\"]}"))
                .put(new JSONObject("{\"row_type\": \"radio\", \"meta_key\": \"gear\", \"row_name\": \"گیربکس\", \"row_values\": [\"دستی\"]}"));
        // The filters extra pre-checks one option of row 5.
        SortActivity sort = open(SortActivity.class, "catId", "21", "filters", "[{\"meta_key\": \"safety\", \"value\": \"ایربگ\"}]");
        RecyclerView fields = sort.findViewById(R.id.recycler_fields);
        waitUntil(() -> fields.getAdapter() != null);
        FieldsSortAdapter adapter = (FieldsSortAdapter) fields.getAdapter();

        // One holder is built by hand and bound to two rows of its kind in turn, just as
        // RecyclerView does when it reuses views.
        FieldsSortAdapter.VHG text = adapter.createViewHolder(fields, adapter.getItemViewType(1));
        adapter.bindViewHolder(text, 1);
        // 1025 is the id the adapter gives to the text box of text rows.
        EditText box = text.itemView.findViewById(1025);
        box.setText("40000");
        // Binding row 3 must clear the box. Typing after that must go to row 3, while row 1 keeps
        // its value, shown with a thousands separator.
        adapter.bindViewHolder(text, 3);
        assertEquals("", box.getText().toString());
        box.setText("X1");
        assertEquals("40,000", adapter.list.get(1).value);
        assertEquals("X1", adapter.list.get(3).value);

        FieldsSortAdapter.VHG check = adapter.createViewHolder(fields, adapter.getItemViewType(4));
        adapter.bindViewHolder(check, 4);
        ((CheckBox) find(check.itemView, "سانروف")).performClick();
        adapter.bindViewHolder(check, 5);
        assertFalse(((CheckBox) find(check.itemView, "ABS")).isChecked());
        assertTrue(((CheckBox) find(check.itemView, "ایربگ")).isChecked());
        assertTrue(texts(check.itemView).contains("ترمز"));
        assertEquals("سانروف", adapter.list.get(4).value);
        assertEquals("ایربگ", adapter.list.get(5).value);

        FieldsSortAdapter.VHG radio = adapter.createViewHolder(fields, adapter.getItemViewType(6));
        // Row 6 has one option, then row 2 is bound into the same holder and must show row 2's
        // options.
        adapter.bindViewHolder(radio, 6);
        adapter.bindViewHolder(radio, 2);
        assertTrue(texts(radio.itemView).contains("نقره‌ای"));
    }

    // a short screen, where the filter's rows below the first are not drawn until scrolled to
    @Test
    @Config(qualifiers = "h320dp")
    public void aNumberInTheFilterFindsItsAdsAndKeepsThemWhenReopenedUnchanged() {
        ActivityCatArchive archive = open(ActivityCatArchive.class, "catId", "21", "title", "خودرو");
        waitUntil(() -> list(archive).adapter != null && list(archive).adapter.data.length() == 3);
        SortActivity sort = openFilter(archive);
        RecyclerView fields = sort.findViewById(R.id.recycler_fields);
        waitUntil(() -> fields.getChildCount() > 0);
        fields.scrollToPosition(1);
        waitUntil(() -> fields.findViewHolderForAdapterPosition(1) != null);
        EditText mileage = fields.findViewHolderForAdapterPosition(1).itemView.findViewById(1025);
        mileage.setText("40000");
        // Typing 40000 is shown at once as 40,000.
        assertEquals("40,000", mileage.getText().toString());
        apply(archive, sort);
        waitUntil(() -> list(archive).adapter != null && list(archive).adapter.data.length() == 1);
        assertEquals(List.of("پژو ۲۰۶ مدل ۹۸"), titles(archive));

        SortActivity again = openFilter(archive);
        RecyclerView rows = again.findViewById(R.id.recycler_fields);
        waitUntil(() -> rows.getChildCount() > 0);
        // Row 1 is not drawn this time, yet applying must keep its value. The value therefore has
        // to come from the stored filter, not from the row's views.
        assertNull(rows.findViewHolderForAdapterPosition(1));
        apply(archive, again);
        waitUntil(() -> list(archive).adapter != null);
        assertEquals(List.of("پژو ۲۰۶ مدل ۹۸"), titles(archive));
    }

    @Test
    public void theFilterOfAParentCategoryLoads() {
        // Opens the filter directly for parent category 20.
        SortActivity sort = open(SortActivity.class, "catId", "20");
        RecyclerView fields = sort.findViewById(R.id.recycler_fields);
        // Waits for either outcome, so that a failure shows up as a failed assertion rather than a
        // timeout.
        waitUntil(() -> fields.getAdapter() != null || sort.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sort.findViewById(R.id.error_ll).getVisibility());
    }

    /**
     * Robolectric does not launch started activities itself, so the filter screen is built from
     * the captured intent.
     */
    static SortActivity openFilter(ActivityCatArchive archive) {
        archive.findViewById(R.id.filter_tv).performClick();
        return Robolectric.buildActivity(SortActivity.class, nextStarted(archive, SortActivity.class)).setup().get();
    }

    static void apply(ActivityCatArchive archive, SortActivity sort) {
        sort.findViewById(R.id.card_submit).performClick();
        assertTrue(sort.isFinishing());
        // receiveResult matches the request by the filter screen's starting intent, then hands the
        // archive the result intent that the screen set.
        shadowOf(archive).receiveResult(sort.getIntent(), Activity.RESULT_OK, shadowOf(sort).getResultIntent());
    }

    @Test
    public void anotherCategoryInTheFilterLoadsItsFields() {
        SortActivity sort = open(SortActivity.class, "catId", "11");
        RecyclerView fields = sort.findViewById(R.id.recycler_fields);
        waitUntil(() -> texts(fields).contains("متراژ"));
        Spinner categories = sort.findViewById(R.id.cat_spinner);
        // A bare ACTION_UP touch is enough to open the app's own picker dialog instead of the
        // spinner's list.
        categories.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDistrict);
        waitUntil(() -> choices.getChildCount() > 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_dialog)).setText("خودرو");
        click(choices, "- خودرو");
        // Picking a category replaces the field rows: the car fields appear and the area field is
        // gone.
        waitUntil(() -> texts(fields).contains("برند") && texts(fields).contains("رنگ"));
        assertFalse(texts(fields).contains("متراژ"));
    }
}
