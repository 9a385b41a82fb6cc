/*
 * Binds a list of StoryData items to circular story views. Each row shows the title and loads the
 * story image with Glide, or the session's default image when the story has none. The ring gets
 * the session's primary color until the story is seen and turns gray afterwards. Tapping a story
 * that has a post id fades the ring in. After the fade, the tap marks the story seen in the item
 * and in a JSON map kept in Session, then opens ActivitySingleAdvertise for that post.
 * orderDataBySeen sorts a list so that unseen stories come first.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivitySingleAdvertise;
import com.sytelor.app.charsoogh.data.StoryData;
import com.sytelor.app.charsoogh.utils.Session;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class StoryRecyclerAdapter extends RecyclerView.Adapter<StoryRecyclerAdapter.VHSTORY> {

    public Context context;
    /**
     * The adapter keeps the caller's list itself. Items are read by position and changed in place
     * when a story is opened, so the caller's list sees the seen flag change.
     */
    public List<StoryData> data;

    public StoryRecyclerAdapter(Context context, List<StoryData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public VHSTORY onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_layout, null);
        return new VHSTORY(itemView);
    }

    @Override
    public void onBindViewHolder(VHSTORY holder, final int position) {

        // A new Session is built on every bind. It supplies the fallback image, the ring color and
        // the stored seen map used by the click handler.
        Session session = new Session(context);
        final StoryData choice = data.get(position);


        holder.storyTitle.setText(choice.storyTitle);

        // An empty image string selects the session's fallback image. Both branches show the same
        // flat color while loading and on error.
        if (!choice.storyImage.equalsIgnoreCase("")) {
            Glide.with(context)
                    .load(choice.storyImage)
                    .apply(new RequestOptions()
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .error(new ColorDrawable(Color.parseColor("#eeeeee"))
                            ))
                    .into(holder.storyImage);
        } else {
            Glide.with(context)
                    .load(session.getDefaultImage())
                    .apply(new RequestOptions()
                            .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                            .error(new ColorDrawable(Color.parseColor("#eeeeee")))
                    )
                    .into(holder.storyImage);
        }


        if (!choice.seen) {
            // The stored primary color has no leading '#', so one is added before parsing.
            holder.storyRing.setImageDrawable(new ColorDrawable(Color.parseColor("#" + session.getPrimaryColor())));
        } else {
            holder.storyRing.setImageDrawable(new ColorDrawable(Color.GRAY));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A story without a post id ignores taps: nothing animates and nothing opens.
                    if (!choice.postId.equalsIgnoreCase("")) {
                        // Fades the ring from transparent to opaque once over 300 ms, with no
                        // repeat.
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(300);
                        anim.setStartOffset(0);
                        anim.setRepeatMode(0);
                        anim.setRepeatCount(0);
                        holder.storyRing.startAnimation(anim);

                        Handler handler = new Handler();
                        final Intent i = new Intent(context, ActivitySingleAdvertise.class);
                        i.putExtra("postId", choice.postId);

                        // The runnable is posted 301 ms later, so the activity opens just after
                        // the 300 ms fade ends.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jObj = new JSONObject();
                                try {
                                    // Seen stories are stored as a JSON object keyed by post id.
                                    // If the stored string fails to parse, the exception is
                                    // swallowed and nothing is saved, but the item is still marked
                                    // seen below.
                                    jObj = new JSONObject(session.getStorySeen());
                                    jObj.put(choice.postId, "yes");
                                    session.setStorySeen(jObj.toString());
                                } catch (Exception ignored) {
                                }
                                // The ring turns gray only when this row is bound again.
                                choice.seen = true;
                                data.set(position, choice);
                                context.startActivity(i);
                            }
                        }, 301);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sorts the given list in place and returns that same list. Boolean.compare puts false before
     * true, so unseen stories come first, and the stable sort keeps each group's order. Example:
     * [seen A, unseen B, seen C] becomes [B, A, C].
     */
    public List<StoryData> orderDataBySeen(List<StoryData> source) {

        // Sort the list, unseen stories first
        Collections.sort(source, new Comparator<StoryData>() {

            @Override
            public int compare(StoryData a, StoryData b) {
                return Boolean.compare(a.seen, b.seen);
            }
        });

        return source;

    }

    /**
     * Returns the position as the view type, so a holder is only reused for a row at the same
     * position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the story picture, the ring drawn behind it and the title, looked up once per inflated
     * view.
     */
    public class VHSTORY extends RecyclerView.ViewHolder {

        CircleImageView storyImage;
        CircleImageView storyRing;
        TextView storyTitle;

        public VHSTORY(View itemView) {
            super(itemView);
            storyImage = itemView.findViewById(R.id.storyImage);
            storyRing = itemView.findViewById(R.id.storyRing);
            storyTitle = itemView.findViewById(R.id.storyTitle);
        }
    }
}
