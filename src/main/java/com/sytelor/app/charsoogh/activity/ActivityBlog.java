/*
 * Hosts a BlogFragment in the shared host layout, with the session's blog name as the heading. A
 * category id can arrive as the host part of the launch intent's data URI. setCatId later narrows
 * the shown fragment to a category and adds that category's title to the heading.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.fragment.BlogFragment;

// The site's blog as the blog tab shows it; a category narrows the posts
public class ActivityBlog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        ((TextView) findViewById(R.id.title_tv)).setText(session.getBlogName());
        // The fragment is built only on first creation, because after recreation the fragment
        // manager restores the existing one with its catId.
        if (savedInstanceState == null) {
            BlogFragment blog = new BlogFragment();
            if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().getHost())) {
                blog.catId = getIntent().getData().getHost();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, blog).commit();
        }
    }

    /**
     * This assumes the container holds a BlogFragment, and any other fragment there makes the cast
     * throw. The heading becomes, for example, "Blog - News".
     */
    public void setCatId(String catId, String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(session.getBlogName() + " - " + title);
        ((BlogFragment) getSupportFragmentManager().findFragmentById(R.id.container)).setCatId(catId, title);
    }
}
