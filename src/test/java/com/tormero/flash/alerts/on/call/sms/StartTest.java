/*
 * Checks the app's start with Robolectric. The splash hands off to MainActivity after a delay, and
 * a Back during that delay cancels the handoff. MainActivity switches between its two segments and
 * its three tabs, survives being recreated, and requests runtime permissions depending on the
 * rationale flags. Removing ads fails while billing refuses and succeeds once
 * IabHelper.allowPurchaseForTest permits the SKU. tearDown clears that permission, because it
 * outlives the test.
 */
package com.tormero.flash.alerts.on.call.sms;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import common.Moreapp.adapter.config.InAppPurchaseManager;
import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: splash to MainActivity, its segments and tabs, the runtime permissions it asks
 * for, and removing ads from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The product id passed to IabHelper.allowPurchaseForTest to let the remove-ads purchase
     * through.
     */
    private static final String REMOVE_ADS_SKU = "com.tormero.flash.alerts.on.call.sms.removeads";

    @After
    public void tearDown() {
        // Clears the allowed SKU so that later tests start with purchases refused again.
        IabHelper.allowPurchaseForTest(null);
    }

    @Test
    public void splashOpensMainActivityWhoseSegmentsAndTabsSwitch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2900 ms nothing has started yet; 100 ms more, 3000 ms in all, and MainActivity has
        // started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, as the handoff would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ViewGroup segments = (ViewGroup) main.findViewById(R.id.home_tab_layout);
        // The segment bar's children are TextViews labelled in order; child 0 shows the tab pager
        // and child 1 shows the preference view.
        assertEquals("Flash", label(segments, 0));
        assertEquals("Preference", label(segments, 1));
        ViewPager pager = (ViewPager) main.findViewById(R.id.sliding_viewpager);
        View preference = main.findViewById(R.id.radio_normal);
        assertTrue(pager.isShown());
        assertFalse(preference.isShown());
        segments.getChildAt(1).performClick();
        idle();
        assertTrue(preference.isShown());
        assertFalse(pager.isShown());
        segments.getChildAt(0).performClick();
        idle();
        assertTrue(pager.isShown());

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.flash_sliding_tab_layout);
        assertEquals("Call", label(tabs, 0));
        assertEquals("Sms", label(tabs, 1));
        assertEquals("Notification", label(tabs, 2));
        // Clicks the tabs from 2 down to 0, so every click moves the pager away from its current
        // page; starting at 0 would check nothing.
        for (int tab = 2; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            idle();
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and then destroy during the delay; after the full 3000 ms nothing has started, so
        // the pending start was dropped.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void recreatedMainActivityShowsTheCallPageAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // After recreate, the call page's switch is shown again rather than a blank pager.
        controller.recreate();
        idle();
        View callSwitch = controller.get().findViewById(R.id.sw_call);
        assertTrue(callSwitch != null && callSwitch.isShown());
    }

    @Test
    public void firstStartAsksForThePermissionsAndLaterOnlyForOneToBeExplained() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start, four permissions are requested together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // Still not granted: only the permission Android says to explain is asked again.
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is granted, but CAMERA now needs explaining, so the next start asks for CAMERA
        // alone.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(second).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no rationale flag set, a fresh activity requests nothing at all.
        assertNull(shadowOf(third).getLastRequestedPermission());
    }

    @Test
    public void removeAdsNeedsBillingAndThenHidesTheSettingsBanner() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View banner = main.findViewById(R.id.adView_sms);
        // The settings banner is visible before any purchase.
        assertEquals(View.VISIBLE, banner.getVisibility());

        tapRemoveAds(main);
        // With the purchase refused, the flow ends in an error dialog with the login-needed
        // message, and the remove-ads flag stays false.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error), shadowOf(error).getTitle().toString());
        assertEquals(app.getString(R.string.login_needed_message), shadowOf(error).getMessage().toString());
        assertFalse(SettingsPreferences.isRemoveAds(app));
        error.dismiss();

        // Billing set up as the app does at its start, now with the purchase allowed.
        IabHelper.allowPurchaseForTest(REMOVE_ADS_SKU);
        // Billing is initialised as at app start, after the SKU is allowed, so the next tap can
        // complete the purchase.
        InAppPurchaseManager.getInstance().initiate(app);
        tapRemoveAds(main);
        idle();
        assertTrue(SettingsPreferences.isRemoveAds(app));
        // The purchase stores the flag and hides the banner.
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static void tapRemoveAds(MainActivity main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer finish opening before the tap, and finishing closing after it, by
        // drawing frames.
        Frames.settle(main);
        main.findViewById(R.id.nav_ad).performClick();
        Frames.settle(main);
    }

    private static String label(ViewGroup group, int index) {
        // Assumes each child is a TextView; otherwise the cast fails the test.
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks due now, without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
