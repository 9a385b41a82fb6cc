/*
 * Shows a list of districts inside a dialog, where each entry is a String[] with the id at [0] and
 * the display name at [1]. Tapping a row passes the id and name to the hosting new-advertise or
 * edit-advertise activity and then closes the dialog. searchText narrows the shown rows to names
 * matched by General's containsIgnoreCase, and restart brings back the full list. Both swap the
 * data reference and call notifyDataSetChanged so the RecyclerView rebinds.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityEditAdvertise;
import com.sytelor.app.charsoogh.activity.ActivityNewAdvertise;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.VHX> {

    Context context;
    List<String[]> data;
    /**
     * Keeps the list the adapter was built with. data starts as this same reference and is later
     * replaced by filtered copies, so each search starts from the full list and searches never
     * stack; for example, typing "ab" and then "abc" both filter all districts.
     */
    List<String[]> originalData;
    Dialog dialog;

    public DistrictAdapter(Context context, List<String[]> objects, Dialog dialog) {
        this.context = context;
        this.data = objects;
        this.dialog = dialog;
        originalData = data;
    }

    @Override
    public VHX onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHX(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final VHX h, int position) {
        final String[] item = data.get(position);

        h.title.setText(item[1]);
        final String districtId = item[0];
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context is tested against each activity type. If it is neither, a tap only
                // dismisses the dialog.
                if (context instanceof ActivityNewAdvertise) {
                    ((ActivityNewAdvertise) context).selectDistrictsAndUpdateUI(districtId, item[1]);
                }
                if (context instanceof ActivityEditAdvertise) {
                    ((ActivityEditAdvertise) context).selectDistrictsAndUpdateUI(districtId, item[1]);
                }
                dialog.dismiss();
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void searchText(String query) {
        List<String[]> classesFiltered = originalData;
        List<String[]> filteredList = new ArrayList<>();
        for (int i = 0; i < classesFiltered.size(); i++) {
            if (General.getInstance().containsIgnoreCase(classesFiltered.get(i)[1], query)) {
                filteredList.add(classesFiltered.get(i));
            }
        }
        // A query that matches nothing leaves an empty list, so getItemCount returns 0 until
        // restart or another search.
        data = filteredList;
        notifyDataSetChanged();
    }

    public void restart() {
        data = originalData;
        notifyDataSetChanged();
    }

    public class VHX extends RecyclerView.ViewHolder {
        public TextView title;

        public VHX(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title_tv);
        }
    }
}
