/*
 * Launches SplashActivity, follows it into MainActivity, and checks that the Discover page filled
 * six top-list rows, some categories and the playlist recycler. It saves a PNG picture of each
 * screen. NATIVE graphics mode makes drawing into a Bitmap produce real pixels. The qualifiers fix
 * a 411x891 dp xxhdpi screen, so the pictures have the same size on every run.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the app from its launcher activity as a device would and saves a picture of each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void startsIntoDiscover() throws Exception {
        AppHost.setUp();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "1-splash");
        MainActivity main = AppHost.openMain(splash);
        LinearLayout topList = main.findViewById(R.id.layout_top_list);
        // Rows arrive asynchronously, so the test waits for the first one before counting exactly
        // 6.
        AppHost.waitFor(() -> topList.getChildCount() > 0);
        assertEquals(6, topList.getChildCount());
        assertTrue(((LinearLayout) main.findViewById(R.id.layout_categories)).getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_playlist).getVisibility());
        // Half a second of clock time lets pending UI work settle before the picture is taken.
        AppHost.idle(500);
        screen(main, "2-main");
    }

    /**
     * A decor view that has not been laid out yet has width 0, which Bitmap.createBitmap rejects.
     * In that case it is measured and laid out exactly at the display's pixel size first.
     */
    private static void screen(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files go to target/screens relative to the working directory; mkdirs creates the folder
        // if needed, and the absolute path is printed.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
