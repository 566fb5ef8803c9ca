/*
 * Drives the preference page under Robolectric and checks that each change on screen is written to
 * SettingsPreferences at once. One test works the mode check boxes, the battery seek bar and two
 * switches on a SettingsFragment activity. The other sets DND days and times on Home's second
 * segment, then opens the settings screen from the drawer and confirms it shows the same values.
 * Private helpers press views, drive the time picker, read a day's background and drain the main
 * looper.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.Frames;
import com.tormero.flash.alerts.on.call.sms.MainActivity;
import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Preference page, on the settings screen and in Home's Preference segment.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencePageTest {
    /**
     * Every preference read goes through this application context, so a value saved by one screen
     * is visible to the next screen built in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modeBoxesBatteryAndSwitchesSave() {
        Activity settings = Robolectric.buildActivity(SettingsFragment.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.radio_vibrate)).setChecked(false);
        // Unchecking vibrate clears that mode alone, and normal and silent are still on afterward,
        // so the three boxes act as separate flags.
        assertFalse(SettingsPreferences.isVibrateMode(app));
        assertTrue(SettingsPreferences.isNormalMode(app) && SettingsPreferences.isSilentMode(app));
        ((CheckBox) settings.findViewById(R.id.radio_silent)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.radio_normal)).setChecked(false);
        // With all three boxes unchecked no mode is on; checking normal again turns on normal and
        // nothing else.
        assertFalse(SettingsPreferences.isSilentMode(app) || SettingsPreferences.isNormalMode(app));
        ((CheckBox) settings.findViewById(R.id.radio_normal)).setChecked(true);
        assertTrue(SettingsPreferences.isNormalMode(app));
        assertFalse(SettingsPreferences.isVibrateMode(app) || SettingsPreferences.isSilentMode(app));

        // Released at 0, power saving stays off.
        SeekBar battery = (SeekBar) settings.findViewById(R.id.seek_battery_on);
        release(battery, 0);
        assertEquals("0%", text(settings, R.id.tv_battery_on_frequency));
        assertFalse(SettingsPreferences.isPowerSavingModeOn(app));
        // setProgress alone only moves the label: at 35 the label reads "35%" but the stored
        // percentage stays 0. Only the release below stores 35, turns power saving on and checks
        // sw_battery.
        battery.setProgress(35);
        assertEquals("35%", text(settings, R.id.tv_battery_on_frequency));
        assertEquals(0, SettingsPreferences.getPowerSavingModePercentage(app));
        release(battery, 35);
        assertEquals(35, SettingsPreferences.getPowerSavingModePercentage(app));
        assertTrue(SettingsPreferences.isPowerSavingModeOn(app));
        assertTrue(((SwitchCompat) settings.findViewById(R.id.sw_battery)).isChecked());

        ((SwitchCompat) settings.findViewById(R.id.sw_battery)).setChecked(false);
        // Turning sw_battery off clears power saving, and turning sw_date on sets the DND flag.
        assertFalse(SettingsPreferences.isPowerSavingModeOn(app));
        ((SwitchCompat) settings.findViewById(R.id.sw_date)).setChecked(true);
        assertTrue(SettingsPreferences.isDNDOnOff(app));
    }

    @Test
    public void daysAndTimesSaveAndTheDrawersSettingsScreenShowsThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup segments = (ViewGroup) main.findViewById(R.id.home_tab_layout);
        // Child 1 of the tab layout is the Preference segment, and the idle lets its views show
        // before they are looked up by id.
        segments.getChildAt(1).performClick();
        idle();

        // Sunday and Monday are the default days.
        assertDays(main, true, true, false);
        // Days are stored as numbers, as these asserts show: the defaults Sunday and Monday give
        // "2,1", tapping Tuesday adds 3 ("2,3,1"), a second tap removes it, and tapping Sunday
        // leaves "2".
        main.findViewById(R.id.tv_setting_tue).performClick();
        assertDays(main, true, true, true);
        assertEquals("2,3,1", SettingsPreferences.getDNDDays(app));
        main.findViewById(R.id.tv_setting_tue).performClick();
        assertDays(main, true, true, false);
        assertEquals("2,1", SettingsPreferences.getDNDDays(app));
        main.findViewById(R.id.tv_setting_sun).performClick();
        assertEquals("2", SettingsPreferences.getDNDDays(app));

        // A time is stored as hour × 100 + minute, so 22:05 becomes 2205 and 7:30 becomes 730,
        // while the label pads the hour as "07:30".
        pickTime(main, R.id.tv_date_start, 22, 5);
        assertEquals(2205, SettingsPreferences.getDNDStartTime(app));
        assertEquals("22:05", text(main, R.id.tv_date_start));
        pickTime(main, R.id.tv_date_end, 7, 30);
        assertEquals(730, SettingsPreferences.getDNDStopTime(app));
        assertEquals("07:30", text(main, R.id.tv_date_end));

        // The loop skips any activities started earlier until it reaches the SettingsFragment
        // intent. If there is none, getNextStartedActivity gives null and the test fails with a
        // null pointer.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        Frames.settle(main);
        main.findViewById(R.id.nav_settings).performClick();
        Frames.settle(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        while (!SettingsFragment.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        // Built from that intent, the settings screen shows the saved state: Sunday off after its
        // tap, Monday on, Tuesday off, and both picked times.
        Activity settings = Robolectric.buildActivity(SettingsFragment.class, started).setup().get();
        assertDays(settings, false, true, false);
        assertEquals("22:05", text(settings, R.id.tv_date_start));
        assertEquals("07:30", text(settings, R.id.tv_date_end));
    }

    /**
     * Taps the time, checks that the picker opens at the current time, and sets the given one.
     */
    private static void pickTime(FragmentActivity activity, int viewId, int hour, int minute) {
        // The hour is read before the tap, so a clock that crosses an hour before the dialog is
        // made still passes: the picker must open on the hour either before or after the tap.
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        activity.findViewById(viewId).performClick();
        idle();
        // The picker is found by the fragment tag "TimePicker" and exists only after the click and
        // idle above.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimePicker")).getDialog();
        int opened = shadowOf((TimePickerDialog) dialog).getHourOfDay();
        assertTrue(opened == hourBefore || opened == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        ((TimePickerDialog) dialog).updateTime(hour, minute);
        ((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void release(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the bar's listener is fetched from its
        // shadow and called directly, as lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static void assertDays(Activity activity, boolean sunday, boolean monday, boolean tuesday) {
        assertEquals(sunday, pressed(activity, R.id.tv_setting_sun));
        assertEquals(monday, pressed(activity, R.id.tv_setting_mon));
        assertEquals(tuesday, pressed(activity, R.id.tv_setting_tue));
    }

    private static boolean pressed(Activity activity, int dayId) {
        // A day's state is read from the drawable resource its background was made from, and any
        // resource other than date_press or date_normal fails here.
        int resId = shadowOf(activity.findViewById(dayId).getBackground()).getCreatedFromResId();
        assertTrue(resId == R.drawable.date_press || resId == R.drawable.date_normal);
        return resId == R.drawable.date_press;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task now queued on the main looper, such as posted click handling and dialogs
        // being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
