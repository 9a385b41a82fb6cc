/*
 * Exercises the single-ad screen for city "1". The tests cover shown content, fields locked for
 * guests, the call button, a favourite kept across a restart, reporting, the gallery zoom and the
 * unknown-ad error. openAd() opens ActivitySingleAdvertise with a postId and waits until the
 * content view is visible, which marks a loaded ad. Parts that are filled later, such as fields
 * and similar ads, are waited for again.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sytelor.app.charsoogh.activity.ActivityFavorite;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.PinchZoom;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SingleAdTest extends AppTest {

    @Before
    public void chooseTehran() {
        loadSite("1");
    }

    static ActivitySingleAdvertise openAd(String postId) {
        ActivitySingleAdvertise ad = open(ActivitySingleAdvertise.class, "postId", postId);
        // An unknown ad keeps the content view GONE, so that case opens the screen without this
        // wait.
        waitUntil(() -> ad.findViewById(R.id.content_sv).getVisibility() == View.VISIBLE);
        return ad;
    }

    @Test
    public void anAdShowsItsTitlePriceFieldsCommentsAndSimilarAds() {
        ActivitySingleAdvertise ad = openAd("1001");
        View page = ad.findViewById(R.id.content_sv);
        assertEquals("آپارتمان ۸۵ متری ونک", ((TextView) ad.findViewById(R.id.title_tv)).getText().toString());
        // The price is shown with thousands separators and the currency word, for example
        // 4500000000 becomes "4,500,000,000 تومان".
        assertEquals("4,500,000,000 تومان", ((TextView) ad.findViewById(R.id.price_tv)).getText().toString());
        assertTrue(texts(page).contains("شناسه آگهی: 1001"));
        waitUntil(() -> texts(page).contains("متراژ") && texts(page).contains("85"));
        assertTrue(texts(page).contains("قیمت قابل مذاکره است؟"));
        RecyclerView similar = ad.findViewById(R.id.recycler_related);
        waitUntil(() -> similar.getAdapter() != null);
        waitUntil(() -> texts(similar).contains("آپارتمان ۱۲۰ متری تجریش") && texts(similar).contains("آپارتمان ۷۰ متری نارمک"));
        // Exactly two similar ads are listed.
        assertEquals(2, similar.getAdapter().getItemCount());

        // Ad 1006 has no price and no comments, so both views are GONE.
        ActivitySingleAdvertise service = openAd("1006");
        assertEquals(View.GONE, service.findViewById(R.id.price_tv).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.recycler_comments).getVisibility());
    }

    @Test
    public void aGuestSeesLockedFieldsAsJustForUsersAndLogsInForThePhone() {
        ActivitySingleAdvertise ad = openAd("1002");
        View page = ad.findViewById(R.id.content_sv);
        waitUntil(() -> texts(page).contains("شماره شاسی"));
        // A guest sees the placeholder text in place of the locked value.
        assertTrue(texts(page).contains("فقط برای کاربران"));
        ad.findViewById(R.id.card_call).performClick();
        // For a guest, the call card starts LoginActivity instead of dialing.
        nextStarted(ad, LoginActivity.class);

        session.setLogin("1");
        // After login, a fresh screen shows the locked value, and the call card dials the ad's
        // number.
        ActivitySingleAdvertise user = openAd("1002");
        waitUntil(() -> texts(user.findViewById(R.id.content_sv)).contains("NAAP41FE9KJ000000"));
        user.findViewById(R.id.card_call).performClick();
        Intent dial = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09122222222", dial.getDataString());
    }

    @Test
    public void aFavouriteStaysOnWhenComingBackAndIsListed() {
        // A controller is kept so the lifecycle can be driven without recreating the activity.
        ActivityController<ActivitySingleAdvertise> controller = Robolectric.buildActivity(ActivitySingleAdvertise.class,
                new Intent().putExtra("postId", "1005")).setup();
        TextView fav = controller.get().findViewById(R.id.fav_tv);
        assertEquals("نشان کردن", fav.getText().toString());
        fav.performClick();
        // The same activity and TextView survive pause through resume, so the text must hold or be
        // restored across that sequence.
        controller.pause().stop().restart().start().resume();
        assertEquals("حذف از نشان‌شده‌ها", fav.getText().toString());

        ActivityFavorite favorites = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recycler_main);
        // The favourite saved by the click is expected to appear in the favourites list.
        waitUntil(() -> texts(list).contains("موتور هوندا ۱۲۵"));
    }

    @Test
    public void aReportIsStoredOnTheServerAndItsAnswerToasted() throws Exception {
        ActivitySingleAdvertise ad = openAd("1001");
        ad.findViewById(R.id.report_tv).performClick();
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_report);
        waitUntil(() -> reasons.getChildCount() == 3);
        click(reasons, "کلاهبرداری");
        waitUntil(() -> "گزارش شما ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one report is stored, carrying the ad id and the chosen reason.
        assertEquals(1, site.reports.size());
        assertEquals("1001", site.reports.get(0).getString("postId"));
        assertEquals("کلاهبرداری", site.reports.get(0).getString("reason"));
    }

    @Test
    public void aGalleryTapOpensPinchZoomOnThatPicture() {
        ActivitySingleAdvertise ad = openAd("1001");
        ViewPager gallery = first(ad.findViewById(R.id.slider), ViewPager.class);
        // Moves to the second picture without animation, so the scroll offset is final at once.
        gallery.setCurrentItem(1, false);
        waitUntil(() -> gallery.getChildCount() == 2);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's scroll offset. Only
            // that child is clicked.
            if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) {
                gallery.getChildAt(i).performClick();
            }
        }
        Intent zoom = nextStarted(ad, PinchZoom.class);
        // The index is passed as the string "1". PinchZoom then opens on page 1 of two.
        assertEquals("1", zoom.getStringExtra("pos"));
        PinchZoom pinch = Robolectric.buildActivity(PinchZoom.class, zoom).setup().get();
        ViewPager pages = pinch.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void anAdTheServerDoesNotKnowShowsTheErrorState() {
        // Id 9999 is not on the server, so the error view shows and the content stays hidden.
        ActivitySingleAdvertise ad = open(ActivitySingleAdvertise.class, "postId", "9999");
        waitUntil(() -> ad.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ad.findViewById(R.id.content_sv).getVisibility());
    }
}
