/*
 * Runs the settings screen for flashing on notifications. The user can switch the feature on, set
 * on and off durations and a flash count with three seek bars, preview the on/off pattern on the
 * camera flash, and pick which launcher apps trigger it. The switch and bars change only fields;
 * the four values reach SettingsPreferences only after Done, when showInterstitial calls
 * processMethod, either at once or when the ad closes. The chosen apps are kept apart from these,
 * as JSON under "apps_list" in the "data1" preferences, and are rewritten whenever a grid tap
 * toggles an app. onActivityCreated binds the views, then a handler message starts TaskLoadApps,
 * which drops uninstalled apps from the saved list and feeds launcher apps into the grid, selected
 * ones first.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormero.flash.alerts.on.call.sms.R;
import com.tormero.flash.alerts.on.call.sms.adapter.AppRecyclerViewAdapter;
import com.tormero.flash.alerts.on.call.sms.manager.FlashManager;
import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfo;
import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfoToShow;

import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {

    private AppCompatSeekBar seek_notification_on, seek_notification_off, seek_notification_times;
    private TextView tv_notification_on_frequency, tv_notification_off_frequency,
            tv_notification_off_times, tv_flash_done_notification, tv_flash_preview_notification,
            tv_flash_stop_noti;
    private SwitchCompat sw_notification;
    private Context mContext;
    private ProgressBar progress;
    /**
     * Static, so it is shared by every instance; initView reassigns it each time, and TaskLoadApps
     * reads it from its background thread.
     */
    private static SharedPreferences sharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mGridRecyclerView;
    private AppRecyclerViewAdapter mGridRecyclerViewAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Grid rows in display order, selected apps first. The adapter is given this same list object,
     * and the tap handler indexes into it by adapter position.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();
    /**
     * Apps chosen to trigger flashes, mirroring "apps_list". onProgressUpdate tests rows against
     * it with contains(), so marking a row selected depends on ApplicationInfo's equals.
     */
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();

    private FlashManager flashManager;
    private TaskLoadApps mTaskLoadApps;
    /**
     * Working copies of the settings, edited by the switch and seek bars and written out only by
     * saveSettingNotification.
     */
    private boolean isNotificationOn;
    private int mNotiOnLength, mNotiOffLength, mNotiFlashTimes;

    private InterstitialAd interstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, and views are later looked up through the
        // activity, not through this returned view.
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are found with getActivity().findViewById, which needs the fragment's layout to
        // already be in the activity, hence this callback. initAppList must run before the load so
        // populateGridImage finds the recycler and layout manager.
        super.onActivityCreated(savedInstanceState);
        initView();
        initAppList();
        clickListner();
        initAds();
        // The app scan is deferred 10 ms through the handler; message code 1 is also what
        // onDestroy removes if the screen closes first.
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the SettingsPreferences, toast and adapter calls that need a Context.
        mContext = context;
        super.onAttach(context);
    }

    private void initView() {
        sharedPreferences = getActivity().getSharedPreferences("data1", Context.MODE_PRIVATE);
        mEditor = sharedPreferences.edit();
        sw_notification = (SwitchCompat) getActivity().findViewById(R.id.sw_notification);
        seek_notification_on = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_notification_on);
        seek_notification_off = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_notification_off);
        seek_notification_times = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_notification_times);
        tv_notification_on_frequency = (TextView) getActivity().findViewById(R.id.tv_notification_on_frequency);
        tv_notification_off_frequency = (TextView) getActivity().findViewById(R.id.tv_notification_off_frequency);
        tv_notification_off_times = (TextView) getActivity().findViewById(R.id.tv_notification_off_times);
        tv_flash_preview_notification = (TextView) getActivity().findViewById(R.id.tv_flash_preview_notification);
        tv_flash_done_notification = (TextView) getActivity().findViewById(R.id.tv_flash_done_notification);
        tv_flash_stop_noti = (TextView) getActivity().findViewById(R.id.tv_flash_stop_noti);
        progress = (ProgressBar) getActivity().findViewById(R.id.progress);

        // Stored values seed the working copies. The seek bar listeners are attached later in
        // clickListner, so the setProgress calls below fire none of them, and the three labels are
        // set explicitly instead.
        mNotiOnLength = SettingsPreferences.getNotificationOnLength(mContext);
        mNotiOffLength = SettingsPreferences.getNotificationOffLength(mContext);
        mNotiFlashTimes = SettingsPreferences.getNotificationFlashTimes(mContext);
        isNotificationOn = SettingsPreferences.isNotificationFlashOn(mContext);

        // Max is set before progress because SeekBar clamps progress to its current max.
        seek_notification_on.setMax(AppConstants.MAX_PROGRESS);
        seek_notification_off.setMax(AppConstants.MAX_PROGRESS);
        seek_notification_times.setMax(AppConstants.MAX_PROGRESS_TIMES);

        seek_notification_on.setProgress(mNotiOnLength);
        seek_notification_off.setProgress(mNotiOffLength);
        seek_notification_times.setProgress(mNotiFlashTimes);
        sw_notification.setChecked(isNotificationOn);
        setNoificationOnText();
        setNoificationOffText();
        setNoificationFlashTimes();
    }


    /**
     * Built when the fragment is constructed, so its messages run on the main thread; any message,
     * whatever its code, starts a fresh TaskLoadApps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTaskLoadApps = new TaskLoadApps(getActivity());
            mTaskLoadApps.execute();
        }
    };

    /**
     * Only prepares the layout manager and finds the recycler; the adapter is attached by
     * populateGridImage once the load finishes.
     */
    private void initAppList() {
        mGridLayoutManager = new GridLayoutManager(mContext, AppConstants.GRID_COUNT);
        mGridRecyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
    }

    /**
     * Asks for notification-listener access: OK opens the system listener settings screen, Cancel
     * only closes the dialog, and back or an outside tap cannot dismiss it.
     */
    private void showAllowNotificationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.app_name));
        builder.setMessage(getActivity().getString(R.string.allow_notification_permission_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                });
        builder.setNegativeButton(getActivity().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * The secure setting lists enabled listeners as component names, and this package counts as
     * enabled if its name appears anywhere in that text. When the setting is absent, contains on
     * null throws, which is caught and reported as false.
     */
    public boolean isNotificationSettingsOn(Context context) {
        try {
            String enabledListeners =
                    Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            "enabled_notification_listeners");
            return enabledListeners.contains(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void clickListner() {
        sw_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch cannot be turned on without notification-listener access: it is set
                // back off, which calls this again with false. Pressing Done persists it.
                if (b && !isNotificationSettingsOn(getActivity())) {
                    sw_notification.setChecked(false);
                    showAllowNotificationPermissionDialog();
                } else {
                    // Turning it off needs no access check; nothing is saved until Done.
                    isNotificationOn = b;
                }
            }
        });

        // Each bar updates its field and label on every change, whether by the user or by code;
        // the values persist only on Done.
        seek_notification_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mNotiOnLength = i;
                setNoificationOnText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seek_notification_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mNotiOffLength = i;
                setNoificationOffText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seek_notification_times.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mNotiFlashTimes = i;
                setNoificationFlashTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Preview and Stop swap visibility so only one shows at a time; the preview uses the
        // current unsaved on and off lengths.
        tv_flash_preview_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_flash_preview_notification.setVisibility(View.GONE);
                tv_flash_stop_noti.setVisibility(View.VISIBLE);
                startPreview();
            }
        });

        tv_flash_stop_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_flash_preview_notification.setVisibility(View.VISIBLE);
                tv_flash_stop_noti.setVisibility(View.GONE);
                stopPreview();
            }
        });

        tv_flash_done_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running preview is stopped before saving, as Stop does.
                tv_flash_preview_notification.setVisibility(View.VISIBLE);
                tv_flash_stop_noti.setVisibility(View.GONE);
                stopPreview();
                // Saving goes through showInterstitial, which calls processMethod now or after the
                // ad closes.
                showInterstitial();
            }
        });
    }

    /**
     * Writes all four working values and confirms with a toast; the app list is not written here,
     * since the grid handler saves it on each toggle.
     */
    private void saveSettingNotification() {
        SettingsPreferences.setNotificationOnLength(mContext, mNotiOnLength);
        SettingsPreferences.setNotificationOffLength(mContext, mNotiOffLength);
        SettingsPreferences.setNotificationFlashOn(mContext, isNotificationOn);
        SettingsPreferences.setNotificationFlashTimes(mContext, mNotiFlashTimes);
        AppUtils.showToast(mContext, getString(R.string.settings_save_success));
    }

    /**
     * Acts only while a loop is running: it stops it, turns the flash off and drops the reference.
     * A manager whose loop has already ended is kept and replaced by the next preview.
     */
    private void stopPreview() {
        try {
            if (flashManager != null) {
                if (flashManager.isRunning()) {
                    flashManager.stop();
                    flashManager.turnOffFlash();
                    flashManager = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(mContext, getString(R.string.failed_preview));
        }
    }

    /**
     * Any running loop is stopped before a new manager is obtained with the current lengths and
     * run as a Runnable on a new thread. An exception from either step becomes a failed-preview
     * toast.
     */
    private void startPreview() {
        try {
            if (flashManager != null) {
                if (flashManager.isRunning()) {
                    flashManager.stop();
                }
            }
            flashManager = FlashManager.getInstance(mNotiOnLength, mNotiOffLength, 0, true);
            new Thread(flashManager).start();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(mContext, getString(R.string.failed_preview));
        }
    }

    private void setNoificationOnText() {
        // For example, 250 gives "250ms".
        String readTime = mNotiOnLength + "ms";
        tv_notification_on_frequency.setText(readTime);
    }

    private void setNoificationOffText() {
        String readTime = mNotiOffLength + "ms";
        tv_notification_off_frequency.setText(readTime);
    }

    private void setNoificationFlashTimes() {
        // For example, 3 gives "3 times".
        String readTime = mNotiFlashTimes + " times";
        tv_notification_off_times.setText(readTime);
    }

    /**
     * doInBackground reads preferences and queries apps off the main thread, publishing one row at
     * a time. onProgressUpdate, on the main thread, places each row into arrAppListToShow, and
     * onPostExecute hands the finished list to the grid.
     */
    private class TaskLoadApps extends AsyncTask<Object, ApplicationInfoToShow, Void> {
        private final Context context;

        private TaskLoadApps(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Object... voids) {
            // A missing key, which is also the state after an empty list is saved as null, skips
            // pruning and leaves arrAppList as it was.
            String strApps = sharedPreferences.getString("apps_list", null);
            if (strApps != null) {
                Gson gsonApps = new Gson();
                Type typeApps = new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType();
                arrAppList = gsonApps.fromJson(strApps, typeApps);
                // Iterating a copy lets remove change arrAppList without a
                // ConcurrentModificationException.
                ArrayList<ApplicationInfo> savedApps = new ArrayList<>();
                savedApps.addAll(arrAppList);
                // Drop saved apps that are no longer installed
                for (ApplicationInfo info : savedApps) {
                    if (!havePackageName(info.getPackageName())) {
                        arrAppList.remove(info);
                    }
                }
                // The pruned list is written back: null removes the key, and otherwise the JSON is
                // stored again. commit writes synchronously, which blocks only this worker thread.
                if (arrAppList.isEmpty()) {
                    mEditor.putString("apps_list", null);
                    mEditor.commit();
                } else {
                    mEditor.putString("apps_list", new Gson().toJson(arrAppList));
                    mEditor.commit();
                }
            }

            // Every activity declaring MAIN with the LAUNCHER category is returned, so an app with
            // several launcher activities yields several rows.
            PackageManager pm = getActivity().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
            // Cleared on this thread before any row is published, so rows from an earlier load do
            // not remain.
            arrAppListToShow.clear();
            for (ResolveInfo resolveInfo : list) {
                ApplicationInfoToShow applicationInfo = new ApplicationInfoToShow();
                applicationInfo.setName(resolveInfo.loadLabel(pm).toString());
                applicationInfo.setIcon(resolveInfo.loadIcon(pm));
                applicationInfo.setPackageName(resolveInfo.activityInfo.packageName);
                // Rows reach onProgressUpdate one by one, in query order.
                publishProgress(applicationInfo);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            // Keeps selected rows ahead of unselected ones. A row matching a saved app is marked
            // selected and inserted before the first unselected row, scanning a snapshot so the
            // insert does not disturb the loop. Example: with [A selected, B, C] and selected D
            // arriving, i stops at 1, giving [A, D, B, C]; if every row is selected, i reaches the
            // size and D is appended. An empty list takes D at index 0, and unselected rows are
            // simply appended.
            ApplicationInfoToShow appSelected = values[0];
            if (arrAppList.contains(appSelected.toApplicationInfo())) {
                appSelected.setSelected(true);
                if (!arrAppListToShow.isEmpty()) {
                    ArrayList<ApplicationInfoToShow> shownApps = new ArrayList<>();
                    shownApps.addAll(arrAppListToShow);
                    // Insert selected apps before the first unselected one
                    int i;
                    for (i = 0; i < shownApps.size(); i++) {
                        if (!shownApps.get(i).isSelected()) {
                            arrAppListToShow.add(i, appSelected);
                            break;
                        }
                    }
                    if (i == shownApps.size()) {
                        arrAppListToShow.add(appSelected);
                    }
                } else {
                    arrAppListToShow.add(0, appSelected);
                }
            } else {
                arrAppListToShow.add(appSelected);
            }

        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            progress.setVisibility(View.GONE);
            // The grid is built once, after every row has arrived.
            populateGridImage();
        }
    }

    private void populateGridImage() {
        // The grid shows only when there is at least one app, and is hidden otherwise.
        if (arrAppListToShow != null && arrAppListToShow.size() > 0) {
            mGridRecyclerView.setHasFixedSize(true);
            mGridRecyclerView.setLayoutManager(mGridLayoutManager);
            // The adapter and its tap listener are created once and reused; setList and setAdapter
            // run on every call with the same list object.
            if (mGridRecyclerViewAdapter == null) {
                mGridRecyclerViewAdapter = new AppRecyclerViewAdapter(mContext);
                mGridRecyclerViewAdapter.setIAppClick(new AppRecyclerViewAdapter.IAppClick() {
                    @Override
                    public void onAppSelected(ApplicationInfoToShow appName, int position) {
                        // Without listener access, a tap only shows the dialog and changes
                        // nothing. Otherwise the tapped row's flag flips, arrAppList is rebuilt
                        // from the selected rows in display order, and the result is saved. The
                        // grid is not reordered here; a newly selected app moves to the front only
                        // on the next load.
                        if (!isNotificationSettingsOn(getActivity())) {
                            showAllowNotificationPermissionDialog();
                        } else {
                            if (arrAppListToShow.get(position).isSelected()) {
                                arrAppListToShow.get(position).setSelected(false);
                            } else {
                                arrAppListToShow.get(position).setSelected(true);
                            }
                            arrAppList.clear();
                            for (int i = 0; i < arrAppListToShow.size(); i++) {
                                if (arrAppListToShow.get(i).isSelected()) {
                                    arrAppList.add(arrAppListToShow.get(i).toApplicationInfo());
                                }
                            }
                            if (arrAppList.isEmpty()) {
                                mEditor.putString("apps_list", null);
                                mEditor.commit();
                            } else {
                                Gson gson = new Gson();
                                String json = gson.toJson(arrAppList);
                                mEditor.putString("apps_list", json);
                                mEditor.commit();
                            }
                        }
                    }
                });
            }
            mGridRecyclerViewAdapter.setList(arrAppListToShow);
            mGridRecyclerView.setAdapter(mGridRecyclerViewAdapter);
            mGridRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mGridRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The package manager is asked for the package, and NameNotFoundException means it is not
     * installed; other exceptions are not caught here.
     */
    private boolean havePackageName(String packagename) {
        try {
            getActivity().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * Creates the interstitial and starts loading one at once, so it may be ready by the time Done
     * is pressed.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Chooses whether saving happens now or after an ad. If an ad is loaded and
     * AppUtils.isBannerAdsNeedToShow is true, the ad is shown and saving waits for onAdClosed. In
     * the other three cases processMethod runs at once, and an ad that is not loaded is requested
     * again for next time.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    interstitialAd.show();
                } else {
                    processMethod();
                }
            } else {
                requestNewInterstitial();
                processMethod();
            }
        } else {
            processMethod();
        }
        // Set on each call, replacing the previous listener; in the ad path, closing the ad is
        // what saves the settings and loads the next ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                processMethod();
            }
        });
    }

    /**
     * Both ends of the Done flow, direct and after the ad closes, arrive here.
     */
    private void processMethod() {
        saveSettingNotification();
    }

    /**
     * View references are dropped, and any preview loop and app-list load are stopped so they do
     * not outlive the screen.
     */
    @Override
    public void onDestroy() {
        if (mContext != null) {
            sw_notification = null;
            seek_notification_on = null;
            seek_notification_off = null;
            seek_notification_times = null;
            tv_notification_on_frequency = null;
            tv_notification_off_frequency = null;
            tv_notification_off_times = null;
            tv_flash_preview_notification = null;
            tv_flash_done_notification = null;
            progress = null;
            mGridRecyclerView = null;
            if (flashManager != null) {
                flashManager.stop();
                flashManager = null;
            }
            // Drops a pending delayed load if the screen closes within the 10 ms delay.
            mHandler.removeMessages(1);
            if (mTaskLoadApps != null) {
                // cancel(false) lets doInBackground finish but skips onPostExecute, so
                // populateGridImage does not run on the cleared views.
                mTaskLoadApps.cancel(false);
            }
            super.onDestroy();
        }
    }

}
