/*
 * Parses the notification asset, schedules only its last entry through AlarmTriggerManager, and
 * checks that the alarm's trigger time falls on the entry's month, day and hour and lies in the
 * future.
 */
package com.privodex.Util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.privodex.Util.XmlParser.XmlParser;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationScheduleTest {

    /** MainActivity parses the asset, then sets one alarm per entry at the entry's next date and hour. */
    @Test
    public void eachEntryIsScheduledAtItsNextDate() {
        Context context = RuntimeEnvironment.getApplication();
        new XmlParser().parseNotificationXML(context);
        // The parsed list must not be empty, or the index would be -1.
        int last = NotificationDateInfo.notiDateInfo.size() - 1;
        NotificationDate date = NotificationDateInfo.notiDateInfo.get(last).getDateInfo();

        AlarmTriggerManager.setAlarm(context, last);

        Calendar at = Calendar.getInstance();
        // The alarm manager's shadow reports the alarm just set, and its trigger time is turned
        // into calendar fields.
        at.setTimeInMillis(shadowOf(context.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm().getTriggerAtMs());
        // Calendar.MONTH counts from 0, so the entry's month must use the same base for these to
        // match.
        assertEquals(date.getMonth(), at.get(Calendar.MONTH));
        assertEquals(date.getDate(), at.get(Calendar.DAY_OF_MONTH));
        assertEquals(date.getHourOfDay(), at.get(Calendar.HOUR_OF_DAY));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
    }
}
