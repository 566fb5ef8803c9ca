/*
 * Drives MainActivity under Robolectric through its drawer, toolbar and Back key, and checks which
 * intent or dialog each action leads to. setUp builds a fresh activity, and tap and
 * backToRateDialog use Frames.settle so that drawer and dialog animations run to their end. tap
 * consumes the started intent, so each call sees only its own intent. The rate tests depend on the
 * rate-prompt flag in SettingsPreferences, which persists across activities. That is why a later
 * activity, or a repeated setUp, sees the choice made earlier.
 */
package com.tormero.flash.alerts.on.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.free.fragment.SettingsFragment;
import com.tormero.flash.alerts.on.call.sms.rateme.RateMeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.InAppPurchaseManager;
import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * The drawer's items, the toolbar's home button and the rate dialog on Back, driven through
 * MainActivity's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndRateTest {
    /**
     * Replaced by every setUp call and by the parceled-state test, so helpers always act on the
     * newest activity.
     */
    private MainActivity mActivity;
    private DrawerLayout mDrawer;
    /**
     * Used to build the expected store and share links, which end in this app's own package.
     */
    private String mPackage;

    @Before
    public void setUp() {
        // The purchase manager is a singleton that outlives a test; start each one without it.
        InAppPurchaseManager.manager = null;
        // setup() takes the activity through create, start and resume, so the drawer and toolbar
        // exist before any tap.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mDrawer = (DrawerLayout) mActivity.findViewById(R.id.drawer);
        mPackage = mActivity.getPackageName();
        // Drops the runtime permission requests onCreate makes.
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /** Opens the drawer, taps an item (nothing starts yet) and lets it close; returns what started. */
    private Intent tap(int navId) {
        mDrawer.openDrawer(GravityCompat.START);
        Frames.settle(mActivity);
        assertTrue(mDrawer.isDrawerOpen(GravityCompat.START));
        // The item is clicked while the drawer is still fully open; the item's action is expected
        // to wait for the close.
        mActivity.findViewById(navId).performClick();
        // peek leaves the queue untouched; null here proves nothing started while the drawer was
        // open.
        assertNull(shadowOf(mActivity).peekNextStartedActivity());
        // Sixty drawn 16 ms frames let the close animation finish, and only then does the delayed
        // action start its activity.
        Frames.settle(mActivity);
        assertFalse(mDrawer.isDrawerVisible(GravityCompat.START));
        // get removes the intent from the queue, so the next tap sees only its own intent; null
        // means the item started nothing.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsThatStartAnotherScreenActOnceTheDrawerHasClosed() {
        Intent settings = tap(R.id.nav_settings);
        assertEquals(SettingsFragment.class.getName(), settings.getComponent().getClassName());

        Intent share = tap(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that intent holds
        // the shared text.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + mPackage));

        assertEquals("market://details?id=" + mPackage, tap(R.id.nav_rate).getDataString());
        Intent feedback = tap(R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + AppConstants.EMAIL, feedback.getDataString());
        assertEquals("https://policy.example/privacy-policy.html", tap(R.id.nav_privacy).getDataString());
        assertEquals("market://search?q=pub:", tap(R.id.nav_more_app).getDataString());
    }

    @Test
    public void homeOnlyClosesTheDrawerWhileAboutAndRemoveAdsShowADialog() {
        // Home starts nothing and shows no dialog; it only lets the drawer close.
        assertNull(tap(R.id.nav_home));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // About starts nothing either. Its result is an AlertDialog whose message contains the app
        // name followed by " 1.0" and the about text.
        assertNull(tap(R.id.nav_about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        String message = shadowOf(about).getMessage().toString();
        assertTrue(message.contains(mActivity.getString(R.string.app_name) + " 1.0"));
        assertTrue(message.contains(mActivity.getString(R.string.about_content)));

        // The billing stand-in answers unpaid, so the purchase flow ends in its error dialog.
        assertNull(tap(R.id.nav_ad));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing with the about dialog shows that a new dialog came up, not the old one still
        // counting as latest.
        assertTrue(error != about && error.isShowing());
        assertEquals(mActivity.getString(R.string.login_needed_message), shadowOf(error).getMessage().toString());
    }

    @Test
    public void toolbarHomeButtonOpensTheDrawerAndClosesItAgain() {
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.home_toolbar);
        View navButton = null;
        // The navigation button is the toolbar's ImageButton child; if there is none, navButton
        // stays null and the click below fails the test.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navButton = toolbar.getChildAt(i);
            }
        }
        navButton.performClick();
        Frames.settle(mActivity);
        assertTrue(mDrawer.isDrawerOpen(GravityCompat.START));
        // The same button toggles: a second click while open closes the drawer again.
        navButton.performClick();
        Frames.settle(mActivity);
        assertFalse(mDrawer.isDrawerVisible(GravityCompat.START));
    }

    /** Presses Back and returns the rate dialog it put up, with its views. */
    private Dialog backToRateDialog() {
        // The first Back does not finish the activity; it shows the RateMeDialog fragment tagged
        // "custom-dialog".
        mActivity.onBackPressed();
        Frames.settle(mActivity);
        assertFalse(mActivity.isFinishing());
        RateMeDialog rate = (RateMeDialog) mActivity.getFragmentManager().findFragmentByTag("custom-dialog");
        assertTrue(rate.getDialog().isShowing());
        return rate.getDialog();
    }

    /** Clicks one of the dialog's views; the dialog closes, starts at most one activity, and the next Back finishes. */
    private Intent act(Dialog dialog, int viewId) {
        // Any choice dismisses the dialog; the second getNextStartedActivity must be null, so at
        // most one activity started.
        dialog.findViewById(viewId).performClick();
        Frames.settle(mActivity);
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertNull("a second activity started", shadowOf(mActivity).getNextStartedActivity());
        // With the dialog answered, Back now finishes instead of prompting again.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        return started;
    }

    @Test
    public void backShowsRateDialogAndAHighRatingGoesToTheStoreAndEndsThePrompt() {
        Dialog dialog = backToRateDialog();
        assertEquals(mActivity.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.rateme_app_name)).getText().toString());
        // The rating starts at 5, so pressing rate without touching the bar counts as a high
        // rating.
        assertEquals(5f, ((RatingBar) dialog.findViewById(R.id.rateme_rating)).getRating(), 0f);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateme_share).getVisibility());

        // A rating of 5 plus rate opens the store page and turns the prompt flag off.
        assertEquals("market://details?id=" + mPackage, act(dialog, R.id.rateme_rate).getDataString());
        assertFalse(SettingsPreferences.isRateAppOn(mActivity));

        // Off for good: a later run finishes on the first Back with no dialog.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        later.onBackPressed();
        // Runs the pending main-looper tasks, so a dialog fragment would already have been added
        // if one were going to be.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
        assertNull(later.getFragmentManager().findFragmentByTag("custom-dialog"));
    }

    @Test
    public void lowRatingSendsFeedbackAndEndsThePromptWhileShareAndCrossLeaveItOn() {
        Intent share = act(backToRateDialog(), R.id.rateme_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Share leaves the prompt on, so Back would ask again.
        assertTrue(SettingsPreferences.isRateAppOn(mActivity));

        // Rebuilds the activity while the stored flag is kept, so each branch starts from an
        // unanswered dialog with the prompt still on.
        setUp();
        assertNull(act(backToRateDialog(), R.id.rateme_close));
        assertTrue(SettingsPreferences.isRateAppOn(mActivity));

        setUp();
        Dialog dialog = backToRateDialog();
        ((RatingBar) dialog.findViewById(R.id.rateme_rating)).setRating(3);
        Intent mail = act(dialog, R.id.rateme_rate);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertFalse(SettingsPreferences.isRateAppOn(mActivity));
    }

    @Test
    public void rateDialogRebuiltFromParceledStateStillCloses() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = first.get();
        backToRateDialog();
        Bundle saved = new Bundle();
        // The saved bundle holds the shown dialog fragment's state.
        first.pause().saveInstanceState(saved).stop().destroy();
        // As after the process was killed: the saved state comes back through a Parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // Rewinds the parcel so that readBundle reads from its start.
        parcel.setDataPosition(0);
        mActivity = Robolectric.buildActivity(MainActivity.class)
                .setup(parcel.readBundle(MainActivity.class.getClassLoader())).get();
        Frames.settle(mActivity);
        Dialog dialog = ((RateMeDialog) mActivity.getFragmentManager().findFragmentByTag("custom-dialog")).getDialog();
        // The fragment manager restored the dialog under the same tag; its close view must still
        // dismiss it.
        dialog.findViewById(R.id.rateme_close).performClick();
        Frames.settle(mActivity);
        assertFalse(dialog.isShowing());
    }
}
