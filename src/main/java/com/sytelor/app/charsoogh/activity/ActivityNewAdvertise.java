/*
 * Builds and sends the form for a new ad: title, description, price, phone, district, the
 * category's custom fields and picked pictures. onCreate sends guests to log in, binds the views
 * and wires the buttons, then calls loadForm to fetch the category's fields. showFields feeds
 * those fields to the fields adapter. Submitting runs validate, builds the request in formParams,
 * posts it, and calls onSaved when the site accepts it. loadForm, formParams and onSaved are the
 * hooks the edit form overrides.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.DistrictAdapter;
import com.sytelor.app.charsoogh.adapters.FieldsGetAdapter;
import com.sytelor.app.charsoogh.adapters.GalleryAdapter;
import com.sytelor.app.charsoogh.data.InputDataModel;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.NumberTextWatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The form of a new ad in a category: its texts, district, custom fields and pictures
public class ActivityNewAdvertise extends BaseActivity {

    /**
     * Request code that marks the image picker's result.
     */
    static final int PICK_IMAGE = 21;
    String catId;
    /**
     * Stays empty until a district is chosen, and is sent as "district" in formParams.
     */
    String districtId = "";
    // the districts of the ad's city
    String cityDistricts;
    EditText title_et, desc_et, price_et, phone_et;
    TextView district_tv;
    RecyclerView recycler_fields;
    FieldsGetAdapter fieldsAdapter;
    /**
     * The list is reused; showFields clears and refills it, and validate looks up error rows in it
     * by index.
     */
    final List<JSONObject> fieldObjects = new ArrayList<>();
    /**
     * Holds each picture as a bitmap plus a Base64 string and an attachment id; formParams sends
     * only those with Base64 data.
     */
    GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sentToLogin has already finished this screen, so nothing below may run, not even
        // setContentView.
        if (sentToLogin()) {
            return;
        }
        setContentView(R.layout.activity_new_advertise);
        catId = getIntent().getStringExtra("catId");
        title_et = findViewById(R.id.title_et);
        desc_et = findViewById(R.id.desc_et);
        price_et = findViewById(R.id.price_et);
        phone_et = findViewById(R.id.phone_et);
        district_tv = findViewById(R.id.district_tv);
        recycler_fields = findViewById(R.id.recycler_fields);
        recycler_fields.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The price box is hidden for a category that General.isNone accepts.
        if (General.isNone(this, catId)) {
            price_et.setVisibility(View.GONE);
        }
        // The watcher may put commas in the price text, and formParams strips them before sending.
        price_et.addTextChangedListener(new NumberTextWatcher(price_et, Locale.ENGLISH, 0));
        phone_et.setText(session.getUserNumber());
        cityDistricts = session.getDistricts();
        district_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistrictDialog();
            }
        });

        RecyclerView recycler_images = findViewById(R.id.recycler_images);
        recycler_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryAdapter = new GalleryAdapter(this, new ArrayList<Bitmap>(), new ArrayList<String>());
        recycler_images.setAdapter(galleryAdapter);
        findViewById(R.id.card_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts every picture in the gallery, including ones loaded for an
                // edit. For example, with a max of "5" and five pictures, the toast shows 5 and
                // the picker is not opened.
                if (galleryAdapter.getItemCount() >= Integer.parseInt(session.getMaxNumImage())) {
                    Toast.makeText(ActivityNewAdvertise.this, getString(R.string.max_images).replace("xxx", session.getMaxNumImage()), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });

        CardView card_submit = findViewById(R.id.card_submit);
        card_submit.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted unless every rule in validate passes.
                if (validate()) {
                    postToSite(formParams(), new Answer() {
                        @Override
                        public void onAnswer(String response) throws JSONException {
                            JSONObject object = new JSONObject(response);
                            // Only a "state" of "false", in any case, counts as refusal and shows
                            // the site's message. An answer without "state" throws, so postToSite
                            // shows its error state.
                            if (object.get("state").toString().equalsIgnoreCase("false")) {
                                Toast.makeText(ActivityNewAdvertise.this, object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                onSaved();
                            }
                        }
                    });
                }
            }
        });

        // Runs last, so the views and galleryAdapter are ready when an override fills them.
        loadForm();
    }

    // the custom fields of the category
    void loadForm() {
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.new_ad) + " - " + getIntent().getStringExtra("title"));
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getCatFields");
        prm.put("catId", catId);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                // The getCatFields answer must be a JSON array; otherwise postToSite shows its
                // retry state.
                showFields(new JSONArray(response));
            }
        });
    }

    void showFields(JSONArray fields) throws JSONException {
        fieldObjects.clear();
        for (int i = 0; i < fields.length(); i++) {
            fieldObjects.add(fields.getJSONObject(i));
        }
        // A new adapter is made rather than refreshing the old one, because validate treats a null
        // adapter as not ready.
        fieldsAdapter = new FieldsGetAdapter(this, fieldObjects);
        recycler_fields.setAdapter(fieldsAdapter);
    }

    void showDistrictDialog() {
        List<String[]> districts = new ArrayList<>();
        try {
            // If the district text does not parse, the dialog still opens with whatever entries
            // were read before the failure.
            JSONArray array = new JSONArray(cityDistricts);
            for (int i = 0; i < array.length(); i++) {
                districts.add(new String[]{array.getJSONObject(i).get("id").toString(), array.getJSONObject(i).get("name").toString()});
            }
        } catch (JSONException e) {
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.select_district_dialog);
        showSearchDialog(dialog, new DistrictAdapter(this, districts, dialog));
    }

    /**
     * Public so code outside this screen, such as the edit form's loader, can set the stored id
     * and the shown name together.
     */
    public void selectDistrictsAndUpdateUI(String districtId, String districtName) {
        this.districtId = districtId;
        district_tv.setText(districtName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is ignored; a cancelled picker returns no RESULT_OK.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Only shrinks: a 4000-by-3000 picture gets scale 0.256 and becomes 1024 by 768,
                // while an 800-pixel one keeps scale 1.
                float scale = Math.min(1f, 1024f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                // Math.max keeps each side at least 1 pixel when a very thin picture rounds down
                // to 0.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // NO_WRAP keeps the Base64 on one line, and the empty attachment id marks the
                // picture as new.
                galleryAdapter.addImage(bitmap, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), "");
            } catch (Exception e) {
                // Any failure to open, decode or compress lands here, including a null bitmap from
                // an unreadable file.
                Toast.makeText(this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // the site's rules for an ad, then the first empty required field, marked and scrolled to
    boolean validate() {
        // The defaults apply when the site's rules leave a key out: title at least 1 character,
        // description at least 0, and phone optional unless "phone_required" is "yes".
        JSONObject rules = session.getAdValidation();
        // Lengths are taken after trimming, so with title_min 5, "  abc  " counts as 3 and is
        // refused.
        if (title_et.getText().toString().trim().length() < rules.optInt("title_min", 1)) {
            Toast.makeText(this, getString(R.string.title_min).replace("xxx", "" + rules.optInt("title_min", 1)), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (desc_et.getText().toString().trim().length() < rules.optInt("description_min", 0)) {
            Toast.makeText(this, getString(R.string.description_min).replace("xxx", "" + rules.optInt("description_min", 0)), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (rules.optString("phone_required").equalsIgnoreCase("yes") && phone_et.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.phone_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The fields have not loaded yet, so the form is refused without a message.
        if (fieldsAdapter == null) {
            return false;
        }
        // A row index at or above 0 means that row failed.
        final int errorRow = fieldsAdapter.validateItems();
        if (errorRow >= 0) {
            // A new adapter is given the entered items and the bad row so that row can be marked
            // without losing input.
            fieldsAdapter = new FieldsGetAdapter(this, fieldObjects, fieldsAdapter.getItems(), errorRow);
            recycler_fields.setAdapter(fieldsAdapter);
            Toast.makeText(this, getString(R.string.fill_field).replace("xxx", fieldObjects.get(errorRow).optString("row_name")), Toast.LENGTH_SHORT).show();
            // Posted so the scroll runs after the new adapter has laid out its rows. Before that,
            // findViewByPosition can return null, and the scroll then goes to the list's top.
            recycler_fields.post(new Runnable() {
                @Override
                public void run() {
                    View row = recycler_fields.getLayoutManager().findViewByPosition(errorRow);
                    ((NestedScrollView) findViewById(R.id.form_sv)).smoothScrollTo(0, recycler_fields.getTop() + (row == null ? 0 : row.getTop()));
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Called only after validate has passed, which means fieldsAdapter is set.
     */
    Map<String, String> formParams() {
        JSONArray fields = new JSONArray();
        JSONArray images = new JSONArray();
        try {
            for (InputDataModel item : fieldsAdapter.getItems()) {
                fields.put(new JSONObject().put("meta_key", item.meta_key).put("value", item.sentValue()));
            }
        } catch (JSONException e) {
        }
        for (String image : galleryAdapter.base64Images) {
            // Pictures kept from an edit have no Base64 data and are left out here.
            if (image.length() > 0) {
                images.put(image);
            }
        }
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "newPost");
        prm.put("userId", session.getUserId());
        prm.put("catId", catId);
        prm.put("city", session.getCity());
        prm.put("district", districtId);
        prm.put("title", title_et.getText().toString().trim());
        // The description is sent untrimmed, unlike the title.
        prm.put("content", desc_et.getText().toString());
        // For example, "1,250,000" is sent as "1250000".
        prm.put("price", price_et.getText().toString().replace(",", ""));
        prm.put("phone", General.getInstance().convertFarsiToEnglish(phone_et.getText().toString()));
        prm.put("fields", fields.toString());
        prm.put("images", images.toString());
        return prm;
    }

    void onSaved() {
        Toast.makeText(this, R.string.ad_submitted, Toast.LENGTH_SHORT).show();
        // Opens the user's ads and closes the form, so Back does not return to a form that was
        // already submitted.
        startActivity(new Intent(this, MyAdsActivity.class));
        finish();
    }
}
