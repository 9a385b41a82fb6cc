/*
 * Feeds a RecyclerView of ads whose first row is a header holding a story strip and an image
 * slider, so each JSON ad sits one position below its array index. Ads come from a JSONArray that
 * add appends to and reload replaces. Stories come from the index JSON cached in Session, and
 * which stories were seen is kept in Session so it lasts across binds. One holder type serves both
 * the header and the ad rows, and binding switches their cards between VISIBLE and GONE. Tapping
 * an ad opens ActivitySingleAdvertise with that ad's id.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.data.SliderData;
import com.sytelor.app.charsoogh.data.StoryData;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;
import com.sytelor.app.charsoogh.utils.TextViewPlus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerItemsWithSlider extends RecyclerView.Adapter<RecyclerItemsWithSlider.VHS> {
    public Context context;
    /**
     * Backing ads, held by reference: index i is shown at adapter position i + 1, because position
     * 0 is always the header.
     */
    public JSONArray data;
    /**
     * Banner entries for the header slider; this must be non-null, because the header bind calls
     * size() on it.
     */
    public List<SliderData> sliderData;
    /**
     * Rebuilt each time the header row is bound, and handed to MainActivity when that is the host,
     * so both share the same instance.
     */
    public StoryRecyclerAdapter story_adapter;

    /**
     * Appends into the stored array itself, so the array given to the constructor or to reload is
     * changed too; a JSONException from get stops the loop partway.
     */
    public void add(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            data.put(arr.get(i));
        }
        // A full refresh also rebinds row 0, which rebuilds the story and slider adapters.
        notifyDataSetChanged();
    }

    public RecyclerItemsWithSlider(Context context, JSONArray stringArray, List<SliderData> sliders) {
        this.data = stringArray;
        this.context = context;
        this.sliderData = sliders;
    }


    @Override
    public VHS onCreateViewHolder(ViewGroup parent, int viewType) {
        Session session = Session.getInstance(context);

        // The style is read each time a holder is created, and the header row uses the same
        // layout, so each of the three layouts needs the slider, story and card views that the
        // bind code touches.
        String style = session.getItemStyle();
        View view;
        if ( style.equalsIgnoreCase("small") ) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_item_small,parent,false);

        } else if ( style.equalsIgnoreCase("pro") ) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_item_pro,parent,false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_item_main, parent, false);
        }
        return new VHS(view);
    }

    /**
     * Swaps in the new array without copying it; later calls to add will write into it.
     */
    public void reload(JSONArray jsonArray) {
        data = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( VHS holder, final int position) {

        // Row 0 is the header and never reads from data.
        if ( position == 0 ) {
            Session session = Session.getInstance(context);
            String index = session.getIndex();
            try {
                // If the cached index is empty, is not valid JSON or has no "stories" key, the
                // outer catch hides the story strip.
                JSONArray stories = new JSONObject(index).getJSONArray("stories");
                if ( stories.length() > 0 ) {
                    String dbStoryString = stories.toString();

                    List<StoryData> storyData = new ArrayList<>();
                    String memoryStory = session.getMemoryStory();
                    JSONArray arrayStory = new JSONArray();
                    JSONArray arrayStoryMemory = new JSONArray();
                    try {
                        arrayStoryMemory = new JSONArray(memoryStory);
                    } catch (Exception ignored){}

                    try {
                        // The stored story list and the seen map are reset when the count differs
                        // or the first id differs; for example, 5 stories in memory against 6 from
                        // the server replaces the memory and clears every seen flag.
                        if ( stories.length() != arrayStoryMemory.length() || stories.length() > 0 && arrayStoryMemory.length() > 0 && !stories.getJSONObject(0).get("id").toString().equalsIgnoreCase(arrayStoryMemory.getJSONObject(0).get("id").toString()) ) {
                            session.setMemoryStory( dbStoryString );
                            // Stories whose ids reappear start as unseen again after this reset.
                            session.setStorySeen(new JSONObject().toString());
                        }
                    } catch (Exception ignored){}
                    // If the stored seen map can't be parsed, an empty map is used, so every story
                    // counts as unseen.
                    JSONObject storySeen = new JSONObject();
                    try {
                        storySeen = new JSONObject(session.getStorySeen());
                    } catch (Exception ignored){}

                    for (int i = 0; i < stories.length(); i++) {
                        try {
                            JSONObject choice = stories.getJSONObject(i);
                            // A story counts as seen when its id is a non-null key in the seen
                            // map; the value stored under it isn't read here.
                            boolean seen = !storySeen.isNull(choice.get("id").toString());
                            // A story that lacks an id, image or title is skipped on its own
                            // without affecting the others.
                            storyData.add(new StoryData(choice.get("image").toString(), choice.get("title").toString(), seen, choice.get("id").toString()));
                        } catch (Exception ignored){}

                    }
                    if ( storyData.size() > 0 ) {
                        // Unseen stories are moved to the front before the adapter is built.
                        storyData = orderDataBySeen(storyData);
                        this.story_adapter = new StoryRecyclerAdapter(context,storyData);
                        holder.story_recycler.setVisibility(View.VISIBLE);
                        holder.story_recycler.setAdapter(story_adapter);

                        try {
                            // Lets MainActivity reach the live story adapter; any other host just
                            // keeps its own reference in story_adapter.
                            if (context instanceof MainActivity)
                                ((MainActivity) context).setStoryAdapter(this.story_adapter);
                        } catch (Exception ignored){}
                        holder.story_recycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                    } else {
                        holder.story_recycler.setVisibility(View.GONE);
                    }
                } else {
                    holder.story_recycler.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.story_recycler.setVisibility(View.GONE);
            }



            // The ad card is hidden because this holder shows only the header.
            holder.sliderCard.setVisibility(View.VISIBLE);
            holder.slider.setVisibility(View.VISIBLE);
            holder.itemCard.setVisibility(View.GONE);
            SliderAdapterMain sliderAdapterMain = new SliderAdapterMain(context,sliderData);
            // With banners, the slider card gets 5dp margins on every side and the slider
            // auto-cycles; without banners, only the card's 1px top margin is left.
            if ( sliderData.size() > 0 ) {
                int px = (int) General.dpToPixel(context,5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(px,px,px,px);
                LinearLayout.LayoutParams paramsSlider = new LinearLayout.LayoutParams(params);
                holder.sliderCard.setLayoutParams(paramsSlider);
                holder.slider.setVisibility(View.VISIBLE);
                holder.slider.setSliderAdapter(sliderAdapterMain);
                holder.slider.startAutoCycle();

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                // The slider height is half the screen width; for example, 1080px wide gives 540px
                // tall.
                float heightf = (float) width / 2;
                int height = (int) heightf;
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
                holder.slider.setLayoutParams(frameParams);

            } else {
                holder.slider.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,1,0,0);
                LinearLayout.LayoutParams paramsSlider = new LinearLayout.LayoutParams(params);
                holder.sliderCard.setLayoutParams(paramsSlider);
            }
        } else {
            // Every visibility that the header sets is reversed here, because holders are reused
            // between the header and ad rows.
            holder.story_recycler.setVisibility(View.GONE);
            holder.sliderCard.setVisibility(View.GONE);
            holder.itemCard.setVisibility(View.VISIBLE);

            try {
                Session session = new Session(context);
                // Shift by one to skip the header; a missing id makes the outer catch skip the
                // rest of the bind, including the click listener.
                JSONObject choice = data.getJSONObject(position - 1);
                String id = choice.get("id").toString();

                try {
                    String title = StringEscapeUtils.unescapeHtml4(choice.get("title").toString());
                    holder.title.setText(title);
                } catch (Exception ignored) {
                }

                try {
                    String image = choice.get("image").toString();
                    // An empty image string loads the session's default image at 400x300;
                    // otherwise the URL loads unsized.
                    if ( image.equalsIgnoreCase("") ) {
                        Glide.with(context).load(new Session(context).getDefaultImage()).apply(new RequestOptions().override(400,300)).into(holder.image);
                    } else {
                        Glide.with(context).load(image).apply(new RequestOptions()).into(holder.image);
                    }
                } catch (Exception ignored) {
                }
                try {
                    if ( holder.featuredCard != null ) {
                        // optString gives "" for a missing key, so only the value "true" shows the
                        // badge; it uses the session premium name and primary color, and a color
                        // that can't be parsed is caught here.
                        String featured = choice.optString("featured");
                        if ( featured.equalsIgnoreCase("true") ) {
                            holder.featuredCard.setVisibility(View.VISIBLE);
                            holder.featured_title.setText(session.getPremiumName());
                            holder.featuredCard.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
                        } else {
                            holder.featuredCard.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ignored){}
                try {
                    String catName = choice.get("cat").toString();
                    holder.cat.setText(catName);
                } catch (Exception ignored) {
                }
                try {
                    // "normal" shows the raw date field; any other setting shows the relative
                    // human_diff text.
                    if ( session.getDateSelectType().equalsIgnoreCase("normal") ) {
                        String date = choice.get("date").toString();
                        holder.tarikh.setText(date);
                    } else {
                        String date = choice.get("human_diff").toString();
                        holder.tarikh.setText(date);
                    }
                } catch (Exception ignored) {
                }
                try {
                    // The date row is only ever hidden here and never set back to visible.
                    if ( session.getRemoveDate().equalsIgnoreCase("on") ) {
                        holder.ll_tarikh.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                try {
                    if ( holder.district_name_tv != null ) {
                        // Lists the city categories other than the session's own city, joined with
                        // a separator; for example, [current city, A, B] shows A then the
                        // separator then B, and if nothing is left the view is hidden.
                        JSONArray district_name = choice.getJSONArray("city_categories");
                        String distrct_name_string = "";
                        for ( int k=0; k<district_name.length(); k++ ) {
                            JSONObject district = district_name.getJSONObject(k);
                            if ( !district.get("term_id").toString().equalsIgnoreCase(session.getCity()) ) {
                                if ( distrct_name_string.length() == 0 ) {
                                    distrct_name_string = distrct_name_string + district.get("name").toString();
                                } else {
                                    distrct_name_string = distrct_name_string + " \u060c " + district.get("name").toString();
                                }
                            }
                        }
                        if ( distrct_name_string.length() > 0 ) {
                            holder.district_name_tv.setVisibility(View.VISIBLE);
                            holder.district_name_tv.setText(distrct_name_string);
                        } else {
                            holder.district_name_tv.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    if ( holder.district_name_tv != null ) {
                        holder.district_name_tv.setVisibility(View.GONE);
                    }
                }

                try {
                    String price = choice.get("price").toString();
                    // "0", an empty string and "null" all show the session's zero text instead of
                    // a number.
                    if (price.equalsIgnoreCase("0") | price.equalsIgnoreCase("") | price.equalsIgnoreCase("null") ) {
                        holder.price.setText( "" + session.getZero());
                    } else {
                        try {
                            // Whole numbers get grouping separators in the default locale (for
                            // example, 1500000 becomes 1,500,000 in English); a value that doesn't
                            // fit a long, such as "12.5", throws and is shown raw with the
                            // currency.
                            price = String.format("%,d", BigInteger.valueOf(Long.parseLong(price)));
                            holder.price.setText(price + " " + session.getCurrency());
                        } catch (Exception e) {
                            holder.price.setText(price + " " + session.getCurrency());
                        }
                    }
                } catch (Exception ignored) {
                }
                try {
                    String catId = choice.get("cat_id").toString();
                    // INVISIBLE keeps the price card's space in the layout, so rows stay the same
                    // height whether or not a price is shown.
                    if (General.isNone(context, catId) ) {
                        holder.priceCard.setVisibility(View.INVISIBLE);
                    } else {
                        holder.priceCard.setVisibility(View.VISIBLE);

                    }
                } catch (Exception ignored) {
                }

                // The id is captured from this bind, so a reused holder opens the ad it was last
                // bound to.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ActivitySingleAdvertise.class);
                        intent.putExtra("postId", id);
                        context.startActivity(intent);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sorts the list in place and returns that same list; Collections.sort is stable, so unseen
     * (0) come before seen (1) and each group keeps its server order.
     */
    List<StoryData> orderDataBySeen
            (List<StoryData> storyData) {
        Collections.sort(storyData, new Comparator<StoryData>() {
            @Override
            public int compare(StoryData obj1, StoryData obj2) {
                return (obj1.seen ? 1 : 0) - (obj2.seen ? 1 : 0);
            }
        });
        return storyData;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty array still shows one row.
        return (data.length() + 1);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it changes whenever rows shift.
        return position;
    }

    /**
     * Looks up the views of every layout style; those missing from the inflated layout are left
     * null.
     */
    public class VHS extends RecyclerView.ViewHolder {

        public TextViewPlus price, cat, tarikh, title, featured_title;
        public ImageView image;
        public CardView priceCard,itemCard,sliderCard, featuredCard;
        public SliderView slider;
        public TextView district_name_tv;
        LinearLayout ll_tarikh;
        RecyclerView story_recycler;

        public VHS(View itemView) {
            super(itemView);

            price = itemView.findViewById(R.id.price_tv);
            cat = itemView.findViewById(R.id.cat_name);
            tarikh = itemView.findViewById(R.id.tarikh_tv);
            title = itemView.findViewById(R.id.title_tv);
            image = itemView.findViewById(R.id.image_main);
            priceCard = itemView.findViewById(R.id.price_card);
            slider = itemView.findViewById(R.id.slider);
            itemCard = itemView.findViewById(R.id.card_item);
            sliderCard = itemView.findViewById(R.id.card_slider);
            district_name_tv = itemView.findViewById(R.id.district_name_tv);
            ll_tarikh = itemView.findViewById(R.id.ll_tarikh);
            story_recycler = itemView.findViewById(R.id.story_recycler);
            try {
                // Only some layouts have the featured badge; when it is absent, featuredCard stays
                // null and the bind code skips the badge.
                if ( itemView.findViewById(R.id.featuredCard) != null ) {
                    featuredCard = itemView.findViewById(R.id.featuredCard);
                    featured_title = itemView.findViewById(R.id.featured_title);
                }
            } catch (Exception ignored){}
        }
    }
}
