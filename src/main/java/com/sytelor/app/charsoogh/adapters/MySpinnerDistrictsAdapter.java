/*
 * Spinner adapter for String[] entries that displays element 1 of each entry, using
 * spinner_row_arrow for the closed view and city_row for dropdown rows, with a fresh view inflated
 * on each call. Element 0 is not read here; callers can reach it through the public objects list,
 * so an entry {"7", "North"} shows "North". Every entry needs at least two elements, or binding
 * throws ArrayIndexOutOfBoundsException.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;

import java.util.List;

public class MySpinnerDistrictsAdapter extends ArrayAdapter<String[]>{

    Context context;
    /**
     * Public and identical to the list given to ArrayAdapter, so index positions match the
     * spinner's selection.
     */
    public List<String[]> objects;
    int resource;

    public MySpinnerDistrictsAdapter(Context context, int resource , List<String[]> objects){
        super(context,resource,objects);
        this.context=context;
        this.objects= objects;
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.spinner_row_arrow,parent,false);
        TextView title_tv= view.findViewById(R.id.title_tv);
        title_tv.setText(objects.get(position)[1]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.city_row,parent,false);
        TextView title_tv= view.findViewById(R.id.title_tv);
        title_tv.setText(objects.get(position)[1]);
        return view;
    }

}
