/*
 * Sends phone-state, SMS and battery broadcasts and posts notifications to
 * FlashNotificationService, then polls the shadow camera's torch in real time to see whether a
 * flash happened. setUp resets the preference singleton, adds camera "0" with the torch off, turns
 * all three alerts on with short timings, and chooses one app for notifications. Each test then
 * changes one rule, such as the switches, ringer-mode boxes, battery level or DND window, and
 * expects the torch to stay dark or light up. The midnight DND case calls
 * FlashAlertReceiver.isFlashAllowed directly with built Calendars. tearDown ends any call flashing
 * and waits for the torch to go dark, so no flash reaches the next test.
 */
package com.tormero.flash.alerts.on.call.sms.alert;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfo;
import com.tormero.flash.alerts.on.call.sms.util.Param;
import com.tormero.flash.alerts.on.call.sms.util.SharePreferenceUtils;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call, SMS and notification alerts, delivered the way Android delivers them, and the
 * Preference page's rules they check first. The torch is read back from the camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertTest {
    private Context mContext;
    private CameraManager mCameraManager;

    @Before
    public void setUp() throws Exception {
        // Clears SharePreferenceUtils' static instance through reflection, so getInstance builds a
        // new one for this test's application.
        Field field = SharePreferenceUtils.class.getDeclaredField("share_preferenceutils");
        field.setAccessible(true);
        field.set(null, null);
        mContext = RuntimeEnvironment.getApplication();
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(mCameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Each test starts with the torch off, so any later "on" comes from the alert under test.
        mCameraManager.setTorchMode("0", false);
        SettingsPreferences.setCallFlashOn(mContext, true);
        // A call flashes 200 ms on and 100 ms off until the call state changes.
        SettingsPreferences.setCallOnLength(mContext, 200);
        SettingsPreferences.setCallOffLength(mContext, 100);
        SettingsPreferences.setSmsFlashOn(mContext, true);
        SettingsPreferences.setSmsOnLength(mContext, 200);
        SettingsPreferences.setSmsOffLength(mContext, 0);
        // One 200 ms flash with no gap, so an SMS or notification lights the torch only briefly;
        // torchOnWithin polls every 5 ms to catch it.
        SettingsPreferences.setSmsFlashTimes(mContext, 1);
        SettingsPreferences.setNotificationFlashOn(mContext, true);
        SettingsPreferences.setNotificationOnLength(mContext, 200);
        SettingsPreferences.setNotificationOffLength(mContext, 0);
        SettingsPreferences.setNotificationFlashTimes(mContext, 1);
        ApplicationInfo chat = new ApplicationInfo();
        chat.setPackageName("com.example.chat");
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        apps.add(chat);
        // com.example.chat is the only app whose notifications flash.
        SharePreferenceUtils.getInstance(mContext).saveAppList(apps);
    }

    @After
    public void tearDown() throws Exception {
        // Sends IDLE so that a ringing flash started by a test stops before waitTorchOff.
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        waitTorchOff();
    }

    @Test
    public void incomingCallFlashesUntilAnswered() throws Exception {
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(torchOnWithin(2000));
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Right after OFFHOOK the torch must already be off and stay off for 500 ms; the || skips
        // the wait if it is still on.
        assertFalse(torchOn() || torchOnWithin(500));
    }

    @Test
    public void incomingSmsFlashes() throws Exception {
        sms();
        assertTrue(torchOnWithin(2000));
    }

    @Test
    public void notificationOfChosenAppFlashes() throws Exception {
        post("com.example.chat");
        assertTrue(torchOnWithin(2000));
    }

    @Test
    public void switchOffGivesNoFlash() throws Exception {
        SettingsPreferences.setCallFlashOn(mContext, false);
        SettingsPreferences.setSmsFlashOn(mContext, false);
        SettingsPreferences.setNotificationFlashOn(mContext, false);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        sms();
        post("com.example.chat");
        assertFalse(torchOnWithin(500));
    }

    @Test
    public void appNotChosenGivesNoFlash() throws Exception {
        // The package is not in the saved list, so its notification is ignored.
        post("com.example.other");
        assertFalse(torchOnWithin(500));
    }

    @Test
    public void ringerModeMustBeChecked() throws Exception {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SettingsPreferences.setNormalMode(mContext, false);
        sms();
        // In normal mode with the normal box unchecked, an SMS gives no flash; the same holds for
        // vibrate and silent.
        assertFalse(torchOnWithin(300));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        SettingsPreferences.setVibrateMode(mContext, false);
        sms();
        assertFalse(torchOnWithin(300));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SettingsPreferences.setSilentMode(mContext, false);
        sms();
        assertFalse(torchOnWithin(300));
        // The current mode's box decides, not the others.
        SettingsPreferences.setSilentMode(mContext, true);
        sms();
        assertTrue(torchOnWithin(2000));
    }

    @Test
    public void noFlashWithBatteryAtPowerSavingLevel() throws Exception {
        SettingsPreferences.setPowerSavingModeOn(mContext, true);
        SettingsPreferences.setPowerSavingModePercentage(mContext, 20);
        // The sticky battery intent gives level 20 against a threshold of 20: at the threshold, no
        // flash; at 21, it flashes.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(Param.LEVEL, 20));
        sms();
        assertFalse(torchOnWithin(500));
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(Param.LEVEL, 21));
        sms();
        assertTrue(torchOnWithin(2000));
    }

    @Test
    public void dndWindowOnSavedDay() throws Exception {
        Calendar now = Calendar.getInstance();
        SettingsPreferences.setDNDOnOff(mContext, true);
        // Days are stored as text holding Calendar.DAY_OF_WEEK numbers; here only today.
        SettingsPreferences.setDNDDays(mContext, "" + now.get(Calendar.DAY_OF_WEEK));
        // Inside a window around the current time.
        SettingsPreferences.setDNDStartTime(mContext, hhmm(-60));
        SettingsPreferences.setDNDStopTime(mContext, hhmm(60));
        sms();
        assertFalse(torchOnWithin(500));
        // Outside it: the window starts later.
        SettingsPreferences.setDNDStartTime(mContext, hhmm(60));
        SettingsPreferences.setDNDStopTime(mContext, hhmm(120));
        sms();
        assertTrue(torchOnWithin(2000));
    }

    @Test
    public void dndWindowPastMidnight() {
        SettingsPreferences.setDNDOnOff(mContext, true);
        // "2" is Calendar.MONDAY, matching the monday helper.
        SettingsPreferences.setDNDDays(mContext, "2");
        // 22:30 to 07:00 crosses midnight: 23:30 and 06:59 are blocked, 07:00 is allowed because
        // the stop is excluded, and 22:29 is allowed because it is before the start.
        SettingsPreferences.setDNDStartTime(mContext, 2230);
        SettingsPreferences.setDNDStopTime(mContext, 700);
        assertFalse(FlashAlertReceiver.isFlashAllowed(mContext, monday(23, 30)));
        assertFalse(FlashAlertReceiver.isFlashAllowed(mContext, monday(6, 59)));
        assertTrue(FlashAlertReceiver.isFlashAllowed(mContext, monday(7, 0)));
        assertTrue(FlashAlertReceiver.isFlashAllowed(mContext, monday(22, 29)));
    }

    private Calendar monday(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only day, hour and minute are set; the week and seconds come from the current time.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /** The current time moved by the given minutes, as HHMM. */
    private long hhmm(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // HHMM as a number: 14:05 gives 14 * 100 + 5 = 1405.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    private void callState(String state) {
        mContext.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Broadcasts reach receivers only when the main looper runs, so idle delivers them before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sms() {
        mContext.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(String packageName) {
        // The service is created and started, then given a posted notification whose package is
        // the one to match.
        FlashNotificationService service = Robolectric.setupService(FlashNotificationService.class);
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                0, 0, new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private boolean torchOn() {
        return shadowOf(mCameraManager).getTorchMode("0");
    }

    /**
     * Polls the real clock every 5 ms without running the looper, so any torch change it sees was
     * made without main-looper help.
     */
    private boolean torchOnWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (torchOn()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** Lets a flash that is still running end, so it cannot reach the next test. */
    private void waitTorchOff() throws InterruptedException {
        // Waits up to 2000 ms for the torch to go dark, then 50 ms more so a flasher that is just
        // ending finishes.
        long end = System.currentTimeMillis() + 2000;
        while (torchOn() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
    }
}
