package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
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
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new BlogFragment()).commit();
        }
    }

    public void setCatId(String catId, String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(session.getBlogName() + " - " + title);
        ((BlogFragment) getSupportFragmentManager().findFragmentById(R.id.container)).setCatId(catId, title);
    }
}
