/*
 * Shows the store screen by loading store items from the local database into a list, asking the
 * in-app billing service for prices and ownership, and writing what it learns back to both the
 * in-memory items and the database. Typing in the search field switches the adapter between the
 * full list and a database search result, and tapping a row opens the item detail activity with
 * that row's fields as extras. The restore menu action does nothing until the inventory query has
 * finished; after that it downloads again the audio files of purchased, downloaded items whose
 * file cannot be read. The database is opened and closed around each use rather than held open.
 */
package com.dortedor.law_of_attraction.sleeplearning.view.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inapp.IabHelper;
import com.inapp.IabResult;
import com.inapp.Inventory;
import com.inapp.Purchase;
import com.inapp.SkuDetails;
import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.adapter.StoreAdapter;
import com.dortedor.law_of_attraction.sleeplearning.api.DownLoadMusicFromUrl;
import com.dortedor.law_of_attraction.sleeplearning.database.DbModel;
import com.dortedor.law_of_attraction.sleeplearning.listener.DownLoadCompleteListener;
import com.dortedor.law_of_attraction.sleeplearning.model.StoreItemDetails;
import com.dortedor.law_of_attraction.sleeplearning.utils.Constatnts;
import com.dortedor.law_of_attraction.sleeplearning.utils.SLSURLEncoder;
import com.dortedor.law_of_attraction.sleeplearning.utils.Utils;
import com.dortedor.law_of_attraction.sleeplearning.view.activity.StoreItemDetailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends Fragment implements Constatnts {

    /**
     * Used both as the shared-preferences file name and as the boolean key inside it;
     * restoreDownloaded sets it to true once the main audio download completes.
     */
    public static final String KEY_IS_DB_STORED = "isDbStored";

    /**
     * The adapter which is used for payment from google play .
     */
    private IabHelper mHelper;

    /**
     * Captured in initView so that getPriceInfo and alert have a context when the billing
     * callbacks run later.
     */
    private Activity mActivity;
    /**
     * List object to keep all details of store items .
     */
    private ArrayList<StoreItemDetails> list = new ArrayList<StoreItemDetails>();
    /**
     * The adapter to get and show store item details
     */
    private StoreAdapter adapter;

    /**
     * To edit text in searching a particular item
     */
    private EditText searchText;
    /**
     * Just a list view for show store items
     */
    private ListView storeItemsList;
    /**
     * a value to set wheather prices are retrived. Initially this value is false .. if true Restore button should work.
     */
    private boolean isFetchedInfo = false;

    /**
     * Object to access the DataBase
     */
    private DbModel dbModel;


    /**
     * Encoded audio name of the item being downloaded, overwritten for each item by
     * restoreDownloaded and checkIsDownloaded.
     */
    private String downUrl = "";

    /**
     * Id of the item checkIsDownloaded last visited; listenerAll's completion handler marks this
     * id as downloaded in the database.
     */
    private int itemIdAll;
    /**
     * Count of items checkIsDownloaded has passed; the next index it visits is downComplete + 1.
     */
    private int downComplete;
    private int index;

    /**
     * A view to show till it retrive details of in app purchase
     */
    private View retrivePriceView;


    private String searchKey;

    /**
     * Holds the result of the latest non-empty search, read back from the database on each text
     * change.
     */
    private ArrayList<StoreItemDetails> searchList;
    private TextView noItems;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar API exists only from Honeycomb on, so older devices keep their default
        // title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getActionBar().setTitle(getString(R.string.store));
        }
        setHasOptionsMenu(true);
        // The database stays open only while initView reads all items, and is closed right after.
        dbModel = new DbModel(getActivity());
        dbModel.open();
        initView(view);
        dbModel.close();
    }

    // Options menu methods are called from the activity. So, override
    // fragment's options item selected method here.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.store_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the restore item is handled here; any other id falls through to the default
        // handling.
        boolean handled = false;
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.mnRestore:
                RestoreButtonAction();
                handled = true;
                break;

        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * To initiating views
     *
     * @param view
     */
    private void initView(View view) {
        mActivity = getActivity();

        getActivity().getSharedPreferences("sleepLearningSharedPref", Context.MODE_PRIVATE);

        retrivePriceView = view.findViewById(R.id.rlRetrivePrice);
        noItems = (TextView) view.findViewById(R.id.tvNoItemsStore);
        searchText = (EditText) view.findViewById(R.id.edtSearch);

        storeItemsList = (ListView) view.findViewById(R.id.lvStoreItems);

        // This list is the main in-memory copy: the inventory listener updates it, and the search
        // clears back to it.
        list = dbModel.getAllData();

        adapter = new StoreAdapter(getActivity(), list);
        storeItemsList.setAdapter(adapter);

        // mHelper is null on first creation and after onDestroy, so a view recreated while the
        // helper still exists does not query the billing service again.
        if (mHelper == null) {
            if (Utils.hasActiveNetwork(getActivity())) {
                getPriceInfo();
            } else {
                Utils.showToast(getActivity(), "No active network. Try again");

            }

        }
        searchList = new ArrayList<StoreItemDetails>();
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            // An empty field restores the full list; any other text runs a database search, and an
            // empty result hides the list and shows the no-items text instead.
            public void afterTextChanged(Editable s) {

                searchKey = searchText.getText().toString();
                if (searchKey.equalsIgnoreCase("")) {
                    Utils.Log("Search NUll");
                    adapter.swapItems(list);
                    noItems.setVisibility(View.GONE);
                    storeItemsList.setVisibility(View.VISIBLE);

                } else {
                    // The database was closed at the end of initView, so each search opens and
                    // closes it around the query.
                    dbModel.open();
                    searchList = dbModel.getData(searchKey);
                    dbModel.close();
                    int size = searchList.size();
                    Utils.Log("Search Size" + size);

                    if (searchList.size() > 0) {
                        adapter.swapItems(searchList);
                        noItems.setVisibility(View.GONE);
                        storeItemsList.setVisibility(View.VISIBLE);
                    } else {
                        noItems.setVisibility(View.VISIBLE);
                        storeItemsList.setVisibility(View.GONE);
                    }
                }
            }
        });

        storeItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view,
                                    int position, long id) {
                // getItemAtPosition reads from the adapter, so the position refers to whichever
                // list is shown, full or filtered.
                StoreItemDetails details = (StoreItemDetails) parentView.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), StoreItemDetailsActivity.class);

                intent.putExtra("name", details.title);
                intent.putExtra("_id", details.id);
                intent.putExtra("audio", details.audioName);
                intent.putExtra("type", details.type);

                intent.putExtra("downloaded", details.isDownloaded);
                intent.putExtra("purchased", details.isPurchased);
                // link is the same value the inventory listener uses as the billing product id.
                intent.putExtra("store_id", details.link);

                startActivity(intent);

            }

        });

    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync completes and updates each item's price and purchase
        // flag, first in memory and then in the database, before refreshing the adapter.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            dbModel.open();
            Utils.Log("Query inventory finished.");

            // On failure the user sees an alert and isFetchedInfo stays false, so the restore
            // action remains disabled.
            if (result.isFailure()) {
                alert(getString(R.string.error_product_query) + "," + result.getMessage());
                Utils.Log("Failed to query inventory: " + result);
                return;
            }

            Utils.Log("Query inventory was successful.");
            Utils.Log("Message:" + result.getMessage());

            // Update price and purchase state of every store item
            for (int i = 0; i < list.size(); i++) {


                // Each item's link field is its product id in the billing inventory.
                String SKU = list.get(i).link;

                StoreItemDetails sd = list.get(i);
                SkuDetails skuDetails = inventory.getSkuDetails(SKU);
                Purchase purchase = inventory.getPurchase(SKU);

                // Items with no details in the inventory keep the price and purchase flag already
                // stored.
                if (skuDetails != null) {
                    sd.price = skuDetails.getPrice();
                    dbModel.updatePriceInfo(sd.id, skuDetails.getPrice());
                    if (purchase != null) {

                        int purchaseState = purchase.getPurchaseState();
                        // A purchase state of 0 counts as bought: the price text becomes the
                        // purchased label, or the downloaded label when isDownloaded is 1, for
                        // example.
                        if (purchaseState == 0) {
                            dbModel.updatePurchasedInfo(sd.id, 1);
                            sd.isPurchased = 1;
                            sd.price = getString(R.string.purchased);
                            dbModel.updatePriceInfo(sd.id, getString(R.string.purchased));
                            if (sd.isDownloaded == 1) {
                                sd.price = getString(R.string.downloaded);
                                dbModel.updatePriceInfo(sd.id, getString(R.string.downloaded));
                            }
                        }

                    }
                }
            }

            StoreItemDetails allProductItem = null;

            for (StoreItemDetails itemDetails : list) {

                // Looks for the bundle item, found by its product id, that unlocks everything.
                if (itemDetails.link.equals("com.dortedor.law_of_attraction.sleeplearning.allproducts")) {
                    allProductItem = itemDetails;

                    break;
                }
            }

            // if all items are purchased then making all details purchased to
            // true
            if (allProductItem != null) {

                // If the bundle is owned, every item is marked purchased and its price text shows
                // downloaded or free, whatever its own inventory entry said.
                if (allProductItem.isPurchased == 1) {

                    for (StoreItemDetails sid : list) {

                        dbModel.updatePurchasedInfo(sid.id, 1);
                        sid.isPurchased = 1;

                        if (sid.isDownloaded == 1) {

                            dbModel.updatePriceInfo(sid.id, getString(R.string.downloaded));
                            sid.price = getString(R.string.downloaded);

                        } else {
                            dbModel.updatePriceInfo(sid.id, getString(R.string.free));
                            sid.price = getString(R.string.free);
                        }
                    }
                }
            }

            // Hides the loading view that getPriceInfo showed once setup succeeded.
            if (adapter != null) {
                adapter.swapItems(list);
                setLodingScreen(false);
            }

            // Only now does the restore menu action start working.
            isFetchedInfo = true;

            dbModel.close();


        }


    };


    /**
     * Creates the billing helper and starts setup asynchronously; on success it shows the loading
     * view and queries the inventory, with details, for a fixed list of fifteen product ids, and
     * mGotInventoryListener receives the result.
     */
    private void getPriceInfo() {
        // base64 encoded public key of the app
        mHelper = new IabHelper(mActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        /*We can turn off logging for this app by passing "false" to enableDebugLogging*/
        mHelper.enableDebugLogging(true);

        // Begin billing
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                Utils.Log("Setup finished.");

                // If setup fails the loading view is never shown and isFetchedInfo stays false.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Utils.Log("Oh noes, there was a problem." + result);
                    alert(getString(R.string.error_inapp_settings));

                    return;
                } else {
                    // The list stays hidden until the inventory listener calls
                    // setLodingScreen(false).
                    setLodingScreen(true);

                    // IAB is fully set up. Now, let's query the store items
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.allproducts");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.animal_attraction");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.attract_good_luck");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.attract_love");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.create_opportunities");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.make_new_friends");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.positive_thinking");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.self_esteem_boost");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.start_your_day_right");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.the_exiting_life");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.unlimited_motivation");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.you_and_success");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.calm_night_sleep_music");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.dreamscape_sleep_music");
                    moreSkus.add("com.dortedor.law_of_attraction.sleeplearning.serenity_sleep_music");

                    Utils.Log("Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
                }
            }
        });

    }

    /**
     * Shows exactly one of the item list and the price-loading view: true shows the loading view,
     * false shows the list.
     */
    private void setLodingScreen(boolean visibility) {

        if (visibility) {

            storeItemsList.setVisibility(View.GONE);
            retrivePriceView.setVisibility(View.VISIBLE);

        } else {

            retrivePriceView.setVisibility(View.GONE);
            storeItemsList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * We're being destroyed. It's important to dispose of the helper here!
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing releases the billing service connection; resetting to null lets a recreated
        // view set up a new helper.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    /**
     * Shows a dialog with one OK button that only dismisses it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    private void RestoreButtonAction() {
        // Purchase flags in list are current only after the inventory query has succeeded, so the
        // action is ignored before that.
        if (isFetchedInfo) {
            restoreDownloaded();
        }
    }

    /**
     * After restore button is clicked this menu method will called
     */
    private void restoreDownloaded() {

        // The main audio file lives in DIR under a name from a string resource with an .sls
        // extension, and is downloaded again only when it cannot be read.
        File file = new File(DIR + getString(R.string.law_of_attraction_audio) + ".sls");

        if (!file.canRead()) {
            String url = getString(R.string.download_url) + SLSURLEncoder.encode("LOA Wealth SLS Law of Attraction App FIXED.mp3");
            new DownLoadMusicFromUrl(getActivity(), url, DIR, getString(R.string.law_of_attraction_audio) + ".sls",
                    new DownLoadCompleteListener() {

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onDownloadComplete() {
                            dbModel.open();
                            // Marks item id 1 as downloaded and records in the shared preferences
                            // that this download finished.
                            dbModel.updateDownLoadInfo(1, 1);
                            getActivity().getSharedPreferences(KEY_IS_DB_STORED, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_DB_STORED, true).commit();
                            dbModel.close();

                        }
                    }).execute();
        }

        for (int i = 0; i < list.size(); i++) {
            index = i;

            StoreItemDetails sdInner = list.get(i);
            // Only items both purchased and already downloaded are checked for a missing file.
            if (sdInner.isPurchased == 1) {

                if (sdInner.isDownloaded == 1) {

                    file = new File(DIR + sdInner.title.replace("'", "") + ".sls");
                    if (!file.canRead()) {
                        // The stored audio name is encoded by the detail activity's encoder and
                        // appended to the download base URL.
                        downUrl = StoreItemDetailsActivity.encode(sdInner.audioName);
                        new DownLoadMusicFromUrl(getActivity(), getString(R.string.download_url) + downUrl, DIR, sdInner.title + ".sls",
                                new DownLoadCompleteListener() {

                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onDownloadComplete() {

                                    }

                                }).execute();
                    }
                }
            }

        }


    }


    /**
     * Shared listener for the downLoadAll chain; each callback moves the walk to the next index.
     */
    DownLoadCompleteListener listenerAll;

    /**
     * Reloads all items, resets downComplete to 0, and starts checkIsDownloaded at index
     * downComplete + 1, which is 1.
     */
    private void downLoadAll() {
        dbModel.open();
        final ArrayList<StoreItemDetails> list = dbModel.getAllData();
        downComplete = 0;

        listenerAll = new DownLoadCompleteListener() {

            @Override
            public void onError() {
                checkIsDownloaded(list, downComplete + 1);

            }

            @Override
            public void onDownloadComplete() {
                dbModel.open();
                // itemIdAll holds the id recorded by the latest checkIsDownloaded call, which
                // marks that item downloaded.
                dbModel.updateDownLoadInfo(itemIdAll, 1);
                dbModel.updatePriceInfo(itemIdAll, getString(R.string.downloaded));
                downComplete++;

                // The walk continues while downComplete < size - 1; with 5 items, for example, it
                // stops once downComplete reaches 4.
                if (downComplete < list.size() - 1) {
                    checkIsDownloaded(list, downComplete + 1);
                }
                dbModel.close();

            }

        };

        checkIsDownloaded(list, downComplete + 1);
        dbModel.close();
    }

    /**
     * Walks the list recursively: a visited item that is purchased and marked downloaded but whose
     * file is unreadable starts a download through listenerAll, then downComplete is raised and
     * the next index is visited.
     */
    private void checkIsDownloaded(ArrayList<StoreItemDetails> sList, int i) {
        StoreItemDetails sdInner = sList.get(i);
        // Recorded before any download starts so that listenerAll's completion handler can update
        // this item's row.
        itemIdAll = sdInner.id;
        if (sdInner.isPurchased == 1) {

            if (sdInner.isDownloaded != 0) {

                File file = new File(DIR + sdInner.title.replace("'", "") + ".sls");
                if (!file.canRead()) {
                    downUrl = StoreItemDetailsActivity.encode(sdInner.audioName);
                    new DownLoadMusicFromUrl(getActivity(), getString(R.string.download_url) + downUrl, DIR, sdInner.title + ".sls",
                            listenerAll).execute();
                }
                downComplete++;

                if (downComplete < sList.size() - 1) {
                    checkIsDownloaded(sList, downComplete + 1);
                }

            }


        } else {

            downComplete++;
            if (downComplete < sList.size() - 1) {
                checkIsDownloaded(sList, downComplete + 1);
            }
        }


    }

}
