/*
 * Stand-in for the in-app billing service's helper: billing is not rebuilt here. Setup succeeds, and
 * a query answers on the main thread after the call returns, as the real helper does, with only what
 * a test's own call has put in. Without such a call it answers unpaid: no SKU details, no purchases.
 */
package com.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    private static final Map<String, String> prices = new HashMap<String, String>();
    private static final Set<String> owned = new HashSet<String>();
    private static boolean setupFails;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store's price for a SKU. */
    public static void setPriceForTest(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests only: the user owns this SKU (purchase state 0). */
    public static void setOwnedForTest(String sku) {
        owned.add(sku);
    }

    /** For tests only: setup fails, as when the billing service is unavailable. */
    public static void setSetupFailsForTest(boolean fails) {
        setupFails = fails;
    }

    /** For tests only: back to unpaid, with setup succeeding. */
    public static void resetForTest() {
        prices.clear();
        owned.clear();
        setupFails = false;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(setupFails ? new IabResult(3, "Billing service unavailable on device.")
                : new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (querySkuDetails && prices.containsKey(sku)) {
                inventory.skuDetails.put(sku, new SkuDetails(prices.get(sku)));
            }
            if (owned.contains(sku)) {
                inventory.purchases.put(sku, new Purchase(0));
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** A disposed helper delivers no pending answer. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
