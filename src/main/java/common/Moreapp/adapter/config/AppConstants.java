/*
 * Holds app-wide constants: date formats, the ad test-device list, weekday codes, text fragments
 * joined into labels, defaults for flash and do-not-disturb settings, ad and fetch timing, and
 * storage paths. The values are compile-time constants, so users get them copied in at compile
 * time.
 */
package common.Moreapp.adapter.config;

public class AppConstants {
    /**
     * In SimpleDateFormat terms, kk is hour of day from 1 to 24 and SSS is milliseconds. Changing
     * this pattern makes strings stored with the old pattern unparseable.
     */
    public static final String DATE_TIME_FORMAT_DB = "d MMM yyyy kk:mm:ss:SSS";
    public static final String DATE_TIME_FORMAT_SCHEDULE = "dd-MM-yyyy";
    public static final boolean TEST_DEVICES_ADS_ENABLED = true;
    public static final String TEST_DEVICE_CD = "";
    public static final String TEST_DEVICE_LW = "";
    public static final String TEST_DEVICE_LB = "";
    public static final String TEST_DEVICE_C = "";
    public static final String TEST_DEVICE_N = "";
    public static final String TEST_DEVICE_P = "";
    public static final String TEST_DEVICE_V = "";
    /**
     * AppUtils.getAdsRequest registers every entry here as a test device while
     * TEST_DEVICES_ADS_ENABLED is true.
     */
    public static final String[] TEST_DEVICES = new String[]{TEST_DEVICE_CD, TEST_DEVICE_LW, TEST_DEVICE_LB, TEST_DEVICE_C, TEST_DEVICE_N, TEST_DEVICE_P, TEST_DEVICE_V
    };
    /**
     * The codes run from Sunday = 1 to Saturday = 7, the same numbering as java.util.Calendar's
     * DAY_OF_WEEK values.
     */
    public static final String MONDAY_VALUE = "2";
    public static final String TUESDAY_VALUE = "3";
    public static final String WEDNESDAY_VALUE = "4";
    public static final String THUSDAY_VALUE = "5";
    public static final String FRIDAY_VALUE = "6";
    public static final String SATURDAY_VALUE = "7";
    public static final String SUNDAY_VALUE = "1";
    public static final boolean INAPP_PURCHASE_ENABLED = false;


    public static final String ZERO = "0";
    public static final String TIMES = "times";
    public static final String COMMA = ",";
    public static final String MS = "ms";
    public static final String EMPTY_ARRAY = "[]";
    public static final String SPACE = " ";
    public static final String COLON = ":";
    public static final String PERCENTAGE = "%";

    public static final String DATABASE_NAME = "translator.db";
    public static final String OWN_PACKAGE = "com.example.flash.alerts.on.call.sms";
    public static final int REQUEST_FROM_TIME_PICKER = 601;
    public static final int REQUEST_TO_TIME_PICKER = 602;
    public static final String ACTION_RENAME = "action.ACTION_RENAME";
    public static final int GRID_COUNT = 2;
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";
    public static final String DIRECTORY_PATH = "/translator/image/";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. AppApplication compares the time since the
     * last ad fetch against it.
     */
    public static final long ADS_FETCH_DUARION = (24 * 60 * 60 * 1000);
    public static final String EMAIL = "developer@mail.example";

    public static final boolean LOG_ENABLED = true;


    public static final int DEFAULT_TO_MILI = 0;
    public static final int DEFAULT_PERCENTAGE = 20;
    public static final int DEFAULT_PROGRESS = 300;
    /**
     * This is the same one day in ms, 86,400,000, which fits in an int (the limit is about 2.1
     * billion).
     */
    public static final int DEFAULT_FROM_MILI = (24 * 60 * 60 * 1000);
    public static final int MAX_PROGRESS = 1500;
    /**
     * Comma-separated weekday codes in the numbering above, here Sunday and Monday.
     * AppUtils.convertToArray splits such a string into a list.
     */
    public static final String DEFAULT_DND_DAYS = "1,2";

    public static final int DEFAULT_SMS_FLASH_TIME = 6;
    public static final int DEFAULT_NOTI_FLASH_TIME = 3;

    public static final int DEFAULT_TIMES_SMS_FLASH = 6;
    public static final int DEFAULT_TIMES_NOTI_FLASH = 3;

    public static final boolean DEFAULT_ADS_NEED_TO_SHOW = true;
    public static final boolean DEFAULT_INTESTIAL_NEED_TO_SHOW = true;
    public static final boolean DEFAULT_REMOVE_ADS = false;

    public static final int MAX_PROGRESS_TIMES = 20;
    public static final String STORAGE_SECONDARY = "SECONDARY_STORAGE";
    public static final String STORAGE_DIRECTORY = "/storage";
    public static final String STORAGE_EMULATED_DIRECTORY = "/storage/emulated";
    public static final String STORAGE_SDCARD1_DIRECTORY = "/storage/sdcard1";
    public static final String STORAGE_USBOTG_DIRECTORY = "/storage/usbotg";
    public static final String ANDROID_DIRECTORY = "Android/data/";
    public static final String THUMBNAILS_DIRECTORY = ".thumbnails";
}
