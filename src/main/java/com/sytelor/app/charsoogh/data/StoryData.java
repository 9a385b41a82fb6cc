/*
 * Holds one story's image, title, post id and seen flag. StoryRecyclerAdapter reads these and sets
 * seen to true when the story is opened.
 */
package com.sytelor.app.charsoogh.data;

public class StoryData {

    public String storyImage;
    public String storyTitle;
    public String postId;
    public boolean seen = false;

    public StoryData(String storyImage, String storyTitle, boolean seen, String postId) {
        this.storyImage = storyImage;
        this.storyTitle = storyTitle;
        this.seen = seen;
        this.postId = postId;
    }
}
