/*
 * Shows related ads as a title and thumbnail, one row per RelativeItem, and opens
 * ActivitySingleAdvertise with the item's ID when a row is tapped.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.data.RelativeItem;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.List;

public class RelativeAdapter extends RecyclerView.Adapter<RelativeAdapter.VHREL> {
    Context context;
    List<RelativeItem> data;

    public RelativeAdapter(Context context, List<RelativeItem> data) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes appear after the next notify.
        this.data = data;
    }

    @Override
    public VHREL onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHREL(LayoutInflater.from(context).inflate(R.layout.relative_item,parent,false));
    }

    @Override
    public void onBindViewHolder(VHREL holder, int position) {
        RelativeItem item = data.get(position);
        holder.title.setText(item.title);
        // An empty link falls back to the session's default image; img_link must be non-null, or
        // length() throws.
        if ( item.img_link.length() > 0 ) {
            // override(200) asks Glide for a 200x200 pixel target for both the ad image and the
            // default image.
            Glide.with(context).load(item.img_link).apply(new RequestOptions().override(200)).into(holder.iv);
        } else {
            Glide.with(context).load(new Session(context).getDefaultImage()).apply(new RequestOptions().override(200)).into(holder.iv);
        }
        // Each bind replaces the listener, so a reused row always opens its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivitySingleAdvertise.class);
                intent.putExtra("postId",item.ID);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHREL extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iv;

        public VHREL(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            iv = itemView.findViewById(R.id.image_iv);
        }
    }
}
