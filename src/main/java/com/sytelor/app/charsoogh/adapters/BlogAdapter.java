/*
 * Shows blog posts from a JSON array as rows with a title and a thumbnail, and opens the full post
 * when a row is tapped. Each element is a JSON object read by its "title", "image" and "id" keys.
 * add() appends further pages onto the same array that getItemCount and onBindViewHolder read
 * from.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivitySingleBlog;
import com.sytelor.app.charsoogh.utils.Session;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.VHB> {
    Context context;
    /**
     * Shared with the caller: add() puts new items into this same array object, so the array
     * passed to the constructor grows too.
     */
    JSONArray data;

    public BlogAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Appends each element of js in order, then redraws the whole list; e.g. 10 shown items plus a
     * page of 5 gives a getItemCount of 15.
     */
    public void add(JSONArray js) throws JSONException {
        for (int i = 0; i < js.length(); i++) {
            data.put(js.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public VHB onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHB(LayoutInflater.from( context).inflate(R.layout.blog_item,parent,false));
    }

    @Override
    public void onBindViewHolder(VHB holder, final int position) {

        try {
            final JSONObject object = data.getJSONObject(position);
            // Titles can hold HTML entities, so text such as "&amp;" is shown as "&".
            holder.title.setText(StringEscapeUtils.unescapeHtml4(object.get("title").toString()));
            // An empty "image" string falls back to the image held by Session; both branches scale
            // the picture to 200 by 200 pixels.
            if (object.get("image").toString().length() == 0) {
                Glide.with(context).load(new Session(context).getDefaultImage()).apply(new RequestOptions().override(200, 200)).into(holder.iv);
            }else {
                Glide.with(context).load(object.get("image").toString()).apply(new RequestOptions().override(200, 200)).into(holder.iv);
            }

            // The listener captures this row's object, and each rebind of a recycled holder
            // replaces it with one for the new object.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ActivitySingleBlog.class);
                        // The post screen gets the same decoded title and the post id as string
                        // extras; any failure here is swallowed and the tap does nothing.
                        intent.putExtra("title", StringEscapeUtils.unescapeHtml4(object.get("title").toString()));
                        intent.putExtra("postId", object.get("id").toString());
                        context.startActivity(intent);
                    } catch (Exception ignored){}
                }
            });

        } catch (Exception ignored) {}

    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    public class VHB extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView iv;

        public VHB(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            iv = itemView.findViewById(R.id.iv_blog);
        }
    }
}
