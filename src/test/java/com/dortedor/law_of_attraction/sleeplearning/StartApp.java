/*
 * Runs as a test to print each screen's action bar title and list rows to standard output and to
 * save a PNG screenshot of it, first the store and then support after the button switch.
 */
package com.dortedor.law_of_attraction.sleeplearning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dortedor.law_of_attraction.sleeplearning.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start for a user (see README): opens MainActivity, prints the store's rows, taps Support,
 * prints its rows, and saves a screenshot of each screen under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        MainActivity activity = start();
        print(activity, rows((ListView) activity.findViewById(R.id.lvStoreItems), R.id.tvTitleStore, R.id.tvPriceStore));
        screenshot(activity, "target/store.png");
        activity.findViewById(R.id.btnSupport).performClick();
        // Lets the fragment replace commit before lvSupport is looked up.
        idle();
        print(activity, rows((ListView) activity.findViewById(R.id.lvSupport), R.id.tvNameSupport));
        screenshot(activity, "target/support.png");
    }

    private static void print(Activity activity, Iterable<String> rows) {
        // The header line takes the action bar title, Store or Support.
        System.out.println("== " + activity.getActionBar().getTitle() + " ==");
        for (String row : rows) {
            System.out.println(row);
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view has its laid-out size after setup; the target folder must exist or
        // FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality value is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
