/*
 * Shows a searchable list of cities in a dialog and, when one is picked, acts according to the
 * where mode given to the constructor. Rows are String arrays with the city id at index 0 and the
 * name at index 1; searchText and restart swap the shown list while originalData keeps the full
 * one. Depending on where, a pick saves the city in Session and continues loading in
 * SplashActivity, updates a map or my-ads screen, or restarts the app at SplashActivity with the
 * city saved.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.VHX> {
    Context context;
    List<String[]> data;
    List<String[]> originalData;
    Dialog dialog;
    /**
     * Null selects the plain path; otherwise "FullMap", "myads", "newad" and "select_city" are
     * compared without regard to case, and any other value only closes the dialog.
     */
    String where =null;

    public CityAdapter(Context context, List<String[]> data, Dialog dialog) {
        this.context = context;
        this.data = data;
        this.dialog = dialog;
        originalData = data;
    }
    public CityAdapter(Context context, List<String[]> data, Dialog dialog,String where) {
        this.context = context;
        this.data = data;
        this.dialog = dialog;
        originalData = data;
        this.where =where;
    }

    @Override
    public VHX onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHX(LayoutInflater.from( context).inflate(R.layout.city_row,parent,false));
    }

    @Override
    public void onBindViewHolder(VHX holder, final int position) {
        final String[] choice = data.get(position);
        holder.title.setText(choice[1]);
        final String cityId=choice[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no mode the context must be a SplashActivity; the city id and name are
                // saved to Session and the dialog is closed before getIndexData runs.
                if (where==null){
                    Session session = new Session(context);
                    session.setCity(cityId);
                    session.setCityName(choice[1]);
                    dialog.dismiss();
                    ((SplashActivity) context).getIndexData();
                } else{
                    if (where.equalsIgnoreCase("FullMap")){
                        // In "FullMap" mode a host of any other type gets nothing; the host that
                        // matches receives the full list, not the filtered one.
                        if (context instanceof ActivityFullWidthMapWeb){
                            ((ActivityFullWidthMapWeb)context).setCity(originalData,cityId);
                            dialog.dismiss();
                        }
                    }else{
                        Session session = new Session(context);
                        // In "myads" mode the host must be a MyAdsActivity; it receives the id and
                        // name and reloads its data for that city, and Session is not written.
                        if (where.equalsIgnoreCase("myads")){
                            ((MyAdsActivity)context).setCityId(cityId,choice[1]);
                            ((MyAdsActivity)context).getDataFromWeb(cityId);
                            
                        } else if (where.equalsIgnoreCase("newad") ||where.equalsIgnoreCase("select_city")){
                            // The mode itself is saved through setShouldGo together with the
                            // chosen city before the restart.
                            session.setShouldGo(where);
                            session.setCity(cityId);
                            session.setCityName(choice[1]);
                            Intent intent = new Intent(context, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK clears every activity in the task, so
                            // SplashActivity starts as the only screen; finish() ends this one as
                            // well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            ((Activity)context).finish();
                        }
                    }
                    // Runs for every non-null mode, including "FullMap" and unrecognised values.
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Filters the full list each time by the name at index 1 through General's containsIgnoreCase,
     * keeping original order, so deleting characters widens the result again.
     */
    public void searchText(String search) {
        List<String[]> tempData = this.originalData;
        List<String[]> newList = new ArrayList<>();

        for (int i = 0; i < tempData.size(); i++) {
            if (General.getInstance().containsIgnoreCase(tempData.get(i)[1], search)) {
                newList.add(tempData.get(i));
            }
        }

        this.data = newList;
        notifyDataSetChanged();
    }

    /**
     * Points data back at the full list, undoing any search.
     */
    public void restart() {
        this.data = originalData;
        notifyDataSetChanged();
    }

    public class VHX extends RecyclerView.ViewHolder {
        public TextView title;

        public VHX(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);

        }
    }
}
