/*
 * Fetches the user's orders and lists them in a PaymentHistoryRecyclerAdapter. Each entry of the
 * answer's array becomes a PaymentModel with title, value, date, cause, status and its notes
 * array. Each model also gets a flag saying whether the app's DEFULT_LANG string is "fa". An empty
 * list shows the no-item view.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.PaymentHistoryRecyclerAdapter;
import com.sytelor.app.charsoogh.data.PaymentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The user's orders on the site, with their notes
public class PaymentHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.payment_history);
        // Declared final so the answer callback can set its adapter.
        final RecyclerView recycler_main = findViewById(R.id.recycler_main);
        recycler_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Map<String, String> prm = new HashMap<String, String>();
        prm.put("action", "getOrders");
        prm.put("userId", session.getUserId());
        postToSite(prm, new Answer() {
            @Override
            public void onAnswer(String response) throws JSONException {
                JSONArray orders = new JSONArray(response);
                List<PaymentModel> list = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // A missing key, or a "notes" value that is not an array, throws JSONException
                    // before the adapter is set, so nothing is listed.
                    list.add(new PaymentModel(order.get("title").toString(), order.get("value").toString(), order.get("date").toString(),
                            order.get("cause").toString(), order.get("status").toString(), order.getJSONArray("notes"),
                            getString(R.string.DEFULT_LANG).equalsIgnoreCase("fa")));
                }
                findViewById(R.id.ll_no_item).setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                recycler_main.setAdapter(new PaymentHistoryRecyclerAdapter(PaymentHistoryActivity.this, list));
            }
        });
    }
}
