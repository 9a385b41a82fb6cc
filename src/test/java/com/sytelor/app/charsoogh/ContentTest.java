/*
 * Tests of the text screens: the blog list with its categories, a single blog post, and
 * ActivityPage pages such as the rules and about. Each test loads city 1 through the splash flow
 * first. The content helper builds a page screen from the intent that the app itself started,
 * checks that the title extra is shown, and returns the loaded text. A missing page must show the
 * error view instead.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.activity.ActivityPage;
import com.sytelor.app.charsoogh.activity.ActivitySingleBlog;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentTest extends AppTest {

    @Before
    public void chooseTehran() {
        loadSite("1");
    }

    /**
     * Waits until content_sv is shown, which happens only once the text has loaded.
     */
    static String content(Intent page, Class<? extends ActivityPage> screen) {
        ActivityPage shown = Robolectric.buildActivity(screen, page).setup().get();
        waitUntil(() -> shown.findViewById(R.id.content_sv).getVisibility() == View.VISIBLE);
        assertEquals(page.getStringExtra("title"), ((TextView) shown.findViewById(R.id.title_tv)).getText().toString());
        return ((TextView) shown.findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void theBlogListsPostsAndACategoryNarrowsThemAndAPostOpens() {
        ActivityBlog blog = open(ActivityBlog.class);
        assertEquals("مجله چارسوق", ((TextView) blog.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView posts = blog.findViewById(R.id.recycler_main);
        // Three posts before any category is picked.
        waitUntil(() -> posts.getChildCount() == 3);
        click(blog.findViewById(R.id.recyclerCat), "اخبار");
        // The category narrows the list to one post and adds its name to the screen title.
        waitUntil(() -> posts.getChildCount() == 1);
        assertEquals("مجله چارسوق - اخبار", ((TextView) blog.findViewById(R.id.title_tv)).getText().toString());
        click(posts, "چارسوق در اصفهان");
        Intent post = nextStarted(blog, ActivitySingleBlog.class);
        // The post is opened with postId 403 as a string extra.
        assertEquals("403", post.getStringExtra("postId"));
        // Compared after trim, so surrounding whitespace in the loaded text does not matter.
        assertEquals("چارسوق اکنون در اصفهان هم فعال است.", content(post, ActivitySingleBlog.class).trim());
    }

    @Test
    public void theRulesFromTheRegisterFormAndAboutFromSettingsShowTheirTexts() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tab_register).performClick();
        login.findViewById(R.id.rules_tv).performClick();
        Intent rules = nextStarted(login, ActivityPage.class);
        assertTrue(content(rules, ActivityPage.class).contains("درج آگهی کالای غیرمجاز ممنوع است."));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_setting).performClick();
        // The settings tab's views are waited for before the about row is tapped.
        waitUntil(() -> main.findViewById(R.id.about_us_ll) != null);
        main.findViewById(R.id.about_us_ll).performClick();
        Intent about = nextStarted(main, ActivityPage.class);
        assertEquals("درباره ما", about.getStringExtra("title"));
        assertTrue(content(about, ActivityPage.class).contains("چارسوق بازار آنلاین آگهی‌های محلی است."));
    }

    @Test
    public void aPageTheServerDoesNotHaveShowsTheError() {
        // Page 999 is not on the server, so the error view shows and the content stays hidden.
        ActivityPage page = open(ActivityPage.class, "title", "قوانین", "pageId", "999");
        waitUntil(() -> page.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.content_sv).getVisibility());
    }
}
