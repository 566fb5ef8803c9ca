package common.Moreapp.manager;

import android.util.Log;

import common.Moreapp.adapter.config.AppConstants;

/**
 * Debug logging that goes to the Android log only while AppConstants.LOG_ENABLED is true. The
 * one-argument form logs under the tag "TEST".
 */
public class Logging {
    private static final String TAG = "TEST";

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (AppConstants.LOG_ENABLED) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * The method name is put before the message, for example "createSponsorAdsTable: query".
     */
    public static void d(String tag, String method, String message) {
        d(tag, method + ": " + message);
    }
}
