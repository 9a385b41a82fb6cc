/*
 * Lists plain strings in a RecyclerView, rendering each as HTML into city_row's title_tv and
 * painting that row's view element dark gray. PaymentHistoryRecyclerAdapter builds one per payment
 * to show that payment's note comments.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;

import java.util.List;

public class OrderCommentAdapter extends RecyclerView.Adapter<OrderCommentAdapter.VHORD>{

    Context context;
    List<String> data;

    public OrderCommentAdapter(Context context,List<String> objects){
        this.context=context;
        this.data=objects;
    }

    @NonNull
    @Override
    public VHORD onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHORD(LayoutInflater.from(context).inflate(R.layout.city_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHORD holder, int position) {
        String title=data.get(position);
        // Html.fromHtml makes markup in a note, such as <b>, render rather than show as literal
        // tags.
        holder.title_tv.setText(Html.fromHtml(title));
        holder.view.setBackgroundColor(Color.DKGRAY);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class VHORD extends RecyclerView.ViewHolder{

        TextView title_tv;
        View view;

        public VHORD(@NonNull View itemView) {
            super(itemView);
            title_tv=itemView.findViewById(R.id.title_tv);
            view=itemView.findViewById(R.id.view);
        }
    }

}
