/*
 * Exercises the ad-posting flow for user "1" in city "1": category choice, the dynamic form, its
 * validation, and editing an existing ad. newAd() opens ActivityNewAdvertise with a category id
 * and title and waits for its field rows. type() fills an EditText by id. Each submit is checked
 * against the site's posts array. The count taken before submitting is the new post's index, or
 * must stay unchanged when validation stops the send. Picking an image answers the recorded
 * ACTION_GET_CONTENT intent through receiveResult.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.ActivityEditAdvertise;
import com.sytelor.app.charsoogh.activity.ActivityNewAdvertise;
import com.sytelor.app.charsoogh.activity.ActivitySelectCategory;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.adapters.FieldsGetAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostAdTest extends AppTest {

    @Before
    public void logInInTehran() {
        loadSite("1");
        session.setLogin("1");
        session.setUserNumber("09121111111");
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static ActivityNewAdvertise newAd(String catId, String title) {
        ActivityNewAdvertise form = open(ActivityNewAdvertise.class, "catId", catId, "title", title);
        // Field rows are filled after the screen is created, so the form is returned only once at
        // least one row exists.
        waitUntil(() -> ((RecyclerView) form.findViewById(R.id.recycler_fields)).getChildCount() > 0);
        return form;
    }

    @Test
    public void aLeafIsChosenThroughAParentAndBack() {
        ActivitySelectCategory select = open(ActivitySelectCategory.class);
        RecyclerView list = select.findViewById(R.id.recycler_category);
        // The top level is expected to show three parent categories.
        waitUntil(() -> list.getChildCount() == 3);
        click(list, "املاک");
        waitUntil(() -> texts(list).contains("فروش آپارتمان"));
        // The back card shows only inside a parent and disappears again at the top level.
        assertEquals(View.VISIBLE, select.findViewById(R.id.card_back).getVisibility());
        select.findViewById(R.id.card_back).performClick();
        waitUntil(() -> texts(list).contains("خدمات"));
        assertEquals(View.GONE, select.findViewById(R.id.card_back).getVisibility());
        click(list, "وسایل نقلیه");
        waitUntil(() -> texts(list).contains("خودرو"));
        click(list, "خودرو");
        // A leaf category opens the form with its id and title as string extras, here "21".
        Intent form = nextStarted(select, ActivityNewAdvertise.class);
        assertEquals("21", form.getStringExtra("catId"));
        assertEquals("خودرو", form.getStringExtra("title"));

        ActivitySelectCategory again = open(ActivitySelectCategory.class);
        again.findViewById(R.id.city_tv).performClick();
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity);
        waitUntil(() -> cities.getChildCount() == 3);
        click(cities, "اصفهان");
        // Picking a city starts SplashActivity. It is built from that recorded intent and is
        // expected to route back to category selection with city "2" stored.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, nextStarted(again, SplashActivity.class)).setup().get();
        nextStarted(splash, ActivitySelectCategory.class);
        assertEquals("2", session.getCity());

        session.logOut();
        // Without a login, opening category selection is expected to redirect to LoginActivity.
        nextStarted(open(ActivitySelectCategory.class), LoginActivity.class);
    }

    @Test
    public void aNewAdWithItsFieldsDistrictAndAPictureReachesTheServerAsPending() throws Exception {
        ActivityNewAdvertise form = newAd("11", "فروش آپارتمان");
        type(form, R.id.title_et, "آپارتمان نوساز سعادت‌آباد");
        type(form, R.id.desc_et, "نورگیر و بازسازی شده");
        type(form, R.id.price_et, "7200000000");
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        waitUntil(() -> fields.getChildCount() == 3);
        ((CheckBox) find(fields, "آسانسور")).performClick();
        ((CheckBox) find(fields, "انباری")).performClick();
        // the empty area stops the sending and the rows are shown again, keeping the options
        form.findViewById(R.id.card_submit).performClick();
        // A required label carries " * ", so the exact label text is matched. Red marks the empty
        // area field after the failed submit.
        waitUntil(() -> find(fields, "متراژ * ") != null && ((TextView) find(fields, "متراژ * ")).getCurrentTextColor() == Color.RED);
        // The area is the first EditText among the field rows.
        first(fields, EditText.class).setText("1250");

        form.findViewById(R.id.district_tv).performClick();
        RecyclerView districts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDistrict);
        waitUntil(() -> districts.getChildCount() == 3);
        click(districts, "تجریش");
        assertEquals("تجریش", ((TextView) form.findViewById(R.id.district_tv)).getText().toString());

        File picture = new File(form.getCacheDir(), "picked.png");
        // Writes the decoded bytes to a file in the app's cache, so the picker result can point at
        // a real file Uri.
        Files.write(picture.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg=="));
        form.findViewById(R.id.card_add_image).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult hands the Uri back through the activity's result callback, which adds it
        // to the image list.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recycler_images)).getAdapter().getItemCount());

        // The size before the successful submit is the index where the new post is expected.
        int posts = site.data.getJSONArray("posts").length();
        form.findViewById(R.id.card_submit).performClick();
        nextStarted(form, MyAdsActivity.class);
        JSONObject sent = site.data.getJSONArray("posts").getJSONObject(posts);
        assertEquals("آپارتمان نوساز سعادت‌آباد", sent.getString("title"));
        assertEquals("pending", sent.getString("post_status"));
        // The picked district is sent as its id, 102, not its name.
        assertEquals("102", sent.getString("district"));
        assertEquals("7200000000", sent.getString("price"));
        assertEquals("1250", sent.getJSONObject("fields").getString("area"));
        // Rooms was never touched yet is sent as "1". The checked options are sent comma-joined,
        // for example two boxes give "آسانسور,انباری".
        assertEquals("1", sent.getJSONObject("fields").getString("rooms"));
        assertEquals("آسانسور,انباری", sent.getJSONObject("fields").getString("facilities"));
        assertEquals(1, sent.getJSONArray("images").length());

        MyAdsActivity mine = open(MyAdsActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler_main);
        String row = "آپارتمان نوساز سعادت‌آباد - شناسه آگهی: " + sent.getString("id");
        waitUntil(() -> texts(list).contains(row));
        // The new ad is expected at the top of my ads, showing its pending status.
        assertTrue(texts(list.getChildAt(0)).contains("در انتظار تایید"));
    }

    @Test
    public void theSitesRulesAndAnEmptyRequiredFieldStopTheSending() throws Exception {
        ActivityNewAdvertise form = newAd("11", "فروش آپارتمان");
        int posts = site.data.getJSONArray("posts").length();
        type(form, R.id.title_et, "خانه");
        form.findViewById(R.id.card_submit).performClick();
        // A four-letter title is refused first, with a toast naming the five-letter minimum.
        assertEquals("عنوان باید حداقل 5 حرف باشد", ShadowToast.getTextOfLatestToast());

        type(form, R.id.title_et, "آپارتمان نوساز");
        type(form, R.id.desc_et, "نورگیر و بازسازی شده");
        form.findViewById(R.id.card_submit).performClick();
        // With title and description valid, the empty required area is the next thing to stop the
        // send.
        assertEquals("لطفا متراژ را پر کنید", ShadowToast.getTextOfLatestToast());
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        waitUntil(() -> fields.getChildCount() > 0 && find(fields, "متراژ * ") != null);
        // Only the empty required field turns red. Rooms already has a value, so its label stays
        // black.
        assertEquals(Color.RED, ((TextView) find(fields, "متراژ * ")).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) find(fields, "تعداد اتاق * ")).getCurrentTextColor());
        // No post was stored by either refused submit.
        assertEquals(posts, site.data.getJSONArray("posts").length());
    }

    @Test
    public void editingChangesTheTitleAndAFieldOnTheServerForTheOwnerOnly() throws Exception {
        // Gives the second field of the first category's first child a value list starting with an
        // empty entry. The test then expects spinner position 2 to hold "3", so the empty entry is
        // not one of the spinner's items.
        site.data.getJSONArray("categories").getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("fields")
                .getJSONObject(1).put("row_values", new JSONArray("[\"\", \"1\", \"2\", \"3\", \"4\"]"));
        ActivityEditAdvertise form = open(ActivityEditAdvertise.class, "postId", "1001", "catId", "11", "catTitle", "فروش آپارتمان");
        waitUntil(() -> ((TextView) form.findViewById(R.id.title_et)).getText().length() > 0);
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        RecyclerView images = form.findViewById(R.id.recycler_images);
        // Waits for the ad's two stored images and its field rows before editing.
        waitUntil(() -> images.getAdapter().getItemCount() == 2 && fields.getChildCount() > 1);
        assertEquals("ونک", ((TextView) form.findViewById(R.id.district_tv)).getText().toString());
        type(form, R.id.title_et, "آپارتمان ۸۵ متری ونک، فوری");
        assertEquals("2", first(fields, Spinner.class).getSelectedItem());
        first(fields, Spinner.class).setSelection(2);
        // The adapter keeps the chosen value on its item, so the selection is read back from item
        // 1.
        waitUntil(() -> ((FieldsGetAdapter) fields.getAdapter()).getItems().get(1).value.equals("3"));
        form.findViewById(R.id.card_submit).performClick();
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject saved = site.post("1001");
        assertEquals("آپارتمان ۸۵ متری ونک، فوری", saved.getString("title"));
        assertEquals("3", saved.getJSONObject("fields").getString("rooms"));
        // Untouched data must survive the edit: facilities and the two image paths come back as
        // they were.
        assertEquals("آسانسور,پارکینگ", saved.getJSONObject("fields").getString("facilities"));
        assertEquals(new JSONArray().put("uploads/a1.png").put("uploads/a2.png").toString(), saved.getJSONArray("images").toString());

        ActivityEditAdvertise other = open(ActivityEditAdvertise.class, "postId", "1002", "catId", "21", "catTitle", "خودرو");
        // Post 1002 is not owned by user "1", so the edit screen is expected to show its error
        // view.
        waitUntil(() -> other.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);

        // Post 1013 lies in another city. Its district list has two entries, and dismissing it
        // without a choice must keep district 201 on save.
        ActivityEditAdvertise isfahan = open(ActivityEditAdvertise.class, "postId", "1013", "catId", "11", "catTitle", "فروش آپارتمان");
        waitUntil(() -> ((TextView) isfahan.findViewById(R.id.district_tv)).getText().toString().equals("جلفا"));
        isfahan.findViewById(R.id.district_tv).performClick();
        RecyclerView districts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDistrict);
        waitUntil(() -> districts.getChildCount() == 2);
        ShadowDialog.getLatestDialog().dismiss();
        isfahan.findViewById(R.id.card_submit).performClick();
        waitUntil(isfahan::isFinishing);
        assertEquals("201", site.post("1013").getString("district"));
    }
}
