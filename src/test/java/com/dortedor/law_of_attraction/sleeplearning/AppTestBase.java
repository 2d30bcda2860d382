/*
 * Shared Robolectric setup for the app tests: before each test it resets IabHelper and empties the
 * download folder, and its helpers start MainActivity, drain the main looper, poll for background
 * results, and read the store table or list rows for comparison. Tests arrange IabHelper settings,
 * network state or table flags first and call start afterwards.
 */
package com.dortedor.law_of_attraction.sleeplearning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedor.law_of_attraction.sleeplearning.database.DbModel;
import com.dortedor.law_of_attraction.sleeplearning.model.StoreItemDetails;
import com.dortedor.law_of_attraction.sleeplearning.utils.Constatnts;
import com.dortedor.law_of_attraction.sleeplearning.view.activity.MainActivity;
import com.inapp.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, with the billing stand-in unpaid and no downloaded files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cleanStart() {
        IabHelper.resetForTest();
        // listFiles returns null when DIR does not exist yet, which the loop guard covers; only
        // files directly inside DIR are removed.
        File[] files = new File(Constatnts.DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    protected static MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, such as committed fragment transactions and
        // AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until done holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles before each check and after each 20 ms sleep; the assertion fails the test once
        // 10000 ms pass without done holding.
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected List<StoreItemDetails> table() {
        // A separate DbModel reads what the app wrote, in _id order: index 4 is attract_love with
        // _id 5.
        DbModel dbModel = new DbModel(app);
        dbModel.open();
        List<StoreItemDetails> items = dbModel.getAllData();
        dbModel.close();
        return items;
    }

    protected void markDownloaded(int id) {
        DbModel dbModel = new DbModel(app);
        dbModel.open();
        dbModel.updateDownLoadInfo(id, 1);
        dbModel.close();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row of a list as its views show it: the texts of the given ids, joined by " | ". */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate every row fresh instead of reusing an
            // earlier one.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                line.append(line.length() > 0 ? " | " : "").append(text(row, id));
            }
            rows.add(line.toString());
        }
        return rows;
    }
}
