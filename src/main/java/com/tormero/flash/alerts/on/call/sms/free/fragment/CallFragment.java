/*
 * Lets the user set the on and off lengths of the call flash in milliseconds, turn it on or off,
 * preview the pattern and save it. onActivityCreated runs initView, initAds and clickListener in
 * that order. initView loads the saved values from SettingsPreferences into the fields and
 * widgets, and the listeners then keep mCallOnLength, mCallOffLength and isCallFlashOn in step
 * with the seek bars and switch. Preview and Stop start and stop a FlashManager on its own thread,
 * held in flashManager. Done stops any preview, may show an interstitial ad, and ends in
 * processMethod, which writes the three fields to SettingsPreferences.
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

public class CallFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onActivityCreated, and used for preference access and
     * toasts.
     */
    private Context mContext;
    private AppCompatSeekBar seek_call_on, seek_call_off;
    private TextView tv_flash_preview_call, tv_flash_done_call, tv_flash_stop_call;
    private TextView tv_call_on_frequency,tv_call_off_frequency;
    private SwitchCompat sw_call;
    private AdView adView_call;
    private InterstitialAd interstitialAd;
    private FlashManager flashManager;
    /**
     * Current on and off lengths in milliseconds as shown by the seek bars; they hold unsaved
     * edits until Done saves them.
     */
    private int mCallOnLength, mCallOffLength;
    /**
     * Unsaved enabled state of the call flash; it is written to preferences only by
     * saveSettingCall.
     */
    private boolean isCallFlashOn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is inflated here; its views are looked up later in initView, once
        // onActivityCreated runs.
        return inflater.inflate(R.layout.fragment_call, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before clickListener, so the setProgress and setChecked calls that load
        // saved values happen before any listener is attached.
        initView();
        initAds();
        clickListener();
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the context is available to every later lifecycle step.
        mContext = context;
        super.onAttach(context);
    }

    private void initView(){
        // Views are found through the activity rather than this fragment's own view, so these ids
        // must be present in the activity's current view hierarchy.
        tv_call_on_frequency = (TextView) getActivity().findViewById(R.id.tv_call_on_frequency);
        tv_call_off_frequency = (TextView) getActivity().findViewById(R.id.tv_call_off_frequency);
        sw_call = (SwitchCompat) getActivity().findViewById(R.id.sw_call);
        seek_call_on = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_call_on);
        seek_call_off = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_call_off);
        tv_flash_preview_call = (TextView) getActivity().findViewById(R.id.tv_flash_preview_call);
        tv_flash_done_call = (TextView) getActivity().findViewById(R.id.tv_flash_done_call);
        tv_flash_stop_call = (TextView) getActivity().findViewById(R.id.tv_flash_stop_call);
        // MainActivity is given a callback that reruns initAds when ads are removed, so the banner
        // check is repeated and the banner can be hidden.
        MainActivity.setIRemoveAds(new MainActivity.IRemoveAds() {
            @Override
            public void onRemoveAds() {
                initAds();
            }
        });
        mCallOnLength = SettingsPreferences.getCallOnLength(mContext);
        mCallOffLength = SettingsPreferences.getCallOffLength(mContext);
        isCallFlashOn = SettingsPreferences.isCallFlashOn(mContext);
        // The maximum is set before the saved progress, because a SeekBar clamps progress to its
        // current maximum, which defaults to 100.
        seek_call_on.setMax(AppConstants.MAX_PROGRESS);
        seek_call_off.setMax(AppConstants.MAX_PROGRESS);
        seek_call_on.setProgress(mCallOnLength);
        seek_call_off.setProgress(mCallOffLength);
        sw_call.setChecked(isCallFlashOn);
        // The labels are set by hand because the seek bar listeners are not attached yet, so the
        // setProgress calls above do not update them.
        setCallOnText();
        setCallOffText();
    }

    private void setCallOnText(){
        // A length of 250 gives the label "250ms".
        String callOnLength = String.valueOf(mCallOnLength)+"ms";
        tv_call_on_frequency.setText(callOnLength);
    }

    private void setCallOffText(){
        String callOffLength = String.valueOf(mCallOffLength)+"ms";
        tv_call_off_frequency.setText(callOffLength);
    }

    private void clickListener(){
        sw_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; the choice reaches preferences when Done saves.
                isCallFlashOn = isChecked;
            }
        });

        seek_call_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logging.d("Call On Per==>"+progress);
                // Progress is used directly as milliseconds, from 0 to AppConstants.MAX_PROGRESS,
                // and the label follows each change.
                mCallOnLength = progress;
                setCallOnText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logging.d("Call on Stop");
            }
        });

        seek_call_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logging.d("Call off Per==>"+progress);
                // Progress is used directly as the off length in milliseconds, as with the on seek
                // bar.
                mCallOffLength = progress;
                setCallOffText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_flash_preview_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview and Stop swap visibility, so only one of the two buttons shows at a
                // time.
                tv_flash_stop_call.setVisibility(View.VISIBLE);
                tv_flash_preview_call.setVisibility(View.GONE);
                startPreview();
            }
        });

        tv_flash_stop_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_flash_stop_call.setVisibility(View.GONE);
                tv_flash_preview_call.setVisibility(View.VISIBLE);
                stopPreview();
            }
        });

        tv_flash_done_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running preview is stopped, as Stop does, before the ad or the save.
                tv_flash_stop_call.setVisibility(View.GONE);
                tv_flash_preview_call.setVisibility(View.VISIBLE);
                stopPreview();
                showInterstitial();
            }
        });
    }

    private void initAds(){
        adView_call = (AdView)getActivity().findViewById(R.id.adView_call);
        // The banner is loaded only when AppUtils allows it; otherwise it is hidden, which is also
        // what happens when the remove-ads callback reruns this method.
        if (AppUtils.isBannerAdsNeedToShow(getActivity())){
            adView_call.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView_call.loadAd(adRequest);
        }else {
            adView_call.setVisibility(View.GONE);
        }
        // Each call creates a new interstitial and starts loading it, replacing any earlier
        // instance.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();
    }

    /**
     * this method use for save call setting on done
     */
    private void saveSettingCall(){
        // The fields hold the latest seek bar and switch values, so whatever the user last set is
        // what gets stored.
        SettingsPreferences.setCallOnLength(mContext,mCallOnLength);
        SettingsPreferences.setCallOffLength(mContext,mCallOffLength);
        SettingsPreferences.setCallFlashOn(mContext,isCallFlashOn);
        AppUtils.showToast(mContext,getString(R.string.settings_save_success));
    }

    /**
     * this method use for start call flash preview on button click
     */
    private void startPreview() {
        try {
            // A running instance is stopped first so two flash threads do not run at once.
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
            }
            // The preview uses the current, possibly unsaved lengths, so the user sees an edit
            // before saving it.
            flashManager = FlashManager.getInstance(mCallOnLength, mCallOffLength, 0, true);
            // FlashManager runs as a Runnable on a new thread, so the flashing does not block the
            // UI thread.
            new Thread(flashManager).start();
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(mContext,getString(R.string.failed_preview));
        }
    }

    /**
     * this method use for stop call flash preview on button click
     */
    private void stopPreview(){
        try {
            // The manager is stopped, switched off and cleared only when one exists and is
            // running.
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
                flashManager.turnOffFlash();
                flashManager = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(mContext,getString(R.string.failed_preview));
        }
    }

    /**
     * this method use for load interstitial ads
     */
    private void requestNewInterstitial(){
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * this method use for show interstitial ads
     */
    private void showInterstitial(){
        // A loaded ad is shown when AppUtils allows ads, and the save waits for the ad to close;
        // with ads not allowed, settings are saved at once; with no ad loaded yet, a new load
        // starts and settings are saved at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (AppUtils.isBannerAdsNeedToShow(mContext)){
                interstitialAd.show();
            }else {
                processMethod();
            }
        } else {
            requestNewInterstitial();
            processMethod();
        }
        // When the shown ad closes, a new one is loaded for the next Done and the settings are
        // then saved.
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
     * this method use for save call setting after showing interstitial ads
     */
    private void processMethod(){
        // Every path through showInterstitial ends here, so settings are saved whether or not an
        // ad appears.
        saveSettingCall();
    }

    @Override
    public void onDestroy() {
        if (mContext != null){
            sw_call = null;
            seek_call_on = null;
            seek_call_off = null;
            tv_flash_preview_call = null;
            tv_flash_done_call = null;
            tv_call_on_frequency = null;
            tv_call_off_frequency = null;
            // A preview still running is stopped so its thread does not outlive the fragment.
            if (flashManager != null){
                flashManager.stop();
                flashManager = null;
            }

            super.onDestroy();
        }
    }
}
