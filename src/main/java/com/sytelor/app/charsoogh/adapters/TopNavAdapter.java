package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.List;

import org.json.JSONArray;

public class TopNavAdapter extends RecyclerView.Adapter<TopNavAdapter.VHTN> {

	Context context;
	/**
	 * Each array holds the title at index 0 and the link at index 1.
	 */
	List<String []> data;

	public TopNavAdapter(Context ctx , List<String []> ld){
		this.context = ctx;
		this.data = ld;
	}

	@Override
	public VHTN onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.top_nav_item , parent , false );
		return new VHTN(itemView);
	}

	@Override
	public void onBindViewHolder(VHTN holder, int position) {

		final String [] choice = data.get(position);
		String title = makeTopNavTitle(choice[0] , choice[1]);
		holder.title_tv.setText(title);

		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The city entry casts the context to MainActivity and parses the stored
					// cities string into a JSONArray for the dialog.
					if(choice[1].equalsIgnoreCase("select_city_app")){
						Session session = new Session(context);
						String all_cities = session.getAllCities();
						((MainActivity) context).showCityDialog(new JSONArray(all_cities) , true , "select_city");
					}
					else {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Links that do not start with "http" are pinned to this app's own
						// package, so only its activities can handle those schemes.
						if(!choice[1].startsWith("http")){
							i.setPackage(context.getPackageName());
						}
						i.setData(Uri.parse(choice[1]));
						context.startActivity(i);
					}
				}
				catch (Exception ignored){}
			}
		});
	}

	/**
	 * Category links are matched by a case-sensitive prefix, while the city entry is matched
	 * ignoring case. With title "A-B-C", single_name gives "C" and top_parent gives "A-C". A title
	 * without '-' stays as it is, and an unknown style or another link returns the title
	 * unchanged.
	 */
	public String makeTopNavTitle(String title , String link){
		String result = title;

		Session session = new Session(context);
		if(link.startsWith("chr_cat://")){
			if(session.getTopNavTitleStyle().equalsIgnoreCase("full_name")){
				result = title;
			}

			else if (session.getTopNavTitleStyle().equalsIgnoreCase("single_name")){
				String [] temp = title.split("-");
				result = temp[temp.length - 1];
			}

			else if(session.getTopNavTitleStyle().equalsIgnoreCase("top_parent")){
				String [] temp = title.split("-");
				result = temp.length > 1 ? (temp[0] + "-" + temp[temp.length - 1]) : title;
			}
		}

		else if (link.equalsIgnoreCase("select_city_app")){
			// The label is the session's button text, " : ", then the current city name.
			result = session.getSelectCityBtn() + " : " + session.getCityName();
		}

		return result;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class VHTN extends RecyclerView.ViewHolder {

		CardView cardView;
		TextView title_tv;

		public VHTN(View itemView) {
			super(itemView);
			cardView = itemView.findViewById(R.id.card_item);
			title_tv = itemView.findViewById(R.id.title_tv);
		}
	}
}
