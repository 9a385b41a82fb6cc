/*
 * Lists category choices in a dialog, filters them by a search string, and hands the picked id
 * back to the host screen before closing the dialog. Each row is a String array with the id at
 * index 0 and the shown label at index 1. data holds the shown, possibly filtered list, while
 * originalData keeps the full list for later searches and for the host.
 */
package com.sytelor.app.charsoogh.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.SortActivity;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectDialogAdapter extends RecyclerView.Adapter<CategorySelectDialogAdapter.VHX> {
	Context context;
	List<String[]> data;
	/**
	 * The same list object as the constructor's data; searchText builds new lists and never
	 * changes this one.
	 */
	List<String[]> originalData;
	Dialog dialog;

	public CategorySelectDialogAdapter(Context context, List<String[]> data, Dialog dialog) {
		this.context = context;
		this.data = data;
		this.dialog = dialog;
		originalData = data;
	}

	@Override
	public VHX onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VHX(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
	}

	@Override
	public void onBindViewHolder(VHX holder, int position) {

		String[] choice = data.get(position);
		holder.title.setText(choice[1]);
		final String catId=choice[0];

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run independently; a matching host receives the full list, not the
				// filtered one, with the chosen id, and any other host gets nothing while the
				// dialog still closes.
				if (context instanceof SortActivity){
					((SortActivity)context).changeCatSpinner(originalData,catId);
				}
				if (context instanceof ActivityFullWidthMapWeb){
					((ActivityFullWidthMapWeb)context).changeCatSpinner(originalData,catId);
				}

				dialog.dismiss();
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}


	/**
	 * Always filters from the full list, keeping the original order, so each new search string
	 * starts fresh instead of narrowing the last result. A row is kept when its label at index 1
	 * passes General's containsIgnoreCase check against search.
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
	 * Drops any filter by pointing data back at the full list.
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
