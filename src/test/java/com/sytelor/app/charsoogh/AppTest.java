/*
 * Base for the app's Robolectric tests. Before each test it starts a SiteServer on the
 * HOST_ADDRESS string and builds a Session on the application context. Its helpers run the main
 * looper until a condition holds, catch the activity the app starts next, and build screens from
 * intents or string extras. They also find, read and tap views by the text they show, skipping any
 * subtree that is not visible. Subclasses keep using site and session to seed data and check what
 * the app sent.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

// Each test runs the app against a freshly seeded stand-in server on the app's HOST_ADDRESS
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context app;
    protected Session session;
    /**
     * Replaced by nextPageFailsThenLoads when it starts a new server, so read it after that call
     * rather than keeping an old reference.
     */
    protected SiteServer site;

    @Before
    public void startSite() throws Exception {
        app = RuntimeEnvironment.getApplication();
        site = SiteServer.start(app.getString(R.string.HOST_ADDRESS));
        session = new Session(app);
    }

    // runs the main looper, where Volley answers, until the condition holds
    public static void waitUntil(BooleanSupplier condition) {
        // The ten seconds are wall-clock time, since server answers arrive on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the first check, so even a condition that already holds
            // costs one 10 ms step of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once ten real seconds pass without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short real sleep lets the server and network threads answer before the looper
                // runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // a list's next page asked for while the stopped site is down, then again once it is back
    protected void nextPageFailsThenLoads(RecyclerView list) throws Exception {
        // The last adapter position; for a list of 10 rows this is 9. The caller must have stopped
        // the site before this point.
        int end = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(end);
        long down = System.currentTimeMillis() + 1000;
        // Runs the looper for one real second while the site is down, so the next-page request
        // made by scrolling to the end fails.
        waitUntil(() -> System.currentTimeMillis() > down);
        site = SiteServer.start(app.getString(R.string.HOST_ADDRESS));
        // Scrolling away and back to the end makes the list ask for the same page again, now from
        // the restarted site.
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollToPosition(end);
    }

    // the app started as the launcher does, for a chosen city, up to its main screen
    protected MainActivity startMain(String city) {
        // MainActivity is built from the very intent the splash screen started, so the extras it
        // carries are kept.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(startSplash(city), MainActivity.class)).setup().get();
    }

    // the site's settings and the city's index kept, as the start screen keeps them
    protected void loadSite(String city) {
        nextStarted(startSplash(city), MainActivity.class);
    }

    protected SplashActivity startSplash(String city) {
        // The city must be stored before the splash screen is built, because it reads the city
        // while it is created.
        session.setCity(city);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    public static Intent nextStarted(Activity from, Class<?> screen) {
        // A one-slot array, because the lambda cannot assign a local variable. Each
        // getNextStartedActivity call takes the intent off the queue, so the first one started is
        // the one checked.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        // Extras are read as key/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // taps the view that shows the text, or the nearest clickable view around it
    public static void click(View root, String text) {
        // Matches the whole text exactly, taking the first match in depth-first order.
        View view = find(root, text);
        assertTrue("no " + text + " in " + texts(root), view != null);
        // Walks up to the nearest clickable ancestor. If none is clickable, the topmost view is
        // clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    // the first shown view of that kind under a view
    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View view, Class<T> kind) {
        // Any non-VISIBLE view, INVISIBLE as well as GONE, hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (kind.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the texts of the shown text views under a view
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. Results come in depth-first order, a parent's text before its
        // children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
