/*
 * Tests of registration, login, the profile screen and the user's own ads list, all run against
 * the seeded site data. Each one loads city 1 through the splash flow first. The tests type into
 * forms, tap buttons and wait for the server's answer, read as a toast, a started MainActivity, or
 * the list the adapter holds. They then check both the session and the server's data, which is
 * changed directly in places to see that the app reloads it.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.ProfileActivity;
import com.sytelor.app.charsoogh.adapters.MyAdsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Before
    public void chooseTehran() {
        loadSite("1");
    }

    /**
     * Throws ClassCastException if the id under root is not an EditText.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void registerChecksTheFormAndTheServerRefusesATakenEmail() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tab_register).performClick();
        View form = login.findViewById(R.id.container);
        // The user count before registering. The new user must later be found at exactly this
        // index.
        int users = site.data.getJSONArray("users").length();
        // Each row holds a phone, an email, a password and the toast expected for it. Each row
        // breaks one rule: a phone without its leading zero, an email without a dot in its domain,
        // or a five-letter password.
        String[][] refused = {
                {"9123334444", "new@example.com", "secret9", "شماره موبایل باید با ۰ شروع شود"},
                {"09123334444", "new@example", "secret9", "ایمیل وارد شده صحیح نیست"},
                {"09123334444", "new@example.com", "abcde", "رمز عبور باید حداقل ۶ حرف باشد"}};
        for (String[] entry : refused) {
            type(form, R.id.phone_et, entry[0]);
            type(form, R.id.email_et, entry[1]);
            type(form, R.id.pass_et, entry[2]);
            form.findViewById(R.id.sendRegisterToServer).performClick();
            // The toast is read right after the click, with no waiting, so these checks must be
            // made in the app before any request is sent.
            assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
        }
        // The fields are valid, but the email belongs to seeded user 1, so only the server can
        // refuse it. That is why the test waits for the answer.
        type(form, R.id.phone_et, "09123334444");
        type(form, R.id.email_et, "ali@example.com");
        type(form, R.id.pass_et, "secret9");
        form.findViewById(R.id.sendRegisterToServer).performClick();
        waitUntil(() -> "این ایمیل قبلا ثبت شده است".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request must not have added a user.
        assertEquals(users, site.data.getJSONArray("users").length());

        // Only the email changes. The phone and password typed above are kept.
        type(form, R.id.email_et, "new@example.com");
        form.findViewById(R.id.sendRegisterToServer).performClick();
        // The start of MainActivity is the sign that registration succeeded.
        nextStarted(login, MainActivity.class);
        assertTrue(session.isLogged());
        assertEquals("09123334444", session.getUserNumber());
        // The new user is appended at index `users` (the old length), and the session holds its
        // id.
        assertEquals(session.getUserId(), site.data.getJSONArray("users").getJSONObject(users).getString("id"));
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsIn() {
        LoginActivity login = open(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.login_email_et, "sara@example.com");
        type(login.getWindow().getDecorView(), R.id.login_pass_et, "wrong-one");
        login.findViewById(R.id.card_login).performClick();
        // The wrong password is refused by the server, so the toast is waited for and the session
        // stays logged out.
        waitUntil(() -> "رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLogged());

        // The email typed above stays in the field. Only the password is corrected.
        type(login.getWindow().getDecorView(), R.id.login_pass_et, "secret2");
        login.findViewById(R.id.card_login).performClick();
        nextStarted(login, MainActivity.class);
        assertEquals("2", session.getUserId());
        assertEquals("09122222222", session.getUserNumber());
    }

    @Test
    public void theProfileIsSavedAndShownAgainButNotWithoutAName() throws Exception {
        // The login is set before the screen opens, so the profile it loads is user 1's.
        session.setLogin("1");
        ProfileActivity profile = open(ProfileActivity.class);
        waitUntil(() -> profile.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        assertEquals("علی", ((TextView) profile.findViewById(R.id.name_et)).getText().toString());
        assertTrue(texts(profile.findViewById(R.id.profile_form)).contains("ایمیل: ali@example.com"));

        // A name of one space counts as empty. The toast comes at once, before any request.
        type(profile.getWindow().getDecorView(), R.id.name_et, " ");
        profile.findViewById(R.id.card_save).performClick();
        assertEquals("نام را وارد کنید", ShadowToast.getTextOfLatestToast());

        type(profile.getWindow().getDecorView(), R.id.name_et, "علی رضایی");
        type(profile.getWindow().getDecorView(), R.id.desc_et, "مشاور املاک");
        profile.findViewById(R.id.card_save).performClick();
        waitUntil(() -> "پروفایل ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        // The save reached the server's data, not just the screen.
        assertEquals("علی رضایی", site.user("1").getString("name"));
        // A fresh screen has to load the saved name and description back from the server.
        ProfileActivity again = open(ProfileActivity.class);
        waitUntil(() -> ((TextView) again.findViewById(R.id.name_et)).getText().toString().equals("علی رضایی"));
        assertEquals("مشاور املاک", ((TextView) again.findViewById(R.id.desc_et)).getText().toString());

        // With profiles turned off, the disabled notice and the hidden form are checked without
        // waiting. This means the choice is made while the screen is created, before any request.
        session.setProfileEnabled("no");
        ProfileActivity disabled = open(ProfileActivity.class);
        assertEquals(View.VISIBLE, disabled.findViewById(R.id.disabled_tv).getVisibility());
        assertEquals(View.GONE, disabled.findViewById(R.id.profile_form).getVisibility());
    }

    /**
     * Reads the ids from the adapter's data rather than from the drawn rows, so rows off screen
     * count too. The list must hold a MyAdsAdapter.
     */
    static List<String> ids(RecyclerView list) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray data = ((MyAdsAdapter) list.getAdapter()).data;
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    @Test
    public void myAdsListTheUsersAdsNarrowedByCityAndDeleteOnlyTheirs() throws Exception {
        session.setLogin("1");
        // The controller is kept so that activity results can be delivered to the screen and its
        // views found again after a reload.
        ActivityController<MyAdsActivity> controller = Robolectric.buildActivity(MyAdsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_main);
        waitUntil(() -> list.getAdapter() != null);
        // All ten of user 1's ads, in the order the server returns them, before any city is
        // picked.
        assertEquals(List.of("1018", "1016", "1001", "1013", "1003", "1005", "1008", "1011", "1012", "1017"), ids(list));
        // Each row is scrolled to so that its holder exists. Its show card must be visible exactly
        // when the ad's post_status is publish.
        for (int i = 0; i < 10; i++) {
            int row = i;
            list.scrollToPosition(row);
            waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
            View shown = list.findViewHolderForAdapterPosition(row).itemView;
            boolean published = site.post(ids(list).get(row)).getString("post_status").equals("publish");
            assertEquals(published, shown.findViewById(R.id.card_show).getVisibility() == View.VISIBLE);
        }
        list.scrollToPosition(0);
        // Both pending status labels must be shown among the first rows.
        waitUntil(() -> texts(list).contains("در انتظار پرداخت") && texts(list).contains("در انتظار تایید"));

        // The first row is ad 1018. Its edit card starts an activity for result with request code
        // 12.
        list.getChildAt(0).findViewById(R.id.edit_card).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(12, edit.requestCode);
        // The title is changed on the server directly. A RESULT_OK answer must then make the list
        // reload and show it, with the ad's id appended.
        site.post("1018").put("title", "آپارتمان ۱۰۰ متری ونک");
        shadowOf(controller.get()).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitUntil(() -> texts(list).contains("آپارتمان ۱۰۰ متری ونک - شناسه آگهی: 1018"));

        controller.get().findViewById(R.id.city_tv).performClick();
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCity);
        // The city dialog lists four cities.
        waitUntil(() -> cities.getChildCount() == 4);
        click(cities, "اصفهان");
        // Picking a city narrows the list to the user's two ads in it.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("1013", "1017"), ids(list));
        waitUntil(() -> texts(list).contains("پیام مدیر: تصاویر آگهی مناسب نیست"));

        // Deletes the first row, ad 1013, and confirms in the dialog.
        list.getChildAt(0).findViewById(R.id.card_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The reload replaces the list view itself, so the test waits until recycler_main is a
        // different instance.
        waitUntil(() -> controller.get().findViewById(R.id.recycler_main) != list);
        assertNull(site.post("1013"));
        RecyclerView reloaded = controller.get().findViewById(R.id.recycler_main);
        waitUntil(() -> reloaded.getAdapter() != null);
        assertFalse(ids(reloaded).contains("1013"));

        // Post 1002 is not among user 1's ads listed above. When its delete is tried, the error
        // view must show and the server must keep the post.
        reloaded.setAdapter(new MyAdsAdapter(controller.get(), new JSONArray().put(site.post("1002"))));
        waitUntil(() -> reloaded.getChildCount() == 1);
        reloaded.getChildAt(0).findViewById(R.id.card_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(() -> controller.get().findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        assertNotNull(site.post("1002"));
    }
}
