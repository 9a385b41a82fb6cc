// Stand-in for the SliderView of com.smarteist:autoimageslider (not served by any registry):
// only the members the app calls; the pages are shown by androidx's ViewPager, turned every few seconds.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {

    private static final long CYCLE_MILLIS = 4000;
    private final ViewPager pager;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            }
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
