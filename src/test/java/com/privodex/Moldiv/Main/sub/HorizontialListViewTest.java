/*
 * Checks that HorizontialListView scrolls by the finger's travel and maps a later tap to the
 * adapter position under it. A plain activity hosts a 250 by 80 strip of ten 100 px items, each
 * tagged with its position. Touch events with times far apart keep the drag from flinging.
 */
package com.privodex.Moldiv.Main.sub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontialListViewTest {

    /**
     * Every event uses down time 0 and the fixed y 40, inside the 80 px high strip, and is
     * recycled once dispatched.
     */
    private static void touch(View v, int action, long time, float x) {
        MotionEvent e = MotionEvent.obtain(0, time, action, x, 40, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A drag scrolls the strip by the finger's travel; a tap then reports the item under the finger. */
    @Test
    public void tapAfterDragReachesTheListenerWithTheItemUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontialListView list = new HorizontialListView(activity, null);
        activity.setContentView(list, new ViewGroup.LayoutParams(250, 80));
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 10; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) {
                View v = convert != null ? convert : new View(parent.getContext());
                // Each item is 100 px wide, so content x divided by 100 gives the position.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                v.setTag(position);
                return v;
            }
        });
        final Object[] clicked = new Object[2];
        list.setOnItemClickListener((parent, view, position, id) -> { clicked[0] = position; clicked[1] = view.getTag(); });
        // Runs the pending layout so the strip has measured and added its first children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, list.single_size);
        // A 250 px wide strip holds items 0 to 2, the last in part.
        assertEquals(2, list.getRightViewIndex());

        // Slow moves, so the release does not fling.
        touch(list, MotionEvent.ACTION_DOWN, 0, 200);
        touch(list, MotionEvent.ACTION_MOVE, 10000, 100);
        touch(list, MotionEvent.ACTION_MOVE, 20000, 50);
        touch(list, MotionEvent.ACTION_UP, 30000, 50);
        // The finger moved from x 200 to 50, a travel of 150, and the scroll matches it exactly
        // because there was no fling.
        assertEquals(150, list.mCurrentX);
        // At offset 150 item 0 (0 to 100) is fully off screen, so item 1 is the leftmost.
        assertEquals(1, list.getLeftViewIndex());
        assertEquals(null, clicked[0]);

        // The tap at screen x 60 lies at content x 210, inside item 2.
        touch(list, MotionEvent.ACTION_DOWN, 40000, 60);
        touch(list, MotionEvent.ACTION_UP, 40100, 60);
        assertEquals(2, clicked[0]);   // (150 + 60) / 100
        assertEquals(2, clicked[1]);
    }
}
