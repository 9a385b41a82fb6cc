/*
 * Loads the user's name, description, phone and email from the site into a form, and saves edits
 * back. onCreate stops early when profiles are turned off. Otherwise it wires up the save card and
 * calls post with getProfile, whose answer makes the form visible. Both actions go through post,
 * which always sends whatever text the fields hold at that moment.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.sytelor.app.charsoogh.R;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The logged-in user's profile as the site keeps it
public class ProfileActivity extends BaseActivity {

    EditText name_et, desc_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        name_et = findViewById(R.id.name_et);
        desc_et = findViewById(R.id.desc_et);

        // The check ignores case. Returning here means the save card is never wired and no profile
        // request is sent, so only the disabled message shows.
        if (session.getProfileEnabled().equalsIgnoreCase("no")) {
            findViewById(R.id.disabled_tv).setVisibility(View.VISIBLE);
            return;
        }
        CardView card_save = findViewById(R.id.card_save);
        // The primary colour is stored without its leading hash; for example, a stored 3F51B5
        // becomes #3F51B5.
        card_save.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty.
                if (name_et.getText().toString().trim().length() == 0) {
                    Toast.makeText(ProfileActivity.this, R.string.enter_name, Toast.LENGTH_SHORT).show();
                } else {
                    post("saveProfile");
                }
            }
        });
        post("getProfile");
    }

    // getProfile fills the form; saveProfile sends it and says what the site answered
    void post(final String action) {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", action);
        prm.put("userId", session.getUserId());
        // The name is trimmed but the description is sent as typed; for getProfile, these values
        // are just the current field contents.
        prm.put("name", name_et.getText().toString().trim());
        prm.put("description", desc_et.getText().toString());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                if (action.equals("getProfile")) {
                    // The form is made visible only here, once the site's values have arrived.
                    findViewById(R.id.profile_form).setVisibility(View.VISIBLE);
                    name_et.setText(object.get("name").toString());
                    desc_et.setText(object.get("description").toString());
                    ((TextView) findViewById(R.id.phone_tv)).setText(getString(R.string.phone) + ": " + object.get("phone").toString());
                    ((TextView) findViewById(R.id.email_tv)).setText(getString(R.string.email) + ": " + object.get("email").toString());
                } else {
                    Toast.makeText(ProfileActivity.this, object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
