/*
 * Shows comments as rows of author name, date, text and an optional star rating, one row per
 * CommentData in the given list. The list is read directly, so changes made to it appear after the
 * caller notifies the adapter.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.data.CommentData;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.VHC> {
	Context context;
	List<CommentData> data;

	public CommentsAdapter(Context context, List<CommentData> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public VHC onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VHC( LayoutInflater.from(context).inflate(R.layout.comment_row, parent,false));
	}

	@Override
	public void onBindViewHolder(VHC holder, int position) {

		CommentData temp = data.get(position);
		holder.user_name_tv.setText(temp.username);
		holder.date_tv.setText(temp.date);
		holder.comment_desc_tv.setText(temp.text);
		// A null rating hides the star frame; visibility is set in both branches because a
		// recycled row may still be hidden or shown from an earlier comment.
		if (temp.rating == null) {
			holder.star_rl.setVisibility(View.GONE);
		} else {
			holder.star_rl.setVisibility(View.VISIBLE);
			// The rating is shown as the text it holds, with no formatting.
			holder.star_tv.setText(temp.rating);
		}

	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class VHC extends RecyclerView.ViewHolder {
		public TextView user_name_tv, date_tv, comment_desc_tv,star_tv;
		public FrameLayout star_rl;

		public VHC(@NonNull View itemView) {
			super(itemView);
			user_name_tv = itemView.findViewById(R.id.user_name_tv);
			date_tv = itemView.findViewById(R.id.date_tv);
			comment_desc_tv = itemView.findViewById(R.id.comment_desc_tv);
			star_tv = itemView.findViewById(R.id.star_tv);
			star_rl = itemView.findViewById(R.id.star_rl);
		}
	}
}
