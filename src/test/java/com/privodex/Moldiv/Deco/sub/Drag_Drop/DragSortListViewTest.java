/*
 * Checks DragSortListView's drag and drop in a bare activity. A list of five 50-pixel rows is laid
 * out, a touch held past the long-press timeout lifts a row, and moves carry it down. The release
 * must report the old and new positions to the drop listener and end the touch state. The looper
 * is idled before touching so the rows exist.
 */
package com.privodex.Moldiv.Deco.sub.Drag_Drop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    /**
     * Every event has down time and event time 0 and x 30, so only the action and y vary. Each
     * event is recycled once dispatched.
     */
    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 30, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A long press lifts row 1; released over row 3 it reports drop(1, 3). */
    @Test
    public void draggingARowReportsItsOldAndNewPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragSortListView list = new DragSortListView(activity, null);
        // 400 pixels tall fits all five rows: row 1 spans y 50 to 100, and row 3 spans y 150 to
        // 200.
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 400));
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 5; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) {
                View v = convert != null ? convert : new View(parent.getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return v;
            }
        });
        // -1 marks that no drop was reported.
        final int[] dropped = {-1, -1};
        list.setDropListener((from, to) -> { dropped[0] = from; dropped[1] = to; });
        shadowOf(Looper.getMainLooper()).idle();

        // y 75 lies inside row 1.
        touch(list, MotionEvent.ACTION_DOWN, 75);
        assertTrue(list.isInTouchEvent());
        // Idling past the long-press timeout turns the held press into a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(list, MotionEvent.ACTION_MOVE, 120);
        // y 170 lies in row 3, so the release drops there.
        touch(list, MotionEvent.ACTION_MOVE, 170);
        touch(list, MotionEvent.ACTION_UP, 170);

        assertArrayEquals(new int[] {1, 3}, dropped);
        assertFalse(list.isInTouchEvent());
    }
}
