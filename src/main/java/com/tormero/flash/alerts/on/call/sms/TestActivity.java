/*
 * Standalone screen with a banner, an interstitial and a popup menu of app actions: about, more
 * apps, update, rate, feedback, remove ads and privacy policy. onCreate registers the remove-ads
 * purchase receiver, sets up the banner and requests one interstitial, and onDestroy unregisters
 * the receiver. The popup reads the remove-ads state from SettingsPreferences each time it opens,
 * and a purchase broadcast repeats the banner setup.
 */
package com.tormero.flash.alerts.on.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.InAppPurchaseManager;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.MoreAppActivity;

public class TestActivity extends AppCompatActivity {
    private Context mContext;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.translate_activity_main);
        registerBroadcast();
        initAds();
        initInterstitial();
    }

    /**
     * The remove-ads item is hidden once the preference reports ads removed; the check runs each
     * time the menu opens, so a purchase shows at the next tap.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        MenuItem menuItem = popup.getMenu().findItem(R.id.menu_remove_ads);
        if (SettingsPreferences.isRemoveAds(mContext)) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by title against string resources, ignoring case, rather than
                // by id, so two items with the same title run the same branch; every click is
                // reported as handled by returning true.
                String click = (String) item.getTitle();
                if (click.equalsIgnoreCase(getString(R.string.about))) {
                    AppUtils.showAbout(mContext);
                } else if (click.equalsIgnoreCase(getString(R.string.more_app))) {
                    startActivity(new Intent(mContext, MoreAppActivity.class));
                } else if (click.equalsIgnoreCase(getString(R.string.update))) {
                    AppUtils.updateApp(mContext);
                } else if (click.equalsIgnoreCase(getString(R.string.rate_app))) {
                    AppUtils.updateRateClicked(mContext);
                } else if (click.equalsIgnoreCase(getString(R.string.feedback))) {
                    AppUtils.sendFeedbackByEmail(mContext);
                } else if (click.equalsIgnoreCase(getString(R.string.remove_ads))) {
                    // Same product id as MainActivity's remove-ads drawer entry.
                    InAppPurchaseManager.getInstance().startPurchaseFlow(TestActivity.this, "com.tormero.flash.alerts.on.call.sms.removeads");
                } else if (click.equalsIgnoreCase(getString(R.string.privacy_policy))) {
                    AppUtils.launchUrl(mContext, "https://policy.example/privacy-policy.html");
                } else if (click.equalsIgnoreCase(getString(R.string.fb_page))) {
                }
                return true;
            }
        });
        popup.show();
    }


    private ActionBrodcastListener mActionBroadcastReceiver;

    /**
     * On the purchased action it reruns initAds, so AppUtils.setAdsView is called again for the
     * same layout after a purchase.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            if (null != mContext) {
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    initAds();
                }
            }
        }
    }

    /**
     * Registered in onCreate before the banner is set up, and removed again in onDestroy.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    /**
     * Nulling the field makes a repeat call a no-op, so the receiver is never unregistered twice.
     */
    private void unRegisterBroadcast() {
        if (null != mActionBroadcastReceiver) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        super.onDestroy();
    }

    private void initInterstitial() {
        // The request carries no extra targeting; loadAd works asynchronously, so onCreate returns
        // before any ad arrives.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initAds() {
        // The banner goes into bottom_ads_view; AppUtils.setAdsView gets the context, that
        // container and the banner unit id.
        RelativeLayout mAdRelativeLayout = (RelativeLayout) findViewById(R.id.bottom_ads_view);
        AppUtils.setAdsView(mContext, mAdRelativeLayout, "YOUR_BANNER_AD_UNIT_ID");
    }
}
