/*
 * Helpers that start MainActivity the way a launcher starts a fresh process and then drive it with
 * touches sent through the window. launch resets the static state the activity and its managers
 * keep across tests, starts a local store server whose port goes into the store.server property,
 * and builds the activity with a launcher intent. It then lets drawn frames run until the start-up
 * work settles. tap and drag build whole touch gestures from down to up and then run frames, so a
 * caller can assert right after them. stop undoes the server and property, and launch calls it
 * first.
 */
package com.privodex.Moldiv.Main;


import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.stubserver.StoreServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the main screen: starts MainActivity as a fresh process would (launcher intent,
 * store page on this machine) and drives it with touches through the window, as a finger would.
 */
final class MainScreen {

    /**
     * The running local store server, or null after stop; launch replaces it each time.
     */
    private static HttpServer store;

    private MainScreen() {
    }

    /** Preferences of a user who has seen both launch popups, on this version. */
    static SharedPreferences.Editor seenPopups() {
        // Returns the editor uncommitted, so callers can add more values (for example
        // AppSecondLaunch true) before they commit.
        return prefs().edit().putBoolean("AppFirstLaunch", false).putBoolean("AppSecondLaunch", false)
                .putString("SaveVersion", "1.0");
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read and write the same "pref" file the code under
        // test is given through Common.pref.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    }

    /** Launches with the popups already seen and the store stating this version; the cover has run. */
    static MainActivity launch() throws Exception {
        // Committed before launch so the activity reads these values during setup; the
        // two-argument launch writes nothing to prefs.
        seenPopups().commit();
        return launch("1.0", new Intent());
    }

    /**
     * The launcher's start of a new process on a Play Store device (the billing helper needs the
     * store): the process's statics are fresh, the store page states storeVersion, and the clock
     * runs until the cover animation and the layout parsing are done.
     */
    static MainActivity launch(String storeVersion, Intent extras) throws Exception {
        return launch(storeVersion, extras, () -> { });
    }

    /** As above, with the device changed after its set-up (device). */
    static MainActivity launch(String storeVersion, Intent extras, Runnable device) throws Exception {
        // Stops any server from an earlier launch in the same test, so a relaunch never leaves two
        // servers or a stale port in the property.
        stop();
        store = StoreServer.start(storeVersion, 0);
        // The port is read back from the started server rather than assumed, so whatever port it
        // bound ends up in the URL.
        System.setProperty("store.server", "http://127.0.0.1:" + store.getAddress().getPort());
        Host.device();
        // Runs after Host.device so the caller's changes, such as removing external storage,
        // override the default set-up and are not reset by it.
        device.run();
        // Statics outlive one activity inside the test JVM, so each is put back to its start value
        // here; isFirstLoad is set through reflection.
        Field first = MainActivity.class.getDeclaredField("isFirstLoad");
        first.setAccessible(true);
        first.set(null, true);
        MainActivity.currentFunctionMode = MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE;
        MainActivity.currentFramePagePosition = 0;
        MainActivity.cachedFrameItemPosition = -1;
        // All four purchase flags go false so no earlier test's purchase leaves frames or the
        // upgrade unlocked.
        IAPManager.upgrade_order = IAPManager.frame_order = IAPManager.filter_order = IAPManager.bg_order = false;
        Common.isAnimationWorking = false;
        Common.pref = prefs(); // the application sets these once per process
        Common.editor = Common.pref.edit();
        // The layout manager is a shared singleton, so its selection from a previous launch is
        // cleared before the grid is built.
        LayoutManager.sharedInstance().reset();
        Intent launch = new Intent(extras).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Eight seconds of drawn frames are given for the cover animation and the layout parsing
        // to finish before the caller sees the activity.
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(8));
        return main;
    }

    static void stop() {
        // Stop delay 0 closes the server at once; safe to call when nothing is running.
        if (store != null) store.stop(0);
        store = null;
        System.clearProperty("store.server");
    }

    /** A tap at the view's centre, through the window. */
    static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre in window coordinates, for example a view at (100, 400) sized 200 by 80 is
        // tapped at (200, 440).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Start and end points are equal, so drag sends only down, the still move and up, with no
        // intermediate moves.
        drag(view.getRootView(), x, y, x, y);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) in ten steps, held still (no fling) and lifted; then 1 s passes. */
    static void drag(View root, float x0, float y0, float x1, float y1) throws Exception {
        // All events share this down time, so the window treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            // Step i puts the finger at the fraction i/10 of the way, 20 ms apart; from x 900 to
            // 100, step 5 is at 500 at t+100.
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            }
        }
        // The finger stays at the end point for 200 ms after the last step, so the velocity at
        // release is near zero and no fling follows.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x1, y1, 0));
        // One second of drawn frames lets scrolls and animations that the gesture started finish
        // before the caller asserts.
        frames(root, Duration.ofSeconds(1));
    }

    /**
     * Lets the clock run as the screen shows frames: each 50 ms step the window is drawn, which
     * moves scrolls and animations that advance as they are drawn (the host doesn't draw).
     */
    static void frames(View root, Duration time) throws Exception {
        // Drawing happens in the host's runDrawing, which advances the clock in drawn steps.
        Host.runDrawing(time);
    }
}
