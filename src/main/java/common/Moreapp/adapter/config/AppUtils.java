/*
 * Static helpers used across the app. They open store pages, email and links; turn lists into
 * comma-joined strings and back; tint icons; build ad requests and banner views; turn drawables
 * into bitmaps; and read device facts such as memory, storage, screen size, SIM country and
 * connectivity. Two static fields cache a Toast and the Vibrator for reuse across calls. The ad
 * helpers read their switches from SettingsPreferences and AppConstants. Most intent launches
 * catch their failures, but the store fallbacks do not.
 */
package common.Moreapp.adapter.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tormero.flash.alerts.on.call.sms.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    private static Vibrator sVibrator;
    private static Toast sToast;

    /**
     * This first tries the store app's market: scheme. Only when no activity handles it does it
     * fall back to a web link, and if that also has no handler the exception reaches the caller.
     */
    public static void moreAppClicked(Context mContext) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:")));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=+&hl=en")));
        }
    }

    /**
     * Joins with a comma only between items, so ["1","2","3"] gives "1,2,3". An empty list gives
     * "" and a null list gives null. Items are not escaped, so an item holding a comma comes back
     * from convertToArray as two items.
     */
    public static String convertToString(ArrayList<String> dndNumbers) {
        String dndNumber = null;
        if (dndNumbers != null) {
            StringBuilder sb = new StringBuilder();
            String sep = "";
            for (String s : dndNumbers) {
                sb.append(sep).append(s);
                sep = ",";
            }
            dndNumber = sb.toString();
        }
        return dndNumber;
    }

    /**
     * The inverse of convertToString: "1,2" gives ["1","2"]. Null or "" gives null, not an empty
     * list. String.split drops trailing empty parts, so "1,2," also gives ["1","2"]. The result is
     * a fresh ArrayList and can be modified.
     */
    public static ArrayList<String> convertToArray(String dnds) {
        ArrayList<String> dndList = null;
        if (!TextUtils.isEmpty(dnds)) {
            dndList = new ArrayList<String>(Arrays.asList(dnds.split(",")));
        }
        return dndList;
    }

    /**
     * SRC_IN keeps the drawable's alpha and replaces its colour with the accent colour, so the
     * icon keeps its shape. When there is no image drawable the background is tinted instead.
     * Errors are logged, not thrown.
     */
    public static void colorIcon(Context mContext, ImageView view) {
        try {
            Drawable drawable = view.getDrawable();
            if (drawable == null) {
                drawable = view.getBackground();
            }
            if (drawable != null) {
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                mContext.getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
            } else {
                Log.d("TEST", "colorIcon null->");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TEST", "colorIcon er->" + ex.getLocalizedMessage());
        }
    }

    public static void showAbout(final Context mContext) {
        String title = mContext.getString(R.string.app_name);
        String versionName = getCurrentVersionName(mContext);
        // The message is the app name and version, a blank line, the about text, another blank
        // line and the contact email.
        String message = title + " " + versionName + "\n\n" + mContext.getString(R.string.about_content) + "\n\n" + AppConstants.EMAIL;
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.about).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

    }

    public static void sendFeedbackByEmail(Context mContext) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle email. If none is
        // installed, the exception below is swallowed and nothing is shown.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + AppConstants.EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n--Feedback info--" +
                "\nPhone model: " + Build.MODEL +
                "\n Android Version: " + Build.VERSION.SDK +
                "\nApp Version: " + AppUtils.getCurrentVersionName(mContext));
        try {
            mContext.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds every AppConstants.TEST_DEVICES entry as a test device when the flag is on. setAdsView
     * builds its own plain request instead of using this one.
     */
    public static AdRequest getAdsRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppConstants.TEST_DEVICES_ADS_ENABLED) {
            for (int i = 0; i < AppConstants.TEST_DEVICES.length; i++) {
                builder.addTestDevice(AppConstants.TEST_DEVICES[i]);
            }
        }
        return builder.build();
    }

    public static boolean isBannerAdsNeedToShow(Context mContext) {
        // True only when remove-ads has not been recorded and the banner setting is on.
        return !SettingsPreferences.isRemoveAds(mContext) && SettingsPreferences.isBannerAdsNeedToShow(mContext);
    }

    /**
     * adView is the container that the banner is placed in. It is hidden when ads are off, the
     * device is offline or adsId is empty. mContext must be an Activity: the cast otherwise
     * throws, and the outer catch then hides the container.
     */
    public static void setAdsView(final Context mContext, final RelativeLayout adView, String adsId) {
        try {
            if (isBannerAdsNeedToShow(mContext)) {
                if (!isInternetConnected(mContext) || TextUtils.isEmpty(adsId)) {
                    adView.setVisibility(View.GONE);
                } else {
                    AdRequest request = new AdRequest.Builder().build();
                    AdView adview = new AdView((Activity) mContext);
                    try {
                        // If SMART_BANNER cannot be set, the fixed BANNER size is used instead.
                        adview.setAdSize(AdSize.SMART_BANNER);
                    } catch (Exception ex) {
                        adview.setAdSize(AdSize.BANNER);
                    }
                    adview.setAdUnitId(adsId);
                    adview.loadAd(request);
                    // Clearing the container first means a repeated call replaces the banner
                    // instead of stacking a second one.
                    adView.removeAllViews();
                    adView.addView(adview);
                    adview.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d("TEST", "Banner onAdLoaded");
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            Log.d("TEST", "Banner onAdFailedToLoad");
                            adView.setVisibility(View.GONE);
                        }
                    });
                    // The container is shown before the ad loads; the listener hides it again if
                    // loading fails.
                    adView.setVisibility(View.VISIBLE);
                }
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Same store-then-web fallback as moreAppClicked, for this app's own listing; a failure of the
     * fallback propagates.
     */
    public static void updateRateClicked(Context mContext) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id="
                            + mContext.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }

    public static String getCurrentVersionName(Context mContext) {
        // "Beta" is returned if the package lookup throws. The result can still be null when the
        // package declares no version name.
        String versionName = "Beta";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {

        }
        return versionName;
    }

    public static String getFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Measures the installed APK file at publicSourceDir and formats it with the device locale's
     * units. Throws NameNotFoundException if the package is not installed.
     */
    public static String getApkSize(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        String src = info.publicSourceDir;
        File file = new File(src);
        long length = file.length();
        return getFileSize(context, length);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // This returns the drawable's own bitmap object, not a copy, so changing it changes
            // the drawable.
            return bitmapDrawable.getBitmap();
        }

        if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;
            bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
        } else {
            // Drawables with no intrinsic size report -1, as a ColorDrawable does; clamping to 1
            // turns that into a 1 × 1 bitmap instead of a createBitmap failure.
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are changed to fill the canvas and stay that way after this
            // call.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Like drawableToBitmap but with a fixed 20 × 20 output. BitmapDrawables still come back at
     * their own size. A picture is drawn unscaled, so only its top-left 20 × 20 area is kept.
     */
    public static Bitmap drawableToBitmapSmall(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
        } else {
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Any failure, including no app able to open the URL, is printed and not thrown.
     */
    public static void launchUrl(Context mContext, String url) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static long getNextActivationAlarmTime() {
        // The current wall-clock time plus 2 seconds, in epoch milliseconds.
        long millis = System.currentTimeMillis() + 2000;
        return millis;
    }

    public static long getAvailableStorage() {
        long availableSpace = 0L;
        String externalStorage = Environment.getExternalStorageDirectory()
                .toString();
        try {
            StatFs statFs = new StatFs(externalStorage);
            // Both counts are held in longs before multiplying, so large volumes do not overflow.
            // Example: 1,000 free blocks × 4,096 bytes gives 4,096,000 bytes. If StatFs throws, 0
            // is returned.
            long avalBlocks = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            availableSpace = avalBlocks * blockSize;
        } catch (RuntimeException ex) {
        }

        return availableSpace;
    }

    public static String getSimCountryIso(Context mContext) {
        // "" is returned when the lookup throws.
        String simCountryIso = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
            simCountryIso = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simCountryIso;
    }

    public static void updateApp(Context mContext) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id="
                            + mContext.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + mContext.getPackageName())));
        }
    }

    /**
     * Finds only the first match, ignoring case, and styles that range of the original text bold
     * and teal. Example: text "Hello World" and search "wor" give start 6 and end 9, so "Wor" is
     * styled. An empty or whitespace-only search returns the text unstyled, and a null search
     * throws.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String textToBold, String mSearchText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (mSearchText.length() > 0 && !mSearchText.trim().equals("")) {
            // Case-insensitive search; the original text is what gets appended
            String lowerText = textToBold.toLowerCase(Locale.US);
            String lowerSearch = mSearchText.toLowerCase(Locale.US);
            int startIndex = lowerText.indexOf(lowerSearch);
            int endIndex = startIndex + lowerSearch.length();

            // indexOf returns -1 when there is no match, and then the text is appended without
            // spans.
            if (startIndex < 0 || endIndex < 0) {
                builder = builder.append(textToBold);
            } else if (startIndex >= 0 && endIndex >= 0) {
                builder.append(textToBold);
                builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
                int color = Color.parseColor("#009688");
                builder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            builder = builder.append(textToBold);
        }

        return builder;
    }

    public static boolean IsSystemProcessName(Context mContext, String packageName) {

        // The first two names match ignoring case, but the "com.android" prefix check is
        // case-sensitive. Any name containing this app's package name also counts. Example:
        // "com.android.settings" gives true.
        if (packageName.equalsIgnoreCase("system") || packageName.equalsIgnoreCase("com.android.phone") || packageName.startsWith("com.android") || packageName.contains(mContext.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean isLandscapeMode(Context mContext) {
        boolean isLandscape = false;
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A square display counts as landscape, because the check uses >=.
        if (d.getWidth() >= d.getHeight()) {
            isLandscape = true;
        }
        return isLandscape;
    }

    public static void showToast(Context mContext, String message) {
        if (mContext != null) {
            // One Toast is reused, so a new message replaces the one on screen instead of
            // queueing. It holds the application context, so it keeps no Activity alive. Gravity
            // is set only when the Toast is first created.
            if (sToast == null) {
                sToast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
                sToast.setGravity(Gravity.CENTER, 1, 1);
            }
            sToast.setText(message);
            sToast.show();
        }
    }

    @SuppressLint("MissingPermission")
    public static void vibrate(Context mContext, long duration) {
        if (sVibrator == null) {
            sVibrator = ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
        }
        if (sVibrator != null) {
            if (duration == 0) {
                // A duration of 0 becomes a 50 ms pulse; any other value is passed on unchanged.
                duration = 50;
            }
            sVibrator.vibrate(duration);
        }
    }

    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isInternetConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; otherwise true only when its state is CONNECTED.
        return activeNetworkInfo == null ? false : activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isTabletDevice(Context mContext) {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE screens
        // count as tablets.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDeviceWidth(Context mContext) {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getDeviceHeight(Context mContext) {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Reads the first line of /proc/meminfo, for example "MemTotal: 3891420 kB", takes the first
     * number and divides by 1024 with integer division: 3891420 / 1024 = 3800 MB. It returns 0 if
     * the file cannot be read or the line has no digits.
     */
    private static long totalMem() {
        long tot = 0;
        String load = null;
        Pattern p = null;
        Matcher m = null;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            p = Pattern.compile("\\d+");
            m = p.matcher(load);
            if (m.find()) {
                tot = Long.parseLong(m.group());
                tot /= 1024;
            }
            reader.close();
        } catch (IOException ex) {
        }
        return tot;
    }

    private static long availMem(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Divides bytes by 1,048,576 to get whole MB; 2,147,483,648 bytes gives 2048.
        return memoryInfo.availMem / 1048576L;
    }

    public static long getTotalMem() {
        return totalMem();
    }

    public static long getAvailMem(Context mContext) {
        return availMem(mContext);
    }

    public static float getMemFraction(Context mContext) {
        float f = 0.0f;
        long total = totalMem();
        long avail = availMem(mContext);
        // Both values are in MB, so 1900 free of 3800 gives 0.5. Because the division is in float,
        // a total of 0 gives Infinity or NaN instead of throwing.
        f = (float) avail / total;
        Log.d("Frac", "" + f);
        return f;
    }

    /**
     * Offers the app's store page, the one updateRateClicked falls back to, through a chooser of
     * apps that take plain text.
     */
    public static void shareApp(Context mContext) {
        String link = "http://play.google.com/store/apps/details?id=" + mContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_message is formatted with the app name and the store link as its two arguments.
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message, mContext.getString(R.string.app_name), link));
        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
    }
}
