/*
 * Exercises the favourites screen and the main list adapter under Robolectric. Two tests store ids
 * in the session and build ActivityFavorite, then check either the titles its list shows or the
 * empty view it falls back to. The third test drives MainRecyclerAdapter directly with hand-built
 * JSON ads. It checks how the price text and the price card follow the session's zero-price text
 * and its none-price category.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.ActivityFavorite;
import com.sytelor.app.charsoogh.adapters.MainRecyclerAdapter;
import com.sytelor.app.charsoogh.adapters.RecyclerItemsWithSlider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteTest extends AppTest {

    @Test
    public void favouritesListTheSavedAdsFromTheServer() throws Exception {
        // The city is set before the activity is built, because setup() runs creation and the
        // first load in one step.
        session.setCity("1");
        session.addTofavorite("1002");
        session.addTofavorite("1005");
        ActivityFavorite activity = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_main);
        // Two ids are saved, so the list should settle at exactly two rows. Reading the titles
        // before that could see an empty or half-filled list.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains("پژو ۲۰۶ مدل ۹۸"));
        assertTrue(texts(list).contains("موتور هوندا ۱۲۵"));
    }

    @Test
    public void noFavouritesShowTheEmptyView() {
        session.setCity("1");
        ActivityFavorite activity = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        // With nothing saved, the empty-state view is expected to become visible while the list
        // itself is hidden.
        waitUntil(() -> activity.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_main).getVisibility());
    }

    @Test
    public void aZeroPriceShowsTheZeroTextAndANonePriceCategoryHidesThePrice() throws Exception {
        session.setZero("توافقی");
        session.setNonePrice("30");
        // The first ad has price "0" in category 11, so it takes the zero text. The second has a
        // real price but cat_id "30", the none-price category set just above.
        JSONArray ads = new JSONArray()
                .put(new JSONObject().put("id", "1").put("title", "a").put("price", "0").put("cat_id", "11"))
                .put(new JSONObject().put("id", "2").put("title", "b").put("price", "1500").put("cat_id", "30"));
        MainRecyclerAdapter adapter = new MainRecyclerAdapter(app, ads);
        FrameLayout parent = new FrameLayout(app);
        // Both holders are created with view type 0. The FrameLayout only serves as the inflation
        // parent.
        RecyclerItemsWithSlider.VHS zero = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(zero, 0);
        assertEquals("توافقی", zero.price.getText().toString());
        assertEquals(View.VISIBLE, zero.priceCard.getVisibility());
        RecyclerItemsWithSlider.VHS none = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(none, 1);
        // INVISIBLE rather than GONE, so the row keeps the card's space even though the price is
        // hidden.
        assertEquals(View.INVISIBLE, none.priceCard.getVisibility());
    }
}
