package com.sytelor.app.charsoogh.activity;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {

    public Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        session = new Session(this);
        if (getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(Locale.ENGLISH);
            configuration.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } else {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLayoutDirection(new Locale("fa"));
            configuration.setLocale(new Locale("fa"));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
        } catch (Exception e) {
        }
    }

    public void dismissAll() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void showError(final Runnable runnable) {
        try {
            findViewById(R.id.error_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
            CardView retry = findViewById(R.id.retry);
            retry.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            });
        } catch (Exception e) {
        }
    }
}
