/*
 * Lists report reasons as text rows inside a dialog; tapping one closes the dialog and passes the
 * reason text to the hosting ActivitySingleAdvertise.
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
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.VHR> {
    Context context;
    List<String> data;
    Dialog dialog;

    /**
     * The context must be an ActivitySingleAdvertise, or the cast in the click handler throws
     * ClassCastException.
     */
    public ReportAdapter(Dialog dialog, Context context, List<String> data) {
        this.context = context;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public VHR onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHR(LayoutInflater.from(context).inflate(R.layout.single_report_item,parent,false));
    }

    @Override
    public void onBindViewHolder(VHR holder, final int position) {
        holder.title.setText(data.get(position));
        // The captured position is the one from bind time, so the list must not change while the
        // dialog is open.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the report is sent, so it doesn't stay on screen while
                // sendReport runs.
                dialog.dismiss();
                ((ActivitySingleAdvertise) context).sendReport(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHR extends RecyclerView.ViewHolder {
        TextView title;

        public VHR(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
        }
    }
}
