package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.List;

public class FieldsRowAdapter extends RecyclerView.Adapter<FieldsRowAdapter.VH> {

    Context context;
    List<String[]> data;

    public FieldsRowAdapter(Context context, List<String[]> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.fields_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH h, int position) {

        Session session = Session.getInstance(context);
        final String value;
        final String[] d = data.get(position);
        // Odd positions get the light grey background and even positions white, so neighbouring
        // rows can be told apart.
        if (position % 2 == 1) {
            h.main_row_LL.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            h.main_row_LL.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        h.name.setText(d[0]);
        // no link and the plain colour, as the name has it, until the value asks for them
        h.value.setOnClickListener(null);
        h.value.setTextColor(h.name.getTextColors());

        // d[1] must not be null, because length() is called on it.
        if (d[1].length() > 0) {
            value = d[1];
            if (value.equalsIgnoreCase("[]")) {
                h.value.setText("-");
            } else {
                h.value.setText(value);
                // The session colour gets a "#" prefixed, so Color.parseColor needs it stored as
                // hex digits without one.
                h.value.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));

                if (value.contains("http") || value.contains("www.")) {
                    h.value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String url;
                            if (value.startsWith("http")) {
                                url = value;
                            } else {
                                url = "http://" + value;
                            }
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);

                        }
                    });
                }

            }
        } else {
            h.value.setText("-");
        }
        // The lock check runs last, so it overrides the text, colour and click listener set above.
        if (d[2] != null) {


            String islocked = d[2];
            if (islocked.equalsIgnoreCase("yes") && !session.isLogged()) {
                h.value.setText(context.getString(R.string.just_for_users));
                h.value.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
                h.value.setOnClickListener(null);

            }
        }

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class VH extends RecyclerView.ViewHolder {

        TextView name, value;
        RelativeLayout main_row_LL;

        public VH(View view) {
            super(view);
            name = view.findViewById(R.id.name_tv);
            value = view.findViewById(R.id.value_tv);
            main_row_LL = view.findViewById(R.id.main_row_LL);

        }
    }
}
