/*
 * Checks the store list against the store table and the billing settings given through IabHelper
 * before start: which rows show, what price or status text each carries, the no-network and
 * failed-setup messages, search filtering, and the extras passed to the details screen. Several
 * tests compare the shown rows with tableRows, so the list and the table must agree.
 */
package com.dortedor.law_of_attraction.sleeplearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortedor.law_of_attraction.sleeplearning.model.StoreItemDetails;
import com.dortedor.law_of_attraction.sleeplearning.view.activity.MainActivity;
import com.dortedor.law_of_attraction.sleeplearning.view.activity.StoreItemDetailsActivity;
import com.inapp.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StoreFragmentTest extends AppTestBase {
    /**
     * Same prefix as DbModel's SKU_PREFIX, so SKU plus attract_love is that row's link.
     */
    static final String SKU = "com.dortedor.law_of_attraction.sleeplearning.";

    /**
     * Formats table rows as title | price, the same form rows produces for the list.
     */
    private List<String> tableRows() {
        List<String> rows = new ArrayList<String>();
        for (StoreItemDetails item : table()) {
            rows.add(item.title + " | " + item.price);
        }
        return rows;
    }

    private static List<String> shown(MainActivity activity) {
        return rows((ListView) activity.findViewById(R.id.lvStoreItems), R.id.tvTitleStore, R.id.tvPriceStore);
    }

    @Test
    public void listShowsEveryRowOfTheTable() {
        List<String> shown = shown(start());
        // 16 rows: the free one plus the 15 SKUs; the last has no price, leaving an empty cell
        // after the separator.
        assertEquals(16, shown.size());
        assertEquals("Law of Attraction | Free", shown.get(0));
        assertEquals("Serenity Sleep Music | ", shown.get(15));
        assertEquals(tableRows(), shown);
    }

    @Test
    public void queryShowsPricesAndPurchasesInListAndTable() {
        IabHelper.setPriceForTest(SKU + "attract_love", "$1.99");
        IabHelper.setPriceForTest(SKU + "animal_attraction", "$2.99");
        IabHelper.setOwnedForTest(SKU + "animal_attraction");
        MainActivity activity = start();
        List<String> shown = shown(activity);
        // Owned animal_attraction shows Purchased; attract_good_luck has no price set and stays
        // empty.
        assertEquals("Animal Attraction | Purchased", shown.get(2));
        assertEquals("Attract Good Luck | ", shown.get(3));
        assertEquals("Attract Love | $1.99", shown.get(4));
        assertEquals(tableRows(), shown);
        // The price retrieval layout is hidden and the list shown once the query has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.rlRetrivePrice).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lvStoreItems).getVisibility());
    }

    @Test
    public void ownedAllProductsMarksEveryRowPurchased() {
        // _id 3 is animal_attraction, so its row shows Downloaded while the other owned rows show
        // Free.
        markDownloaded(3);
        IabHelper.setPriceForTest(SKU + "allproducts", "$9.99");
        IabHelper.setOwnedForTest(SKU + "allproducts");
        List<String> shown = shown(start());
        assertEquals("Law of Attraction | Free", shown.get(0));
        assertEquals("Allproducts | Free", shown.get(1));
        assertEquals("Animal Attraction | Downloaded", shown.get(2));
        assertEquals("Serenity Sleep Music | Free", shown.get(15));
        assertEquals(tableRows(), shown);
        // Owning allproducts sets the purchased flag on all 16 rows, the free row included.
        for (StoreItemDetails item : table()) {
            assertEquals(1, item.isPurchased);
        }
    }

    @Test
    public void failedSetupShowsAnAlert() {
        IabHelper.setSetupFailsForTest(true);
        start();
        assertEquals(app.getString(R.string.error_inapp_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noNetworkShowsAToastAndQueriesNothing() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IabHelper.setPriceForTest(SKU + "attract_love", "$1.99");
        MainActivity activity = start();
        // Rows are still listed but no prices are filled in, so attract_love keeps an empty price.
        assertEquals("No active network. Try again", ShadowToast.getTextOfLatestToast());
        assertEquals("Attract Love | ", shown(activity).get(4));
    }

    @Test
    public void searchFiltersThroughTheTable() {
        MainActivity activity = start();
        EditText search = (EditText) activity.findViewById(R.id.edtSearch);
        // LIKE ignores case, so MUSIC matches the three Sleep Music rows, the first by _id order
        // being Calm Night with _id 14.
        search.setText("MUSIC");
        assertEquals(3, shown(activity).size());
        assertEquals("Calm Night Sleep Music | ", shown(activity).get(0));
        search.setText("nothing like this");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoItemsStore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvStoreItems).getVisibility());
        // Empty text gives %%, which matches all 16 rows again and hides the no-items message.
        search.setText("");
        assertEquals(16, shown(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoItemsStore).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lvStoreItems).getVisibility());
    }

    @Test
    public void tapInSearchResultsOpensThatItemsDetails() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("music");
        ListView list = (ListView) activity.findViewById(R.id.lvStoreItems);
        // In the filtered list position 1 is Dreamscape Sleep Music, _id 15, so the tap must use
        // the filtered item and not row 1 of the full table.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreItemDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dreamscape Sleep Music", intent.getStringExtra("name"));
        assertEquals(15, intent.getIntExtra("_id", 0));
        assertEquals("Dreamscape Sleep Music.mp3", intent.getStringExtra("audio"));
        // store_id carries the row's link column, its SKU.
        assertEquals(SKU + "dreamscape_sleep_music", intent.getStringExtra("store_id"));
        // A default of -1 makes a missing purchased extra fail this check instead of passing as 0.
        assertEquals(0, intent.getIntExtra("purchased", -1));
        StoreItemDetailsActivity details = Robolectric.buildActivity(StoreItemDetailsActivity.class, intent).setup().get();
        assertEquals("Dreamscape Sleep Music", text(details.getWindow().getDecorView(), R.id.tvNameDetails));
    }
}
