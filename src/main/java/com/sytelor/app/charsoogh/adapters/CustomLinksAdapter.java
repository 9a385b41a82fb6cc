/*
 * Lists configured links with an icon and a title, and opens the link with a VIEW intent when a
 * row is tapped. Each row is a String array holding the icon URL, the title and the link URL at
 * indices 0 to 2.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;

import java.util.List;

public class CustomLinksAdapter extends RecyclerView.Adapter<CustomLinksAdapter.VHCL> {
	Context context;
	List<String[]> data;

	public CustomLinksAdapter(Context context, List<String[]> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public VHCL onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VHCL(LayoutInflater.from( context).inflate(R.layout.settings_custom_link_row,parent,false));
	}

	@Override
	public void onBindViewHolder(VHCL holder, int position) {

		// A row array shorter than three entries, or a null icon, throws before anything is set
		// and is caught here, leaving the row's views as they were.
		try {
			String[] temp = data.get(position);
			final String img=temp[0];
			String title=temp[1];
			final String url=temp[2];

			// Only icon values starting with "http" are loaded, sized to 64 by 64 pixels; an empty
			// or other value shows the built-in external icon, which also replaces any icon left
			// in a recycled row.
			if (img.length()>0 && img.startsWith("http")){
				Glide.with(context)
						.load(img)
						.apply(new RequestOptions().override(64))
						.into(holder.image_iv);
			}
			else
			{
				holder.image_iv.setImageResource(R.drawable.external_ic);
			}
			holder.title_tv.setText(title);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// If link does not starts with http:// or https://, consider it's a deeplink.
						if (!url.startsWith("http"))
							intent.setPackage(context.getPackageName());

						intent.setData(Uri.parse(url));
						// startActivity throws ActivityNotFoundException when nothing, or nothing
						// in this package for a deep link, handles the URI; the catch turns such a
						// tap into a no-op.
						context.startActivity(intent);
					} catch (Exception e){}
				}
			});
		} catch (Exception ignored){}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class VHCL extends RecyclerView.ViewHolder {
		ImageView image_iv;
		TextView title_tv;
		public VHCL(@NonNull View itemView) {
			super(itemView);
			title_tv=itemView.findViewById(R.id.title_tv);
			image_iv=itemView.findViewById(R.id.image_iv);
		}
	}
}
