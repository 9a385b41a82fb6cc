/*
 * Browses a category tree one level at a time: tapping a category with children replaces the shown
 * list with those children, and tapping a leaf opens a screen for that category. Each level's rows
 * are built from the tapped model's children JSON array. The tapped models are pushed onto stack
 * above a root entry with id "0", so popStack can step back up by rebuilding the parent's
 * children. The where field picks the leaf action; a fragment or ActivitySelectCategory host is
 * told when a level is entered, and an optional NestedScrollView is reset to the top after each
 * descent.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityCatArchive;
import com.sytelor.app.charsoogh.activity.ActivityNewAdvertise;
import com.sytelor.app.charsoogh.activity.ActivitySelectCategory;
import com.sytelor.app.charsoogh.data.CatDataModel;
import com.sytelor.app.charsoogh.fragment.CategoryFragment;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VHS> {
    /**
     * Path of opened categories: starts as a single root entry with id "0", and each tap into a
     * category with children pushes that category.
     */
    public List<CatDataModel> stack;
    public CategoryFragment fragment;
    public Context context;
    public List<CatDataModel> data;
    /**
     * Optional scroll container set through setNested; when it is null no scroll reset happens.
     */
    NestedScrollView nested;
    /**
     * Set only by the third constructor; the value "new", in any case, makes leaf taps open the
     * new-advertise screen instead of the category archive.
     */
    public String where;

    public CategoryAdapter(Context context, List<CatDataModel> data) {
        this.data = data;
        this.context = context;
        stack = new ArrayList<>();
        stack.add(new CatDataModel(null, "0", null, null, null));

    }

    public CategoryAdapter(Context context, List<CatDataModel> data, CategoryFragment fragment) {
        this.data = data;
        this.context = context;
        stack = new ArrayList<>();
        stack.add(new CatDataModel(null, "0", null, null, null));
        this.fragment = fragment;

    }

    public CategoryAdapter(Context context, List<CatDataModel> data, String where) {
        this.data = data;
        this.context = context;
        this.where = where;
        stack = new ArrayList<>();
        stack.add(new CatDataModel(null, "0", null, null, null));

    }

    public void setNested(NestedScrollView nestedScrollView) {
        nested = nestedScrollView;
    }

    @Override
    public VHS onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHS(LayoutInflater.from(context).inflate(R.layout.recycler_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(VHS holder, final int position) {
        CatDataModel temp = data.get(position);
        String title = temp.title;
        holder.title.setText(title);
        // An image of "false", in any case, or an empty string means there is no picture, so the
        // built-in icon tinted black is used instead.
        if (!temp.image.equalsIgnoreCase("false") && temp.image.length() != 0) {
            // Padding and color filter are set in both branches because a recycled holder may
            // still carry the other branch's settings.
            holder.iv.setPadding(0, 0, 0, 0);
            holder.iv.clearColorFilter();
            Glide.with(context).load(temp.image).apply(new RequestOptions().override(150, 150)).into(holder.iv);
        } else {
            holder.iv.setImageResource(R.drawable.ic_cat_main);
            holder.iv.setColorFilter(context.getResources().getColor(R.color.black));
            holder.iv.setPadding(8, 8, 8, 8);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty children array makes the category a leaf.
                if (temp.children != null && temp.children.length() > 0) {

                    List<CatDataModel> tempData = new ArrayList<>();
                    for (int i = 0; i < temp.children.length(); i++) {
                        try {
                            JSONObject object = temp.children.getJSONObject(i);
                            // Each child needs title, id, image, children and count keys; a child
                            // missing any of them is logged and skipped, so a level can show fewer
                            // rows than its JSON holds.
                            tempData.add(new CatDataModel(object.get("title").toString(), object.get("id").toString(), object.get("image").toString(), object.getJSONArray("children"), object.get("count").toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The stack's top is now the category whose children are on screen, which is
                    // what popStack relies on when stepping back.
                    stack.add(temp);
                    data = tempData;
                    notifyDataSetChanged();

                    //show all button
                    if (fragment!=null){
                        // A fragment host is told the id and title of the level just opened;
                        // without a fragment, an ActivitySelectCategory host is asked to show its
                        // back card.
                        fragment.setShowAllButton(temp.id, temp.title);
                    }else{
                        if (context instanceof ActivitySelectCategory){
                            ((ActivitySelectCategory)context).setBackCardVisibility(View.VISIBLE);
                        }
                    }

                    // Jumps back to the top so the new level starts from its first row rather than
                    // the old scroll offset.
                    if (nested != null) {
                        nested.setScrollX(0);
                        nested.setScrollY(0);
                    }
                }
                else {


                    // Leaf taps pass the category id and title as extras; in "new" mode the
                    // current screen is also finished, so the context must be an Activity.
                    if (where != null && where.equalsIgnoreCase("new")) {
                        Intent intent = new Intent(context, ActivityNewAdvertise.class);
                        intent.putExtra("catId", temp.id);
                        intent.putExtra("title", temp.title);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        // Any other mode, including a null where, opens the category archive and
                        // keeps the current screen open.
                        Intent intent = new Intent(context, ActivityCatArchive.class);
                        intent.putExtra("catId", temp.id);
                        intent.putExtra("title", temp.title);
                        context.startActivity(intent);
                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Steps one level up and reports whether a sub-level is still shown. Example: stack [root, A,
     * B] drops B, rebuilds A's children and returns true; stack [root, A] drops A and returns
     * false without touching data, so A's children are still the shown list.
     */
    public boolean popStack() {
        stack.remove(stack.size() - 1);
        // A size of 1 leaves only the root entry, whose children argument was null, so there is
        // nothing to rebuild from.
        if (stack.size() == 1 || stack.size() == 0) {
            return false;
        } else {
            CatDataModel temp = stack.get(stack.size() - 1);
            List<CatDataModel> tempData = new ArrayList<>();
            // Uses the same parsing as a forward tap; children that fail to parse are logged and
            // dropped.
            for (int i = 0; i < temp.children.length(); i++) {
                try {
                    JSONObject object = temp.children.getJSONObject(i);
                    tempData.add(new CatDataModel(object.get("title").toString(), object.get("id").toString(), object.get("image").toString(), object.getJSONArray("children"), object.get("count").toString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data = tempData;
            notifyDataSetChanged();
            return true;
        }
    }

    public class VHS extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView title;

        public VHS(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_cat);
            iv = itemView.findViewById(R.id.iv_cat);

        }
    }
}
