/*
 * Parses the notification asset twice under Robolectric and checks the shared static list
 * NotificationDateInfo.notiDateInfo that the parse fills. The second parse must leave the count
 * unchanged. Every entry must carry a non-empty message resource, a request index that no other
 * entry uses, and a month, date and hour that a strict Calendar accepts. Once the month is read as
 * 0-based, the last entry must fall in December.
 */
package com.privodex.Util.XmlParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privodex.Util.NotificationUtils.NotificationDate;
import com.privodex.Util.NotificationUtils.NotificationDateInfo;

import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    /** The notification schedule: each asset entry a real date and hour, a real message, its own alarm. */
    @Test
    public void notificationAssetGivesTheAlarmSchedule() {
        Context context = RuntimeEnvironment.getApplication();
        new XmlParser().parseNotificationXML(context);
        int count = NotificationDateInfo.notiDateInfo.size();
        new XmlParser().parseNotificationXML(context); // each launch replaces the list, not appends
        assertEquals(count, NotificationDateInfo.notiDateInfo.size());
        assertTrue(count > 0);

        // Holds the request indexes seen so far; add returns false on a repeat, which fails the
        // assertion below.
        HashSet<Integer> reqs = new HashSet<Integer>();
        for (NotificationDateInfo info : NotificationDateInfo.notiDateInfo) {
            NotificationDate date = info.getDateInfo();
            assertFalse(date.getMessage(context).isEmpty()); // message names a string resource
            assertTrue("alarms sharing a request code replace each other", reqs.add(date.getReqIndex()));

            Calendar at = Calendar.getInstance();
            // A lenient calendar rolls fields over, so a date of 30 in February would quietly
            // become 1 March and pass.
            at.setLenient(false);
            // The leap year lets a 29 February entry pass; only the hour is under test, so the
            // minutes are 0.
            at.set(2024, date.getMonth(), date.getDate(), date.getHourOfDay(), 0); // a leap year
            at.getTimeInMillis(); // throws for a month, date or hour out of range
        }
        // month is 1-based in the asset and 0-based once read: the last entry is December.
        assertEquals(Calendar.DECEMBER, NotificationDateInfo.notiDateInfo.get(count - 1).getDateInfo().getMonth());
    }
}
