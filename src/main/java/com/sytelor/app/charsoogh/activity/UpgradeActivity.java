/*
 * Lists the promotions the site offers for one ad, and orders the one the user taps. onCreate
 * fetches the options for postId and adds a titled row for each. order pays through the Bazaar
 * billing client when that payment method applies. sendOrder then tells the site about the order,
 * and the site's answer decides whether to show a message, report the order as done, or open the
 * returned URL.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytelor.app.charsoogh.R;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import ir.cafebazaar.billing.BazaarBilling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The ways the site offers to promote an ad; ordering one opens its payment page, or it is done when free
public class UpgradeActivity extends BaseActivity {

    String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.upgrade);
        postId = getIntent().getStringExtra("postId");
        // Set before anything else, so the caller gets RESULT_OK however the screen is closed.
        setResult(RESULT_OK);

        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getUpgrades");
        prm.put("postId", postId);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONArray upgrades = new JSONArray(response);
                LinearLayout rows = findViewById(R.id.rows_ll);
                for (int i = 0; i < upgrades.length(); i++) {
                    final JSONObject upgrade = upgrades.getJSONObject(i);
                    View row = getLayoutInflater().inflate(R.layout.city_row, (ViewGroup) rows, false);
                    String price = upgrade.get("price").toString();
                    ((TextView) row.findViewById(R.id.title_tv)).setText(upgrade.get("title").toString() + " - " + (price.equals("0") ? getString(R.string.free)
                            : String.format("%,d", new BigInteger(price)) + " " + session.getCurrency()));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            order(upgrade.optString("type"), upgrade.optString("price"));
                        }
                    });
                    rows.addView(row);
                }
            }
        });
    }

    void order(final String type, String price) {
        BazaarBilling billing = new BazaarBilling(this);
        // Billing is used only when the site's method is bazaar, the price isn't 0 and the user is
        // signed in; otherwise the order is sent with an empty token.
        if (session.getPaymentMethod().equalsIgnoreCase("bazaar") && !price.equals("0") && billing.isUserSignedIn()) {
            // The featured type uses the featured SKU; every other type uses the ladder SKU.
            billing.purchase(type.equals("featured") ? session.getFeaturedSku() : session.getLadderSku(), new BazaarBilling.OnPurchaseFinished() {
                @Override
                public void onPurchaseFinished(boolean paid, String sku, String token) {
                    if (paid) {
                        sendOrder(type, token);
                    } else {
                        Toast.makeText(UpgradeActivity.this, R.string.payment_not_done, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            sendOrder(type, "");
        }
    }

    void sendOrder(String type, String purchaseToken) {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "setUpgradeOrder");
        prm.put("postId", postId);
        prm.put("type", type);
        prm.put("userId", session.getUserId());
        prm.put("purchaseToken", purchaseToken);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                // Any status other than true shows the site's message and keeps the screen open.
                if (!object.get("status").toString().equalsIgnoreCase("true")) {
                    Toast.makeText(UpgradeActivity.this, object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                } else if (object.get("url").toString().contains("my-account")) {
                    Toast.makeText(UpgradeActivity.this, R.string.upgrade_done, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(object.get("url").toString())));
                    finish();
                }
            }
        });
    }
}
