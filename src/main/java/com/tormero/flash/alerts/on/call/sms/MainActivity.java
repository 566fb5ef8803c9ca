/*
 * Hosts the app's main screen: on creation it asks for any runtime permissions still due, builds
 * the toolbar and navigation drawer, shows HomeFragment and listens for the remove-ads purchase
 * broadcast. A drawer tap is only recorded in mCurrentClick by onClickNav, and the matching action
 * runs once onDrawerClosed fires, after the drawer has finished closing. Back can go through a
 * rating dialog, and whatever the dialog reports sets isNeedToFinish so that the next Back closes
 * the screen. A purchase broadcast is passed on to the IRemoveAds listener last given to the
 * static setter.
 */
package com.tormero.flash.alerts.on.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tormero.flash.alerts.on.call.sms.free.fragment.HomeFragment;
import com.tormero.flash.alerts.on.call.sms.free.fragment.SettingsFragment;
import com.tormero.flash.alerts.on.call.sms.rateme.OnRatingListener;
import com.tormero.flash.alerts.on.call.sms.rateme.RateMeDialog;
import com.tormero.flash.alerts.on.call.sms.util.PermissionUtil;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.InAppPurchaseManager;
import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code of the one runtime permission request that asks for every permission due.
     * Android drops a request made while another is showing, so they are asked together.
     */
    private final int PERMISSION_REQUEST = 100;
    /**
     * Filled by initPer and read once by checkAndroidVersion; nothing removes entries, so the list
     * only grows during the activity's life.
     */
    private ArrayList<String> mPermissionsToAsk = new ArrayList<>();
    /**
     * The API level (Android 6.0) where dangerous permissions start being granted at run time.
     */
    private final int VERSION_CODES_M = Build.VERSION_CODES.M;
    /**
     * Codes for the drawer entries, stored in mCurrentClick by onClickNav and matched in
     * onDrawerClosed; -1 means no tap is pending.
     */
    private final int HOME_CLICK = 1;
    private final int SETTINGS_CLICK = 2;
    private final int SHARE_CLICK = 3;
    private final int RATE_CLICK = 4;
    private final int FEEDBACK_CLICK = 5;
    private final int ABOUT_CLICK = 6;
    private final int REMOVE_ADS_CLICK = 7;
    private final int RPRIVACY_CLICK = 8;
    private final int MORE_APP = 9;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Context mContext;
    /**
     * Pending drawer action: written before the drawer closes and consumed after it has closed.
     */
    private int mCurrentClick = -1;
    private FragmentTransaction mFragmentTransaction;
    private HomeFragment fragment;
    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Set by every rating-dialog outcome; once true, Back finishes at once instead of showing the
     * dialog again.
     */
    private boolean isNeedToFinish = false;
    /**
     * Static, so one listener is shared by all MainActivity instances and stays set after an
     * activity is destroyed, until setIRemoveAds replaces it.
     */
    private static IRemoveAds mIRemoveAds;

    /**
     * Callback that initAds runs when the remove-ads purchased broadcast reaches this activity.
     */
    public interface IRemoveAds {
        void onRemoveAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        checkAndroidVersion();
        initViews();
        launchHome();
        registerBroadcast();
    }

    /**
     * Below API 23 permissions come with the install, so only newer versions collect and request
     * them, and an empty list shows no dialog. Example: camera granted, RECEIVE_SMS never asked,
     * the other two granted gives a one-element request for RECEIVE_SMS.
     */
    private void checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            initPer();
            if (!mPermissionsToAsk.isEmpty()) {
                ActivityCompat.requestPermissions(this, mPermissionsToAsk.toArray(new String[0]), PERMISSION_REQUEST);
            }
            Log.d("TEST", "checkPermission");
        } else {
            Log.d("TEST", "Lower version no permission need");
        }
    }

    /**
     * Each permission is checked on its own. Both "ask" and "previously denied" add it to the
     * permissions to ask for, while "disabled" and "granted" do nothing.
     */
    private void initPer() {
        // The checks run in this order, so the request array lists camera, RECEIVE_SMS,
        // READ_PHONE_STATE and RECORD_AUDIO in that order, each only if it is due.
        PermissionUtil.checkPermission(this, android.Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                mPermissionsToAsk.add(android.Manifest.permission.CAMERA);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                Log.d("TEST", "Camera deny");
                mPermissionsToAsk.add(android.Manifest.permission.CAMERA);

            }

            @Override
            public void onPermissionDisabled() {

            }

            @Override
            public void onPermissionGranted() {
            }
        });

        PermissionUtil.checkPermission(this,
                android.Manifest.permission.RECEIVE_SMS, new PermissionUtil.PermissionAskListener() {
                    @Override
                    public void onPermissionAsk() {
                        mPermissionsToAsk.add(android.Manifest.permission.RECEIVE_SMS);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        Log.d("TEST", "RECEIVE_SMS deny");
                        mPermissionsToAsk.add(android.Manifest.permission.RECEIVE_SMS);
                    }

                    @Override
                    public void onPermissionDisabled() {

                    }

                    @Override
                    public void onPermissionGranted() {

                    }
                });
        PermissionUtil.checkPermission(this,
                android.Manifest.permission.READ_PHONE_STATE, new PermissionUtil.PermissionAskListener() {
                    @Override
                    public void onPermissionAsk() {
                        mPermissionsToAsk.add(android.Manifest.permission.READ_PHONE_STATE);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        mPermissionsToAsk.add(android.Manifest.permission.READ_PHONE_STATE);
                    }

                    @Override
                    public void onPermissionDisabled() {

                    }

                    @Override
                    public void onPermissionGranted() {

                    }


                });
        PermissionUtil.checkPermission(this,
                android.Manifest.permission.RECORD_AUDIO, new PermissionUtil.PermissionAskListener() {
                    @Override
                    public void onPermissionAsk() {
                        mPermissionsToAsk.add(android.Manifest.permission.RECORD_AUDIO);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        mPermissionsToAsk.add(android.Manifest.permission.RECORD_AUDIO);
                    }

                    @Override
                    public void onPermissionDisabled() {

                    }

                    @Override
                    public void onPermissionGranted() {

                    }
                });
    }

    /**
     * The navigation view is null-checked but the toolbar and drawer are used directly, so the
     * layout must contain both or this throws.
     */
    private void initViews() {
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (null != mNavigationView) {
            mNavigationView.setNavigationItemSelectedListener(this);
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        // The toggle links the drawer to the toolbar icon, with app_name as both its open and
        // close description; its onDrawerClosed is where a queued drawer action runs.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                // Each branch resets mCurrentClick, so a later close with no new tap does nothing.
                // HOME_CLICK matches no branch, so it stays stored until the next tap overwrites it.
                if (mCurrentClick == SETTINGS_CLICK) {
                    launchSetting();
                    mCurrentClick = -1;
                } else if (mCurrentClick == SHARE_CLICK) {
                    mCurrentClick = -1;
                    AppUtils.shareApp(mContext);
                } else if (mCurrentClick == RATE_CLICK) {
                    mCurrentClick = -1;
                    AppUtils.updateRateClicked(mContext);
                } else if (mCurrentClick == FEEDBACK_CLICK) {
                    mCurrentClick = -1;
                    AppUtils.sendFeedbackByEmail(mContext);
                } else if (mCurrentClick == REMOVE_ADS_CLICK) {
                    mCurrentClick = -1;
                    startPurchaseFlow();
                } else if (mCurrentClick == RPRIVACY_CLICK) {
                    mCurrentClick = -1;
                    AppUtils.launchUrl(mContext, "https://policy.example/privacy-policy.html");
                } else if (mCurrentClick == ABOUT_CLICK) {
                    mCurrentClick = -1;
                    AppUtils.showAbout(mContext);
                } else if (mCurrentClick == MORE_APP) {
                    mCurrentClick = -1;
                    AppUtils.moreAppClicked(mContext);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Sets the icon to match the drawer's current state; onPostCreate repeats this after any
        // restored state.
        mDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Only records the choice and closes the drawer; the work happens in onDrawerClosed. An id
     * that matches no branch leaves mCurrentClick as it was but still closes the drawer.
     */
    public void onClickNav(View v) {
        int id = v.getId();
        if (id == R.id.nav_home) {
            mCurrentClick = HOME_CLICK;
        } else if (id == R.id.nav_settings) {
            mCurrentClick = SETTINGS_CLICK;
        } else if (id == R.id.nav_share) {
            mCurrentClick = SHARE_CLICK;
        } else if (id == R.id.nav_rate) {
            mCurrentClick = RATE_CLICK;
        } else if (id == R.id.nav_feedback) {
            mCurrentClick = FEEDBACK_CLICK;
        } else if (id == R.id.nav_about) {
            mCurrentClick = ABOUT_CLICK;
        } else if (id == R.id.nav_ad) {
            mCurrentClick = REMOVE_ADS_CLICK;
        } else if (id == R.id.nav_privacy) {
            mCurrentClick = RPRIVACY_CLICK;
        } else if (id == R.id.nav_more_app) {
            mCurrentClick = MORE_APP;
        }
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        mDrawerLayout.closeDrawers();
        return false;
    }

    private void launchSetting() {
        // SettingsFragment is started through an Intent, so it runs as its own activity, entering
        // with the enter/exit animations.
        startActivity(new Intent(mContext, SettingsFragment.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void launchHome() {
        // replace drops any fragment already in frame_container, so after re-creation a new
        // HomeFragment takes the place of a restored one; nothing goes on the back stack, so Back
        // never reveals an empty container.
        mFragmentManager = getSupportFragmentManager();
        if (null != mFragmentManager) {
            fragment = new HomeFragment();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.frame_container, fragment);
            mFragmentTransaction.commit();
        }
    }

    private void startPurchaseFlow() {
        // Same product id as TestActivity's remove-ads menu item.
        InAppPurchaseManager.getInstance().startPurchaseFlow(this, "com.tormero.flash.alerts.on.call.sms.removeads");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Null is accepted and switches the purchase callback off, since initAds checks for it.
     */
    public static void setIRemoveAds(IRemoveAds IRemoveAds) {
        mIRemoveAds = IRemoveAds;
    }

    /**
     * Runs the registered callback if there is one; within this class it is reached only from the
     * purchase receiver.
     */
    private void initAds() {
        if (null != mIRemoveAds) {
            mIRemoveAds.onRemoveAds();
        }
    }

    /**
     * Registered in onCreate and paired with onDestroy; the filter lists only the remove-ads
     * purchased action.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    /**
     * Nulling the field makes a second call a no-op, since unregistering a receiver that is no
     * longer registered throws IllegalArgumentException.
     */
    private void unRegisterBroadcast() {
        if (null != mActionBroadcastReceiver) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (isNeedToFinish) {
            finish();
        } else if (null != mContext && SettingsPreferences.isRateAppOn(mContext)) {
            showCustomRateMeDialog();
        } else {
            finish();
        }
    }

    /**
     * Builds the dialog from the package name, app title, theme colors, email feedback, app icon,
     * share button and five preselected stars, and shows it through the platform FragmentManager,
     * not the support one that holds HomeFragment.
     */
    private void showCustomRateMeDialog() {
        final RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setHeaderBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setBodyBackgroundColor(getResources().getColor(R.color.colorAccent))
                .setBodyTextColor(getResources().getColor(R.color.dialog_text_foreground))
                .enableFeedbackByEmail("feedback@mail.example")
                .showAppIcon(R.drawable.ic_launcher)
                .setShowShareButton(true)
                .setRateButtonBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                .setDefaultNumberOfStars(5)
                .setOnRatingListener(new OnRatingListener() {
                    // OnRatingListener requires describeContents and writeToParcel; this anonymous
                    // listener writes nothing into the Parcel.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }

                    @Override
                    public void onRating(RatingAction action, float rating) {
                        isNeedToFinish = true;
                        if (action == RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY) {
                            SettingsPreferences.setRateAppOn(mContext, false);
                            AppUtils.updateRateClicked(mContext);
                        } else if (action == RatingAction.LOW_RATING_GAVE_FEEDBACK) {
                            SettingsPreferences.setRateAppOn(mContext, false);
                        } else if (action == RatingAction.DISMISSED_WITH_CROSS) {
                        } else if (action == RatingAction.SHARED_APP) {
                        }
                    }
                }).build();
        rateMeDialog.show(getFragmentManager(), "custom-dialog");
    }


    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        super.onDestroy();
    }

    /**
     * Inner and non-static, so it reaches initAds and mContext of the activity that registered it.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != mContext) {
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    initAds();
                }
            }
        }
    }
}
