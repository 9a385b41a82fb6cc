/*
 * Shows membership plans as cards in a RecyclerView and handles buying one. onBindViewHolder fills
 * each card from a MembershipPlanData entry and from Session values (currency, primary color,
 * profile switch, payment method). It also sets a tap handler that either hands the plan to the
 * hosting PlansActivity for in-store payment or opens a confirmation dialog. In that dialog,
 * checkCouponOnWeb can post a coupon and recompute the shown price. The confirm button calls
 * sendDataToWeb, which posts the order and then either refreshes the activity or opens the
 * returned payment URL. Every tap path that casts context requires it to be a PlansActivity; any
 * other context throws ClassCastException there.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.data.MembershipPlanData;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * Adapter over a caller-owned list; the list is kept by reference, so changes to it show only
 * after the caller notifies the adapter.
 */
public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.VHP> {
    Context context;
    List<MembershipPlanData> list;

    public PlansAdapter(Context context, List<MembershipPlanData> L) {
        this.context = context;
        this.list = L;
    }

    @NonNull
    @Override
    public VHP onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        VHP v = new VHP(LayoutInflater.from(context).inflate(R.layout.plan_recycler_item, viewGroup, false));
        return v;
    }

    @Override
    public void onBindViewHolder(@NonNull VHP v, int position) {

        // A new Session is built on every bind, and the click listener below captures it, so each
        // tap reads the payment method as it is at bind time.
        final Session session = new Session(context);

        final MembershipPlanData currPlan = list.get(position);

        v.plan_name_tv.setText(currPlan.getPlanName());

        // An empty or "0" ad amount is shown as unlimited; any other value is shown with the
        // localized ad suffix, e.g. "5" becomes "5 " plus that string.
        if (currPlan.getAdvAmount().equalsIgnoreCase("") || currPlan.advAmount.equalsIgnoreCase("0")) {
            v.adv_amount_tv.setText(R.string.unlimited);
        } else {
            String adv = currPlan.getAdvAmount() + " " + context.getString(R.string.ad);
            v.adv_amount_tv.setText(adv);
        }
        String day = currPlan.getPlanDays() + " " + context.getString(R.string.days);
        v.days_tv.setText(day);
        v.desc_tv.setText(currPlan.getPlanDescription());

        try {

            // A positive integer price is shown with grouping separators, e.g. "150000" becomes
            // "150,000" in a comma locale. Empty, "false", zero or negative values show the free
            // label. A non-numeric value makes parseInt throw, and the catch shows the raw text
            // with the currency.
            if (currPlan.planPrice.length() > 0 && !currPlan.planPrice.equalsIgnoreCase("false") && Integer.parseInt(currPlan.planPrice) > 0) {

                String with_commas = String.format("%,d", Integer.parseInt(currPlan.getPlanPrice()));

                v.price_tv.setText(with_commas + " " + session.getCurrency());
            } else {
                v.price_tv.setText(R.string.free);
            }

        } catch (Exception ignore) {
            v.price_tv.setText(currPlan.getPlanPrice() + " " + session.getCurrency());
        }


        // The session color is stored without the leading '#', so it is added here;
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid hex
        // color.
        String primaryColor = "#" + session.getPrimaryColor();

        v.header_card.setCardBackgroundColor(Color.parseColor(primaryColor));
        v.card_buy.setCardBackgroundColor(Color.parseColor(primaryColor));

        // This runs after the ad-amount text is set, so a plan that cannot submit ads overwrites
        // that text with "-".
        if (currPlan.getSubmitAdStatus().equalsIgnoreCase("yes")) {
            v.sign_add_adv_iv.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
            v.sign_add_adv_iv.setImageResource(R.drawable.tik_ic);
        } else {
            v.sign_add_adv_iv.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            v.sign_add_adv_iv.setImageResource(R.drawable.ic_remove_cross);
            v.adv_amount_tv.setText("-");
        }

        if (currPlan.getVisitContactStatus().equalsIgnoreCase("yes")) {
            v.sign_contact_iv.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
            v.sign_contact_iv.setImageResource(R.drawable.tik_ic);
        } else {
            v.sign_contact_iv.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            v.sign_contact_iv.setImageResource(R.drawable.ic_remove_cross);
        }

        // When profiles are turned off in the session, the whole profile row is hidden and the
        // plan's has-profile flag is ignored.
        if (session.getProfileEnabled().equalsIgnoreCase("no")) {
            v.has_profile_ll.setVisibility(View.GONE);
        } else {
            v.has_profile_ll.setVisibility(View.VISIBLE);
            if (currPlan.getHasProfile().equalsIgnoreCase("yes")) {
                v.sign_has_profile.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
                v.sign_has_profile.setImageResource(R.drawable.tik_ic);
            } else {
                v.sign_has_profile.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                v.sign_has_profile.setImageResource(R.drawable.ic_remove_cross);
            }
        }

        v.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The store-payment route is used only when the session names that method and the
                // store app is installed; otherwise the flow falls back to the coupon dialog.
                if (session.getPaymentMethod().equalsIgnoreCase("bazaar")) {

                    if (isPackageInstalled("com.farsitel.bazaar", context.getPackageManager())) {

                        // NumberUtils.toInt returns the default 1 for unparsable text, so a
                        // non-numeric price such as "abc" counts as paid here, although the card
                        // showed it as raw text. Only empty, "false" or a parsed value of zero or
                        // less goes straight to sendAfterPay.
                        if (currPlan.planPrice.length() <= 0 || currPlan.planPrice.equalsIgnoreCase("false") || NumberUtils.toInt(currPlan.planPrice, 1) <= 0) {

                            ((PlansActivity) context).sendAfterPay(currPlan.getIndex());

                        } else {

                            // A paid plan is bought through the activity only when it reports a
                            // logged-in user; otherwise a toast asks the user to register, and the
                            // store's login screen is opened.
                            if (((PlansActivity) context).isUserLogged) {
                                ((PlansActivity) context).goForBuy(position);

                            } else {
                                Toast.makeText(context,
                                        context.getString(R.string.please_register_to_bazar),
                                        Toast.LENGTH_SHORT).show();

                                // Failures to start the login activity are swallowed, so the toast
                                // is the only feedback if it cannot open.
                                try {
                                    Intent IntentBazaar = new Intent(Intent.ACTION_VIEW);
                                    IntentBazaar.setData(Uri.parse("bazaar://login"));
                                    IntentBazaar.setPackage("com.farsitel.bazaar");
                                    context.startActivity(IntentBazaar);

                                } catch (Exception ignore) {
                                }
                            }
                        }

                    } else {
                        showSubmitDialog(currPlan.getIndex(), currPlan.getPlanName(), currPlan.getPlanPrice(), currPlan.getPlanDays());
                    }

                } else {
                    showSubmitDialog(currPlan.getIndex(), currPlan.getPlanName(), currPlan.getPlanPrice(), currPlan.getPlanDays());

                }

            }
        });


    }

    /**
     * Probes the PackageManager for the package; NameNotFoundException means it is not installed,
     * and flags 0 asks for no extra info.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds and shows a fresh dialog on each call. Its views are captured by the listeners, so
     * coupon checks and the order both update this dialog's progress bar and price.
     */
    private void showSubmitDialog(final String index, final String planName, final String planPrice, final String planDays) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_submit_plan);


        TextView desc_tv = dialog.findViewById(R.id.desc_tv);
        final EditText coupon_et = dialog.findViewById(R.id.coupon_et);
        final ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        final TextView final_price = dialog.findViewById(R.id.final_price);

        CardView card_apply = dialog.findViewById(R.id.card_apply);
        card_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs only for non-empty text, and the keyboard is hidden after the
                // request is queued.
                if (coupon_et.getText().toString().length() > 0) {
                    checkCouponOnWeb(General.getInstance().convertFarsiToEnglish(coupon_et.getText().toString()), progress_bar, coupon_et, planPrice, dialog);
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        // Price formatting mirrors the card: numeric text gets grouping separators, and anything
        // unparsable is shown as given.
        String with_commas;
        try {
            with_commas = String.format("%,d", Integer.parseInt(planPrice));
        } catch (Exception e) {
            with_commas = planPrice;
        }

        // The confirmation string carries xxx, yyy and www placeholders that are replaced with the
        // plan name, the day count with its suffix and the formatted price.
        desc_tv.setText(context.getString(R.string.buy_plan_confirm)
                .replace("xxx", planName)
                .replace("yyy", planDays + " " + context.getString(R.string.days))
                .replace("www", with_commas + " " + new Session(context).getCurrency()
        ));

        final_price.setText(with_commas + " " + new Session(context).getCurrency());

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String coupon;
                // Whitespace-only input counts as empty, so the order is then sent with an empty
                // coupon. Otherwise the converted text is sent untrimmed, and the server decides
                // the real discount, since the price shown here is only a local estimate.
                if (coupon_et.getText().toString().trim().length() > 0) {
                    coupon = General.getInstance().convertFarsiToEnglish(coupon_et.getText().toString());
                } else {
                    coupon = "";
                }

                sendDataToWeb(index, coupon, progress_bar, dialog);

                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window background is made transparent so that only the layout's own background is
        // drawn around the content.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Posts the coupon to the site URL and, when the response status is "true", recomputes
     * final_price from the discount type and amount. It does not store the discount anywhere the
     * order request reads.
     */
    private void checkCouponOnWeb(final String coupon, final ProgressBar progress_bar, final EditText coupon_et, final String planPrice, final Dialog dialog) {

        progress_bar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_bar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing key or non-JSON body throws JSONException and ends in the
                            // outer catch's connection-error toast.
                            String status = object.get("status").toString();

                            if (status.equalsIgnoreCase("true")) {

                                TextView final_price = dialog.findViewById(R.id.final_price);
                                String type = object.get("discount_type").toString();
                                String amount = object.get("amount").toString();

                                // Percent example: amount "20" and price "50000" give 80, then
                                // 0.8, then 40000, shown as "40,000". An empty amount leaves the
                                // price unchanged, and the int cast truncates fractions.
                                if (type.equalsIgnoreCase("percent")) {

                                    try {

                                        if (!amount.equalsIgnoreCase("")) {

                                            double percentToPay = 100 - Double.parseDouble(amount);
                                            double shareToPay = percentToPay / 100;
                                            double finalPrice = shareToPay * Double.parseDouble(planPrice);

                                            try {
                                                final_price.setText(String.format("%,d", (int) finalPrice) + " " + new Session(context).getCurrency());
                                            } catch (Exception e) {
                                                final_price.setText((int) finalPrice + " " + new Session(context).getCurrency());
                                            }
                                        }
                                    } catch (Exception ignore) {
                                        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                                        // The return skips hiding the coupon row, so the user can
                                        // try another coupon after a parse failure.
                                        return;
                                    }


                                } else {
                                    // Any non-percent type is treated as a fixed amount; for
                                    // example 50000 − 60000 = −10000 is shown as "0". A parse
                                    // failure here is not caught locally and reaches the outer
                                    // catch.
                                    double finalPrice = Double.parseDouble(planPrice) - Double.parseDouble(amount);

                                    try {

                                        if (finalPrice <= 0) {
                                            final_price.setText("0 " + new Session(context).getCurrency());

                                        } else {

                                            final_price.setText(String.format("%,d", (int) finalPrice) + " " + new Session(context).getCurrency());
                                        }

                                    } catch (Exception e) {

                                        final_price.setText((int) finalPrice + " " + new Session(context).getCurrency());
                                    }
                                }

                                try {
                                    // Hiding the coupon row after success leaves one accepted
                                    // coupon per dialog. The coupon text stays in the field, so
                                    // the confirm button still sends it.
                                    dialog.findViewById(R.id.coupon_ll).setVisibility(View.GONE);

                                } catch (Exception ignore) {
                                    Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A rejected coupon shows the server's message and clears the
                                // field, so a following confirm sends no coupon.
                                Toast.makeText(context, object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                coupon_et.setText("");
                            }

                        } catch (Exception e) {
                            Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("action", "checkCoupon");
                params.put("coupon", coupon);

                return params;
            }
        };
        // Volley is given a timeout of 0 and a retry count of -1 with the default backoff
        // multiplier; caching is off, so each check goes to the server.
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the plan order with the plan index, coupon and session user id. On a "true" status it
     * branches on the returned URL; on any other status it shows the server's message and keeps
     * the dialog open.
     */
    private void sendDataToWeb(final String index, final String coupon, final ProgressBar progress_bar, final Dialog dialog) {

        progress_bar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress_bar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);

                    String status = object.get("status").toString();

                    if (status.equalsIgnoreCase("true")) {


                        String url = object.get("url").toString();

                        // A URL containing "my-account" is treated as the plan already being
                        // active: a fixed success toast is shown, and the activity reloads its
                        // plans and scrolls to the top before the dialog closes.
                        if (url.contains("my-account")) {
                            Toast.makeText(context, "پلن شما با موفقیت فعال شد ", Toast.LENGTH_SHORT).show();

                            ((PlansActivity) context).getPlanData();
                            ((PlansActivity) context).scrollTop();

                            dialog.dismiss();
                        } else {

                            // the selector limits the handler of the payment url to browsers
                            Intent launch = new Intent()
                                    .setAction(Intent.ACTION_VIEW)
                                    .addCategory(Intent.CATEGORY_BROWSABLE)
                                    .setData(Uri.fromParts("http", "", null));

                            // The selector built above is an http URI with an empty host, which
                            // steers resolution to browsable handlers while the real payment URL
                            // stays as the intent data.
                            Intent send = new Intent()
                                    .setAction(Intent.ACTION_VIEW)
                                    .addCategory(Intent.CATEGORY_BROWSABLE)
                                    .setData(Uri.parse(url));
                            send.setSelector(launch);
                            // If no activity can handle the intent, startActivity throws
                            // ActivityNotFoundException; the outer catch turns that into the
                            // connection-error toast, and the dialog stays open.
                            context.startActivity(send);

                            dialog.dismiss();
                        }

                    } else {
                        Toast.makeText(context, object.get("msg").toString(), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("action", "setPlanOrder");
                params.put("planIndex", index);
                params.put("coupon", coupon);
                params.put("userId", new Session(context).getUserId());


                return params;
            }
        };
        // Retry and cache settings match checkCouponOnWeb, so a failed order is not resent by
        // Volley.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        General.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card's views, looked up once per inflated item so binding does not repeat
     * findViewById; adv_amount_ll is looked up but never used by the adapter.
     */
    public class VHP extends RecyclerView.ViewHolder {

        public TextView plan_name_tv, days_tv, adv_amount_tv, desc_tv, price_tv;
        public LinearLayout adv_amount_ll, has_profile_ll;
        public CardView header_card, card_buy;
        public ImageView sign_contact_iv, sign_add_adv_iv, sign_has_profile;

        public VHP(@NonNull View itemView) {
            super(itemView);

            plan_name_tv = itemView.findViewById(R.id.plan_name_tv);
            days_tv = itemView.findViewById(R.id.days_tv);
            adv_amount_tv = itemView.findViewById(R.id.adv_amount_tv);
            adv_amount_ll = itemView.findViewById(R.id.adv_amount_ll);
            sign_contact_iv = itemView.findViewById(R.id.sign_contact_iv);
            desc_tv = itemView.findViewById(R.id.desc_tv);
            sign_add_adv_iv = itemView.findViewById(R.id.sign_add_adv_iv);
            price_tv = itemView.findViewById(R.id.price_tv);
            header_card = itemView.findViewById(R.id.header_card);
            card_buy = itemView.findViewById(R.id.card_buy);
            sign_has_profile = itemView.findViewById(R.id.sign_has_profile);
            has_profile_ll = itemView.findViewById(R.id.has_profile_ll);


        }
    }
}
