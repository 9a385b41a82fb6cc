/*
 * Signs a user in with email and password, with a second tab that shows RegisterFragment in the
 * container. showPart swaps which of the login form and the container is visible and colors the
 * active tab. The login card checks the fields with validate and posts them only if they pass. A
 * successful answer stores the user's id, phone and email in the session, opens MainActivity and
 * closes this screen.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.fragment.RegisterFragment;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Login with email and password, or register through RegisterFragment
public class LoginActivity extends BaseActivity {

    EditText login_email_et, login_pass_et;
    TextView tab_login, tab_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_email_et = findViewById(R.id.login_email_et);
        login_pass_et = findViewById(R.id.login_pass_et);
        tab_login = findViewById(R.id.tab_login);
        tab_register = findViewById(R.id.tab_register);
        ((CardView) findViewById(R.id.card_login)).setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        // The register fragment is added once, while still hidden. Switching tabs then only
        // changes visibility, so what was typed in either part is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new RegisterFragment()).commit();
        }
        tab_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPart(false);
            }
        });
        tab_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPart(true);
            }
        });
        findViewById(R.id.card_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    sendLogin();
                }
            }
        });
        // Login is the tab shown first.
        showPart(false);
    }

    /**
     * Passing true shows the container and colors the register tab, while false shows the login
     * form. The inactive tab turns dark gray.
     */
    void showPart(boolean register) {
        findViewById(R.id.login_ll).setVisibility(register ? View.GONE : View.VISIBLE);
        findViewById(R.id.container).setVisibility(register ? View.VISIBLE : View.GONE);
        tab_login.setTextColor(register ? Color.DKGRAY : Color.parseColor("#" + session.getPrimaryColor()));
        tab_register.setTextColor(register ? Color.parseColor("#" + session.getPrimaryColor()) : Color.DKGRAY);
    }

    // the fields checked as the register form checks them
    boolean validate() {
        if (!RegisterFragment.isValidEmail(login_email_et.getText().toString())) {
            Toast.makeText(this, R.string.wrong_email, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The password must be longer than 5 characters, so "abcdef" passes and "abcde" fails. A
        // bad email is reported first and ends the check.
        if (!(login_pass_et.getText().toString().length() > 5)) {
            Toast.makeText(this, R.string.password_should_be_at_least_6, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The email and password are sent exactly as typed, without trimming.
     */
    void sendLogin() {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "login");
        prm.put("email", login_email_et.getText().toString());
        prm.put("password", login_pass_et.getText().toString());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                // The site signals failure with state "false" and a message to show. Any other
                // state counts as success and must carry userId, phone and email, or a
                // JSONException stops the login.
                if (object.get("state").toString().equalsIgnoreCase("false")) {
                    Toast.makeText(LoginActivity.this, object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                } else {
                    session.setLogin(object.get("userId").toString());
                    session.setUserNumber(object.get("phone").toString());
                    session.setUserEmail(object.get("email").toString());
                    // MainActivity is started and this screen finishes, so going back from the
                    // main screen does not return to login.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }
}
