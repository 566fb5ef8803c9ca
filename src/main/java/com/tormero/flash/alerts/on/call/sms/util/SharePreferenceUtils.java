/*
 * Wraps one SharedPreferences file, named by KEY_DATA, behind typed getters and setters for the
 * flash alert settings. A lazily created static instance holds the file and one shared Editor.
 * Every setter puts its value and commits synchronously, and every getter reads with a hard-coded
 * default used while the key has never been written. The installed-apps list is stored as one JSON
 * string through Gson and rebuilt into a list on read.
 */
package com.tormero.flash.alerts.on.call.sms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {

    /**
     * Created on the first getInstance call and then reused for as long as the process keeps this
     * class loaded.
     */
    private static SharePreferenceUtils share_preferenceutils;
    private SharedPreferences sharedPreference;
    /**
     * One Editor is shared by all setters; each commit writes whatever has been put on it so far.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    private SharePreferenceUtils(Context activity) {
        context = activity;
        sharedPreference = activity.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        editor = sharedPreference.edit();
    }

    /**
     * Any Context passed after the first call is ignored; the instance built from the first
     * Context is returned.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (share_preferenceutils == null) {
            share_preferenceutils = new SharePreferenceUtils(context);
        }
        return share_preferenceutils;
    }

    public void saveAppList(ArrayList<ApplicationInfo> appList) {
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(appList));
        // commit() writes synchronously and returns whether it succeeded; that result is discarded
        // here, as in every setter.
        editor.commit();
    }

    /**
     * Returns an empty list when nothing was saved. Otherwise Gson rebuilds the list with the
     * TypeToken, which keeps the ApplicationInfo element type that ArrayList.class alone would
     * lose to erasure.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        Type type = new TypeToken<ArrayList<ApplicationInfo>>(){}.getType();
        String appJson = sharedPreference.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if(appJson != null) {
            appList = new Gson().fromJson(appJson, type);
        }
        return appList;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreference.getBoolean(key, defaultValue);
    }

    /**
     * Generic setter for any boolean key; like the named setters, it commits at once.
     */
    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFlashOnOff(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, value);
        editor.commit();
    }

    /**
     * Flash alert, call, SMS and the normal, vibrate and silent mode flags all read as true until
     * first set, so on a fresh install each of these reads as on.
     */
    public boolean isFlashOnOff() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }

    public void setCall(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_CALL, value);
        editor.commit();
    }

    public boolean isSMS() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }

    public void setSMS(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_SMS, value);
        editor.commit();
    }

    public boolean isNormalMode() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, value);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, value);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, value);
        editor.commit();
    }

    /**
     * The four on/off length getters share a default of 500 when unset; setters store values as
     * given, with no range check.
     */
    public int getCallOnLength() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int value) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, value);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int value) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, value);
        editor.commit();
    }

    public int getSMSOnLength() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int value) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, value);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int value) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, value);
        editor.commit();
    }

    /**
     * Defaults to 3 until a value is stored.
     */
    public int getTimes() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_TIME, 3);
    }

    public void setTimes(int value) {
        editor.putInt(SharePreferenceConstant.KEY_TIME, value);
        editor.commit();
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getBattery() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public void setBattery(int value) {
        editor.putInt(SharePreferenceConstant.KEY_BATTERY, value);
        editor.commit();
    }

    /**
     * DND reads as off by default, and its start and stop values both default to 0, so an
     * untouched setup has start equal to stop.
     */
    public boolean isDNDOnOff() {
        return sharedPreference.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }

    public void setDNDOnOff(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_DND, value);
        editor.commit();
    }

    public int getDNDStartTime() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_DND_START, 0);
    }

    public void setDNDStartTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_START, value);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreference.getInt(SharePreferenceConstant.KEY_DND_STOP, 0);
    }

    public void setDNDStopTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_STOP, value);
        editor.commit();
    }
}
