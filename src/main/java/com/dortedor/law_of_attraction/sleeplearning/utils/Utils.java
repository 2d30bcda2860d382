/*
 * Static helpers for network checks, short toasts and debug logging.
 */
package com.dortedor.law_of_attraction.sleeplearning.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {
    private static final String TAG = "SleepLearning";

    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void Log(String message) {
        // Logs at debug level under the SleepLearning tag.
        android.util.Log.d(TAG, message);
    }
}
