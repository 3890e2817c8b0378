/*
 * Lays out StaggeredGridView as the content of a test activity and checks how it places children,
 * what a tap reports, and whether MagazineListAdapter fills every slot in three columns. The sized
 * helper reuses the convert view, fixes its height and tags it with its position. childFor finds a
 * child by that tag, because a child's index in the grid need not equal its adapter position.
 */
package com.privodex.Util.StaggeredGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.Moldiv.Main.sub.MagazineListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StaggeredGridViewTest {

    private static StaggeredGridView grid(Activity activity) {
        StaggeredGridView grid = new StaggeredGridView(activity, null);
        // The content is 200 px wide, and the asserts below show two columns of 100 px each.
        activity.setContentView(grid, new ViewGroup.LayoutParams(200, 400));
        return grid;
    }

    private static View sized(Context context, View convert, int height, int tag) {
        View v = convert != null ? convert : new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The position tag is what childFor and the test's checks rely on.
        v.setTag(tag);
        return v;
    }

    private static View childFor(ViewGroup grid, int position) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (Integer.valueOf(position).equals(grid.getChildAt(i).getTag())) return grid.getChildAt(i);
        return null;
    }

    /** Each item goes under the column that ends highest; a tap reports the item under the finger. */
    @Test
    public void itemsFillTheShortestColumnAndTapsReportTheirPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StaggeredGridView grid = grid(activity);
        // Traced: item 0 fills the left column to 100 and item 1 the right to 50; item 2 goes
        // right at 50 to 100; item 3 hits a tie at 100 and goes left; item 4 goes right at 100 to
        // 160.
        final int[] heights = {100, 50, 50, 120, 60};
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return heights.length; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) {
                return sized(parent.getContext(), convert, heights[position], position);
            }
        });
        final int[] clicked = {-1};
        grid.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        // Layout runs on the main looper, so the looper is drained before any child is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View second = childFor(grid, 2), third = childFor(grid, 3);
        assertEquals(100, second.getLeft());   // under item 1, in the right column
        assertEquals(50, second.getTop());
        assertEquals(100, second.getWidth());
        assertEquals(0, third.getLeft());      // both columns end at 100: the left one wins
        assertEquals(100, third.getTop());

        // The point (150,75) lies inside item 2, which spans x 100 to 200 and y 50 to 100, and
        // both events share downTime 0 with the up event 50 ms later.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 75, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, 75, 0);
        grid.dispatchTouchEvent(down);
        grid.dispatchTouchEvent(up);
        assertEquals(2, clicked[0]);
    }

    /**
     * The three-column tables hold 33, 32 and 35 magazines. With equal heights a column runs out
     * before the others; the grid must place the position in a column that still has magazines.
     */
    @Test
    public void everyMagazineSlotIsFilledWhenAColumnRunsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StaggeredGridView grid = grid(activity);
        MagazineListAdapter magazines = new MagazineListAdapter(activity, 66) {
            @Override
            public View getView(int position, View convert, ViewGroup parent) {
                // The result is ignored; the call is made so that a bad slot fails while the grid
                // is laying out.
                getMagazineIndexByListPosition(position);   // fails on a slot left empty
                // Every item is 3 px high, so the columns grow evenly and one of them runs out of
                // magazines first.
                return sized(parent.getContext(), convert, 3, position);
            }
        };
        magazines.release();
        magazines.setColumnCount(3);
        grid.setAdapter(magazines);
        shadowOf(Looper.getMainLooper()).idle();

        Set<Integer> shown = new HashSet<Integer>();
        // Every list position is mapped to its magazine index, and 33 + 32 + 35 = 100 distinct
        // indices are expected.
        for (int p = 0; p < magazines.getCount(); p++) shown.add(magazines.getMagazineIndexByListPosition(p));
        assertEquals(100, shown.size());
        assertFalse(shown.contains(-1));   // no fake slot
        magazines.release();
    }
}
