/*
 * Decides how a runtime permission request should go and reports the outcome through a four-way
 * listener. checkPermission first tests whether the permission is missing on Android M or later.
 * It then separates three cases: a request denied before, where the platform asks for a rationale;
 * a first-time request; and one that is no longer asked. A per-permission flag in a private
 * preferences file records whether the permission was already requested. checkPermission casts its
 * context to Activity, so callers must pass one.
 */
package com.tormero.flash.alerts.on.call.sms.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {
    /**
     * Name of the private preferences file that holds one boolean per permission, keyed by the
     * permission string itself.
     */
    private static String PREFS_FILE_NAME = "prefs_file_name";

    /**
     * Runtime permissions exist only from API 23, so below that both checks report nothing to ask.
     */
    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private static boolean shouldAskPermission(Context context, String permission){
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    public static boolean isShouldAskPermission(Context context, String permission){
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void checkPermission(Context context, String permission, PermissionAskListener listener){
        /*If permission is not granted
        * */
        if (shouldAskPermission(context, permission)){
            /*If permission denied previously
            * */
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                listener.onPermissionPreviouslyDenied();
            } else {
                /*Permission denied or first time requested
                * */
                if (isFirstTimeAskingPermission(context, permission)) {
                    // Stored before notifying, so the next call skips the first-time branch; if no
                    // rationale is wanted then, it ends in onPermissionDisabled.
                    firstTimeAskingPermission(context, permission, false);
                    listener.onPermissionAsk();
                } else {
                    /*Handle the feature without permission or ask user to manually allow permission
                    * */
                    listener.onPermissionDisabled();
                }
            }
        } else {
            listener.onPermissionGranted();
        }
    }


    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        SharedPreferences sharedPreference = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreference.edit().putBoolean(permission, isFirstTime).apply();
    }

    /**
     * Reads true for a permission never stored, so any new permission counts as first-time.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    public interface PermissionAskListener {

        /*Callback to ask permission
        * */
        void onPermissionAsk();

        /*Callback on permission denied
        * */
        void onPermissionPreviouslyDenied();

        /*Callback on permission "Never show again" checked and denied
        * */
        void onPermissionDisabled();

        /*Callback on permission granted
        * */
        void onPermissionGranted();
    }
}
