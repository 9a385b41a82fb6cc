/*
 * Renders PaymentModel entries as payment history rows. Each row joins amount, currency, cause, ad
 * title and date into one sentence, colors a status badge by the status string, and, when the
 * payment carries notes, fills a nested RecyclerView with their non-blank comment texts through
 * OrderCommentAdapter. The currency comes from the shared Session.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.data.PaymentModel;
import com.sytelor.app.charsoogh.utils.Session;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryRecyclerAdapter extends RecyclerView.Adapter<PaymentHistoryRecyclerAdapter.VHH> {

    List<PaymentModel> data;
    Context context;

    public PaymentHistoryRecyclerAdapter(Context context,List<PaymentModel> objects){
        this.context=context;
        this.data = objects;
    }


    @NonNull
    @Override
    public VHH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHH(LayoutInflater.from(context).inflate(R.layout.payment_history_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHH holder, int position) {
        PaymentModel model = data.get(position);
        Session session = Session.getInstance(context);
        // Starts as the raw value so a non-integer amount is still shown; a whole number is
        // grouped by the default locale, e.g. "250000" becomes "250,000" where commas group.
        String num = model.value;
        try {
            num = String.format("%,d", BigInteger.valueOf(Long.parseLong(model.value)));
        }catch (Exception ae){

        }
        String text =context.getString(R.string.payment_amount);
        text+=" "+num+" "+session.getCurrency();
        // The newline puts the cause, ad title and date on a second line.
        text+=" \n "+context.getString(R.string.forr__)+" "+model.cause;
        text+=" "+context.getString(R.string.due_to_ad)+" "+model.title;
        text+=" "+context.getString(R.string.in_date_of)+" "+model.ui_date;
        holder.textView.setText(text);
        holder.ui_date.setText(model.ui_date);
        // Matched case-insensitively: completed, pending and processing each get their own color
        // and label, and any other status, including an empty one, falls to black with
        // other_status.
        if (model.status.equalsIgnoreCase("completed")){
            holder.card_accept.setCardBackgroundColor(Color.parseColor("#2BAE2C"));
            holder.text_status.setText(R.string.completed);
        }else if (model.status.equalsIgnoreCase("pending")){
            holder.card_accept.setCardBackgroundColor(Color.DKGRAY);
            holder.text_status.setText(R.string.not_paid);
        }else if (model.status.equalsIgnoreCase("processing")){
            holder.card_accept.setCardBackgroundColor(Color.parseColor("#3A74D2"));
            holder.text_status.setText(R.string.payed_and_processing);
        }else {
            holder.card_accept.setCardBackgroundColor(Color.BLACK);
            holder.text_status.setText(R.string.other_status);
        }
        // The comments list is hidden when notes is null, empty, or holds only blank or unreadable
        // entries; every branch sets visibility, so a recycled row does not keep another payment's
        // state.
        if (model.notes!=null){
            holder.comments.setVisibility(View.VISIBLE);
            if (model.notes.length()>0){
                List<String> activities = new ArrayList<>();
                for (int i=0;i<model.notes.length();i++){
                    try {
                        JSONObject orderActObj = model.notes.getJSONObject(i);
                        // An entry lacking comment_content is skipped by the catch; comments are
                        // trimmed and blank ones dropped.
                        String comment = orderActObj.get("comment_content").toString();
                        if (comment.trim().length()>0){
                            activities.add(comment.trim());
                        }
                    }catch (Exception e){

                    }
                }
                if (activities.size()>0){
                    // A fresh layout manager and adapter are attached on every bind, replacing
                    // whatever the recycled holder showed.
                    holder.comments.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
                    OrderCommentAdapter commentAdapter = new OrderCommentAdapter(context,activities);
                    holder.comments.setAdapter(commentAdapter);
                }else {
                    holder.comments.setVisibility(View.GONE);
                }
            }else {
                holder.comments.setVisibility(View.GONE);
            }
        }else {
            holder.comments.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHH extends RecyclerView.ViewHolder{
        TextView textView,ui_date;
        TextView text_status;
        CardView card_accept;
        RecyclerView comments;
        public VHH(@NonNull View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.textView);
            ui_date=itemView.findViewById(R.id.ui_date_tv);
            text_status=itemView.findViewById(R.id.text_status);
            card_accept=itemView.findViewById(R.id.card_accept);
            comments=itemView.findViewById(R.id.comments);
        }
    }
}
