/*
 * Shows a set of images as full-screen pages that swipe sideways, and each page can be
 * pinch-zoomed. onCreate reads the image URLs from the intent into gallery. An anonymous
 * PagerAdapter creates one ZoomImageView per page and loads that page's URL into it with Glide.
 * ZoomImageView scales itself around the fingers. While it is zoomed in or touched by two fingers,
 * it stops the pager from treating the touch as a swipe.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sytelor.app.charsoogh.R;

import org.json.JSONArray;
import org.json.JSONException;

// The ad's gallery full screen, from the tapped picture; each picture zooms with two fingers
public class PinchZoom extends BaseActivity {

    /**
     * Image URLs, one per page; the page count and page order come straight from this array.
     */
    JSONArray gallery = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);
        try {
            // If the gallery extra is missing or can't be parsed, the array stays empty, so the
            // single image extra becomes the only page.
            gallery = new JSONArray(getIntent().getStringExtra("gallery"));
        } catch (Exception e) {
            gallery.put(getIntent().getStringExtra("image"));
        }
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return gallery.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the page's key, so an identity
                // check is all that is needed.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new view, and destroyItem removes it from the pager once the
                // page leaves the kept range.
                ZoomImageView image = new ZoomImageView(PinchZoom.this);
                try {
                    Glide.with(PinchZoom.this).load(gallery.get(position).toString()).into(image);
                } catch (JSONException e) {
                }
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        try {
            // This runs after the adapter is set, so the position already exists; a missing or
            // non-numeric pos leaves the pager on the first page.
            pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("pos")));
        } catch (Exception e) {
        }
    }

    public static class ZoomImageView extends ImageView {

        float scale = 1f;
        final ScaleGestureDetector detector;

        public ZoomImageView(Context context) {
            super(context);
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    // Each step multiplies the running scale, which is held between 1 and 5: at 4,
                    // a factor of 1.5 gives 6, which is capped at 5; at 1.5, a factor of 0.5 gives
                    // 0.75, which is raised to 1.
                    scale = Math.max(1f, Math.min(scale * d.getScaleFactor(), 5f));
                    // Scaling about the focus point keeps the spot between the fingers in place
                    // while the view grows or shrinks.
                    setPivotX(d.getFocusX());
                    setPivotY(d.getFocusY());
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);
            // When a second finger is down or the picture is zoomed in, the pager is told not to
            // intercept, so the gesture does not turn the page; at scale 1 with one finger, the
            // pager can still swipe.
            if (event.getPointerCount() > 1 || scale > 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Claiming every event keeps the rest of each gesture coming to this view and its
            // detector.
            return true;
        }
    }
}
