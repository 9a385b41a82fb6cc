package com.sytelor.app.charsoogh.adapters;

import android.content.Context;

import com.sytelor.app.charsoogh.data.SliderData;

import java.util.ArrayList;

import org.json.JSONArray;

// A plain list of ads: the rows of RecyclerItemsWithSlider without its first row of stories and slider
public class MainRecyclerAdapter extends RecyclerItemsWithSlider {

    public MainRecyclerAdapter(Context context, JSONArray data) {
        super(context, data, new ArrayList<SliderData>());
    }

    @Override
    public void onBindViewHolder(VHS holder, int position) {
        super.onBindViewHolder(holder, position + 1);
    }

    @Override
    public int getItemCount() {
        return data.length();
    }
}
