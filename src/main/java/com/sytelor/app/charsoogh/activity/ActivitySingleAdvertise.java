package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.CommentsAdapter;
import com.sytelor.app.charsoogh.adapters.FieldsRowAdapter;
import com.sytelor.app.charsoogh.adapters.RelativeAdapter;
import com.sytelor.app.charsoogh.adapters.ReportAdapter;
import com.sytelor.app.charsoogh.adapters.SliderAdapterMain;
import com.sytelor.app.charsoogh.data.CommentData;
import com.sytelor.app.charsoogh.data.RelativeItem;
import com.sytelor.app.charsoogh.utils.General;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one ad, fetched by the "postId" extra, and lets the user favorite it, report it or call
 * its owner. onCreate wires the buttons and asks the site for the ad. showAd fills the title,
 * price, date, cities, phone, images, fields, comments and related ads from the answer, and stores
 * the phone number that the call button dials. The favorite label is recomputed from the session's
 * favorites on each click and on resume. showReportDialog lists the session's report reasons in a
 * ReportAdapter, which is handed this activity so it can call sendReport.
 */
public class ActivitySingleAdvertise extends BaseActivity {

    /**
     * The ad's id from the intent; it keys the ad request, the favorites list and reports.
     */
    String postId;
    /**
     * Stays empty until showAd stores the ad's phone, so a call made before the answer arrives
     * dials "tel:" with no number.
     */
    String phone = "";
    TextView fav_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_advertise);
        postId = getIntent().getStringExtra("postId");
        fav_tv = findViewById(R.id.fav_tv);
        // The session holds the primary color as hex digits without "#". parseColor throws on a
        // value it cannot read.
        fav_tv.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
        ((CardView) findViewById(R.id.card_call)).setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        fav_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSON error while changing favorites leaves them as they were. The label is
                // still redrawn from whatever the session holds.
                try {
                    if (isFavorite()) {
                        session.removeFromFavorite(postId);
                    } else {
                        session.addTofavorite(postId);
                    }
                } catch (JSONException e) {
                }
                showFavorite();
            }
        });
        findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        findViewById(R.id.card_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor who may not see the number is told so and sent to login instead of the
                // dialer.
                if (canSeeContact()) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                } else {
                    Toast.makeText(ActivitySingleAdvertise.this, R.string.login_to_see_phone, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ActivitySingleAdvertise.this, LoginActivity.class));
                }
            }
        });

        getDataFromWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is redrawn on resume, so a favorites change made while this screen was hidden
        // shows up here.
        showFavorite();
    }

    /**
     * Scans the favorites in order and compares them as strings, ignoring case. For example, a
     * stored 42 matches postId "42".
     */
    boolean isFavorite() throws JSONException {
        JSONArray favorites = session.getFavorite();
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.get(i).toString().equalsIgnoreCase(postId)) {
                return true;
            }
        }
        return false;
    }

    void showFavorite() {
        try {
            fav_tv.setText(isFavorite() ? R.string.remove_favorite : R.string.add_favorite);
        } catch (JSONException e) {
        }
    }

    // the site shows the phone to everyone, or only to its users
    boolean canSeeContact() {
        return session.getContactShow().equalsIgnoreCase("all") || session.isLogged();
    }

    /**
     * Asks for the ad along with the viewer's user id. The answer is parsed as one JSON object and
     * passed to showAd.
     */
    void getDataFromWeb() {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getSingle");
        prm.put("postId", postId);
        prm.put("userId", session.getUserId());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                showAd(new JSONObject(response));
            }
        });
    }

    /**
     * The answer must carry title, content, price, cat_id, the chosen date field, city_categories,
     * phone, images, fields, comments and related. A missing key throws JSONException, and
     * everything after that point stays unfilled.
     */
    void showAd(JSONObject ad) throws JSONException {
        findViewById(R.id.content_sv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_tv)).setText(StringEscapeUtils.unescapeHtml4(ad.get("title").toString()));
        ((TextView) findViewById(R.id.desc_tv)).setText(ad.get("content").toString());

        TextView price_tv = findViewById(R.id.price_tv);
        String price = ad.get("price").toString();
        // For a category that General.isNone accepts, the price row is hidden entirely.
        if (General.isNone(this, ad.get("cat_id").toString())) {
            price_tv.setVisibility(View.GONE);
        } else if (price.equalsIgnoreCase("0") || price.equalsIgnoreCase("") || price.equalsIgnoreCase("null")) {
            price_tv.setText(session.getZero());
        } else {
            // Digits are grouped with the default locale's separator, so "1500000" becomes
            // "1,500,000". A price that is not a long, such as "12.5", fails the parse and is
            // shown as sent.
            try {
                price = String.format("%,d", BigInteger.valueOf(Long.parseLong(price)));
            } catch (Exception e) {
            }
            price_tv.setText(price + " " + session.getCurrency());
        }

        ((TextView) findViewById(R.id.date_tv)).setText(ad.get(session.getDateSelectType().equalsIgnoreCase("normal") ? "date" : "human_diff").toString());
        // The date comes from "date" when the session's date type is "normal", otherwise from
        // "human_diff". City names are joined with the Arabic comma, and an empty array gives an
        // empty line.
        JSONArray cities = ad.getJSONArray("city_categories");
        String cityNames = "";
        for (int i = 0; i < cities.length(); i++) {
            cityNames += (i == 0 ? "" : " \u060c ") + cities.getJSONObject(i).get("name").toString();
        }
        ((TextView) findViewById(R.id.city_tv)).setText(cityNames);
        TextView ad_id_tv = findViewById(R.id.ad_id_tv);
        // The ad id line appears only when the site setting is "yes".
        if (session.getAdIdShow().equalsIgnoreCase("yes")) {
            ad_id_tv.setText(getString(R.string.advertise_id) + ": " + postId);
        } else {
            ad_id_tv.setVisibility(View.GONE);
        }

        // The phone is stored even when it is hidden, because the call button dials it. Viewers
        // who may not see it get a notice in its place.
        phone = ad.get("phone").toString();
        ((TextView) findViewById(R.id.phone_tv)).setText(canSeeContact() ? phone : getString(R.string.just_for_users));

        // the gallery, or the site's default picture when the ad has none
        JSONArray images = ad.getJSONArray("images");
        List<String> imageList = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            imageList.add(images.get(i).toString());
        }
        // With no images, the session's default picture is the only slide and the last argument is
        // empty. Otherwise the last argument is the first image's address.
        SliderView slider = findViewById(R.id.slider);
        if (imageList.size() == 0) {
            imageList.add(session.getDefaultImage());
            slider.setSliderAdapter(new SliderAdapterMain(this, imageList, images, ""));
        } else {
            slider.setSliderAdapter(new SliderAdapterMain(this, imageList, images, imageList.get(0)));
        }

        JSONArray fields = ad.getJSONArray("fields");
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            // Each row keeps the name, value and locked flag as strings, in the answer's order.
            rows.add(new String[]{field.get("name").toString(), field.get("value").toString(), field.get("locked").toString()});
        }
        RecyclerView recycler_fields = findViewById(R.id.recycler_fields);
        recycler_fields.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler_fields.setAdapter(new FieldsRowAdapter(this, rows));

        JSONArray comments = ad.getJSONArray("comments");
        List<CommentData> commentList = new ArrayList<>();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            // A null rating becomes a Java null, not the text "null" that toString would give.
            commentList.add(new CommentData(comment.get("id").toString(), comment.get("username").toString(), comment.get("date").toString(),
                    comment.get("text").toString(), comment.isNull("rating") ? null : comment.get("rating").toString()));
        }
        RecyclerView recycler_comments = findViewById(R.id.recycler_comments);
        // With no comments, both the comments title and the list are hidden rather than left
        // empty.
        if (commentList.size() == 0) {
            findViewById(R.id.comments_title).setVisibility(View.GONE);
            recycler_comments.setVisibility(View.GONE);
        } else {
            recycler_comments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recycler_comments.setAdapter(new CommentsAdapter(this, commentList));
        }

        JSONArray related = ad.getJSONArray("related");
        List<RelativeItem> relatedList = new ArrayList<>();
        for (int i = 0; i < related.length(); i++) {
            JSONObject item = related.getJSONObject(i);
            relatedList.add(new RelativeItem(item.get("id").toString(), item.get("title").toString(), item.get("image").toString()));
        }
        RecyclerView recycler_related = findViewById(R.id.recycler_related);
        TextView related_title = findViewById(R.id.related_title);
        // Related ads show only when there are some and the site's related setting is "on". The
        // list then scrolls sideways under the session's related name.
        if (relatedList.size() == 0 || !session.getRelatedState().equalsIgnoreCase("on")) {
            related_title.setVisibility(View.GONE);
            recycler_related.setVisibility(View.GONE);
        } else {
            related_title.setText(session.getRelatedName());
            recycler_related.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycler_related.setAdapter(new RelativeAdapter(this, relatedList));
        }
    }

    /**
     * A bad reasons array keeps the reasons read before the error. The dialog opens anyway,
     * possibly with an empty list.
     */
    void showReportDialog() {
        List<String> reasons = new ArrayList<>();
        try {
            JSONArray items = session.getReportItems();
            for (int i = 0; i < items.length(); i++) {
                reasons.add(items.get(i).toString());
            }
        } catch (JSONException e) {
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_report);
        RecyclerView recycler = dialog.findViewById(R.id.recycler_report);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(new ReportAdapter(dialog, this, reasons));
        // The window background is made transparent, so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Called with the chosen reason. The site's "msg" text is shown as a toast, whatever the
     * outcome.
     */
    public void sendReport(final String reason) {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "sendReport");
        prm.put("postId", postId);
        prm.put("reason", reason);
        prm.put("userId", session.getUserId());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                Toast.makeText(ActivitySingleAdvertise.this, new JSONObject(response).get("msg").toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
