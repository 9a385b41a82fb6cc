/*
 * Lists blog categories as colored cards and, on tap, passes the chosen category id and name
 * either to the hosting ActivityBlog or to a BlogFragment. The two-argument constructor serves the
 * activity host. The three-argument one also stores the fragment that receives taps when the
 * context is not an ActivityBlog.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.data.BlogCategoryModel;
import com.sytelor.app.charsoogh.fragment.BlogFragment;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.List;

public class BlogCategoryAdapter extends RecyclerView.Adapter<BlogCategoryAdapter.VH> {
    public Context context;
    public List<BlogCategoryModel> data;
    /**
     * Set only by the three-argument constructor; it is the tap target whenever the context is not
     * an ActivityBlog.
     */
    BlogFragment fragment;

    public BlogCategoryAdapter(Context context, List<BlogCategoryModel> data){
        this.context = context;
        this.data = data;
    }
    public BlogCategoryAdapter(Context context, List<BlogCategoryModel> data, BlogFragment fragment){
        this.context = context;
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.category_row,parent,false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.tv.setText(data.get(position).name);

        // The Session primary color is stored as hex without the leading "#", e.g. "3F51B5"
        // becomes "#3F51B5"; Color.parseColor throws on a string it cannot read.
        holder.cardView.setCardBackgroundColor(Color.parseColor("#"+ Session.getInstance(context).getPrimaryColor()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context type is checked first, so an ActivityBlog context receives the tap
                // even when a fragment was also passed in.
                if (context instanceof ActivityBlog){
                    ((ActivityBlog)context).setCatId(data.get(position).id,data.get(position).name);
                }else {
                    fragment.setCatId(data.get(position).id,data.get(position).name);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView tv;

        public VH(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_cat);
            tv=itemView.findViewById(R.id.category_row_tv);
        }
    }
}
