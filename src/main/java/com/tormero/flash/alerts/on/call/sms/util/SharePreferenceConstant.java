/*
 * Collects the key names for values kept in the app's preferences. KEY_DATA is used by
 * SharePreferenceUtils as the preferences file name, not as an entry key.
 */
package com.tormero.flash.alerts.on.call.sms.util;

public class SharePreferenceConstant {
    public static final String KEY_APPS_LIST = "apps_list";
    public static final String KEY_FLASH_ALERT = "flash_alert";
    public static final String KEY_CALL = "call";
    public static final String KEY_SMS = "sms";
    /**
     * The stored key string is "nomal"; changing it would leave values already saved under it
     * unread.
     */
    public static final String KEY_NORMAL_MODE = "nomal";
    public static final String KEY_VIBRATE_MODE = "vibrate";
    public static final String KEY_SILENT_MODE = "silent";
    public static final String KEY_CALL_ON_LENGTH = "call_on";
    public static final String KEY_CALL_OFF_LENGTH = "call_off";
    public static final String KEY_TIME = "times";
    public static final String KEY_BATTERY = "battery";
    public static final String KEY_DND = "dnd";
    public static final String KEY_DND_START = "dnd_start";
    public static final String KEY_DND_STOP = "dnd_stop";
    public static final String KEY_SMS_ON_LENGTH = "sms_on";
    public static final String KEY_SMS_OFF_LENGTH = "sms_off";
    public static final String KEY_DATA = "data1";
}
