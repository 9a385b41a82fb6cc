/*
 * Builds drawer rows from String[] items whose [0] is the label and whose [1] is a drawable
 * resource id written as a decimal string.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<String[]> {

    Context context;
    int resource;
    List<String[]> objects;

    public DrawerAdapter(Context context, int resource, List<String[]> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so every call inflates a new row; the resource layout must
        // contain drawerTv and drawerIv.
        View row = LayoutInflater.from(context).inflate(resource, parent, false);
        TextView textView = row.findViewById(R.id.drawerTv);
        ImageView imageView = row.findViewById(R.id.drawerIv);
        String name = objects.get(position)[0];
        textView.setText(name);
        // A non-numeric [1] makes Integer.parseInt throw NumberFormatException.
        imageView.setImageResource(Integer.parseInt(objects.get(position)[1]));
        return row;
    }
}
