/*
 * Sets up app-wide state when the process starts. It keeps the application context in a static
 * field that other code reads through getAppContext, starts in-app purchase setup unless removing
 * ads is already recorded, and decides whether sponsored ad spots should be refreshed from the
 * server. The order in onCreate matters: the context is stored first because checkPurchases and
 * initWearAds both read it. MultiDex is installed in attachBaseContext, which runs before
 * onCreate.
 */
package common.Moreapp.adapter.config;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import common.Moreapp.manager.AdsSpotManager;
import common.Moreapp.manager.Logging;

public class AppApplication extends MultiDexApplication {
    private static Context mContext;

    public void onCreate() {
        super.onCreate();

        // This must come first: mContext is null until here, and both calls below pass it on.
        setContext(getApplicationContext());
        checkPurchases();
        try {
            // Loading the AsyncTask class here, on the main thread, runs its static initialisation
            // on that thread; any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        initWearAds();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext, before onCreate, lets classes in secondary dex files
        // load by the time onCreate runs.
        MultiDex.install(this);
    }

    private void initWearAds() {

        if (SettingsPreferences.isFirstTimeUser(mContext)) {
            SettingsPreferences.setFirstTimeUser(mContext, false);
            SettingsPreferences.setCurrentInstallTime(mContext, System.currentTimeMillis());
        }
        long lastFetchedTime = SettingsPreferences.getCurrentInstallTime(mContext);
        // The stored time is only reset when a fetch is due, so the gap grows until it passes one
        // day. Example: stored time T and now T + 25 h gives a gap of 25 h, over 24 h, so the flag
        // is set and T moves to now. On a first launch the time was just stored, so the gap is
        // about 0.
        if ((System.currentTimeMillis() - lastFetchedTime) > AppConstants.ADS_FETCH_DUARION) {
            SettingsPreferences.setSponserAdsFetch(mContext, true);
            SettingsPreferences.setCurrentInstallTime(mContext, System.currentTimeMillis());
            Logging.d("TEST", "****need to fech ad");
        } else {
            Logging.d("TEST", "Not need to fech ad");
        }
        // This method only ever sets the flag to true. If the device is offline it stays set, so a
        // later launch can fetch even within the day.
        if (SettingsPreferences.isSponserAdsFetch(mContext) && AppUtils.isInternetConnected(mContext)) {
            Logging.d("pushAddAdsSpot from server");
            AdsSpotManager.pushAddAdsSpot(mContext);
        } else {
            /**from local*/
            Logging.d("pushAddAdsSpot from local");
        }
    }

    private void checkPurchases() {
        boolean removeAds = SettingsPreferences.isRemoveAds(mContext);
        // Purchase setup is skipped once remove-ads is stored in preferences.
        if (!removeAds) {
            InAppPurchaseManager.getInstance().initiate(mContext);
        }
    }

    private void cleanUp() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        cleanUp();
    }



    private static void setContext(Context applicationContext) {
        AppApplication.mContext = applicationContext;
    }

    /**
     * This is null if read before onCreate has run.
     */
    public static Context getAppContext() {
        return mContext;
    }

    public synchronized void sendGAEvent(String category, String action, String label) {
    }

    public void sendFBEvent(String category, String action, String label) {
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
