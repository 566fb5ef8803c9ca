/*
 * Lets the user tune flash blinking for SMS alerts: on length, off length and repeat count are
 * read from SettingsPreferences into seek bars and labels, edits change only fields, and the Done
 * button writes them back. Preview starts a FlashManager on its own thread with the current on and
 * off lengths, and Stop or Done ends it. Ads are set up in initAds, and saving runs through
 * showInterstitial, either at once or after a shown interstitial is closed. Views are looked up in
 * the activity, so setup waits for onActivityCreated.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tormero.flash.alerts.on.call.sms.MainActivity;
import com.tormero.flash.alerts.on.call.sms.R;
import com.tormero.flash.alerts.on.call.sms.manager.FlashManager;

import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.Logging;

public class SmsFragment extends Fragment {

    private Context mContext;
    private TextView tv_sms_on_frequency, tv_sms_off_frequency, tv_sms_off_times;
    private TextView tv_flash_preview_sms, tv_flash_done_sms, tv_flash_stop_sms;
    private AppCompatSeekBar seek_sms_on, seek_sms_off, seek_sms_times;
    /**
     * Working copies of the saved settings; slider moves change only these, and they reach
     * SettingsPreferences only in saveSettingSms.
     */
    private int mSmsOnLength, mSmsOffLength, mSmsFlashTime;
    /**
     * Preview runner; null until a preview starts and again after stopPreview ends one.
     */
    private FlashManager flashManager;
    /**
     * Switch state, held in memory until Done saves it.
     */
    private boolean isSmsFlashOn;
    private AdView adView;
    private SwitchCompat sw_sms;
    /**
     * Rebuilt on every initAds call, so a remove-ads callback replaces it with a new instance.
     */
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initAds();
        clickListner();
    }

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    private void initView() {
        sw_sms = (SwitchCompat) getActivity().findViewById(R.id.sw_sms);
        seek_sms_on = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_sms_on);
        seek_sms_off = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_sms_off);
        seek_sms_times = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_sms_times);
        tv_sms_on_frequency = (TextView) getActivity().findViewById(R.id.tv_sms_on_frequency);
        tv_sms_off_frequency = (TextView) getActivity().findViewById(R.id.tv_sms_off_frequency);
        tv_sms_off_times = (TextView) getActivity().findViewById(R.id.tv_sms_off_times);
        tv_flash_preview_sms = (TextView) getActivity().findViewById(R.id.tv_flash_preview_sms);
        tv_flash_done_sms = (TextView) getActivity().findViewById(R.id.tv_flash_done_sms);
        tv_flash_stop_sms = (TextView) getActivity().findViewById(R.id.tv_flash_stop_sms);

        // A remove-ads event re-runs initAds, which shows or hides the banner again according to
        // AppUtils.isBannerAdsNeedToShow.
        MainActivity.setIRemoveAds(new MainActivity.IRemoveAds() {
            @Override
            public void onRemoveAds() {
                initAds();
            }
        });

        mSmsOnLength = SettingsPreferences.getSmsOnLength(mContext);
        mSmsOffLength = SettingsPreferences.getSmsOffLength(mContext);
        mSmsFlashTime = SettingsPreferences.getSmsFlashTimes(mContext);
        isSmsFlashOn = SettingsPreferences.isSmsFlashOn(mContext);

        // Maximums are set before progress because setProgress clamps to the current maximum, so a
        // stored value above the default range would otherwise be cut down.
        seek_sms_on.setMax(AppConstants.MAX_PROGRESS);
        seek_sms_off.setMax(AppConstants.MAX_PROGRESS);
        seek_sms_times.setMax(AppConstants.MAX_PROGRESS_TIMES);

        seek_sms_on.setProgress( mSmsOnLength);
        seek_sms_off.setProgress( mSmsOffLength);
        seek_sms_times.setProgress( mSmsFlashTime);

        // Checked state and progress are loaded before clickListner attaches listeners, so the
        // labels are filled by the three calls below rather than by the change callbacks.
        sw_sms.setChecked(isSmsFlashOn);

        setSmsOnText();
        setSmsOffText();
        setSmsFlashTimes();
    }

    private void setSmsOnText()
    {
        // A progress of 250 shows as "250ms"; the value is used as milliseconds with no scaling.
        String strSmsOn = String.valueOf(mSmsOnLength) + "ms";
        tv_sms_on_frequency.setText( strSmsOn );
    }

    private void setSmsOffText() {
        String strSmsOff = String.valueOf(mSmsOffLength) + "ms";
        tv_sms_off_frequency.setText( strSmsOff );
    }

    private void setSmsFlashTimes() {
        // A count of 5 shows as "5 times".
        String strSmsTimes = String.valueOf(mSmsFlashTime) + " times";
        tv_sms_off_times.setText( strSmsTimes );
    }

    private void clickListner() {

        sw_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSmsFlashOn = b;
            }
        });

        seek_sms_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Logging.d("SMS On Per==>"+i);
                mSmsOnLength=i;
                setSmsOnText();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seek_sms_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Logging.d("SMS off Per==>"+i);
                mSmsOffLength=i;
                setSmsOffText();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        seek_sms_times.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Logging.d("SMS Flash Per==>"+i);
                mSmsFlashTime=i;
                setSmsFlashTimes();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Preview and Stop swap visibility so only one of them is visible at a time.
        tv_flash_preview_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_flash_preview_sms.setVisibility(View.GONE);
                tv_flash_stop_sms.setVisibility(View.VISIBLE);
                startPreview();
            }
        });

        tv_flash_stop_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_flash_preview_sms.setVisibility(View.VISIBLE);
                tv_flash_stop_sms.setVisibility(View.GONE);
                stopPreview();
            }
        });

        tv_flash_done_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running preview is stopped before saving, as Stop does.
                tv_flash_preview_sms.setVisibility(View.VISIBLE);
                tv_flash_stop_sms.setVisibility(View.GONE);
                stopPreview();

                // Settings are written only when this path reaches processMethod, either now or
                // when a shown ad closes.
                showInterstitial();
            }
        });
    }

    private void initAds() {

        adView = (AdView) getActivity().findViewById(R.id.adView_sms);

        // The banner is requested only when AppUtils says banner ads should show; otherwise its
        // space is removed with GONE.
        if (AppUtils.isBannerAdsNeedToShow(getActivity())) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }


        // The interstitial is created and loaded on every call, whatever the banner check decided.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();

    }

    /**
     * Writes all four working values and confirms with a toast; reached only through
     * processMethod.
     */
    private void saveSettingSms() {
        SettingsPreferences.setSmsOnLength(mContext, mSmsOnLength);
        SettingsPreferences.setSmsOffLength(mContext, mSmsOffLength);
        SettingsPreferences.setSmsFlashOn(mContext, isSmsFlashOn);
        SettingsPreferences.setSmsFlashTimes(mContext, mSmsFlashTime);
        AppUtils.showToast(mContext, getString(R.string.settings_save_success));
    }

    /**
     * A running preview is halted before a new one starts; the new runner takes the current slider
     * values and runs on a fresh thread. Any exception is reported by toast instead of
     * propagating.
     */
    private void startPreview() {
        try {
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
            }
            flashManager = FlashManager.getInstance(mSmsOnLength, mSmsOffLength, 0, true);
            new Thread(flashManager).start();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(mContext, getString(R.string.failed_preview));
        }
    }

    /**
     * Does nothing if no preview is running; otherwise stops the runner, turns the flash off and
     * drops the reference so the next startPreview builds a new one.
     */
    private void stopPreview() {
        try {
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
                flashManager.turnOffFlash();
                flashManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(mContext, getString(R.string.failed_preview));
        }
    }

    private void requestNewInterstitial() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Loaded ad and banners allowed: the ad is shown and saving waits for onAdClosed. Loaded but
     * banners not allowed: settings save at once. Nothing loaded: a new load is requested and
     * settings save at once. The listener is attached on every call, replacing the previous one.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            } else {
                processMethod();
            }
        } else {
            requestNewInterstitial();
            processMethod();
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A fresh ad is loaded for the next Done before the settings are saved.
                requestNewInterstitial();

                processMethod();
            }
        });
    }

    private void processMethod() {
       saveSettingSms();
    }

    @Override
    public void onDestroy() {
        if(mContext != null) {
            sw_sms = null;
            seek_sms_on = null;
            seek_sms_off = null;
            tv_flash_preview_sms = null;
            tv_flash_done_sms = null;
            tv_sms_on_frequency = null;
            tv_sms_off_frequency = null;
            // Stops a running flash thread so it does not keep blinking after the fragment is
            // destroyed.
            if (flashManager != null) {
                flashManager.stop();
                flashManager = null;
            }
            super.onDestroy();
        }
    }
}
