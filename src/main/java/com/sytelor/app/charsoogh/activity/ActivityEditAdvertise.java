/*
 * Loads one of the user's ads from the site into the new-ad form and saves the changes back.
 * loadForm replaces the parent's field loading: it fills the texts, the district, the custom
 * fields and the ad's existing pictures from a getEditPost answer. The pictures are fetched one
 * after another through addAttachments. Each one goes into the gallery with an attachment id and
 * no Base64 data. On save, formParams reuses the parent's parameters, switches the action to
 * editPost, and lists the remaining attachment ids in keep_images, while new pictures still travel
 * as Base64.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The owner's ad in the new ad's form, filled from the site's copy; saving sends the changes
public class ActivityEditAdvertise extends ActivityNewAdvertise {

    /**
     * Called at the end of the parent's onCreate, after the views are bound and the gallery
     * adapter exists.
     */
    @Override
    void loadForm() {
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.edit_ad) + " - " + getIntent().getStringExtra("catTitle"));
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getEditPost");
        prm.put("postId", getIntent().getStringExtra("postId"));
        prm.put("userId", session.getUserId());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject post = new JSONObject(response);
                title_et.setText(post.get("title").toString());
                desc_et.setText(post.get("content").toString());
                price_et.setText(post.get("price").toString());
                phone_et.setText(post.get("phone").toString());
                JSONArray districts = post.getJSONArray("districts");
                // The dialog's list is replaced with this ad's districts, so it offers the ad's
                // city rather than the session's.
                cityDistricts = districts.toString();
                // If no district id matches, districtId keeps the parent's empty default and no
                // district is shown.
                for (int i = 0; i < districts.length(); i++) {
                    if (districts.getJSONObject(i).get("id").toString().equals(post.get("district").toString())) {
                        selectDistrictsAndUpdateUI(post.get("district").toString(), districts.getJSONObject(i).get("name").toString());
                    }
                }
                // This sets fieldsAdapter, without which the parent's validate refuses to submit.
                showFields(post.getJSONArray("fields"));
                addAttachments(post.getJSONArray("images"), 0);
            }
        });
    }

    // the pictures the ad already has, in their order, each listed by its attachment id; kept, blank, when it can't be shown
    void addAttachments(final JSONArray images, final int index) throws JSONException {
        // Stops the chain once every picture has been requested.
        if (index >= images.length()) {
            return;
        }
        final String attachmentId = images.getJSONObject(index).get("id").toString();
        final Response.Listener<Bitmap> added = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The empty Base64 string keeps this picture out of the parent's images list, and
                // its id puts it into keep_images.
                galleryAdapter.addImage(bitmap, "", attachmentId);
                try {
                    // The next download starts only after this one finishes, so pictures are added
                    // in the ad's order even though requests are asynchronous.
                    addAttachments(images, index + 1);
                } catch (JSONException e) {
                }
            }
        };
        // Volley decodes the picture to fit within 512 by 512 pixels, keeping its aspect ratio.
        General.getInstance().addToRequestQueue(new ImageRequest(images.getJSONObject(index).get("url").toString(), added, 512, 512,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download still adds a 1-by-1 placeholder, so the ad keeps its
                // attachment id and the chain goes on.
                added.onResponse(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
            }
        }));
    }

    @Override
    Map<String, String> formParams() {
        Map<String, String> prm = super.formParams();
        prm.put("action", "editPost");
        prm.put("postId", getIntent().getStringExtra("postId"));
        // For example, attachment ids "7", "" and "9" give "7,9"; empty ids belong to newly picked
        // pictures.
        StringBuilder kept = new StringBuilder();
        for (String id : galleryAdapter.attachmentIds) {
            if (id.length() > 0) {
                kept.append(kept.length() == 0 ? "" : ",").append(id);
            }
        }
        prm.put("keep_images", kept.toString());
        return prm;
    }

    @Override
    void onSaved() {
        Toast.makeText(this, R.string.ad_edited, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the calling screen that the ad changed.
        setResult(RESULT_OK);
        finish();
    }
}
