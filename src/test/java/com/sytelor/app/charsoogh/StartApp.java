/*
 * Each step waits on the screen it reaches before acting. Robolectric only records the intent the
 * splash starts, so MainActivity is built from that intent.
 */
package com.sytelor.app.charsoogh;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// The start command (README): the app launched as the launcher does, on a fresh install, against the
// stand-in server; it picks the first city offered, reaches the main screen, and writes
// target/start/screen.png and target/start/texts.txt
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The city dialog appears after the splash has loaded its data.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView cities = dialog.findViewById(R.id.recyclerCity);
        waitUntil(() -> cities.getChildCount() > 0);
        // The first row is the first city the dialog offers.
        cities.getChildAt(0).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash, MainActivity.class)).setup().get();
        RecyclerView feed = main.findViewById(R.id.recycler_main);
        // More than one row means the feed has loaded beyond any single header or placeholder row.
        waitUntil(() -> feed.getChildCount() > 1);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException if that size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // mkdirs returns false when the folder already exists, and that result is not checked.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The texts are joined by newlines and written as UTF-8, replacing any earlier file.
        Files.write(new File(dir, "texts.txt").toPath(), String.join("\n", texts(root)).getBytes(StandardCharsets.UTF_8));
        System.out.println("Reached " + main.getClass().getSimpleName() + ":\n" + String.join("\n", texts(root)));
    }
}
