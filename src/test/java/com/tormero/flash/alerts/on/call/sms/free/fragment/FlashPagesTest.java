/*
 * Builds MainActivity, moves the Flash pager to the Call, Sms or Notification page, and works that
 * page's sliders, switch, preview, stop and Done buttons the way a user would. Settings are read
 * back from SettingsPreferences and the "appLock_pref" file, and the torch from the shadow camera,
 * polled in real time. The notification page also loads launcher apps into a grid and keeps the
 * chosen ones in "apps_list" in the "data1" preferences; the tests install fake launcher apps and
 * grant or withhold listener access to check how the grid and the switch react. tearDown destroys
 * any activity a test left alive, which stops its flashing.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.MainActivity;
import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Flash segment's Call, Sms and Notification pages, as a user works them in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashPagesTest {
    private Application app;
    private ShadowCameraManager camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        camera = shadowOf(cameraManager);
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Camera "0" starts with the torch off, so awaitTorch(true) can only succeed through the
        // page's preview.
        cameraManager.setTorchMode("0", false);
    }

    @After
    public void tearDown() {
        // The pages stop their flashing when they are destroyed.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void callPage() {
        openPage(0);
        // The call page starts at 300 ms on with its switch checked; workPage turns that switch
        // off.
        assertEquals("300ms", text(R.id.tv_call_on_frequency));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sw_call)).isChecked());
        workPage(R.id.seek_call_on, R.id.tv_call_on_frequency, R.id.seek_call_off, R.id.tv_call_off_frequency,
                R.id.sw_call, R.id.tv_flash_preview_call, R.id.tv_flash_stop_call, R.id.tv_flash_done_call);
        assertEquals(700, SettingsPreferences.getCallOnLength(app));
        assertEquals(200, SettingsPreferences.getCallOffLength(app));
        // The switch started on, so toggling and saving stores false.
        assertFalse(SettingsPreferences.isCallFlashOn(app));
    }

    @Test
    public void smsPage() {
        openPage(1);
        // The SMS page starts at 6 flashes; progress 9 updates the label before anything is saved.
        assertEquals("6 times", text(R.id.tv_sms_off_times));
        ((SeekBar) activity.findViewById(R.id.seek_sms_times)).setProgress(9);
        assertEquals("9 times", text(R.id.tv_sms_off_times));
        workPage(R.id.seek_sms_on, R.id.tv_sms_on_frequency, R.id.seek_sms_off, R.id.tv_sms_off_frequency,
                R.id.sw_sms, R.id.tv_flash_preview_sms, R.id.tv_flash_stop_sms, R.id.tv_flash_done_sms);
        assertEquals(700, SettingsPreferences.getSmsOnLength(app));
        assertEquals(200, SettingsPreferences.getSmsOffLength(app));
        assertEquals(9, SettingsPreferences.getSmsFlashTimes(app));
        // The SMS switch was off, so toggling it turns the alert on.
        assertTrue(SettingsPreferences.isSmsFlashOn(app));
    }

    @Test
    public void notificationPageWithAccess() {
        // Listing a component of this app's package under enabled_notification_listeners makes the
        // page treat listener access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "Listener").flattenToString());
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.example.chat", "Chat");
        // The saved list holds one installed app and one package that is not installed.
        saveApps("[{\"packageName\":\"com.example.chat\"},{\"packageName\":\"com.example.gone\"}]");
        openPage(2);
        loadApps();
        // The uninstalled app is dropped, and the chosen one comes first and marked.
        assertEquals("[{\"packageName\":\"com.example.chat\"}]", savedApps());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("Chat", cellName(grid, 0));
        // The grid holds three items in total.
        assertEquals(3, grid.getAdapter().getItemCount());
        int chosen = app.getResources().getColor(R.color.selected_app);
        assertEquals(chosen, colorOf(grid, 0));
        // Only the chosen app's place is fixed, so Mail is at 1 or 2.
        int mail = "Mail".equals(cellName(grid, 1)) ? 1 : 2;
        grid.getChildAt(mail).performClick();
        idle();
        assertEquals(chosen, colorOf(grid, mail));
        // Tapping an unchosen app marks it and adds it to the saved list next to Chat.
        assertTrue(savedApps().contains("com.example.mail") && savedApps().contains("com.example.chat"));
        grid.getChildAt(0).performClick();
        // Tapping the chosen Chat removes it again; the entry Mail was saved with by its tap
        // carries its name as well.
        assertEquals("[{\"name\":\"Mail\",\"packageName\":\"com.example.mail\"}]", savedApps());

        SwitchCompat sw = (SwitchCompat) activity.findViewById(R.id.sw_notification);
        sw.setChecked(true);
        assertTrue(sw.isChecked());
        // With access granted, the switch stays on and no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 0 makes workPage skip the switch, which was set directly above.
        workPage(R.id.seek_notification_on, R.id.tv_notification_on_frequency, R.id.seek_notification_off,
                R.id.tv_notification_off_frequency, 0, R.id.tv_flash_preview_notification,
                R.id.tv_flash_stop_noti, R.id.tv_flash_done_notification);
        assertEquals(700, SettingsPreferences.getNotificationOnLength(app));
        assertTrue(SettingsPreferences.isNotificationFlashOn(app));
    }

    @Test
    public void notificationPageWithoutAccessAsksForItOnceAndChangesNothingButTheSwitchOff() {
        // Access was taken away after the flash was turned on.
        SettingsPreferences.setNotificationFlashOn(app, true);
        installLauncherApp("com.example.mail", "Mail");
        openPage(2);
        loadApps();
        SwitchCompat sw = (SwitchCompat) activity.findViewById(R.id.sw_notification);
        // Turning the switch off needs no access and shows no dialog.
        sw.setChecked(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sw.setChecked(true);
        assertFalse(sw.isChecked());
        // Turning it on is undone and exactly one dialog, the access request, is shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.allow_notification_permission_message),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        grid.getChildAt(0).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Without access, tapping an app only shows the dialog and saves no list at all.
        assertNull(savedApps());
        activity.findViewById(R.id.tv_flash_done_notification).performClick();
        // Done still saves, storing the switch as off.
        assertFalse(SettingsPreferences.isNotificationFlashOn(app));
    }

    @Test
    public void leavingTheNotificationPageBeforeAndWhileItsAppsLoad() {
        openPage(2);
        controller.pause().stop().destroy();
        // Destroys before the app load can finish, then a new page is left 20 ms into loading.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        openPage(2);
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        controller.pause().stop().destroy();
        // 300 ms of real time plus idle let a late load result arrive after the destroy; the test
        // passes if nothing throws.
        sleep(300);
        idle();
    }

    private void openPage(int page) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ((ViewPager) activity.findViewById(R.id.sliding_viewpager)).setCurrentItem(page, false);
        idle();
    }

    /**
     * Moves both sliders and the switch, previews and stops, previews again and taps Done: nothing
     * is saved before Done, and Done stops the flashing and saves.
     */
    private void workPage(int seekOn, int onLabel, int seekOff, int offLabel, int switchId,
                          int previewId, int stopId, int doneId) {
        // A snapshot of every saved value, to prove that preview and stop save nothing.
        String before = app.getSharedPreferences("appLock_pref", 0).getAll().toString();
        ((SeekBar) activity.findViewById(seekOn)).setProgress(700);
        ((SeekBar) activity.findViewById(seekOff)).setProgress(200);
        // Labels follow the slider at once, as the progress value followed by "ms".
        assertEquals("700ms", text(onLabel));
        assertEquals("200ms", text(offLabel));
        if (switchId != 0) {
            SwitchCompat sw = (SwitchCompat) activity.findViewById(switchId);
            sw.setChecked(!sw.isChecked());
        }
        TextView preview = (TextView) activity.findViewById(previewId);
        TextView stop = (TextView) activity.findViewById(stopId);
        preview.performClick();
        // Preview swaps itself for Stop while the flasher runs.
        assertEquals(TextView.GONE, preview.getVisibility());
        assertEquals(TextView.VISIBLE, stop.getVisibility());
        awaitTorch(true);
        stop.performClick();
        assertEquals(TextView.VISIBLE, preview.getVisibility());
        awaitTorch(false);
        assertFalse(camera.getTorchMode("0"));
        // No toast yet, since only Done shows the saved message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, app.getSharedPreferences("appLock_pref", 0).getAll().toString());

        preview.performClick();
        awaitTorch(true);
        // Done stops the running preview as well as saving.
        activity.findViewById(doneId).performClick();
        awaitTorch(false);
        assertEquals(app.getString(R.string.settings_save_success), ShadowToast.getTextOfLatestToast());
    }

    private void awaitTorch(boolean on) {
        long end = System.currentTimeMillis() + 3000;
        // Busy-waits up to 3000 ms of real time, so the flasher needs no help from the looper.
        while (camera.getTorchMode("0") != on && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(on, camera.getTorchMode("0"));
        if (!on) {
            // A stopped flasher stays dark.
            sleep(400);
            assertFalse(camera.getTorchMode("0"));
        }
    }

    private void loadApps() {
        // The load starts after the page opens; 20 ms of looper time lets it begin.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 5000;
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits up to 5000 ms of real time for the adapter, idling every 10 ms so that its result
        // is posted to the grid.
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            sleep(10);
            idle();
        }
        assertNotNull(grid.getAdapter());
        // An explicit measure and layout create the child views that getChildAt reads.
        grid.measure(1080, 4000);
        grid.layout(0, 0, 1080, 4000);
    }

    private void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installs the package and adds a launcher entry with the given label, which is how the
        // page finds apps to show.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        resolveInfo.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    private void saveApps(String json) {
        // commit writes synchronously, so the page reads the list on its first load.
        app.getSharedPreferences("data1", Context.MODE_PRIVATE).edit().putString("apps_list", json).commit();
    }

    private String savedApps() {
        return app.getSharedPreferences("data1", Context.MODE_PRIVATE).getString("apps_list", null);
    }

    private String cellName(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    private int colorOf(RecyclerView grid, int position) {
        // Assumes the cell's background is a plain ColorDrawable; otherwise the cast fails.
        return ((android.graphics.drawable.ColorDrawable) grid.getChildAt(position).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrows unchecked, so helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
