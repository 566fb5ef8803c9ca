/*
 * Exercises the "more apps" feature against FeedServer on loopback. The feed fetched when the app
 * starts lands in sponsorads_table. MoreAppActivity lists the stored apps with their icons and
 * opens redirect links, push messages edit or remove rows by target url, and TestActivity's popup
 * menu starts the expected screens. The server runs for the whole class, and the DBHelper
 * singleton is reset by reflection. Each test waits for the start fetch both before reading and
 * before that reset.
 */
package common.Moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.R;
import com.tormero.flash.alerts.on.call.sms.TestActivity;

import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.db.DBHelper;
import common.Moreapp.manager.AdsSpotManager;
import common.Moreapp.manager.MoreAppActivity;
import common.Moreapp.manager.SyncConstants;
import common.Moreapp.model.SponsorAdItem;

import feedserver.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The "more apps" jobs. Robolectric starts the app (AppApplication.onCreate) before each test, and
 * that start fetches the feed in the background. So the feed stand-in serves
 * src/test/resources/moreapp_test.json for the whole class, each test first waits for that fetch,
 * and the singleton database is dropped before the class and after each test (after the fetch is
 * done), so each start stores into a fresh database. The test feed holds: Notes (id 1), this app
 * itself, Weather without "clicks", Torch (id 4), Notes Pro (id 5) with Notes' target_url, and
 * Clock (id 6) with an empty package name.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {
    /**
     * Expected icon and redirect urls are built from the app's own base url rather than written
     * out.
     */
    private static final String BASE = SyncConstants.GET_ADS_JSON_BASE_URL;
    /**
     * These target urls are also what the push, install-click and remove calls use to pick a row.
     */
    private static final String NOTES_URL = "market://details?id=com.example.notes";
    private static final String TORCH_URL = "market://details?id=com.example.torch";
    private static final String CLOCK_URL = "market://details?id=com.example.clock";
    private Context mContext;

    @BeforeClass
    public static void startFeed() throws Exception {
        // Serving comes first so the first test's start fetch finds the feed, and the drop clears
        // any helper left from earlier.
        serveTestFeed();
        dropDatabase();
    }

    private static void serveTestFeed() throws Exception {
        FeedServer.start(SyncConstants.FEED_PORT, new File("src/test/resources/moreapp_test.json"),
                new File("stubs/feedserver/icons"));
    }

    @AfterClass
    public static void stopFeed() {
        FeedServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // After this wait the stored rows are complete before the test reads them.
        waitForStartFetch();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting again keeps a fetch still in flight from writing through a helper that the drop
        // below has already closed.
        waitForStartFetch();
        dropDatabase();
    }

    /**
     * The fetch clears the "fetch due" flag once it has stored what it fetched.
     */
    private void waitForStartFetch() throws InterruptedException {
        // Polls every 20 ms for at most 10 s. On timeout it carries on, and the test's own asserts
        // report the failure; the idle then runs whatever the fetch posted to the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (SettingsPreferences.isSponserAdsFetch(mContext) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dropDatabase() throws Exception {
        // DBHelper keeps its instance in the private static field dbHelper. Closing it and nulling
        // the field makes the next getInstance build a new helper; a null field is skipped.
        Field field = DBHelper.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        DBHelper helper = (DBHelper) field.get(null);
        if (helper != null) {
            helper.closeDb();
        }
        field.set(null, null);
    }

    @Test
    public void appStartStoresFeedSkippingOwnAppAndBrokenEntriesAndUpdatingKnownUrls() {
        // Rows are ordered by advertisement_id so they compare in a fixed order.
        Cursor cursor = DBHelper.getInstance(mContext).select("sponsorads_table", null, null, null,
                null, null, "advertisement_id");
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (String column : new String[]{"advertisement_id", "title", "category", "clicks",
                    "packagename", "target_url", "iconurl"}) {
                // A null column comes back as null, and StringBuilder appends it as "null"; that
                // is why Clock's empty package shows as "null" in the expected text.
                rows.append(cursor.getString(cursor.getColumnIndex(column))).append('|');
            }
            rows.append('\n');
        }
        cursor.close();
        // Notes Pro updated the Notes row (clicks and package are kept); Weather and this app are
        // not stored.
        assertEquals("4|Torch|Tools|7|com.example.torch|" + TORCH_URL + "|" + BASE + "icons/torch.png|\n"
                + "5|Notes Pro|Business|4|com.example.notes|" + NOTES_URL + "|" + BASE + "icons/notes.png|\n"
                + "6|Clock|Tools|2|null|" + CLOCK_URL + "|" + BASE + "icons/weather.png|\n",
                rows.toString());
    }

    @Test
    public void moreAppsShowsStoredAppsWithIconsAndTapOpensRedirectLink() throws Exception {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        View first = waitForIcons(activity);
        assertEquals("Notes Pro", ((TextView) first.findViewById(R.id.grid_item_title)).getText().toString());
        assertEquals("Business", ((TextView) first.findViewById(R.id.grid_item_cateogry)).getText().toString());
        View second = ((RecyclerView) activity.findViewById(R.id.more_app_recycler_view)).getChildAt(1);
        assertEquals("Torch", ((TextView) second.findViewById(R.id.grid_item_title)).getText().toString());
        assertEquals("Tools", ((TextView) second.findViewById(R.id.grid_item_cateogry)).getText().toString());

        // The tap opens an ACTION_VIEW intent for a redirect link made of the base url, the row's
        // advertisement_id (5) and its target_url. FeedServer's /redirect answers such a link with
        // a 302 to that url.
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(BASE + "redirect?id=5&url=" + NOTES_URL, intent.getDataString());

        // The icons are kept in the cache folder: opened again with the stand-in down, they still show.
        FeedServer.stop();
        // The finally restarts the server even if the wait fails, so later tests and tearDown
        // still reach the feed.
        try {
            waitForIcons(Robolectric.buildActivity(MoreAppActivity.class).setup().get());
        } finally {
            serveTestFeed();
        }
    }

    /**
     * Returns the first grid item once both items show the 96-pixel icons from the stand-in (the
     * default image is 48 pixels).
     */
    private View waitForIcons(MoreAppActivity activity) throws InterruptedException {
        // Each pass sleeps 20 ms and idles the main looper so background icon loads can deliver.
        // The loop stops once the first two items show 96-pixel icons or after 10 s. The asserts
        // then require three items, one per stored row.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.more_app_recycler_view);
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((iconWidth(grid, 0) != 96 || iconWidth(grid, 1) != 96) && System.currentTimeMillis() < end);
        assertEquals(3, grid.getChildCount());
        assertEquals(96, iconWidth(grid, 0));
        assertEquals(96, iconWidth(grid, 1));
        return grid.getChildAt(0);
    }

    private static int iconWidth(RecyclerView grid, int position) {
        // A missing child counts as width 0, which keeps the loop polling until the grid has laid
        // out its items.
        View item = grid.getChildAt(position);
        return item == null ? 0 : ((BitmapDrawable) ((ImageView) item.findViewById(R.id.grid_item_image))
                .getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void pushMessageUpdatesMatchingRowAndRemoveDeletesIt() {
        // A push message is pairs joined by "####", each a key, a hyphen and a value that may hold
        // further hyphens. This one sets Torch's title to "Torch - HD" and its category to
        // "Photo", and Torch stays second.
        AdsSpotManager.pushUpdateAdsSpot(mContext, TORCH_URL, "title-Torch - HD####category-Photo");
        List<SponsorAdItem> list = AdsSpotManager.getSponsorAdsList(mContext);
        assertEquals("Notes Pro|Business", list.get(0).getTitle() + "|" + list.get(0).getCategory());
        assertEquals("Torch - HD|Photo", list.get(1).getTitle() + "|" + list.get(1).getCategory());
        // The icon and id can be pushed too; only clicks, or an install click with no count, change
        // nothing.
        AdsSpotManager.pushUpdateAdsSpot(mContext, TORCH_URL, "iconurl-https://icons.example/hd.png####advertisement_id-8");
        AdsSpotManager.pushUpdateAdsSpot(mContext, TORCH_URL, "clicks-3");
        AdsSpotManager.updateSponsorAdItemInstallClick(mContext, TORCH_URL, new SponsorAdItem());
        SponsorAdItem torch = AdsSpotManager.getSponsorAdsList(mContext).get(1);
        // Torch is still second in the list after its id changes from 4 to 8.
        assertEquals("https://icons.example/hd.png|8|7", torch.getIconurl() + "|" + torch.getId() + "|" + torch.getClicks());

        // Removal picks the row by target url alone, with a null message, leaving two rows with
        // Notes Pro first.
        AdsSpotManager.pushRemoveAdsSpot(mContext, TORCH_URL, null);
        list = AdsSpotManager.getSponsorAdsList(mContext);
        assertEquals(2, list.size());
        assertEquals(NOTES_URL, list.get(0).getTargeturl());
    }

    @Test
    public void eachMenuItemActsAndRemoveAdsHidesOncePurchased() {
        // The remove-ads item is visible while setRemoveAds has not been called in this test.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Menu menu = openMenu(activity);
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());

        // Each started intent is taken off the queue in turn, so the asserts check them in click
        // order. Update and rate both open the store page of this app's own package.
        click(menu, R.id.menu_about);
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(menu, R.id.menu_more_app);
        assertEquals(MoreAppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        String store = Intent.ACTION_VIEW + " market://details?id=" + mContext.getPackageName();
        click(menu, R.id.menu_update);
        assertEquals(store, describe(shadow.getNextStartedActivity()));
        click(menu, R.id.menu_rate);
        assertEquals(store, describe(shadow.getNextStartedActivity()));
        click(menu, R.id.menu_feedback);
        assertEquals(Intent.ACTION_SENDTO + " mailto:developer@mail.example", describe(shadow.getNextStartedActivity()));
        // Remove ads shows a dialog with login_needed_message and starts no activity, since the
        // next intent in the queue is the privacy one.
        click(menu, R.id.menu_remove_ads);
        assertEquals(mContext.getString(R.string.login_needed_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(menu, R.id.menu_privacy);
        assertEquals(Intent.ACTION_VIEW + " https://policy.example/privacy-policy.html",
                describe(shadow.getNextStartedActivity()));

        // Once the flag is set, reopening the menu hides the item, so its visibility is decided
        // each time the menu opens.
        SettingsPreferences.setRemoveAds(mContext, true);
        assertFalse(openMenu(activity).findItem(R.id.menu_remove_ads).isVisible());
    }

    private static Menu openMenu(TestActivity activity) {
        // Tapping popup_button and idling shows the popup, and Robolectric's latest-popup record
        // then gives its menu.
        activity.findViewById(R.id.popup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void click(Menu menu, int id) {
        // The item goes straight to the latest popup's click listener, and the idle runs any
        // dialog or start that the listener posted.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String describe(Intent intent) {
        // Joining action and data with a space lets one assert check both.
        return intent.getAction() + " " + intent.getDataString();
    }
}
