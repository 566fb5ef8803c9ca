package com.tormero.flash.alerts.on.call.sms.alert;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tormero.flash.alerts.on.call.sms.manager.FlashManager;
import com.tormero.flash.alerts.on.call.sms.model.ApplicationInfo;
import com.tormero.flash.alerts.on.call.sms.util.SharePreferenceUtils;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.Calendar;

/**
 * The app's notification listener: a notification posted by an app chosen on the Notification
 * page (saved in "apps_list") flashes the torch with that page's lengths and number of times.
 */
public class FlashNotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        ApplicationInfo app = new ApplicationInfo();
        app.setPackageName(sbn.getPackageName());
        if (SettingsPreferences.isNotificationFlashOn(this)
                && SharePreferenceUtils.getInstance(this).getAppList().contains(app)
                && FlashAlertReceiver.isFlashAllowed(this, Calendar.getInstance())) {
            new Thread(FlashManager.getInstance(SettingsPreferences.getNotificationOnLength(this),
                    SettingsPreferences.getNotificationOffLength(this),
                    SettingsPreferences.getNotificationFlashTimes(this), false)).start();
        }
    }
}
