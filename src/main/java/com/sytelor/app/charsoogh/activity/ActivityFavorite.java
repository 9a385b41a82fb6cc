/*
 * Shows the user's favorites in a FavoriteFragment, using the same host layout as the blog and the
 * favorites string as the heading.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.fragment.FavoriteFragment;

public class ActivityFavorite extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.favorites);
        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoriteFragment()).commit();
        }
    }
}
