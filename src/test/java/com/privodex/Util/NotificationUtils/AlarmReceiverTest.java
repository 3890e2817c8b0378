/*
 * Sets alarms the way MainActivity does, by parsing the notification XML into the static
 * NotificationDateInfo.notiDateInfo list and setting one alarm per entry. It then fires the first
 * alarm through ShadowAlarmManager and checks how the receiver reacts. In the background the
 * receiver posts the entry's notification, whose tap opens MainActivity, and starts
 * NotificationService with a badge count of 1. In the foreground it posts nothing, starts nothing
 * and leaves the number of scheduled alarms unchanged.
 */
package com.privodex.Util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Util.XmlParser.XmlParser;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the shadow of the application's AlarmManager, which both tests use to inspect and fire
     * scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** With the app in the background, an alarm MainActivity set posts the notification that opens MainActivity, and a badge of 1. */
    @Test
    public void alarmInBackgroundPostsNotificationAndBadge() {
        // A single process entry for this package with importance CACHED makes the app count as
        // being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        ShadowAlarmManager.ScheduledAlarm alarm = scheduleAsMainActivity();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The entry index is read from the fired intent under the package name plus
        // EXTRA_NOTIFICATION_POSITION, with -1 if it is absent, and the date is fetched before the
        // list is cleared.
        int position = fired.getIntExtra(app.getPackageName() + AlarmTriggerManager.EXTRA_NOTIFICATION_POSITION, -1);
        NotificationDate date = NotificationDateInfo.notiDateInfo.get(position).getDateInfo();
        NotificationDateInfo.notiDateInfo.clear(); // the alarm may wake a new process: the receiver re-reads the XML

        alarms.fireAlarm(alarm);
        // The receiver's work may be posted to the main looper, so the looper is drained before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is looked up under the id the receiver posts it with, and its text must
        // be the message of the entry that fired.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(22022);
        assertEquals(date.getMessage(app), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(date.getDateName(), open.getStringExtra(AlarmTriggerManager.EXTRA_NOTIFICATION_INFO));

        // The badge update arrives as a service start, not as a direct preference write.
        Intent badge = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), badge.getComponent().getClassName());
        assertEquals(1, badge.getIntExtra(AlarmTriggerManager.PREF_BADGE_COUNT, -1));
    }

    /** With the app in the foreground, the alarm only sets the entry's next alarm. */
    @Test
    public void alarmInForegroundOnlyReschedules() {
        // No process list is set here, unlike in the background test.
        ShadowAlarmManager.ScheduledAlarm alarm = scheduleAsMainActivity();
        int count = alarms.getScheduledAlarms().size();

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        // Rescheduling must replace the entry's alarm rather than add one, so the count stays the
        // same.
        assertEquals(count, alarms.getScheduledAlarms().size());
    }

    /** MainActivity.handleNotification: parse the XML, then one alarm per entry. */
    private ShadowAlarmManager.ScheduledAlarm scheduleAsMainActivity() {
        new XmlParser().parseNotificationXML(app);
        for (int i = 0; i < NotificationDateInfo.notiDateInfo.size(); i++) {
            // Each index gets its own alarm, and the next line relies on these staying distinct
            // rather than replacing one another.
            AlarmTriggerManager.setAlarm(app, i);
        }
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(NotificationDateInfo.notiDateInfo.size(), scheduled.size());
        return scheduled.get(0);
    }
}
