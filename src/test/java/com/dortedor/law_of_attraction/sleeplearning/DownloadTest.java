/*
 * Tests the audio download end to end against a local HTTP server on port 8089, started once for
 * the class and stopped after it. The handler maps each request path onto the static root folder,
 * so each test decides which files exist by setting root before the download starts.
 * openAttractLove follows the user's path: owned attract_love with a price, tap its row, open the
 * details activity from the started intent, and press download.
 */
package com.dortedor.law_of_attraction.sleeplearning;

import static com.dortedor.law_of_attraction.sleeplearning.StoreFragmentTest.SKU;
import static com.dortedor.law_of_attraction.sleeplearning.utils.Constatnts.DIR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dortedor.law_of_attraction.sleeplearning.view.activity.MainActivity;
import com.dortedor.law_of_attraction.sleeplearning.view.fragment.StoreFragment;
import com.dortedor.law_of_attraction.sleeplearning.view.activity.StoreItemDetailsActivity;
import com.inapp.IabHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Downloads from a server on download_url's port that serves the files of root, 404 for the rest. */
public class DownloadTest extends AppTestBase {
    private static HttpServer server;
    private static File root;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            // getRequestURI().getPath() is decoded, so /Attract%20Love.mp3 resolves to the file
            // Attract Love.mp3 under root.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 sends no body, so a missing file answers 404 with nothing to write.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            exchange.getResponseBody().write(body != null ? body : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private StoreItemDetailsActivity openAttractLove(String folder) {
        root = new File(folder);
        IabHelper.setPriceForTest(SKU + "attract_love", "$1.99");
        IabHelper.setOwnedForTest(SKU + "attract_love");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.lvStoreItems);
        // Position 4 with id 5 is the attract_love row, matching its _id.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 5);
        StoreItemDetailsActivity details = Robolectric.buildActivity(StoreItemDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnDownload).performClick();
        return details;
    }

    @Test
    public void restoreBeforePricesDownloadsNothing() {
        // No active network, so restore opens no progress dialog and starts no download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(start()).clickMenuItem(R.id.mnRestore);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreFetchesMissingFilesOfOwnedItems() throws Exception {
        root = new File("stubs/audio");
        // The row claims downloaded although cleanStart removed the file, so restore has to fetch
        // it anyway.
        markDownloaded(5);
        IabHelper.setPriceForTest(SKU + "attract_love", "$1.99");
        IabHelper.setOwnedForTest(SKU + "attract_love");
        shadowOf(start()).clickMenuItem(R.id.mnRestore);
        // KEY_IS_DB_STORED names both the preferences file and the flag; waiting on it as well as
        // the file lets the restore finish before the assertions run.
        SharedPreferences preferences = app.getSharedPreferences(StoreFragment.KEY_IS_DB_STORED, 0);
        waitFor(() -> new File(DIR + "Attract Love.sls").isFile()
                && preferences.getBoolean(StoreFragment.KEY_IS_DB_STORED, false));
        assertTrue(new File(DIR + "Law of Attraction.sls").isFile());
        // Row 1, the free item, is fetched and marked downloaded as well.
        assertEquals(1, table().get(0).isDownloaded);
    }

    @Test
    public void detailsDownloadSavesTheFileAndMarksTheRow() throws Exception {
        StoreItemDetailsActivity details = openAttractLove("stubs/audio");
        waitFor(() -> table().get(4).isDownloaded == 1);
        assertEquals(417, new File(DIR + "Attract Love.sls").length());
        // updatePriceInfo wrote the downloaded text into the price column.
        assertEquals("Downloaded", table().get(4).price);
        assertEquals("Purchased, Downloaded", text(details.getWindow().getDecorView(), R.id.tvStateDetails));
        assertEquals(View.GONE, details.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void downloadTheServerLacksMarksNothing() throws Exception {
        // A folder that does not exist makes the server answer 404, so the task reports onError
        // and writes no file.
        openAttractLove("target/no-such-folder");
        waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(DIR + "Attract Love.sls").exists());
        assertEquals(0, table().get(4).isDownloaded);
    }
}
