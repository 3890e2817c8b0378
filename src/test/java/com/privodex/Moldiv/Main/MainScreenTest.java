/*
 * Tests for the main screen through MainScreen's launch and finger gestures: the frame pager and
 * its dot strip, the premium lock and buy banner, the settings menu rows, the launch popups, the
 * dialogs reached after the cover, the order in which back closes things, and the work started by
 * a notification launch. Each test launches a fresh activity and asserts on visible state, the
 * statics of MainActivity and IAPManager, the shared preferences, and the intents, dialogs and
 * alarms recorded by the Robolectric shadows. Small helpers at the end locate menu rows, strip
 * cells and the pager's visible page.
 */
package com.privodex.Moldiv.Main;

import static com.privodex.Moldiv.Main.MainScreen.drag;
import static com.privodex.Moldiv.Main.MainScreen.launch;
import static com.privodex.Moldiv.Main.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Main.sub.FrameMenuLayout;
import com.privodex.Moldiv.Main.sub.FrameMenuLayout.MenuName;
import com.privodex.Moldiv.R;
import com.privodex.Util.NotificationUtils.NotificationService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Stops the store server and clears its property, so no server outlives the test that started
     * it.
     */
    @After
    public void tearDown() {
        MainScreen.stop();
    }

    /** A swipe to the left turns the frame grid to the next page, and the strip lights its dot. */
    @Test
    public void swipeTurnsFramePage() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        float y = at[1] + pager.getHeight() / 2f;
        // The finger travels from 90% to 10% of the pager's width at its middle height, far enough
        // to move one page.
        drag(pager.getRootView(), pager.getWidth() * 0.9f, y, pager.getWidth() * 0.1f, y);
        assertEquals(1, pager.getCurrentItem());
        // Strip cell k+1 is page k, so page 1 lights cell 2 and page 0's cell 1 goes off.
        assertEquals(R.drawable.home_page_on, dot(main, 2));
        assertEquals(R.drawable.home_page_off, dot(main, 1));
    }

    /** Putting a finger on the strip's dots and moving it scrubs the pages; dot k+1 is page k. */
    @Test
    public void indicatorStripScrubsPages() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        ViewGroup strip = main.findViewById(R.id.main_indicator_list);
        // Cells 3 and 7 are the dots of pages 2 and 6; the drag starts on one dot and ends on the
        // other.
        View from = strip.getChildAt(3), to = strip.getChildAt(7);
        int[] a = new int[2], b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        drag(strip.getRootView(), a[0] + from.getWidth() / 2f, a[1] + from.getHeight() / 2f,
                b[0] + to.getWidth() / 2f, b[1] + to.getHeight() / 2f);
        assertEquals(6, pager.getCurrentItem());
        assertEquals(R.drawable.home_page_on, dot(main, 7));
    }

    /** Crossing from page 3 to the first premium page 4 shows "premium" a moment, and back "basic". */
    @Test
    public void pageInfoTextOnPremiumBoundary() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        TextView info = main.findViewById(R.id.main_info_text);
        // Tapping the dot of page 3 lands there; by the end of the second of frames the tap runs,
        // the info text is hidden.
        scrubTo(main, 3);
        assertFalse(info.isShown());
        // Direction -1 swipes the finger leftwards, moving to the next page, the first premium
        // one.
        swipe(pager, -1);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(main.getString(R.string.cm_premium), info.getText().toString());
        // Two more seconds without drawing are enough for the text to hide again.
        Host.run(Duration.ofSeconds(2));
        assertFalse(info.isShown());
        // Swiping back to page 3 crosses the boundary the other way, so the text now reads basic.
        swipe(pager, +1);
        assertEquals(main.getString(R.string.cm_basic), info.getText().toString());
    }

    /** A premium layout tap brings up the buy banner; buying answers unpaid, the layout stays locked. */
    @Test
    public void premiumLayoutTapShowsBuyBannerAndStaysLocked() throws Exception {
        MainActivity main = launch();
        scrubTo(main, 4);
        // The grid found is the one scrolled into view, so child 0 is the first frame of page 4.
        GridView page = currentPage(main);
        View item = page.getChildAt(0);
        tap(item);
        View banner = main.findViewById(R.id.main_buy_layout);
        assertTrue(banner.isShown());
        tap(main.findViewById(R.id.main_buy_button));
        // Both order flags were set false by launch; the store answers the purchase unpaid, so
        // neither turns true.
        assertFalse(IAPManager.frame_order || IAPManager.upgrade_order);
        assertTrue(banner.isShown());
        tap(item);
        // A second tap on the locked frame still starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertFalse(((ImageView) item.findViewById(R.id.image)).isEnabled());
    }

    /** Reset data in the settings menu asks first; Cancel keeps the open layout, OK drops it. */
    @Test
    public void menuResetDataAsksThenResets() throws Exception {
        MainActivity main = launch();
        // A layout is selected first so the reset has an open layout to drop; Cancel must keep it.
        LayoutManager.sharedInstance().selectLayout(3);
        MainActivity.selectedFrameItemPosition = 3;
        openMenu(main);
        menuRow(main, MenuName.RESET_DATA);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cm_clear_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the button click posted to the main looper before the layout is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(LayoutManager.sharedInstance().getCurrentLayout());
        menuRow(main, MenuName.RESET_DATA);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
        assertNull(LayoutManager.sharedInstance().getCurrentLayout());
        // The reset sets the selected position to this exact value, not merely to something other
        // than 3.
        assertEquals(-99, MainActivity.selectedFrameItemPosition);
        // After the reset the settings menu is no longer shown.
        assertFalse(menu(main).isShown());
    }

    /** Upgrade opens the upgrade popup; buying answers unpaid and nothing unlocks. */
    @Test
    public void menuUpgradeBuyAnswersUnpaid() throws Exception {
        MainActivity main = launch();
        openMenu(main);
        menuRow(main, MenuName.UPGRADE);
        View popup = main.findViewById(R.id.upgrade_layout);
        assertTrue(popup.isShown());
        // The upgrade image is the popup's buy control; the unpaid answer leaves the popup up.
        tap(main.findViewById(R.id.upgrade_image));
        assertFalse(IAPManager.upgrade_order || IAPManager.frame_order);
        assertTrue(popup.isShown());
        tap(main.findViewById(R.id.setting_close));
        assertFalse(popup.isShown());
    }

    /** Tutorial, Facebook (web page, or the app's page when a recent app is there), link and rate. */
    @Test
    public void menuLinksSendTheirIntents() throws Exception {
        MainActivity main = launch();
        openMenu(main);
        // Each viewed call taps one menu row and returns the data of the view intent it started.
        assertEquals("vnd.youtube:sampleVideo", viewed(main, MenuName.TUTORIAL));
        assertEquals("https://touch.facebook.com/samplepage", viewed(main, MenuName.LINK_FACEBOOK));
        assertEquals("market://details?id=com.privodex.fxfree", viewed(main, MenuName.LINK_PICSPLAY));
        assertEquals("market://details?id=com.privodex.Moldiv", viewed(main, MenuName.RATE_REVIEW));
        // Installing this package, at this version code, changes the page link into the app's own
        // link form below.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(main.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://touch.facebook.com/samplepage", viewed(main, MenuName.LINK_FACEBOOK));
    }

    /** Inspiration opens the inspiration feed with its strings and closes the main screen. */
    @Test
    public void menuInspirationOpensFeed() throws Exception {
        MainActivity main = launch();
        openMenu(main);
        menuRow(main, MenuName.INSPIRATION);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The inspiration feed gets the string list as an extra; item 3 is checked, and the main
        // screen finishes once the feed starts.
        assertEquals(InstagramInspirationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MoldivApp", started.getStringArrayListExtra("INSPIRATION_STRING_ARRAY").get(3));
        assertTrue(main.isFinishing());
    }

    /** First launch: the welcome popup; its tap opens the tutorial and it isn't shown again. */
    @Test
    public void firstLaunchWelcomePopup() throws Exception {
        // Nothing is written to prefs first, so this is the first launch and the welcome popup
        // appears.
        MainActivity main = launch("1.0", new Intent());
        ImageView popup = main.findViewById(R.id.event_layout);
        assertTrue(popup.isShown());
        assertEquals(R.drawable.welcome_image, shadowOf(popup.getDrawable()).getCreatedFromResId());
        tap(popup);
        assertEquals("vnd.youtube:sampleVideo", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(popup.isShown());
        // After the first launch the first-launch flag is off and the second-launch flag is on,
        // ready for the next start.
        assertFalse(MainScreen.prefs().getBoolean("AppFirstLaunch", true));
        assertTrue(MainScreen.prefs().getBoolean("AppSecondLaunch", false));
    }

    /** Second launch: the cross promotion, closed by its close button; not shown when FX is there. */
    @Test
    public void secondLaunchPromotionPopup() throws Exception {
        // Sets up the second launch: popups seen, but AppSecondLaunch still true.
        MainScreen.seenPopups().putBoolean("AppSecondLaunch", true).commit();
        MainActivity main = launch("1.0", new Intent());
        ImageView popup = main.findViewById(R.id.event_layout);
        assertTrue(popup.isShown());
        assertEquals(R.drawable.cross_promotion, shadowOf(popup.getDrawable()).getCreatedFromResId());
        // The promotion closes through the same setting_close button the upgrade popup uses, and
        // closing starts nothing.
        tap(main.findViewById(R.id.setting_close));
        assertFalse(popup.isShown());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(MainScreen.prefs().getBoolean("AppSecondLaunch", true));

        // The flag is set again so only the installed package below can explain the popup staying
        // hidden.
        MainScreen.seenPopups().putBoolean("AppSecondLaunch", true).commit();
        PackageInfo fx = new PackageInfo();
        fx.packageName = "com.privodex.fx";
        shadowOf(main.getPackageManager()).installPackage(fx);
        // launch stops the previous server and resets the statics, so this is a new start on the
        // same prefs and package manager.
        main = launch("1.0", new Intent());
        assertFalse(main.findViewById(R.id.event_layout).isShown());
    }

    /** Without a mounted SD card the cover ends in the SD-card dialog, whose OK ends the app. */
    @Test
    public void sdCardMissingDialogEndsApp() throws Exception {
        MainScreen.seenPopups().commit();
        // Storage is removed after the default device set-up, which would otherwise put it back.
        MainActivity main = launch("1.0", new Intent(), () -> ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.and_main_sdcard_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // OK both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Back closes the menu, then a popup, then magazine mode, then the buy banner, then ends the app. */
    @Test
    public void backInTheAppsOrder() throws Exception {
        MainActivity main = launch();
        View root = main.getWindow().getDecorView();
        // Each stage below opens one thing and checks that a single back closes only that.
        openMenu(main);
        back(main);
        assertFalse(menu(main).isShown());

        openMenu(main);
        menuRow(main, MenuName.UPGRADE);
        assertTrue(main.findViewById(R.id.upgrade_layout).isShown());
        back(main);
        assertFalse(main.findViewById(R.id.upgrade_layout).isShown());

        // The frame mode button switches the main screen to magazine mode; a second of frames lets
        // the switch complete.
        tap(main.findViewById(R.id.frameModeButton));
        MainScreen.frames(root, Duration.ofSeconds(1));
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE, MainActivity.currentFunctionMode);
        back(main);
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE, MainActivity.currentFunctionMode);
        // Back leaves magazine mode and hides its staggered grid, without finishing.
        assertFalse(main.findViewById(R.id.staggered_grieview).isShown());

        scrubTo(main, 4);
        tap(currentPage(main).getChildAt(0));
        assertTrue(main.findViewById(R.id.main_buy_layout).isShown());
        back(main);
        assertFalse(main.findViewById(R.id.main_buy_layout).isShown());
        assertFalse(main.isFinishing());

        // With nothing left open, back finishes the activity and kills the process.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Opened from a notification: the badge is cleared and one alarm is set per notification entry. */
    @Test
    public void notificationLaunchClearsBadgeAndSetsAlarms() throws Exception {
        // A badge count of 1 is stored so its reset to 0 can be seen.
        MainScreen.seenPopups().putInt("pref_badge_count", 1).commit();
        MainActivity main = launch("1.0", new Intent().putExtra("_extra_notification_info", "NewYear"));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarms may be set after launch returns, so this polls every 50 ms for up to 5 s
        // until at least four are scheduled.
        for (int i = 0; i < 100 && shadowOf(alarms).getScheduledAlarms().size() < 4; i++) Thread.sleep(50);
        String xml = new String(main.getAssets().open("xml/notification.xml").readAllBytes(), "UTF-8");
        // The number of entries is counted in the asset; text with three "<notification " tags
        // splits into four parts, giving 3 alarms.
        assertEquals(xml.split("<notification ").length - 1, shadowOf(alarms).getScheduledAlarms().size());
        Intent badge = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), badge.getComponent().getClassName());
        // The started service is only recorded, so it is built and run here to let it clear the
        // badge.
        Robolectric.buildService(NotificationService.class, badge).create().startCommand(0, 1);
        assertEquals(0, MainScreen.prefs().getInt("pref_badge_count", -1));
    }

    /** The store page states a newer version: after the cover the update dialog; OK opens the store. */
    @Test
    public void updateDialogWhenStoreHasNewerVersion() throws Exception {
        MainScreen.seenPopups().commit();
        // Saved version 1.0 against store version 1.1 counts as an update.
        MainActivity main = launch("1.1", new Intent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_alert_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is looked up on the application, which records activities started from
        // any context.
        assertEquals("market://details?id=com.privodex.Moldiv", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }

    static void back(MainActivity main) throws Exception {
        // One second of frames follows so the close animations finish before the caller asserts.
        main.onBackPressed();
        MainScreen.frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
    }

    /** A drag to the right on the first frame page slides the settings menu out. */
    static void openMenu(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        // The drag starts 20 px from the left edge at mid-height and ends at 80% of the width.
        drag(root, 20, root.getHeight() / 2f, root.getWidth() * 0.8f, root.getHeight() / 2f);
        assertTrue(menu(main).isShown());
    }

    static FrameMenuLayout menu(MainActivity main) {
        return find(main.getWindow().getDecorView(), FrameMenuLayout.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order; returns the first view of the type, the view itself
        // included, or null when none is found.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test in the loop condition stops the search at views with no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void menuRow(MainActivity main, MenuName name) throws Exception {
        // A row's position in the menu equals its MenuName ordinal, so the enum order must follow
        // the row order.
        tap(menu(main).getChildAt(name.ordinal()));
        MainScreen.frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
    }

    static String viewed(MainActivity main, MenuName name) throws Exception {
        menuRow(main, name);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent.getDataString();
    }

    static void swipe(ViewPager pager, int direction) throws Exception {
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        float y = at[1] + pager.getHeight() / 2f, w = pager.getWidth();
        // Direction below zero drags from 90% to 10% of the width, toward the next page; any other
        // value drags back toward the previous one.
        drag(pager.getRootView(), direction < 0 ? w * 0.9f : w * 0.1f, y, direction < 0 ? w * 0.1f : w * 0.9f, y);
    }

    static void scrubTo(MainActivity main, int page) throws Exception {
        ViewGroup strip = main.findViewById(R.id.main_indicator_list);
        // Cell page+1, because cell 0 is the settings icon.
        tap(strip.getChildAt(page + 1));
    }

    static GridView currentPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // With no page margin, a page's left edge is its position times the pager width, so at
            // page 4 with width w the visible page has left 4w and scrollX is 4w.
            if (page.getLeft() - pager.getScrollX() == 0) return (GridView) page;
        }
        throw new AssertionError("no page in view");
    }

    /** The drawable the strip's cell shows (cell 0 is the settings icon, cell k+1 page k). */
    static int dot(MainActivity main, int cell) {
        ViewGroup strip = main.findViewById(R.id.main_indicator_list);
        ImageView image = strip.getChildAt(cell).findViewById(R.id.image);
        // Compares by the resource id the drawable was made from, not by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
