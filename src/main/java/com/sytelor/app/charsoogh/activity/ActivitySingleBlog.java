/*
 * Reuses ActivityPage's layout and flow for one blog post. It asks with "getSingleBlog" and the
 * "postId" extra, then adds the post's picture to the rendered content.
 */
package com.sytelor.app.charsoogh.activity;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytelor.app.charsoogh.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A blog post: a page with its picture
public class ActivitySingleBlog extends ActivityPage {

    @Override
    void putParams(Map<String, String> prm) {
        prm.put("action", "getSingleBlog");
        prm.put("postId", getIntent().getStringExtra("postId"));
    }

    @Override
    void show(JSONObject post) throws JSONException {
        super.show(post);
        String image = post.get("image").toString();
        // An empty image string leaves the picture view as the layout set it. Otherwise the view
        // is shown and Glide loads the image into it.
        if (image.length() > 0) {
            ImageView image_iv = findViewById(R.id.image_iv);
            image_iv.setVisibility(View.VISIBLE);
            Glide.with(this).load(image).into(image_iv);
        }
    }
}
