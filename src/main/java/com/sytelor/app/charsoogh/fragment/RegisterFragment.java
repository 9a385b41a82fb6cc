/*
 * Shows the registration form inside LoginActivity, checks the phone, email and password on the
 * device, and sends them as a Volley POST to the site URL from General. onCreateView sets the
 * locale and binds the views. onActivityCreated, which runs after it, colours the submit card and
 * wires the click handlers. A successful reply stores the phone, user id and email in Session and
 * opens MainActivity. The host's loading indicator is shown before the request and dismissed on
 * both the success and the error path.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityPage;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    EditText phone_et, email_et, pass_et;
    CardView sendRegisterToServer;
    TextView rules_tv;


    /**
     * Set in onActivityCreated by casting the host, so this fragment must be attached to a
     * LoginActivity. It is used for the loading calls and for finishing after registration.
     */
    LoginActivity activity;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The DEFULT_LANG resource is compared without regard to case. "en" gives English locale
        // and layout direction, and any other value falls back to "fa". This runs before inflation
        // so the inflated views pick up the new configuration.
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            Configuration config = getResources().getConfiguration();

            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("fa"));
            config.setLocale(new Locale("fa"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Inflate the layout for this fragment
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.register_frag,container ,false);

        phone_et = view.findViewById(R.id.phone_et);
        rules_tv = view.findViewById(R.id.rules_tv);
        email_et = view.findViewById(R.id.email_et);
        pass_et = view.findViewById(R.id.pass_et);
        sendRegisterToServer = view.findViewById(R.id.sendRegisterToServer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity= (LoginActivity) getActivity();

        // primary color

        String primaryColorString=Session.getInstance(getActivity()).getPrimaryColor();
        // The stored colour must be a hex string without the leading "#". For example, "3F51B5"
        // becomes "#3F51B5", while a malformed value makes Color.parseColor throw.
        sendRegisterToServer.setCardBackgroundColor(Color.parseColor("#"+primaryColorString));


        sendRegisterToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes, and only the first failing check's
                // message is shown.
                if (validate())
                    sendDataToServer();

            }
        });

        rules_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActivityPage.class);
                i.putExtra("title", getString(R.string.rules_and_regulation));
                // A fresh Session is built here, whereas the rest of the file uses
                // Session.getInstance.
                i.putExtra("pageId", new Session(getActivity()).getRulesID());
                startActivity(i);
            }
        });
    }


    private boolean validate() {
        // The phone must start with "0" and be at least 10 characters long. "0912345678" passes,
        // while "912345678" or "091234567" shows the wrong-number notice.
        if (!phone_et.getText().toString().startsWith("0") || phone_et.getText().toString().length() <= 9) {
            toastText(getString(R.string.wrong_number_notice));
            return false;
        }
        if (!isValidEmail(email_et.getText().toString())) {
            toastText(getString(R.string.wrong_email));
            return false;
        }

        // Length greater than 5 means at least 6 characters, so "abc123" passes and "abc12" fails.
        if (!(pass_et.getText().toString().length() > 5)) {
            toastText(getString(R.string.password_should_be_at_least_6));
            return false;
        }


        return true;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Empty or null input is rejected before the platform email pattern is applied.
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }


    /**
     * Hides the soft keyboard first so the toast is not covered. Any failure while hiding is
     * ignored, and the toast is still shown.
     */
    private void toastText(String text) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getActivity().getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                // An unattached View is used only to supply a window token when nothing has focus.
                view = new View(getActivity());
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }

        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }


    private void sendDataToServer() {
        // Every path out of the request below calls dismissAll, so the loading indicator does not
        // stay up.
        activity.showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        activity.dismissAll();

                        try {
                            JSONObject object = new JSONObject(s);
                            // A "state" of "false" (any case) shows the server's "msg". Any other
                            // value counts as success and requires a "userId" key.
                            if (object.get("state").toString().equalsIgnoreCase("false"))
                                toastText(object.get("msg").toString());
                            else {
                                toastText(getString(R.string.registered_successfully));
                                // The phone and email are read from the fields when the reply
                                // arrives, not when the request was sent.
                                Session.getInstance(getActivity()).setUserNumber(phone_et.getText().toString());
                                Session.getInstance(getActivity()).setLogin(object.get("userId").toString());
                                Session.getInstance(getActivity()).setUserEmail(email_et.getText().toString());
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                // The login activity is finished so that going back from
                                // MainActivity does not return to it.
                                activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toastText(getString(R.string.connection_problem));

                        }


                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toastText(getString(R.string.connection_problem));
                activity.dismissAll();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();

                // The fields are read when Volley builds the request body, after validate has
                // passed.
                params.put("action", "registerWithEmail");
                params.put("email", email_et.getText().toString());
                params.put("phone", phone_et.getText().toString());
                params.put("password", pass_et.getText().toString());

                return params;
            }
        };

        // Caching is turned off, so each submit reaches the server.
        stringRequest.setShouldCache(false);

        // The arguments are the initial timeout in milliseconds, the maximum retry count and the
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(stringRequest);


    }
}
