/*
 * Builds the settings and profile screen of the app. onCreateView forces the app locale from a
 * string resource, inflates the layout and stores its views in fields. onActivityCreated then
 * reads Session to fill texts and show or hide rows based on login state and feature flags. It
 * also attaches listeners that open activities, build the support, logout and language dialogs, or
 * launch external links. The listeners use the fields, so onCreateView must run before
 * onActivityCreated; city selection is handed to the hosting MainActivity.
 */
package com.sytelor.app.charsoogh.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.activity.ActivityFavorite;
import com.sytelor.app.charsoogh.activity.ActivityPage;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.PaymentHistoryActivity;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.activity.ProfileActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.adapters.CityAdapter;
import com.sytelor.app.charsoogh.adapters.CustomLinksAdapter;
import com.sytelor.app.charsoogh.adapters.LanguageAdapter;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

    /**
     * View references stay null until onCreateView assigns them; every listener and visibility
     * change in onActivityCreated depends on that having happened first.
     */
    View myAds;
    View city_ll, support_ll,payment_history_ll, rules_ll, favorite_ll, about_ll, logout_ll, loginLL, profile_ll;
    TextView city_name, textWelcome, change_city_btn_tv,blog_text;
    /**
     * Each social icon gets a click listener only when its Session value is non-empty; otherwise
     * the icon's parent view is hidden, so any wrapper around the icon disappears with it.
     */
    ImageView twitter_iv, linkedin_iv, instagram_iv, telegram_iv, whats_iv, youtube_iv, aparat_iv, facebook_iv;
    LinearLayout membership_plans_ll,globeLL,advertiseBoxLL;
    ImageView advIv;
    RecyclerView recycler_custom_links;
    View blog_ll;
    /**
     * The locale is chosen before inflating: a DEFULT_LANG of "en" in any letter case selects
     * Locale.ENGLISH, and any other value, such as "de", falls to the fa locale.
     * setLayoutDirection also switches the layout direction to match that locale.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set the app locale to english if that is the default language, otherwise to fa
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {

            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(Locale.ENGLISH);
            conf.setLocale(Locale.ENGLISH);
            // updateConfiguration runs before the inflate below, so the inflated layout and later
            // getString calls pick up the chosen locale and direction.
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        } else {

            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(new Locale("fa"));
            conf.setLocale(new Locale("fa"));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        }

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
        View view = inflater.inflate(R.layout.setting_profile, container, false);
        myAds = view.findViewById(R.id.myAds);
        textWelcome = view.findViewById(R.id.text_welcome);
        support_ll=view.findViewById(R.id.support_ll);
        rules_ll=view.findViewById(R.id.rules_ll);
        favorite_ll=view.findViewById(R.id.favorite_ll);
        about_ll=view.findViewById(R.id.about_us_ll);
        city_ll = view.findViewById(R.id.city_ll);
        city_name = view.findViewById(R.id.city_name);
        logout_ll = view.findViewById(R.id.logout_ll);
        loginLL=view.findViewById(R.id.loginLL);
        blog_ll=view.findViewById(R.id.blog_ll);
        blog_text = view.findViewById(R.id.blog_text);
        profile_ll = view.findViewById(R.id.profile_ll);
        change_city_btn_tv = view.findViewById(R.id.change_city_btn_tv);
        payment_history_ll = view.findViewById(R.id.payment_history_ll);
        telegram_iv = view.findViewById(R.id.telegram_iv);
        whats_iv = view.findViewById(R.id.whats_iv);
        instagram_iv = view.findViewById(R.id.insta_iv);
        facebook_iv = view.findViewById(R.id.facebook_iv);
        youtube_iv = view.findViewById(R.id.youtube_iv);
        linkedin_iv = view.findViewById(R.id.linkedin_iv);
        twitter_iv = view.findViewById(R.id.twitter_iv);
        aparat_iv = view.findViewById(R.id.aparat_iv);
        globeLL=view.findViewById(R.id.globeLL);
        membership_plans_ll=view.findViewById(R.id.membership_plans_ll);
        recycler_custom_links=view.findViewById(R.id.recycler_custom_links);
        advertiseBoxLL=view.findViewById(R.id.advertiseBoxLL);
        advIv=view.findViewById(R.id.advIv);

        return view;
    }


    /**
     * Reads Session once into a local and wires every control; the listeners capture that local,
     * so values read inside them are fetched again on each click.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is checked on each click rather than once, so a user who logs in
                // later reaches MyAdsActivity without the fragment being rebuilt.
                if (Session.getInstance(getActivity()).isLogged()) {
                    startActivity(new Intent(getActivity(), MyAdsActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        Session session = new Session(getActivity());

        // initialize welcome text
        String output = "";
        // When logged in the text joins three parts with single spaces, for example "<dear user>
        // 12345 <logged in>"; when logged out it is the single not-registered string.
        if (session.isLogged())
            output = getString(R.string.dear_user_with_number) + " " + session.getUserNumber() + " " + getString(R.string.logged_in_app_successfully);
        else
            output = getString(R.string.still_doesnt_register);

        textWelcome.setText(output);

        support_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new support dialog is built on every click, so its text and custom button
                // always reflect the current Session values.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_support);
                ImageView iconSupport = dialog.findViewById(R.id.support_iv);
                // The primary colour is stored without a leading hash; for example "FF5722"
                // becomes "#FF5722" before Color.parseColor turns it into an int for the multiply
                // tint.
                iconSupport.setColorFilter(Color.parseColor("#" + session.getPrimaryColor()), PorterDuff.Mode.MULTIPLY);
                TextView textSupport = dialog.findViewById(R.id.desc_tv);
                CardView yessupport = dialog.findViewById(R.id.yes);

                textSupport.setText(session.getSupportText());

                yessupport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                // now we will set the custom button
                CardView card_custom = dialog.findViewById(R.id.card_custom);
                try {

                    // The custom button is hidden when the title is JSON null or empty. It is also
                    // hidden when any lookup throws, such as a missing "target" key, because the
                    // outer catch sets the card to GONE.
                    JSONObject jsonObject = session.getSupportBtn();
                    if (jsonObject.isNull("title") || jsonObject.get("title").toString().length() <= 0)
                        card_custom.setVisibility(View.GONE);
                    else {
                        String title = jsonObject.get("title").toString();
                        final String my_target = jsonObject.get("target").toString();
                        card_custom.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

                        TextView text_support = dialog.findViewById(R.id.text_custom);
                        text_support.setText(title);

                        card_custom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // now we have two options here, it can be a link or it can be a phone number
                                if (my_target.length() > 0) {

                                    // is comes here, so it means we have something, now we need to check if it's a link or a phone number
                                    if (StringUtils.isNumeric(my_target)) {

                                        // This branch runs only when StringUtils.isNumeric accepts
                                        // the whole target, meaning digits only. For example
                                        // "12345" opens the dialer with "tel:12345", while
                                        // "+12345" or a value with spaces goes to the link branch
                                        // instead.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + my_target));
                                        startActivity(intent);

                                    } else {

                                        // open link
                                        try {

                                            // When no app can handle the URI, the exception is
                                            // swallowed, so the click does nothing and the dialog
                                            // stays open.
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(my_target));
                                            startActivity(intent);

                                        } catch (Exception ignored) {
                                        }

                                    }


                                } else
                                    dialog.dismiss();

                            }
                        });

                    }
                } catch (Exception e) {
                    // Any JSON or parsing failure while reading the support button leaves the
                    // dialog usable, with only the custom card hidden.
                    card_custom.setVisibility(View.GONE);
                }

                // A transparent window background removes the default dialog frame, so only the
                // inflated layout is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });
        blog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ActivityBlog.class);
                startActivity(intent);
            }
        });
        rules_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules and about both open ActivityPage; they differ only in the "title" and
                // "pageId" extras.
                Intent intent = new Intent(getActivity(), ActivityPage.class);
                intent.putExtra("title", getString(R.string.rules_and_regulation));
                intent.putExtra("pageId", session.getRulesID());
                startActivity(intent);
            }
        });
        about_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ActivityPage.class);
                intent.putExtra("title", getString(R.string.about_us));
                intent.putExtra("pageId", session.getAboutID());
                startActivity(intent);
            }
        });
        loginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        city_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cities are stored as a JSON string. If it fails to parse, or the host cannot
                // show the dialog, the exception is ignored and no dialog appears.
                String cities = session.getAllCities();

                try {
                    showCityDialog(new JSONArray(cities), true, "select_city");
                } catch (Exception ignored) {
                }

            }
        });

        favorite_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityFavorite.class));
            }
        });

        membership_plans_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PlansActivity.class));
            }
        });

        // The current city name is drawn in the Session primary colour, using the same
        // hash-prefixed format as the support icon.
        city_name.setText(session.getCityName());
        city_name.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));

        // check if it's logged in or not
        if (session.isLogged()) {

            // The membership plans row can appear only for a logged-in user whose plan flag equals
            // "on" in any letter case. Logged-out users never see it.
            if (session.getPlanEnable().equalsIgnoreCase("on"))
                membership_plans_ll.setVisibility(View.VISIBLE);
            else
                membership_plans_ll.setVisibility(View.GONE);
            logout_ll.setVisibility(View.VISIBLE);
            loginLL.setVisibility(View.GONE);
            profile_ll.setVisibility(View.VISIBLE);
            payment_history_ll.setVisibility(View.VISIBLE);
        } else {
            membership_plans_ll.setVisibility(View.GONE);
            // In the logged-out branch only three rows change; logout_ll and payment_history_ll
            // keep the visibility given by the layout.
            loginLL.setVisibility(View.VISIBLE);
            profile_ll.setVisibility(View.GONE);
        }

        profile_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        // update text of change city
        change_city_btn_tv.setText(session.getSelectCityBtn() + " : ");


        payment_history_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PaymentHistoryActivity.class));
            }
        });

        // logout on click on logout btn
        logout_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new confirmation dialog is built on every click; "no" only dismisses it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialg_log_out);

                final TextView yes = dialog.findViewById(R.id.yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The session is logged out before SplashActivity starts. finish() then
                        // closes the hosting activity, so pressing back does not return to the
                        // logged-in screen.
                        session.logOut();
                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        dialog.dismiss();
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });

                dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });
        // check blog exist or not
        if(session.getBlogState().equalsIgnoreCase("on")){
            blog_ll.setVisibility(View.VISIBLE);
            blog_text.setText(session.getBlogName());
        }else {
            blog_ll.setVisibility(View.GONE);
        }

        // check for language
        if (!session.getWpml().equalsIgnoreCase("true")) {

            // it comes here so it means we don't have a language setup, so we need to dont show the button
            globeLL.setVisibility(View.GONE);

        } else {

            // The language button is shown only when the wpml flag equals "true" ignoring case;
            // any other value hides it and attaches no listener.
            globeLL.setVisibility(View.VISIBLE);
            globeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // If getAllLangs throws, the object falls back to a single "fa" entry with a
                    // fixed native_name. If it returns normally, that result is used unchanged.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = session.getAllLangs();
                    } catch (Exception e) {
                        try {

                            jsonObject.put("fa", new JSONObject().put("native_name", "فارسی"));

                        } catch (Exception ignored) {
                        } // set fa if it comes here
                    }

                    // now we should show a dialog that contains all of languages available
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_language);
                    RecyclerView recycler = dialog.findViewById(R.id.recyclerLang);

                    // prepare data
                    List<String[]> arrStr = new ArrayList<>();

                    // The loop calls next() before hasNext(). With an empty object, next() throws
                    // NoSuchElementException, the inner catch absorbs it, and the loop exits with
                    // arrStr empty.
                    Iterator keys = jsonObject.keys();
                    do {
                        try {

                            String key = keys.next().toString(); // this should jusut be "fa" for example

                            // Each language key maps to an object. For example
                            // {"en":{"native_name":"English"}} becomes the pair ["en","English"].
                            // Entries that are not objects or lack native_name are skipped.
                            JSONObject jsonObject1 = jsonObject.getJSONObject(key);

                            arrStr.add(new String[]{key, jsonObject1.get("native_name").toString()});


                        } catch (Exception e) {
                        }

                    } while (keys.hasNext());

                    // now we should define state
                    recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    // The adapter receives the dialog and the "settings" tag together with the key
                    // and native-name pairs.
                    recycler.setAdapter(new LanguageAdapter(getActivity(), arrStr, dialog, "settings"));

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });

        }

        // initialize social links
        if (session.getFacebook().length() > 0)
            facebook_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // createChooser forces the app picker every time. A malformed URI or a
                        // missing handler throws, and the empty catch absorbs it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getFacebook()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) facebook_iv.getParent()).setVisibility(View.GONE);

        // LinkedIn follows the same pattern as Facebook: a non-empty Session value attaches a
        // chooser-based view intent, and an empty one hides the icon's parent.
        if (session.getLinkedIn().length() > 0)
            linkedin_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getLinkedIn()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) linkedin_iv.getParent()).setVisibility(View.GONE);

        // The YouTube icon uses the same rule: it is clickable only with a non-empty Session
        // value, otherwise its container is hidden.
        if (session.getYoutube().length() > 0)
            youtube_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getYoutube()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) youtube_iv.getParent()).setVisibility(View.GONE);

        if (session.getAparat().length() > 0)
            aparat_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getAparat()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) aparat_iv.getParent()).setVisibility(View.GONE);

        // The WhatsApp value is passed to Uri.parse as-is, so it must already be a full URI that
        // some app can open.
        if (session.getWhats().length() > 0)
            whats_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getWhats()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) whats_iv.getParent()).setVisibility(View.GONE);

        if (session.getTwitter().length() > 0)
            twitter_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getTwitter()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) twitter_iv.getParent()).setVisibility(View.GONE);

        // Telegram, like the other social links, reads the Session value again inside the click,
        // so a changed value takes effect without rebuilding the listener.
        if (session.getTelegram().length() > 0)
            telegram_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getTelegram()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) telegram_iv.getParent()).setVisibility(View.GONE);

        if (session.getInstagram().length() > 0)
            instagram_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(session.getInstagram()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));

                    } catch (Exception ignored) {
                    }
                }
            });
        else
            ((View) instagram_iv.getParent()).setVisibility(View.GONE);

        // The banner needs both the "img" and "link" keys. If either is missing, get throws
        // JSONException and the catch hides the whole box.
        try {

            JSONObject jsonObject = session.getSettingsAdv();

            String imgSetting = jsonObject.get("img").toString();
            final String targetLink = jsonObject.get("link").toString();

            if(imgSetting.length() > 0) {

                // it comes here, so it means we can use image, first of all we frist need to show the linear
                advertiseBoxLL.setVisibility(View.VISIBLE);

                // load using Glide library
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The banner size is the screen width by one third of it. For example, a width of
                // 1080 pixels requests a 1080 by 360 image, a 3:1 box.
                double width = displayMetrics.widthPixels;

                Glide.with(getActivity()).load(imgSetting).apply(new RequestOptions().override((int) width, (int) (width/3))).into(advIv);

                // now we need to check if there is a link or not
                if(targetLink.length() > 7) {

                    advIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Links not starting with "http" are restricted to this app's own
                            // package, so custom-scheme links resolve only to this app's
                            // activities. If none matches, ActivityNotFoundException is ignored.
                            if (!targetLink.startsWith("http")) // means it comes here so it means we can user other apps to show them
                                intent.setPackage(getActivity().getPackageName());
                            intent.setData(Uri.parse(targetLink));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {
                            }

                        }
                    });

                }

            }else
                advertiseBoxLL.setVisibility(View.GONE);

        }catch (Exception e){
            // Any failure while reading or loading the banner settings leaves the advertise box
            // hidden instead of showing it half-configured.
            advertiseBoxLL.setVisibility(View.GONE);
        }
        try{
            // Errors from the custom links are swallowed so that the payment check below still
            // runs.
            setupCustomLinks();
        }catch (Exception ignored){}
        // hide payment history btn if payment method was not exist
        if(session.getPaymentMethod().equalsIgnoreCase("none")){

            // This runs after the login branch that may have made payment history visible, so a
            // payment method of "none" overrides it.
            payment_history_ll.setVisibility(View.GONE);

        }
    }

    // to show custom links
    private void setupCustomLinks(){
        // Turns the Session custom-link array into [img, title, value] string triples for
        // CustomLinksAdapter. Entries missing any of the three keys are skipped, and an empty
        // array gives an empty list.
        Session session = new Session(getActivity());
        JSONArray links = session.getSettingsCustomLink();
        List<String[]> custom = new ArrayList<>();
        for(int i=0;i<links.length();i++){
            try{
                JSONObject jsonObject = links.getJSONObject(i);
                custom.add(new String[]{jsonObject.get("img").toString(),jsonObject.get("title").toString(),jsonObject.get("value").toString()});
            }catch (Exception ignored){

            }
        }
        CustomLinksAdapter adapter =new CustomLinksAdapter(getActivity(),custom);
        // The layout manager is set before the adapter, so the list renders vertically as soon as
        // data is bound.
        recycler_custom_links.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        recycler_custom_links.setAdapter(adapter);
    }

    /**
     * The call goes to the host activity, cast to MainActivity. Under any other host the cast
     * throws ClassCastException, which the city row's catch swallows.
     */
    private void showCityDialog(JSONArray cities, boolean showAll, String type) throws JSONException {
        ((MainActivity) getActivity()).showCityDialog(cities, showAll, type);
    }

}
