/*
 * Lists the signed-in user's ads from the site, for one city or for all cities. The city label
 * opens the city dialog with an all option. setCityId records the choice, and getDataFromWeb
 * fetches again for a city id, with "-1" paired with the all label. A result with request code 12
 * fetches again for the current city.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.MyAdsAdapter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// The user's ads in every state, narrowed to a city
public class MyAdsActivity extends BaseActivity {

    RecyclerView recycler_main;
    TextView city_tv;
    /**
     * "-1" is paired with the all_of label set in onCreate.
     */
    String cityId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);
        findViewById(R.id.top_bar).setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        recycler_main = findViewById(R.id.recycler_main);
        recycler_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        city_tv = findViewById(R.id.city_tv);
        // This call must follow the city_tv lookup, because it writes to that view.
        setCityId("-1", getString(R.string.all_of));
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openCityDialog(new JSONArray(session.getAllCities()), true, "myads");
                } catch (JSONException e) {
                }
            }
        });
        getDataFromWeb(cityId);
    }

    /**
     * Only stores the id and updates the label; fetching is a separate call to getDataFromWeb.
     */
    public void setCityId(String cityId, String cityName) {
        this.cityId = cityId;
        city_tv.setText(session.getSelectCityBtn() + " : " + cityName);
    }

    public void getDataFromWeb(final String cityId) {
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getMyAds");
        prm.put("userId", session.getUserId());
        prm.put("city", cityId);
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONArray ads = new JSONArray(response);
                // An empty array shows the no-item view. A new adapter replaces the old one on
                // each fetch.
                findViewById(R.id.ll_no_item).setVisibility(ads.length() == 0 ? View.VISIBLE : View.GONE);
                recycler_main.setAdapter(new MyAdsAdapter(MyAdsActivity.this, ads));
            }
        });
    }

    // back from editing or upgrading an ad
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 triggers a refetch. The result code is not checked, so a cancelled
        // edit also reloads.
        if (requestCode == 12) {
            getDataFromWeb(cityId);
        }
    }
}
