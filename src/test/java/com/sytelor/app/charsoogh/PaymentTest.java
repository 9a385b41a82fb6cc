/*
 * Exercises plans, coupons, the two purchase paths, ad upgrades and payment history for logged-in
 * user "1". plans() opens the plans screen and waits for its two rows. buy() taps a plan row and
 * returns the dialog that tap raises. couponPrice() applies a code in that dialog and returns the
 * final price text. Outcomes are checked both on screen and in the site's orders, users and posts.
 * After each test the BazaarBilling paid answer is reset to false, so a test that sets it true
 * does not carry over.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.PaymentHistoryActivity;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.activity.UpgradeActivity;

import ir.cafebazaar.billing.BazaarBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {

    @Before
    public void logIn() {
        // Site data is loaded before the login flag is set.
        loadSite("1");
        session.setLogin("1");
    }

    @After
    public void unpaid() {
        // JUnit runs this after every test, whether it passed or failed.
        BazaarBilling.answerPaidForTest(false);
    }

    static PlansActivity plans() {
        PlansActivity plans = open(PlansActivity.class);
        RecyclerView list = plans.findViewById(R.id.recycler_main);
        // Waits for both an adapter and at least one laid-out row, then requires exactly two
        // plans.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        return plans;
    }

    // the plan's row tapped, scrolled to first: the gold plan is the first, the basic one the second
    static Dialog buy(PlansActivity plans, String plan) {
        RecyclerView list = plans.findViewById(R.id.recycler_main);
        // Any plan name other than the first plan's scrolls to position 1.
        list.scrollToPosition(plan.equals("طلایی") ? 0 : 1);
        waitUntil(() -> texts(list).contains(plan));
        click(list, plan);
        return ShadowDialog.getLatestDialog();
    }

    static String couponPrice(PlansActivity plans, String coupon) {
        Dialog dialog = buy(plans, "طلایی");
        ((EditText) dialog.findViewById(R.id.coupon_et)).setText(coupon);
        dialog.findViewById(R.id.card_apply).performClick();
        TextView price = dialog.findViewById(R.id.final_price);
        // The price is recorded before applying the code. A refused code leaves the price
        // unchanged and only shows a toast, so the wait ends on either a change or a toast.
        String before = price.getText().toString();
        waitUntil(() -> !price.getText().toString().equals(before) || ShadowToast.getTextOfLatestToast() != null);
        return price.getText().toString();
    }

    @Test
    public void plansShowTheirPriceAndFreeOnes() {
        RecyclerView list = plans().findViewById(R.id.recycler_main);
        assertTrue(texts(list).contains("طلایی"));
        assertTrue(texts(list).contains("50,000 تومان"));
        assertTrue(texts(list).contains("10 آگهی"));
        list.scrollToPosition(1);
        waitUntil(() -> texts(list).contains("پایه"));
        assertTrue(texts(list).contains("رایگان"));
    }

    @Test
    public void aPercentAndAFixedCouponChangeTheFinalPriceAndABadOneIsRefused() {
        PlansActivity plans = plans();
        // Each call taps the plan again, so every code starts from 50,000. A 20 percent code gives
        // 40,000, a fixed 5,000 code gives 45,000, and an unknown code keeps 50,000 and shows a
        // toast.
        assertEquals("40,000 تومان", couponPrice(plans, "OFF20"));
        // This code is typed with Persian digits and is still expected to apply the fixed
        // discount.
        assertEquals("45,000 تومان", couponPrice(plans, "KAM۵۰۰۰"));
        assertEquals("50,000 تومان", couponPrice(plans, "NOPE"));
        assertEquals("کد تخفیف معتبر نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPlanOpensItsPaymentPageInABrowserAndAFreeOneActivates() throws Exception {
        PlansActivity plans = plans();
        // The order count before buying is the index the new order will take in the orders array.
        int orders = site.data.getJSONArray("orders").length();
        buy(plans, "طلایی").findViewById(R.id.yes).performClick();
        Intent[] browser = new Intent[1];
        // A one-element array lets the lambda store the intent, since lambdas can only capture
        // effectively final locals.
        waitUntil(() -> (browser[0] = shadowOf(plans).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertTrue(browser[0].hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(browser[0].getDataString().endsWith("/pay/" + site.data.getJSONArray("orders").getJSONObject(orders).getString("id")));
        // Opening the payment page must not activate anything: the user's plan stays empty until
        // payment.
        assertEquals("", site.user("1").getString("plan"));

        buy(plans, "پایه").findViewById(R.id.yes).performClick();
        // The second plan is free, so it activates at once and the screen's current-plan text
        // changes.
        waitUntil(() -> ((TextView) plans.findViewById(R.id.current_plan_tv)).getText().toString().equals("پلن فعلی شما: پایه"));
        assertEquals("1", site.user("1").getString("plan"));
    }

    @Test
    public void throughBazaarAnUnpaidPurchaseActivatesNothingAndAPaidOneDoes() throws Exception {
        session.setPaymentMethod("bazaar");
        // A price is set on the first plan so the store flow has an amount to charge.
        site.data.getJSONArray("plans").getJSONObject(0).put("price", "50,000");
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // The store's package is registered with the shadow package manager so the app finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(bazaar);
        PlansActivity plans = plans();
        buy(plans, "طلایی");
        // The paid answer is still false here, so the purchase is refused with a toast and no plan
        // is set.
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals("", site.user("1").getString("plan"));

        BazaarBilling.answerPaidForTest(true);
        buy(plans, "طلایی");
        waitUntil(() -> "پلن شما فعال شد".equals(ShadowToast.getTextOfLatestToast()));
        // Once paid, the first plan's id "0" is written to the user's record.
        assertEquals("0", site.user("1").getString("plan"));
    }

    @Test
    public void anUpgradeOpensItsPaymentPageOrWhenFreeFeaturesTheAd() throws Exception {
        UpgradeActivity upgrade = open(UpgradeActivity.class, "postId", "1011");
        // Ad 1011 is expected to offer exactly two upgrade rows: a paid one and a free one.
        waitUntil(() -> texts(upgrade.findViewById(R.id.rows_ll)).size() == 2);
        click(upgrade.findViewById(R.id.rows_ll), "نردبان - 15,000 تومان");
        Intent[] page = new Intent[1];
        waitUntil(() -> (page[0] = shadowOf(upgrade).getNextStartedActivity()) != null);
        assertTrue(page[0].getDataString().contains("/pay/"));

        // A fresh screen is opened because the first one has already launched the payment page.
        UpgradeActivity free = open(UpgradeActivity.class, "postId", "1011");
        waitUntil(() -> texts(free.findViewById(R.id.rows_ll)).size() == 2);
        click(free.findViewById(R.id.rows_ll), "ویژه کردن آگهی - رایگان");
        // The free option completes without a payment page, and the screen finishes itself.
        waitUntil(free::isFinishing);
        assertEquals("ارتقای آگهی انجام شد", ShadowToast.getTextOfLatestToast());
        assertTrue(site.post("1011").getBoolean("featured"));
        MyAdsActivity mine = open(MyAdsActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler_main);
        waitUntil(() -> list.getAdapter() != null);
        // Scrolls so the row for ad 1011 is laid out. Only the children on screen are then
        // searched.
        list.scrollToPosition(7);
        waitUntil(() -> texts(list).contains("آپارتمان ۷۰ متری نارمک - شناسه آگهی: 1011"));
        // Only the child holding ad 1011's row must also carry the featured badge. Other rows are
        // not checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("آپارتمان ۷۰ متری نارمک - شناسه آگهی: 1011")) {
                assertTrue(texts(list.getChildAt(i)).contains("ویژه"));
            }
        }
    }

    @Test
    public void paymentHistoryListsTheOrdersWithTheirStatus() {
        PaymentHistoryActivity history = open(PaymentHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_main);
        // The history is expected to show two orders, one completed and one unpaid.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains("تکمیل شده"));
        assertTrue(texts(list).contains("پرداخت نشده"));
        assertTrue(texts(list).contains("پرداخت با موفقیت انجام شد"));
    }
}
