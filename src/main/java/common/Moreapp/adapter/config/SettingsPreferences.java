/*
 * Persists the app's user settings as separate keys in one private SharedPreferences file, through
 * paired static setters and getters. Callers use these methods rather than the raw keys. Each
 * setter opens the file, writes one value and commits synchronously, so any later getter on any
 * thread sees the new value. Each getter supplies the default returned when the key was never
 * written. The settings cover flash switches and on/off lengths for calls, SMS and notifications,
 * a do-not-disturb window with days and ringer modes, power saving, ad and purchase flags, and
 * first-run and install records.
 */
package common.Moreapp.adapter.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {
    /**
     * Public so other code can refer to the ad-visibility key by name. isBannerAdsNeedToShow
     * defaults it to true.
     */
    public final static String IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";
    public final static String REMOVE_ADS = "remove_ads";
    /**
     * Name of the single file that every method here opens. Changing it would leave all values
     * written under the old name unread.
     */
    private static final String PREFS = "appLock_pref";
    private static final String IS_FIRST = "is_first";
    private static final String SMS_FLASH_TIME = "sms_flash_time";
    private static final String NOTI_FLASH_TIME = "noti_flash_time";
    private static final String NOTI_LENGTH_OFF = "noti_length_off";
    private static final String SMS_LENGTH_OFF = "sms_length_off";
    private static final String CALL_LENGTH_OFF = "call_length_off";
    private static final String NOTI_LENGTH = "noti_length";
    private static final String SMS_LENGTH = "sms_length";
    private static final String CALL_LENGTH = "call_length";
    private static final String APP_AUTO_ON = "app_auto_on";
    private static final String POWER_SAVING_MODE = "power_saving_mode";
    private static final String POWER_SAVING_MODE_PER = "power_saving_mode_per";
    private static final String SCREEN_BRIGHT_ON = "screen_bright_on";
    private static final String FLASH_OFF_CALLING = "flash_off_calling";
    private static final String IS_NOTI_FLASH_ON = "is_noti_flash_on";
    private static final String IS_SMS_FLASH_ON = "is_sms_flash_on";
    private static final String IS_CALL_FLASH_ON = "is_call_flash_on";
    private static final String CURRENT_INSTALL = "current_install";
    private static final String RATE_APP = "rate_app";

    /**
     * The DND keys pair crosswise with the method names. Start time and start text use the _TO
     * keys, while stop time and stop text use the _FROM keys. Go through the accessors so readers
     * and writers agree.
     */
    private static final String DND_FROM = "dnd_from";
    private static final String DND_TO = "dnd_to";
    private static final String DND_FROM_TEXT = "dnd_from_text";
    private static final String DND_TO_TEXT = "dnd_to_text";
    private static final String DND_ON_OFF = "dnd_on_off";
    private static final String DND_ON_DAYS = "dnd_on_days";
    private static final String NORMAL_MODE = "normal_mode";
    private static final String VIBRATE_MODE = "vibrate_mode";
    private static final String SILENT_MODE = "silent_mode";
    private static final String FLOAT_ON = "float_on";
    private static final String IS_ADS_FETCH = "is_ads_fetch";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. commit() writes
     * synchronously on the calling thread and returns once the value is stored.
     */
    public static void setRateAppOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(RATE_APP, b);
        prefsPrivateEditor.commit();
    }


    /**
     * Defaults to true, so a fresh install reads as rate-app on until something stores false.
     */
    public static boolean isRateAppOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(RATE_APP, true);

    }

    /**
     * The days string is stored verbatim, with no parsing or validation. An empty or malformed
     * value is kept and later returned unchanged.
     */
    public static void setDNDDays(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(DND_ON_DAYS, value);
        prefsPrivateEditor.commit();
    }

    /**
     * Falls back to AppConstants.DEFAULT_DND_DAYS when nothing was stored. The format is whatever
     * the setter was given.
     */
    public static String getDNDDays(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getString(DND_ON_DAYS, AppConstants.DEFAULT_DND_DAYS);

    }

    public static void setDNDOnOff(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(DND_ON_OFF, b);
        prefsPrivateEditor.commit();
    }


    /**
     * Do-not-disturb reads as off until enabled, because the default is false.
     */
    public static boolean isDNDOnOff(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(DND_ON_OFF, false);

    }

    public static void setNormalMode(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(NORMAL_MODE, b);
        prefsPrivateEditor.commit();
    }


    /**
     * The normal, vibrate and silent flags are independent keys, each defaulting to true. With
     * nothing stored, all three read as enabled at once, and setting one does not clear the
     * others.
     */
    public static boolean isNormalMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(NORMAL_MODE, true);

    }

    public static void setVibrateMode(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(VIBRATE_MODE, b);
        prefsPrivateEditor.commit();
    }


    public static boolean isVibrateMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(VIBRATE_MODE, true);

    }

    public static void setSilentMode(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(SILENT_MODE, b);
        prefsPrivateEditor.commit();
    }


    public static boolean isSilentMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(SILENT_MODE, true);

    }


    /**
     * Stored under DND_FROM, the same key getDNDStopTime reads. The long is kept unchanged with no
     * range check.
     */
    public static void setDNDStopTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putLong(DND_FROM, time);
        prefsPrivateEditor.commit();
    }


    /**
     * Returns 0 when no stop time was stored, and that cannot be told apart from a stored 0.
     */
    public static long getDNDStopTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getLong(DND_FROM, 0);

    }

    /**
     * Stored under DND_TO_TEXT, the key getDNDStartTimeText reads.
     */
    public static void setDNDStartTimeText(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(DND_TO_TEXT, time);
        prefsPrivateEditor.commit();
    }


    /**
     * Both time texts default to "00:00". They are stored separately from the long times, so text
     * and long can disagree if only one of them is written.
     */
    public static String getDNDStartTimeText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getString(DND_TO_TEXT, "00:00");

    }

    public static void setDNDStopTimeText(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(DND_FROM_TEXT, time);
        prefsPrivateEditor.commit();
    }


    public static String getDNDStopTimeText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getString(DND_FROM_TEXT, "00:00");

    }

    /**
     * Stored under DND_TO, the key getDNDStartTime reads. Like the stop time, it defaults to 0
     * when unset.
     */
    public static void setDNDStartTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putLong(DND_TO, time);
        prefsPrivateEditor.commit();
    }


    public static long getDNDStartTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getLong(DND_TO, 0);

    }

    /**
     * The int is stored as given, with no clamping to any range.
     */
    public static void setPowerSavingModePercentage(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(POWER_SAVING_MODE_PER, value);
        prefsPrivateEditor.commit();
    }

    /**
     * The default comes from AppConstants.DEFAULT_PERCENTAGE when nothing is stored.
     */
    public static int getPowerSavingModePercentage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getInt(POWER_SAVING_MODE_PER, AppConstants.DEFAULT_PERCENTAGE);

    }

    public static void setPowerSavingModeOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(POWER_SAVING_MODE, b);
        prefsPrivateEditor.commit();
    }


    /**
     * Power saving reads as off by default.
     */
    public static boolean isPowerSavingModeOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(POWER_SAVING_MODE, false);

    }

    /**
     * Both disable-flash options default to false, so neither suppression applies until a true
     * value is stored.
     */
    public static boolean isDisableFlashWhileCallingOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(FLASH_OFF_CALLING, false);

    }

    public static void setDisableFlashWhileCallingOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(FLASH_OFF_CALLING, b);
        prefsPrivateEditor.commit();
    }

    public static boolean isDisableFlashWhileScreenBrightOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(SCREEN_BRIGHT_ON, false);

    }

    public static void setDisableFlashWhileScreenBrightOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(SCREEN_BRIGHT_ON, b);
        prefsPrivateEditor.commit();
    }
    /**
     * Auto start defaults to true. The floating button below defaults to false.
     */
    public static boolean isAppAutoStartOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(APP_AUTO_ON, true);

    }

    public static void setAppAutoStartOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(APP_AUTO_ON, b);
        prefsPrivateEditor.commit();
    }

    public static boolean isFloatingButtonOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(FLOAT_ON, false);

    }

    public static void setFloatingButtonOn(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(FLOAT_ON, b);
        prefsPrivateEditor.commit();
    }
    /**
     * The SMS and notification flash counts use separate keys, so changing one leaves the other
     * untouched.
     */
    public static void setSmsFlashTimes(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(SMS_FLASH_TIME, value);
        prefsPrivateEditor.commit();
    }
    /**
     * Falls back to AppConstants.DEFAULT_SMS_FLASH_TIME. Notifications use DEFAULT_NOTI_FLASH_TIME
     * instead.
     */
    public static int getSmsFlashTimes(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(SMS_FLASH_TIME, AppConstants.DEFAULT_SMS_FLASH_TIME);

    }
    public static void setNotificationFlashTimes(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(NOTI_FLASH_TIME, value);
        prefsPrivateEditor.commit();
    }
    public static int getNotificationFlashTimes(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(NOTI_FLASH_TIME, AppConstants.DEFAULT_NOTI_FLASH_TIME);

    }
    public static void setNotificationOffLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(NOTI_LENGTH_OFF, value);
        prefsPrivateEditor.commit();
    }
    /**
     * Every on and off length for notifications, SMS and calls is its own key, and all six share
     * the default AppConstants.DEFAULT_PROGRESS. Until a user stores one, on and off lengths are
     * equal for all three sources.
     */
    public static int getNotificationOffLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(NOTI_LENGTH_OFF, AppConstants.DEFAULT_PROGRESS);

    }
    /**
     * The on length uses NOTI_LENGTH and the off length uses NOTI_LENGTH_OFF. The SMS and call
     * pairs follow the same suffix rule.
     */
    public static void setNotificationOnLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(NOTI_LENGTH, value);
        prefsPrivateEditor.commit();
    }
    public static int getNotificationOnLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(NOTI_LENGTH, AppConstants.DEFAULT_PROGRESS);

    }
    public static void setSmsOffLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(SMS_LENGTH_OFF, value);
        prefsPrivateEditor.commit();
    }
    public static int getSmsOffLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(SMS_LENGTH_OFF, AppConstants.DEFAULT_PROGRESS);

    }
    public static void setSmsOnLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(SMS_LENGTH, value);
        prefsPrivateEditor.commit();
    }
    public static int getSmsOnLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(SMS_LENGTH, AppConstants.DEFAULT_PROGRESS);

    }
    public static void setCallOffLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(CALL_LENGTH_OFF, value);
        prefsPrivateEditor.commit();
    }
    public static int getCallOffLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(CALL_LENGTH_OFF, AppConstants.DEFAULT_PROGRESS);

    }
    public static void setCallOnLength(final Context mContext,int value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(CALL_LENGTH, value);
        prefsPrivateEditor.commit();
    }
    public static int getCallOnLength(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, 0);
        return prefs.getInt(CALL_LENGTH, AppConstants.DEFAULT_PROGRESS);

    }
    /**
     * The stored flag is exactly the passed isChecked value.
     */
    public static void setNotificationFlashOn(Context context, boolean isChecked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_NOTI_FLASH_ON, isChecked);
        prefsPrivateEditor.commit();
    }
    /**
     * Notification and SMS flashing default to off, while call flashing defaults to on. A fresh
     * install therefore reads calls as the only enabled source.
     */
    public static boolean isNotificationFlashOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_NOTI_FLASH_ON, false);

    }

    public static void setSmsFlashOn(Context context, boolean isChecked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_SMS_FLASH_ON, isChecked);
        prefsPrivateEditor.commit();
    }
    public static boolean isSmsFlashOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_SMS_FLASH_ON, false);

    }
    /**
     * Writing false here overrides the true default that isCallFlashOn returns for an unset key.
     */
    public static void setCallFlashOn(Context context, boolean isChecked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_CALL_FLASH_ON, isChecked);
        prefsPrivateEditor.commit();
    }
    public static boolean isCallFlashOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_CALL_FLASH_ON, true);

    }
    /**
     * Stores whatever long the caller passes. Nothing here reads the clock.
     */
    public static void setCurrentInstallTime(Context context, long currentTimeMillis) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putLong(CURRENT_INSTALL, currentTimeMillis);
        prefsPrivateEditor.commit();
    }
    /**
     * 0 means no install time has been stored yet.
     */
    public static long getCurrentInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getLong(CURRENT_INSTALL, 0);

    }
    
    public static void setFirstTimeUser(final Context context, boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_FIRST, isFirst);
        prefsPrivateEditor.commit();
    }

    /**
     * Returns true until a false value is stored through setFirstTimeUser.
     */
    public static boolean isFirstTimeUser(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_FIRST, true);

    }

    /**
     * Stored independently of the banner and remove-ads flags.
     */
    public static void setSponserAdsFetch(Context context, boolean isadsfetch) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_ADS_FETCH, isadsfetch);
        prefsPrivateEditor.commit();
    }

    /**
     * Defaults to true, as does isBannerAdsNeedToShow.
     */
    public static boolean isSponserAdsFetch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_ADS_FETCH, true);

    }

    /**
     * Uses the public IS_ADS_NEEDS_TO_SHOW key, so direct readers of that key see the same value.
     */
    public static void setBannerAdsNeedToShow(Context context, boolean isAdsNeeded) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(IS_ADS_NEEDS_TO_SHOW, isAdsNeeded);
        prefsPrivateEditor.commit();
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(IS_ADS_NEEDS_TO_SHOW, true);

    }
    
    /**
     * InAppPurchaseManager writes this both after a completed purchase and after each successful
     * inventory query, and the query can reset it to false.
     */
    public static void setRemoveAds(Context context, boolean isRemoveAds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(REMOVE_ADS, isRemoveAds);
        prefsPrivateEditor.commit();
    }



    /**
     * Reads false until a purchase or inventory check stores true. It has its own key, separate
     * from the banner-ads flag.
     */
    public static boolean isRemoveAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        return prefs.getBoolean(REMOVE_ADS, false);

    }
}
