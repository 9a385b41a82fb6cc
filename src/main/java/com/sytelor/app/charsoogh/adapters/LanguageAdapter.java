/*
 * Lists languages as [code, display name] pairs in a RecyclerView. Tapping a row stores the code
 * in Session. Without a "where" value it then recreates the current activity; with one, it
 * dismisses the dialog, starts SplashActivity and finishes the current activity. searchText
 * narrows the shown rows, and restart brings back the full list.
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
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.VHX> {
    Context context;
    List<String[]> data;
    /**
     * Holds the list given at construction. searchText replaces data with new lists and never
     * changes this one, so restart can return to it.
     */
    List<String[]> originalData;
    Dialog dialog;
    public LanguageAdapter(Context context, List<String[]> data,Dialog dialog){
        this.context=context;
        this.data=data;
        this.dialog=dialog;
        originalData=data;

    }
    /**
     * Only tested for null, to choose between recreating the activity and restarting from
     * SplashActivity.
     */
    String where=null;
    public LanguageAdapter(Context context, List<String[]> data, Dialog dialog,String where){
        this.context=context;
        this.data=data;
        this.dialog=dialog;
        originalData=data;
        this.where=where;
    }

    @NonNull
    @Override
    public VHX onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHX(LayoutInflater.from(context).inflate(R.layout.city_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHX holder, int position) {
        // Index 0 is the language code saved to Session, and index 1 is the label shown.
        String[] str = data.get(position);
        holder.title.setText(str[1]);
        String lang_small = str[0];
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getInstance(context).setLang(lang_small);
                // Both branches cast context to Activity, so the adapter must be built with an
                // Activity context.
                if (where==null)
                    ((Activity)context).recreate();
                else {
                    Intent intent = new Intent(context, SplashActivity.class);
                    dialog.dismiss();
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHX extends RecyclerView.ViewHolder {
        public TextView title;
        public VHX(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Keeps the rows whose label contains s, case-sensitive, from the currently shown data.
     * Repeated calls therefore narrow further until restart. For example, filtering
     * ["en","English"] and ["fa","Farsi"] with "F" keeps only Farsi, and an empty string keeps
     * every row.
     */
    public void searchText(String s){
        List<String[]> enList = data;
        List<String[]> temp = new ArrayList<>();
        for (int i=0;i<enList.size();i++)
        {
            if (enList.get(i)[1].contains(s)){
                temp.add(enList.get(i));
            }
        }
        data=temp;
        notifyDataSetChanged();
    }

    /**
     * Shows the full list again after any number of searches.
     */
    public void restart(){
        data=originalData;
        notifyDataSetChanged();
    }
}
