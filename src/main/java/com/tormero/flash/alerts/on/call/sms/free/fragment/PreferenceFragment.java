/*
 * Shows and saves the app's alert settings in a dialog: the ring-mode boxes, the power-saving
 * switch and percentage, the do-not-disturb switch, the do-not-disturb days, and the start and
 * stop times. onAttach stores the context first, and every SettingsPreferences call uses it.
 * onActivityCreated then finds the views, restores saved values, attaches the switch and seek bar
 * listeners and finally restores the days. Each user change is written back at once. The two
 * nested picker dialogs pass the chosen time back into this fragment through its target fragment,
 * which saves it as an HHMM number and as padded text.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.Logging;

import java.util.ArrayList;
import java.util.Calendar;

public class PreferenceFragment extends DialogFragment {

    private TextView tv_setting_sun;
    private TextView tv_setting_mon;
    private TextView tv_setting_tue;
    private TextView tv_setting_wen;
    private TextView tv_setting_thu;
    private TextView tv_setting_fir;
    private TextView tv_setting_sat;
    private TextView tv_battery_on_frequency;


    private TextView start_value_textview;
    private TextView stop_value_textview;

    private AppCompatCheckBox radio_normal;
    private AppCompatCheckBox radio_silent;
    private AppCompatCheckBox radio_vibrate;

    private Context mContext;
    private SwitchCompat sw_dnd;
    private SwitchCompat sw_battery;
    /**
     * Used only in initView to seed the default start and stop times.
     */
    private Calendar mCalendar;
    /**
     * Stop hour (0–23) and minute. They hold defaults from initView until StopTimePickerFragment
     * overwrites them just before setStopTime formats them.
     */
    private int mStopHour;
    private int mStopMinutes;
    /**
     * Start hour and minute. They are filled the same way by initView and StartTimePickerFragment,
     * and setStartTime reads them.
     */
    private int mStartHour;
    private int mStartMinutes;
    private AppCompatSeekBar seek_battery_on;
    private boolean isBatteryOn;
    private boolean isDNDOn;
    private boolean isVirateModeOn;
    private boolean isSilentModeOn;
    private boolean isNormalModeOn;
    /**
     * One flag per weekday, false until populateDays reads the saved set or a tap flips it.
     * saveDays rebuilds the stored list from all seven.
     */
    private boolean isSundaySchedule;
    private boolean isMondaySchedule;
    private boolean isTuesdaySchedule;
    private boolean isWednesdaySchedule;
    private boolean isThusdaySchedule;
    private boolean isFridaySchedule;
    private boolean isSaturdaySchedule;
    /**
     * Scratch list that saveDays clears and refills on every call.
     */
    private ArrayList<String> mDayList = new ArrayList<String>();
    /**
     * Seek bar value from 0 to 100. It is updated live while dragging but saved only when the drag
     * ends.
     */
    private int mBatteryPercentage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching, since the framework adds the view to the dialog or container
        // itself.
        return inflater.inflate(R.layout.fragment_preference, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView restores saved values onto the widgets before clickListner adds the switch and
        // seek bar listeners. This way setChecked and setProgress do not write the same values
        // straight back.
        initView();
        clickListner();
        // Runs after the listeners exist. Each populateX call writes the day set through saveDays,
        // so all flags are parsed first and every write carries the full saved set.
        populateDays();

    }

    @Override
    public void onAttach(Context context) {

        // Kept for every SettingsPreferences read and write, including those made from the picker
        // dialogs through fragment.mContext.
        mContext = context;
        super.onAttach(context);
    }

    private void initView() {

        // The stop defaults are the current time; the start defaults are one hour later, with the
        // minute unchanged.
        mCalendar = Calendar.getInstance();

        mStopHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mStopMinutes = mCalendar.get(Calendar.MINUTE);

        mStartHour = mCalendar.get(Calendar.HOUR_OF_DAY)+1;
        mStartMinutes = mCalendar.get(Calendar.MINUTE);

        // All views are looked up in the host activity's hierarchy rather than in the view
        // returned by onCreateView.
        radio_normal = (AppCompatCheckBox) getActivity().findViewById(R.id.radio_normal);
        radio_vibrate = (AppCompatCheckBox) getActivity().findViewById(R.id.radio_vibrate);
        radio_silent = (AppCompatCheckBox) getActivity().findViewById(R.id.radio_silent);
        seek_battery_on = (AppCompatSeekBar) getActivity().findViewById(R.id.seek_battery_on);
        sw_dnd = (SwitchCompat) getActivity().findViewById(R.id.sw_date);
        sw_battery = (SwitchCompat) getActivity().findViewById(R.id.sw_battery);
        tv_battery_on_frequency = (TextView) getActivity().findViewById(R.id.tv_battery_on_frequency);
        tv_setting_sun = (TextView) getActivity().findViewById(R.id.tv_setting_sun);
        tv_setting_mon = (TextView) getActivity().findViewById(R.id.tv_setting_mon);
        tv_setting_tue = (TextView) getActivity().findViewById(R.id.tv_setting_tue);
        tv_setting_wen = (TextView) getActivity().findViewById(R.id.tv_setting_wen);
        tv_setting_thu = (TextView) getActivity().findViewById(R.id.tv_setting_thu);
        tv_setting_fir = (TextView) getActivity().findViewById(R.id.tv_setting_fir);
        tv_setting_sat = (TextView) getActivity().findViewById(R.id.tv_setting_sat);

        start_value_textview = (TextView) getActivity().findViewById(R.id.tv_date_start);
        stop_value_textview = (TextView) getActivity().findViewById(R.id.tv_date_end);

        // The shared listener sends every tap to viewClickHandler, which switches on the view id.
        start_value_textview.setOnClickListener(mClickListener);
        stop_value_textview.setOnClickListener(mClickListener);
        tv_setting_mon.setOnClickListener(mClickListener);
        tv_setting_tue.setOnClickListener(mClickListener);
        tv_setting_wen.setOnClickListener(mClickListener);
        tv_setting_thu.setOnClickListener(mClickListener);
        tv_setting_fir.setOnClickListener(mClickListener);
        tv_setting_sat.setOnClickListener(mClickListener);
        tv_setting_sun.setOnClickListener(mClickListener);

        mBatteryPercentage = SettingsPreferences.getPowerSavingModePercentage(mContext);
        isBatteryOn = SettingsPreferences.isPowerSavingModeOn(mContext);
        isDNDOn = SettingsPreferences.isDNDOnOff(mContext);
        // The seek bar listener is not attached yet, so this does not fire onProgressChanged.
        // populateBatteryText is called explicitly below instead.
        seek_battery_on.setProgress(mBatteryPercentage);
        seek_battery_on.setMax(100);
        sw_battery.setChecked(isBatteryOn);
        sw_dnd.setChecked(isDNDOn);

        // The three mode boxes are checked from saved values before their listeners are attached,
        // so restoring them saves nothing.
        populateEnableFalshMode();
        populateBatteryText();
    }

    private void populateBatteryText() {
        // For example, a value of 35 shows as "35%".
        String batteryPercentage = mBatteryPercentage + "%";
        tv_battery_on_frequency.setText(batteryPercentage);
    }

    private void populateEnableFalshMode() {
        // Each mode is read and saved independently, so any combination of the three boxes,
        // including none or all, can be checked.
        isVirateModeOn = SettingsPreferences.isVibrateMode(mContext);
        isSilentModeOn = SettingsPreferences.isSilentMode(mContext);
        isNormalModeOn = SettingsPreferences.isNormalMode(mContext);
        radio_vibrate.setChecked(isVirateModeOn);
        radio_silent.setChecked(isSilentModeOn);
        radio_normal.setChecked(isNormalModeOn);

        radio_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the new checked state, and it is saved on every change.
                isVirateModeOn = b;
                SettingsPreferences.setVibrateMode(mContext, isVirateModeOn);
            }
        });
        radio_silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSilentModeOn = b;
                SettingsPreferences.setSilentMode(mContext, isSilentModeOn);
            }
        });
        radio_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isNormalModeOn = b;
                SettingsPreferences.setNormalMode(mContext, isNormalModeOn);
            }
        });
    }

    private void clickListner() {

        seek_battery_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing the bar above zero while power saving is off turns it on. setChecked
                // also fires the switch listener, which saves the same on state again. Releasing
                // at 0 leaves the switch as it is.
                if(!SettingsPreferences.isPowerSavingModeOn(mContext) && mBatteryPercentage >0){
                    isBatteryOn = true;
                    sw_battery.setChecked(isBatteryOn);
                    SettingsPreferences.setPowerSavingModeOn(mContext, isBatteryOn);
                }
                // The percentage is saved once per drag here, not on every progress step.
                SettingsPreferences.setPowerSavingModePercentage(mContext, mBatteryPercentage);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Fires for drags and programmatic changes alike, and only refreshes the label.
                mBatteryPercentage = progressValue;
                populateBatteryText();
            }
        });
        sw_battery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off leaves the stored percentage unchanged.
                isBatteryOn = b;
                SettingsPreferences.setPowerSavingModeOn(mContext, isBatteryOn);
            }
        });
        sw_dnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes the new do-not-disturb state directly to preferences.
                SettingsPreferences.setDNDOnOff(mContext,b);
            }
        });
    }
    private void populateDays() {

        // AppUtils splits the saved day string into codes. Codes that match no weekday constant
        // are ignored, and a repeated code just sets the same flag again.
        ArrayList<String> strings = AppUtils.convertToArray(SettingsPreferences.getDNDDays(mContext));

        // Day codes: "1" = Sunday ... "7" = Saturday
        if(strings !=null && strings.size()>0){
            int size = strings.size();
            for (int i = 0; i <size ; i++) {
                String s = strings.get(i);
                if(AppConstants.SUNDAY_VALUE.equals(s)){
                    isSundaySchedule = true;
                }
                else if(AppConstants.MONDAY_VALUE.equals(s)){
                    isMondaySchedule = true;
                }
                else if(AppConstants.TUESDAY_VALUE.equals(s)){
                    isTuesdaySchedule = true;
                }
                else if(AppConstants.WEDNESDAY_VALUE.equals(s)){
                    isWednesdaySchedule = true;
                }
                else if(AppConstants.THUSDAY_VALUE.equals(s)){
                    isThusdaySchedule = true;
                }
                else if(AppConstants.FRIDAY_VALUE.equals(s)){
                    isFridaySchedule = true;
                }
                else if(AppConstants.SATURDAY_VALUE.equals(s)){
                    isSaturdaySchedule = true;
                }
            }

        }
        // Both labels show the stored text as it is, without reformatting, and the HHMM numbers
        // are not read here.
        String stopTime = SettingsPreferences.getDNDStopTimeText(mContext);
        stop_value_textview.setText(stopTime);
        Logging.d("stopTime text==>"+stopTime);

        String startTime = SettingsPreferences.getDNDStartTimeText(mContext);
        start_value_textview.setText(startTime);
        Logging.d("startTime text==>"+startTime);

        populateMon();
        populateTue();
        populateWed();
        populateThus();
        populateFir();
        populateSat();
        populateSund();
    }
    /**
     * Public so the shared click listener can route here. An id not listed below leaves everything
     * unchanged.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {

            case R.id.tv_date_start:
                DialogFragment startPicker = new StartTimePickerFragment();
                // The target fragment is how the picker's onTimeSet reaches this fragment's fields
                // and methods, since getTargetFragment returns null if none was set.
                startPicker.setTargetFragment(this, 0);
                startPicker.show(getFragmentManager(), "TimePicker");
                break;
            case R.id.tv_date_end:
                DialogFragment stopPicker = new StopTimePickerFragment();
                stopPicker.setTargetFragment(this, 0);
                stopPicker.show(getFragmentManager(), "TimePicker");
                break;

            case R.id.tv_setting_sun:

                // A day tap flips the flag and repaints only that day, and its populate method
                // then rewrites the full day set.
                isSundaySchedule = !isSundaySchedule;
                populateSund();
                break;
            case R.id.tv_setting_mon:

                isMondaySchedule = !isMondaySchedule;
                populateMon();
                break;
            case R.id.tv_setting_tue:

                isTuesdaySchedule = !isTuesdaySchedule;
                populateTue();
                break;
            case R.id.tv_setting_wen:

                isWednesdaySchedule = !isWednesdaySchedule;
                populateWed();
                break;
            case R.id.tv_setting_thu:

                isThusdaySchedule = !isThusdaySchedule;
                populateThus();
                break;
            case R.id.tv_setting_fir:

                isFridaySchedule = !isFridaySchedule;
                populateFir();
                break;
            case R.id.tv_setting_sat:

                isSaturdaySchedule = !isSaturdaySchedule;
                populateSat();
                break;
        }
    }

    /**
     * Shows the pressed background while Monday is selected and the normal one otherwise. The
     * other six populate methods do the same for their day, and each ends in saveDays.
     */
    private void populateMon() {
        if(isMondaySchedule){
            tv_setting_mon.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_mon.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateTue() {
        if(isTuesdaySchedule){
            tv_setting_tue.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_tue.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateWed() {
        if(isWednesdaySchedule){
            tv_setting_wen.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_wen.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateThus() {
        if(isThusdaySchedule){
            tv_setting_thu.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_thu.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateFir() {
        if(isFridaySchedule){
            tv_setting_fir.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_fir.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateSat() {
        if(isSaturdaySchedule){
            tv_setting_sat.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_sat.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    private void populateSund() {
        if(isSundaySchedule){
            tv_setting_sun.setBackgroundResource(R.drawable.date_press);
        }else{
            tv_setting_sun.setBackgroundResource(R.drawable.date_normal);
        }
        saveDays();
    }

    /**
     * Static, since the support FragmentManager refuses inner fragment classes. onTimeSet writes
     * to the PreferenceFragment set as its target fragment.
     */
    public static class StopTimePickerFragment extends DialogFragment  implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens at the current time, not at the saved stop time.
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The clock format follows the device setting, but onTimeSet still receives hourOfDay
            // in 0–23.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            PreferenceFragment fragment = (PreferenceFragment) getTargetFragment();
            fragment.mStopHour = hourOfDay;
            fragment.mStopMinutes = minute;
            // Stored as HHMM
            int dndStopTime = fragment.mStopHour * 100 + minute;
            Logging.d("Stopime==>"+dndStopTime);
            // For example, 21:05 is saved as 2105 and 07:30 as 730, with no leading zero in the
            // number.
            SettingsPreferences.setDNDStopTime(fragment.mContext, dndStopTime);
            // The number and the padded text from setStopTime are stored separately, and
            // populateDays later shows only the text.
            fragment.setStopTime();
        }
    }

    /**
     * Works like StopTimePickerFragment, but writes the start fields and saves through
     * setDNDStartTime and setStartTime.
     */
    public static class StartTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            PreferenceFragment fragment = (PreferenceFragment) getTargetFragment();
            fragment.mStartHour = hourOfDay;
            fragment.mStartMinutes = minute;
            // Stored as HHMM
            int dndStartTime = fragment.mStartHour * 100 + minute;
            Logging.d("Startime==>"+dndStartTime);
            // For example, 06:45 is saved as 645.
            SettingsPreferences.setDNDStartTime(fragment.mContext, dndStartTime);
            fragment.setStartTime();

        }
    }

    private void setStopTime() {

        // Pads each part to two digits, so hour 8 and minute 5 become "08:05". Values of 10 or
        // more are used as they are.
        String hour = mStopHour + "";
        String minute = mStopMinutes + "";
        if (mStopMinutes < 10) {
            minute = "0"+mStopMinutes;
        }
        if (mStopHour < 10) {
            hour = "0"+mStopHour;
        }
        String stopTime = hour+":"+minute;
        stop_value_textview.setText(stopTime);
        Logging.d("stopTime text==>"+stopTime);
        // This text is what populateDays shows when the screen opens again.
        SettingsPreferences.setDNDStopTimeText(mContext, stopTime);
    }
    /**
     * Same padding as setStopTime, for the start time, for example 9:03 becomes "09:03". The value
     * is local clock time as returned by the picker.
     */
    private void setStartTime() {

        String hour = mStartHour + "";
        String minute = mStartMinutes + "";
        if (mStartMinutes < 10) {
            minute = "0"+mStartMinutes;
        }
        if (mStartHour < 10) {
            hour = "0"+mStartHour;
        }
        String startTime = hour+":"+minute;
        start_value_textview.setText(startTime);
        Logging.d("startTime text==>"+startTime);
        SettingsPreferences.setDNDStartTimeText(mContext, startTime);
    }

    private void saveDays() {
        // The list is reused between calls, so it is emptied first to keep earlier days from being
        // repeated.
        if (mDayList != null) {
            mDayList.clear();
        }
        // Days are added Monday through Sunday in this fixed order, whatever order they were
        // tapped in. With no day selected, an empty list is converted.
        if (isMondaySchedule) {
            mDayList.add(AppConstants.MONDAY_VALUE);
        }
        if (isTuesdaySchedule) {
            mDayList.add(AppConstants.TUESDAY_VALUE);
        }
        if (isWednesdaySchedule) {
            mDayList.add(AppConstants.WEDNESDAY_VALUE);
        }
        if (isThusdaySchedule) {
            mDayList.add(AppConstants.THUSDAY_VALUE);
        }
        if (isFridaySchedule) {
            mDayList.add(AppConstants.FRIDAY_VALUE);
        }
        if (isSaturdaySchedule) {
            mDayList.add(AppConstants.SATURDAY_VALUE);
        }
        if (isSundaySchedule) {
            mDayList.add(AppConstants.SUNDAY_VALUE);
        }
        String days = AppUtils.convertToString(mDayList);

        Logging.d("Selected days==>"+days);

        // Overwrites the whole stored set each time, so the saved value always matches the seven
        // flags.
        SettingsPreferences.setDNDDays(getContext(), days);
    }



    /**
     * Created when the fragment is constructed, so it already exists when initView registers it on
     * the nine views.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewClickHandler(view);
        }
    };


}
