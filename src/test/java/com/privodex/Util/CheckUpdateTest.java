/*
 * Runs CheckUpdate against a stub store server that each test starts locally, and passes its
 * address through the "store.server" system property. check() sets CheckUpdate's static delegate,
 * context and dialog strings, runs the check synchronously, then asks for the dialog and drains
 * the main looper. A served version equal to the app's 1.0 shows no dialog, and a newer one shows
 * the update dialog. tearDown stops the server and clears the property, so no test sees another's
 * server.
 */
package com.privodex.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.privodex.Moldiv.R;
import com.privodex.stubserver.StoreServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    private HttpServer server;
    /**
     * Set only by the delegate's completed callback, which the positive button of the update
     * dialog should reach.
     */
    private boolean completed;

    private final CheckUpdate.Delegate delegate = new CheckUpdate.Delegate() {
        @Override
        public void checkUpdateCompleted() {
            completed = true;
        }

        @Override
        public void checkUpdateCancelled() {
        }
    };

    @After
    public void tearDown() {
        // The server is only assigned in check(), so every test must call check() before teardown
        // runs.
        server.stop(0);
        System.clearProperty("store.server");
    }

    /** The store page states the app's own version (1.0): no dialog. */
    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        check("1.0");
        // With equal versions no alert dialog is created at all, so the shadow reports none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The store page states a newer version: the update dialog, whose OK reaches the delegate. */
    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        Activity activity = check("1.1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_alert_message), shadowOf(dialog).getMessage());
        // The click posts its work to the main looper, so the looper must be idled before the flag
        // can be read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed);
    }

    /** As MainActivity's CheckUpdateTask: set up and check, then ask for the dialog before the answer arrives. */
    private Activity check(String storeVersion) throws Exception {
        server = StoreServer.start(storeVersion, 0);
        // The URL is built from the port the server actually bound to.
        System.setProperty("store.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Because the task runs inline, the store's answer is already in when
        // showUpdateAlertDialog is called on the next lines.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the request runs within execute()
        Activity activity = Robolectric.setupActivity(Activity.class);
        CheckUpdate.setDelegate(delegate);
        CheckUpdate.setContextWrapper(activity);
        CheckUpdate.setStrings(activity.getString(R.string.update_alert_title), activity.getString(R.string.update_alert_message),
                activity.getString(R.string.jb_m_ok), activity.getString(R.string.jb_m_cancel));
        // The order matters: first the check, then the request to show the dialog, and only then
        // the looper drain that lets the dialog appear.
        CheckUpdate.checkUpdateAndShowUpdateAlertDialog();
        CheckUpdate.showUpdateAlertDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
