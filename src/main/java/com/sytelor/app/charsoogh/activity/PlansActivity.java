/*
 * Lists the membership plans fetched from the site and buys one through the Bazaar billing client.
 * getPlanData fills the list and the current-plan label. It also keeps the raw plans array, whose
 * order matches the list rows, so goForBuy can find a row's plan by its position. A paid purchase
 * stores its token in purchaseToken. sendAfterPay then reports the token and the plan index to the
 * site, and reloads the plans so the label reflects the change.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.PlansAdapter;
import com.sytelor.app.charsoogh.data.MembershipPlanData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ir.cafebazaar.billing.BazaarBilling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The site's membership plans; bought on the site's payment page, or through Cafe Bazaar
public class PlansActivity extends BaseActivity {

    /**
     * Set only once, in onCreate, from the billing client; nothing in this class refreshes it.
     */
    public boolean isUserLogged;
    RecyclerView recycler_main;
    BazaarBilling billing;
    /**
     * Holds the last getPlans answer; list positions index directly into it.
     */
    JSONArray plans = new JSONArray();
    /**
     * Token of the last paid purchase; stays empty until a purchase succeeds.
     */
    String purchaseToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        recycler_main = findViewById(R.id.recycler_main);
        recycler_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        billing = new BazaarBilling(this);
        isUserLogged = billing.isUserSignedIn();
        getPlanData();
    }

    // the plans, and the user's current one
    public void getPlanData() {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getPlans");
        prm.put("userId", session.getUserId());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                plans = object.getJSONArray("plans");
                List<MembershipPlanData> list = new ArrayList<>();
                // Stays as the no-plan text unless a plan's index equals the answer's current
                // value; if several plans match, the last one's name is shown.
                String current = getString(R.string.no_plan);
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    list.add(new MembershipPlanData(plan.get("index").toString(), plan.get("name").toString(), plan.get("description").toString(),
                            plan.get("price").toString(), plan.get("days").toString(), plan.get("visit_contact").toString(),
                            plan.get("submit_ad").toString(), plan.get("adv_amount").toString(), plan.get("has_profile").toString()));
                    if (plan.get("index").toString().equals(object.get("current").toString())) {
                        current = getString(R.string.current_plan) + " " + plan.get("name").toString();
                    }
                }
                ((TextView) findViewById(R.id.current_plan_tv)).setText(current);
                recycler_main.setAdapter(new PlansAdapter(PlansActivity.this, list));
            }
        });
    }

    public void scrollTop() {
        recycler_main.scrollToPosition(0);
    }

    // the plan's product bought through Cafe Bazaar; the site activates it once paid
    public void goForBuy(final int position) {
        try {
            // position must be a row of the most recently loaded list; a bad position or a plan
            // without a sku stops here and shows nothing.
            final JSONObject plan = plans.getJSONObject(position);
            billing.purchase(plan.get("sku").toString(), new BazaarBilling.OnPurchaseFinished() {
                @Override
                public void onPurchaseFinished(boolean paid, String sku, String token) {
                    if (paid) {
                        // Stored in the field because sendAfterPay reads the token from there, not
                        // from its arguments.
                        purchaseToken = token;
                        sendAfterPay(plan.optString("index"));
                    } else {
                        Toast.makeText(PlansActivity.this, R.string.payment_not_done, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    public void sendAfterPay(String index) {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "activatePlan");
        prm.put("userId", session.getUserId());
        prm.put("planIndex", index);
        // Sent as an empty string if no purchase has succeeded yet.
        prm.put("purchaseToken", purchaseToken);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                Toast.makeText(PlansActivity.this, new JSONObject(response).get("msg").toString(), Toast.LENGTH_SHORT).show();
                // Reloading after the site's message updates the list and the current-plan label
                // to what the site now holds.
                getPlanData();
            }
        });
    }
}
