package com.tormero.flash.alerts.on.call.sms.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.tormero.flash.alerts.on.call.sms.manager.FlashManager;
import com.tormero.flash.alerts.on.call.sms.util.Param;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.Logging;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Flashes the torch for an incoming call (PHONE_STATE) and an incoming SMS (SMS_RECEIVED), with
 * the lengths the Call and SMS pages saved. isFlashAllowed holds the Preference page's rules,
 * which every alert checks first.
 */
public class FlashAlertReceiver extends BroadcastReceiver {

    /**
     * A new receiver is made for every broadcast, so the call flasher started on RINGING is kept
     * here for OFFHOOK or IDLE to stop.
     */
    private static FlashManager sCallFlashManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            onCallStateChanged(context, intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            if (SettingsPreferences.isSmsFlashOn(context) && isFlashAllowed(context, Calendar.getInstance())) {
                new Thread(FlashManager.getInstance(SettingsPreferences.getSmsOnLength(context),
                        SettingsPreferences.getSmsOffLength(context),
                        SettingsPreferences.getSmsFlashTimes(context), false)).start();
            }
        }
    }

    /**
     * RINGING starts the call flash, looping until the call is answered (OFFHOOK) or ends (IDLE).
     */
    private static void onCallStateChanged(Context context, String state) {
        Logging.d("Call state==>" + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if ((sCallFlashManager == null || !sCallFlashManager.isRunning())
                    && SettingsPreferences.isCallFlashOn(context) && isFlashAllowed(context, Calendar.getInstance())) {
                sCallFlashManager = FlashManager.getInstance(SettingsPreferences.getCallOnLength(context),
                        SettingsPreferences.getCallOffLength(context), 0, true);
                new Thread(sCallFlashManager).start();
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (sCallFlashManager != null) {
                sCallFlashManager.stop();
                sCallFlashManager.turnOffFlash();
                sCallFlashManager = null;
            }
        }
    }

    /**
     * The Preference page's rules at the given time: the current ringer mode must be checked, the
     * battery must be above the power saving percentage while power saving is on, and with DND on
     * the time must not fall on a saved day between the start and stop times (HHMM; a start later
     * than the stop runs past midnight).
     */
    public static boolean isFlashAllowed(Context context, Calendar now) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_NORMAL && !SettingsPreferences.isNormalMode(context))
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE && !SettingsPreferences.isVibrateMode(context))
                || (ringerMode == AudioManager.RINGER_MODE_SILENT && !SettingsPreferences.isSilentMode(context))) {
            Logging.d("No flash in ringer mode==>" + ringerMode);
            return false;
        }
        if (SettingsPreferences.isPowerSavingModeOn(context)) {
            Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null && battery.getIntExtra(Param.LEVEL, 0) <= SettingsPreferences.getPowerSavingModePercentage(context)) {
                Logging.d("No flash, battery low");
                return false;
            }
        }
        if (SettingsPreferences.isDNDOnOff(context)) {
            ArrayList<String> days = AppUtils.convertToArray(SettingsPreferences.getDNDDays(context));
            if (days != null && days.contains(String.valueOf(now.get(Calendar.DAY_OF_WEEK)))) {
                long time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
                long start = SettingsPreferences.getDNDStartTime(context);
                long stop = SettingsPreferences.getDNDStopTime(context);
                boolean inside = start <= stop ? (time >= start && time < stop) : (time >= start || time < stop);
                if (inside) {
                    Logging.d("No flash, DND time==>" + time);
                    return false;
                }
            }
        }
        return true;
    }
}
