/*
 * Feeds an auto-sliding image view in one of two modes, picked by whether image is null. In banner
 * mode it shows SliderData entries and opens their target links. In gallery mode it shows a list
 * of URLs and opens PinchZoom with the whole gallery. getCount and onBindViewHolder both branch on
 * the same null check, so each constructor sets up only the fields of its own mode.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.PinchZoom;
import com.sytelor.app.charsoogh.data.SliderData;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.List;

import org.json.JSONArray;

public class SliderAdapterMain extends SliderViewAdapter<SliderAdapterMain.SliderAdapterVH> {

    private Context context;
    List<String> strings;
    List<SliderData> data;
    /**
     * In gallery mode this is sent to PinchZoom as JSON text; here it is only turned into a
     * string.
     */
    JSONArray galleryArr;
    String image;

    /**
     * Banner mode: image stays null, so only data is read.
     */
    public SliderAdapterMain(Context context, List<SliderData> sliderData) {
        this.context=context;
        this.data = sliderData;
    }

    /**
     * Gallery mode: a non-null image picks this mode; an empty image shows the default picture on
     * each slide.
     */
    public SliderAdapterMain(Context context, List<String> sliderData, JSONArray original, String image) {
        this.context=context;
        this.strings = sliderData;
        this.galleryArr = original;
        this.image = image;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(itemView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        if ( image != null ) {
            // With an empty image, every slide shows the default image and has no click handler,
            // but the slide count is still strings.size().
            if ( image.equalsIgnoreCase("") ) {
                Glide.with(context).load(new Session(context).getDefaultImage()).into(viewHolder.imageViewBackground);
            } else {

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float width = displayMetrics.widthPixels;
                String sliderData = strings.get(position);

                // Gallery slides are half the screen width plus 100px tall; for example, 1080px
                // wide gives 640px.
                Glide.with(context)
                        .load(sliderData).apply(new RequestOptions().override((int) width,(int) (width / 2) + 100))
                        .into(viewHolder.imageViewBackground);
                viewHolder.imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width / 2) + 100));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PinchZoom.class);
                        intent.putExtra("image", image);
                        intent.putExtra("gallery", galleryArr.toString());
                        // The slide position goes as a string extra, along with the main image and
                        // the gallery JSON.
                        intent.putExtra("pos", "" + position);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final SliderData choice = this.data.get(position);
            float width = displayMetrics.widthPixels;
            // Banner slides are half the screen width tall with no extra 100px; for example,
            // 1080px wide gives 540px.
            viewHolder.imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width / 2)));
            Glide.with(context)
                    .load(choice.url).apply(new RequestOptions().override((int) width,(int) (width / 2)))
                    .into(viewHolder.imageViewBackground);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Links of 7 characters or fewer are ignored, so the tap does nothing.
                    if ( choice.targetLink.length() > 7 ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A link that doesn't start with "http" is limited to this app's own
                        // package, so only this app's activities can handle it.
                        if ( !choice.targetLink.startsWith("http") ) {
                            intent.setPackage(context.getPackageName());
                        }
                        intent.setData(Uri.parse(choice.targetLink));
                        // If no activity accepts the intent, the exception is caught and the tap
                        // does nothing.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // Same mode switch as the bind: strings in gallery mode, data in banner mode.
        if ( image != null ) {
            return strings.size();
        } else {
            return data.size();
        }
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.imageView);
            this.itemView = itemView;
        }
    }
}
