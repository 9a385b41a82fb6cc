/*
 * Binds a JSON array of the user's own ads into RecyclerView rows showing title, image, category,
 * location, visits, price, status and admin notes, with edit, view, upgrade and delete buttons.
 * onBindViewHolder reads one JSONObject per position and fills the row field by field, most reads
 * in their own try so a missing key only skips that field. Edit and upgrade start activities for a
 * result with request code 12, view opens the single-ad screen, and delete goes through a confirm
 * dialog to deletePost, which posts to the site URL and recreates the hosting activity on success.
 * The handlers cast the context to Activity, and deletePost casts it to MyAdsActivity.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityEditAdvertise;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.UpgradeActivity;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;
import com.sytelor.app.charsoogh.utils.TextViewPlus;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsAdapter extends RecyclerView.Adapter<MyAdsAdapter.VHS> {

    /**
     * Used for inflating, strings, Glide and starting activities; click handlers cast it to
     * Activity and deletePost casts it to MyAdsActivity.
     */
    public Context context;
    /**
     * One JSONObject per row; add appends to it in place and getItemCount reads its length.
     */
    public JSONArray data;
    /**
     * Stays -1 unless the three-argument constructor sets it.
     */
    public int resource=-1;

    public MyAdsAdapter(Context context,JSONArray data){
        this.data=data;
        this.context=context;
    }

    public MyAdsAdapter(Context context,JSONArray data,int resource){
        this.data=data;
        this.context=context;
        this.resource=resource;
    }

    /**
     * Appends every element of array to the end of data in order, then redraws all rows; nothing
     * is de-duplicated, so an ad passed in twice is listed twice.
     */
    public void add(JSONArray array) throws JSONException {
        for (int i=0;i<array.length();i++){
            data.put(array.get(i));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VHS onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses myads_row_adapter; viewType is not consulted.
        return new VHS(LayoutInflater.from(context).inflate(R.layout.myads_row_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VHS holder, int position) {

        // An exception outside the inner tries, for example from getJSONObject or from parsing the
        // primary color at the end, is swallowed here and stops binding for this row, leaving the
        // later steps undone.
        try{
            final Session session = Session.getInstance(context);
            JSONObject obj=data.getJSONObject(position);
            // Final because the click listeners below capture it.
            final String id= obj.get("id").toString();

            try {
                // unescapeHtml4 turns entities back into characters, so title "A &amp; B" with id
                // 42 shows as "A & B - <advertise_id text>: 42".
                String title = StringEscapeUtils.unescapeHtml4(obj.get("title").toString())+" - "+context.getString(R.string.advertise_id)+": "+id;
                holder.title.setText(title);
            }catch (Exception ae){

            }
            try{
                String img= obj.get("image").toString();
                // An empty image field falls back to the session's default image; both loads are
                // resized to 400 by 300.
                if (img.equalsIgnoreCase("")) {
                    Glide.with(context).load(new Session(context).getDefaultImage()).apply(new RequestOptions().override(400, 300)).into(holder.image);
                } else {
                    Glide.with(context).load(img).apply(new RequestOptions().override(400, 300)).into(holder.image);
                }
            }catch (Exception e){

            }
            // Declared outside the try so the edit listener can pass it on; it stays empty when
            // "cat" is missing.
            String catTitle ="";
            try{
                catTitle= obj.get("cat").toString();
                holder.cat.setText(catTitle);
            }catch (Exception e){

            }
            try{
                String admin_review = obj.get("admin_review").toString();
                // A non-empty review shows the panel with the admin_message label in bold before
                // the text; an empty one hides it.
                if (admin_review.length()>0){
                    holder.admin_review_ll.setVisibility(View.VISIBLE);
                    holder.admin_review_tv.setText(Html.fromHtml("<b>"+context.getString(R.string.admin_message)+"</b> "+admin_review));
                }else {
                    holder.admin_review_ll.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
            // With payment method "none" the upgrade button is hidden and gets no listener;
            // otherwise a tap opens UpgradeActivity with this ad's id.
            if (session.getPaymentMethod().equalsIgnoreCase("none")){
                holder.card_upgrade.setVisibility(View.GONE);
            }else {
                holder.card_upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UpgradeActivity.class);
                        intent.putExtra("postId", id);
                        ((Activity) context).startActivityForResult(intent, 12);
                    }
                });
            }
            try {
                String visit = obj.get("visit").toString();
                // A visit setting of "no" hides the counter whatever the count; otherwise an empty
                // count also hides it, and "15" shows "15 " followed by the visits_ label.
                if (session.getVisitEnable().equalsIgnoreCase("no")) {
                    holder.visit_tv.setVisibility(View.GONE);
                } else {
                    if (!visit.equalsIgnoreCase("")) {
                        holder.visit_tv.setVisibility(View.VISIBLE);
                        holder.visit_tv.setText(visit + " " + context.getString(R.string.visits_));
                    } else {
                        holder.visit_tv.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){

            }
            // Rows are recycled, so these cards are reset to visible before the status and
            // category checks below hide some of them; without it a card hidden for one ad would
            // stay hidden for the next ad bound to this holder.
            holder.card_show.setVisibility(View.VISIBLE);
            holder.card_edit.setVisibility(View.VISIBLE);
            holder.cardPrice.setVisibility(View.VISIBLE);
            try{
                // publish keeps both buttons; draft or pending hides the view button; expired
                // hides view and edit; any other status blanks the label and hides view. The
                // paid-status block below may replace this label.
                String adv_status= obj.get("post_status").toString();
                if (adv_status.equalsIgnoreCase("publish")) {
                        holder.adv_status_tv.setText(context.getString(R.string.publishedd));
                    }else  if (adv_status.equalsIgnoreCase("draft") || adv_status.equalsIgnoreCase("pending")) {
                    holder.adv_status_tv.setText(context.getString(R.string.pending__));
                    holder.card_show.setVisibility(View.GONE);
                }else if (adv_status.equalsIgnoreCase("expired")) {
                    holder.adv_status_tv.setText(context.getString(R.string.expired__));
                    holder.card_show.setVisibility(View.GONE);
                    holder.card_edit.setVisibility(View.GONE);
                }else {
                    holder.adv_status_tv.setText("");
                    holder.card_show.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
            try{
                // Joins city names with a separator character padded by spaces, so cities A and B
                // give "A <sep> B"; no cities, or a missing or malformed array, hides the location
                // card.
                JSONArray cities = obj.getJSONArray("city_categories");
                String cityNames ="";
                for (int j=0;j<cities.length();j++){
                    JSONObject city = cities.getJSONObject(j);
                    if (cityNames.length()==0){
                        cityNames += city.get("name").toString();
                    }else {
                        cityNames += " \u060c "+city.get("name").toString();
                    }
                }
                if (cityNames.length()>0){
                    holder.card_location.setVisibility(View.VISIBLE);
                    holder.location_tv.setText(cityNames);
                }else {
                    holder.card_location.setVisibility(View.GONE);
                }
            }catch (Exception e){
                holder.card_location.setVisibility(View.GONE);
            }
            try{
                // Featured ads show a badge with the session's premium name on the primary color,
                // which is stored without its leading # and gets it prepended here.
                if (obj.get("featured").toString().equalsIgnoreCase("true")) {
                    holder.featuredCard.setVisibility(View.VISIBLE);
                    holder.featured_title.setText(session.getPremiumName());
                    holder.featuredCard.setCardBackgroundColor(Color.parseColor("#"+session.getPrimaryColor()));
                }else {
                    holder.featuredCard.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
            // Read separately so the price check and the edit listener get "" when the key is
            // absent.
            String catId="";
            try{
                catId= obj.get("cat_id").toString();
            }catch (Exception e){

            }
            try {
                holder.tarikh.setText(obj.get("date").toString());
            }catch (Exception ae){

            }
            try {
                String price = obj.get("price").toString();
                // "0", "" and "null" all show session.getZero(). A whole number is grouped by the
                // default locale, e.g. "1500000" becomes "1,500,000" where commas group; a value
                // Long.parseLong rejects, such as "12.5", is shown unchanged with the currency.
                if (!price.equalsIgnoreCase("0") && !price.equalsIgnoreCase("") && !price.equalsIgnoreCase("null")) {
                    try {
                        price = String.format("%,d", BigInteger.valueOf(Long.parseLong(price)));
                        holder.price.setText(price + " " + session.getCurrency());
                    }catch ( Exception e) {
                        holder.price.setText(price + " " + session.getCurrency());
                    }
                } else {
                    holder.price.setText(session.getZero());
                }
            }catch (Exception ae){

            }
            try {
                // Runs after the reset above, so the price card is hidden only for rows whose
                // category General.isNone reports true for.
                if (General.isNone(context, catId)) {
                    holder.cardPrice.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }
            // Effectively final copies for the anonymous listener, needed because catId and
            // catTitle are reassigned above.
            String finalCatId = catId;
            String finalCat = catTitle;
            holder.card_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, ActivityEditAdvertise.class);
                    intent.putExtra("postId",id);
                    intent.putExtra("catId", finalCatId);
                    intent.putExtra("catTitle", finalCat);
                    ((Activity)context).startActivityForResult(intent, 12);
                }
            });
            holder.card_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, ActivitySingleAdvertise.class);
                    intent.putExtra("postId",id);
                    context.startActivity(intent);
                }
            });
            // Read once and reused for all four button backgrounds.
            final String primaryColor = session.getPrimaryColor();
            holder.card_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAcceptDialog(context, id);
                }
            });
            try{
                // Runs after the status block and overrides its label: an unpaid ad that is not
                // published, e.g. pending plus not_paid, shows waiting_for_payment in the primary
                // color, while an unpaid published ad and any paid ad get black text. Each branch
                // sets a color, so a recycled row does not keep the previous one.
                String adv_status= obj.get("post_status").toString();
                String paid_status= obj.get("paid_status").toString();
                if (paid_status.equalsIgnoreCase("not_paid")) {
                    if (adv_status.equalsIgnoreCase("publish")) {
                        holder.adv_status_tv.setText(context.getString(R.string.publishedd));
                        holder.adv_status_tv.setTextColor(Color.parseColor("#000000"));
                    }else {
                        holder.adv_status_tv.setText(context.getString(R.string.waiting_for_payment));
                        holder.adv_status_tv.setTextColor(Color.parseColor("#"+session.getPrimaryColor()));
                    }
                }else {
                    holder.adv_status_tv.setTextColor(Color.parseColor("#000000"));
                }
            }catch (Exception e){

            }


            // Parsed last, so an invalid primary color throws into the outer catch only after the
            // other fields are bound.
            holder.card_delete.setCardBackgroundColor(Color.parseColor("#"+primaryColor));
            holder.card_edit.setCardBackgroundColor(Color.parseColor("#"+primaryColor));
            holder.card_show.setCardBackgroundColor(Color.parseColor("#"+primaryColor));
            holder.card_upgrade.setCardBackgroundColor(Color.parseColor("#"+primaryColor));
        }catch (Exception e){

        }

    }

    /**
     * Only the yes button is wired here; the dialog is dismissed before deletePost shows its
     * loading state.
     */
    private void showAcceptDialog(final Context context, final String postId) {
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.dialog_normal);
        TextView title_tv=dialog.findViewById(R.id.title_tv);
        TextView desc_tv=dialog.findViewById(R.id.desc_tv);
        title_tv.setText(context.getString(R.string.delete_advv__));
        desc_tv.setText(context.getString(R.string.are_you_sure_delete));
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deletePost(context, postId);
            }
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Posts action=deletePost with the ad and user ids to the site URL, dismissing the loading
     * state on any response or error. A reply whose state is "true" shows a toast and recreates
     * MyAdsActivity so the list reloads; a false state, an unparseable body or a network error
     * shows the activity's error view with a Runnable that calls deletePost again with the same
     * arguments.
     */
    private void deletePost(final Context context, final String postId) {
        ((MyAdsActivity)context).showLoading();
        StringRequest request=new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((MyAdsActivity)context).dismissAll();
                try{
                    JSONObject object=new JSONObject(response);
                    if (object.get("state").toString().equalsIgnoreCase("true")){
                        Toast.makeText(context,context. getString(R.string.your_ad_deleted_successfully),Toast.LENGTH_SHORT).show();
                        ((MyAdsActivity)context).recreate();
                    }else {
                        ((MyAdsActivity)context).showError(new Runnable() {
                            @Override
                            public void run() {
                                deletePost(context,postId);
                            }
                        });
                    }
                }catch (Exception e){
                    ((MyAdsActivity)context).showError(new Runnable() {
                        @Override
                        public void run() {
                            deletePost(context,postId);
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MyAdsActivity)context).dismissAll();
                ((MyAdsActivity)context).showError(new Runnable() {
                    @Override
                    public void run() {
                        deletePost(context,postId);
                    }
                });

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> maps = new HashMap<>();
                maps.put("action","deletePost");
                maps.put("postId",postId);
                maps.put("userId",new Session(context).getUserId());
                return maps;
            }
        };
        // Not cached, so a repeated delete always reaches the server.
        request.setShouldCache(false);
        // With a maximum retry count of -1 Volley makes no automatic retry; repeating is left to
        // the error view's Runnable.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);
    }


    @Override
    public int getItemCount() {
        // Reads the live array, so items appended by add are counted at once.
        return data.length();
    }

    /**
     * Holds the row's views, looked up once per inflated row from myads_row_adapter ids.
     */
    public class VHS extends RecyclerView.ViewHolder{
        public TextViewPlus title;
        public ImageView image;
        public TextViewPlus cat;
        public TextViewPlus tarikh;
        public TextViewPlus price;
        public CardView card_edit,card_show,card_delete,card_upgrade;
        public TextView adv_status_tv;
        public CardView featuredCard;
        public TextView featured_title,visit_tv;
        public CardView cardPrice;
        public TextView admin_review_tv;
        public LinearLayout admin_review_ll;
        public TextView location_tv;
        public CardView card_location;
        public VHS(@NonNull View itemView) {
            super(itemView);
            price=itemView.findViewById(R.id.price_tv);
            cat=itemView.findViewById(R.id.cat_name);
            tarikh=itemView.findViewById(R.id.tarikh_tv);
            title=itemView.findViewById(R.id.title_tv);
            image=itemView.findViewById(R.id.image_main);
            card_edit=itemView.findViewById(R.id.edit_card);
            card_show=itemView.findViewById(R.id.card_show);
            adv_status_tv=itemView.findViewById(R.id.adv_status_tv);
            card_upgrade=itemView.findViewById(R.id.upgrade_card);

            featuredCard=itemView.findViewById(R.id.featuredCard);
            featured_title=itemView.findViewById(R.id.featured_title);
            visit_tv=itemView.findViewById(R.id.visit_tv);
            card_delete=itemView.findViewById(R.id.card_delete);
            cardPrice=itemView.findViewById(R.id.price_card);
            admin_review_tv=itemView.findViewById(R.id.admin_review_tv);
            admin_review_ll=itemView.findViewById(R.id.admin_review_ll);
            location_tv=itemView.findViewById(R.id.location_tv);
            card_location=itemView.findViewById(R.id.card_location);
        }
    }
}
