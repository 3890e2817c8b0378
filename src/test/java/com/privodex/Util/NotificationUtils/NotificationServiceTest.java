/*
 * Starts NotificationService twice, with badge counts 1 and then 0, and checks that each count is
 * stored in the "pref" shared preferences under PREF_BADGE_COUNT.
 */
package com.privodex.Util.NotificationUtils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** A notification sets the badge count to 1; the next launch clears it to 0. */
    @Test
    public void badgeCountIsKeptUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        start(context, 1);
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(1, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt(NotificationService.PREF_BADGE_COUNT, -1));
        start(context, 0);
        assertEquals(0, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt(NotificationService.PREF_BADGE_COUNT, -1));
    }

    private static void start(Context context, int count) {
        // The extra is put under the literal "pref_badge_count", which must match the key the
        // service reads.
        Intent intent = new Intent(context, NotificationService.class).putExtra("pref_badge_count", count);
        // Creating the service and then calling startCommand with flags 0 and start id 1 runs
        // onStartCommand synchronously, so the preference is written by the time this returns.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }
}
