/*
 * Robolectric tests for stamps on the edit screen. openShop opens the editor with one photo and
 * opens the stamp shop. addStamp expands a group, taps a stamp in its grid and returns the newest
 * entry of DecoLayout.deco_list. Gestures are sent to the window's decor view in window
 * coordinates, with one or two pointers. frames lets the clock run with drawing. The group list
 * DecoShopUtil.stampItemState is static and is changed by the purchase, ad and reorder tests, so
 * it is reset after each test.
 */
package com.privodex.Moldiv.Deco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.Moldiv.AppDriver;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.R;

import com.vungle.publisher.VunglePub;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Stamps on the edit screen: the shop, gestures, copy, delete, clear, group order and locks. */
@RunWith(RobolectricTestRunner.class)
public class StampDecoTest {

    /** Quits the app; its exit ends the process, so the stamp groups go back to a new process's defaults. */
    @After
    public void leaveEditor() throws Exception {
        AppDriver.leave();
        // The list is emptied and refilled rather than replaced, so every reference to this static
        // list sees the defaults.
        DecoShopUtil.stampItemState.clear();
        DecoShopUtil.stampItemState.addAll(Billing_sub.addDefaultStampList());
    }

    @Test
    public void shopAddsStampFromPurchasedGroup() throws Exception {
        EditActivity edit = openShop();
        // The third stamp of the first group, in default group order.
        StampControlView stamp = addStamp(edit, 0, 2);
        assertEquals(1, DecoLayout.deco_list.size());
        assertEquals(DecoControlView.STAMP_ITEM, stamp.item_type);
        assertEquals("bubble_stamp_3", stamp.getStampInfo().getFileName());
        assertFalse("the shop closes", edit.findViewById(R.id.stamp_layout).isShown());
    }

    @Test
    public void oneFingerMovesHandleRotatesAndScalesTwoFingersPinch() throws Exception {
        EditActivity edit = openShop();
        StampControlView stamp = addStamp(edit, 0, 0);
        float x = stamp.getStampX(), y = stamp.getStampY();
        // A one-finger drag that starts on the stamp must move it by the drag's offset, to within
        // 1 px.
        drag(edit, x, y, x + 40, y + 30);
        assertEquals(x + 40, stamp.getStampX(), 1);
        assertEquals(y + 30, stamp.getStampY(), 1);

        // the handle at the top-right corner: drag it a quarter turn round, twice as far out
        float s = stamp.getScale(), a = stamp.getAngle();
        Rect r = stamp.getItemRect();
        // The handle is the top-right corner of the item rectangle after scaling: half the scaled
        // width right of the centre and half the scaled height above it.
        float hx = r.exactCenterX() + s * r.width() / 2f, hy = r.exactCenterY() - s * r.height() / 2f;
        float dx = hx - r.exactCenterX(), dy = hy - r.exactCenterY();
        // The offset (dx, dy) is turned into (−2dy, 2dx): a quarter turn with y pointing down, at
        // twice the length. For example, with a 100×100 rect, s=1 and centre (200,300), the handle
        // (250,250) is dragged to (300,400).
        drag(edit, hx, hy, r.exactCenterX() - 2 * dy, r.exactCenterY() + 2 * dx);
        assertEquals(2 * s, stamp.getScale(), 0.1f);
        // The angle change is brought into 0–360, so a change of −270 counts as 90.
        assertEquals(90, ((stamp.getAngle() - a) % 360 + 360) % 360, 2);

        // two fingers: spread from 60 to 90 px apart -> half as large again, and moved along
        float cx = stamp.getCenterX(), cy = stamp.getCenterY();
        s = stamp.getScale();
        touch(edit, MotionEvent.ACTION_DOWN, cx, cy);
        // The second finger goes down as pointer index 1, 60 px to the right of the first.
        touch(edit, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 60, cy);
        touch(edit, MotionEvent.ACTION_MOVE, cx, cy, cx + 60, cy);
        touch(edit, MotionEvent.ACTION_MOVE, cx, cy, cx + 90, cy);
        touch(edit, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 90, cy);
        touch(edit, MotionEvent.ACTION_UP, cx, cy);
        frames(edit, 1000);
        // The fingers spread from 60 to 90 px apart; the expected scale is the earlier scale plus
        // 0.5.
        assertEquals(s + 0.5f, stamp.getScale(), 0.05f);
        // The midpoint of the two fingers moves from cx+30 to cx+45, so the centre is expected to
        // move 15 px.
        assertEquals(cx + 15, stamp.getCenterX(), 2);
    }

    @Test
    public void tapBringsToFrontCopyAndDropOnTrash() throws Exception {
        EditActivity edit = openShop();
        StampControlView first = addStamp(edit, 0, 0);
        // The shop closes after a stamp is added, so it is opened again for the second stamp.
        edit.sub_menu_listener(edit.findViewById(R.id.mainSub_Stamp_stamp));
        frames(edit, 2000);
        StampControlView second = addStamp(edit, 0, 1);
        float x = second.getStampX(), y = second.getStampY();
        // Moves the second stamp 80 px right, so the tap at x−30 can land on the first stamp.
        drag(edit, x, y, x + 80, y);
        // a tap on the first (lower) stamp brings it to the front
        touch(edit, MotionEvent.ACTION_DOWN, x - 30, y);
        touch(edit, MotionEvent.ACTION_UP, x - 30, y);
        frames(edit, 1000);
        // Brought to the front means last in deco_list and last child of the item layout.
        assertSame(first, DecoLayout.deco_list.get(1));
        ViewGroup items = (ViewGroup) first.getParent();
        assertSame(first, items.getChildAt(items.getChildCount() - 1));

        // copy: a third stamp like the selected one, 50-149 px away on each axis
        first.setAngle(30);
        edit.findViewById(R.id.mainSub_Stamp_copy).performClick();
        frames(edit, 1000);
        assertEquals(3, DecoLayout.deco_list.size());
        StampControlView copy = (StampControlView) DecoLayout.deco_list.get(2);
        assertEquals(first.getStampInfo().getFileName(), copy.getStampInfo().getFileName());
        assertEquals(30, copy.getAngle(), 0);
        // With a delta of 49 this passes only when the x positions differ by more than 49 px.
        assertNotEquals(first.getStampX(), copy.getStampX(), 49);

        // drag the copy below the edit area onto the trash: it is deleted on release
        View trash = edit.findViewById(R.id.mainSub_Stamp_erase);
        int[] at = new int[2];
        // Window coordinates, which is what touch() sends.
        trash.getLocationInWindow(at);
        drag(edit, copy.getCenterX(), copy.getCenterY(), at[0] + trash.getWidth() / 2f, at[1] + trash.getHeight() / 2f);
        frames(edit, 1000);
        assertEquals(2, DecoLayout.deco_list.size());
        assertFalse(DecoLayout.deco_list.contains(copy));
    }

    @Test
    public void clearAllRemovesEveryStamp() throws Exception {
        EditActivity edit = openShop();
        addStamp(edit, 0, 0);
        // A long press on erase asks for confirmation first; the positive button confirms it.
        edit.findViewById(R.id.mainSub_Stamp_erase).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(edit, 500);
        assertTrue(DecoLayout.deco_list.isEmpty());
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.deco_item_layout)).getChildCount());
    }

    @Test
    public void paidGroupOpensDetailPageAndStaysLockedWhenBillingAnswersUnpaid() throws Exception {
        EditActivity edit = openShop();
        // Rows are found by SKU, because purchases and reordering change their positions.
        int row = groupRow("moldiv.stamp009.cottoncandy");
        tapGroup(edit, row);
        TextView name = edit.findViewById(R.id.shop_inapp_detail_name);
        assertEquals(DecoShopUtil.stamp_group[2], name.getText().toString());
        assertTrue(name.isShown());
        assertTrue("the buy button shows", edit.findViewById(R.id.shop_inapp_detail_layout).isShown());
        assertFalse(edit.findViewById(R.id.shop_inapp_detail_state).isShown());
        edit.findViewById(R.id.shop_inapp_detail_layout).performClick();
        frames(edit, 1000);
        // After the buy tap, the group is still unpurchased and has no stamp file at (2, 0).
        assertFalse(DecoShopUtil.stampItemState.get(row).getPurchaseState());
        assertNull(DecoShopUtil.getStampList(2, 0).get("FileName"));
    }

    @Test
    public void free2AdReportsNoAdAndStaysLocked() throws Exception {
        EditActivity edit = openShop();
        int row = groupRow("FREE2");
        tapGroup(edit, row);
        View watch = edit.findViewById(R.id.shop_inapp_detail_vungle_layout);
        assertTrue("the free group offers the ad", watch.isShown());
        watch.performClick();
        frames(edit, 1000);
        // No ad was made playable in this test, so the dialog must be the no-content one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.ad_no_content), shadowOf(dialog).getTitle().toString());
        assertFalse(DecoShopUtil.stampItemState.get(row).getPurchaseState());
    }

    @Test
    public void watchedAdUnlocksFree2AndGroupsReorderInDragList() throws Exception {
        EditActivity edit = openShop();
        tapGroup(edit, groupRow("FREE2"));
        // An ad is made playable before the watch button is tapped.
        VunglePub.getInstance().setAdPlayable(true);
        edit.findViewById(R.id.shop_inapp_detail_vungle_layout).performClick();
        frames(edit, 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(edit, 1000);
        // Once unlocked, FREE2 moves to the top row.
        assertEquals("FREE2", DecoShopUtil.stampItemState.get(0).getGroupIapID());
        assertTrue(DecoShopUtil.stampItemState.get(0).getPurchaseState());

        // the edit icon of a purchased row opens the drag list; drag FREE2 below FREE1
        ExpandableListView list = edit.findViewById(R.id.expandable_listview);
        list.getChildAt(0).findViewById(R.id.child_edit).performClick();
        frames(edit, 1000);
        ListView dnd = edit.findViewById(R.id.dnd_listview);
        assertTrue(dnd.isShown());
        // Two rows are expected, FREE2 and FREE1, going by the order checked below.
        assertEquals(2, dnd.getCount());
        View row0 = dnd.getChildAt(0), row1 = dnd.getChildAt(1);
        int[] at = new int[2];
        dnd.getLocationInWindow(at);
        float x = at[0] + dnd.getWidth() / 2f, y0 = at[1] + row0.getTop() + row0.getHeight() / 2f;
        // Presses the middle of the first row and holds it for 800 ms before moving.
        touch(edit, MotionEvent.ACTION_DOWN, x, y0);
        frames(edit, 800);
        // Releases 2 px above the bottom of the second row, so the dragged row ends up below it.
        touch(edit, MotionEvent.ACTION_MOVE, x, at[1] + row1.getBottom() - 2);
        touch(edit, MotionEvent.ACTION_UP, x, at[1] + row1.getBottom() - 2);
        frames(edit, 500);
        assertEquals("FREE1", DecoShopUtil.stampItemState.get(0).getGroupIapID());
        assertEquals("FREE2", DecoShopUtil.stampItemState.get(1).getGroupIapID());
        // The new order must also be saved in the "Stamp Group Info" preference.
        String saved = Common.pref.getString("Stamp Group Info", "");
        assertTrue(saved, saved.indexOf("FREE1") < saved.indexOf("FREE2"));
    }

    @Test
    public void stampShowsInSavedImage() throws Exception {
        EditActivity edit = openShop();
        addStamp(edit, 0, 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "Moldiv");
        edit.findViewById(R.id.menu_save).performClick();
        frames(edit, 1000);
        // Chooses the first save option, then the last size in the size list.
        AppDriver.tap(edit, ((ViewGroup) edit.findViewById(R.id.save_layout)).getChildAt(0));
        frames(edit, 1000);
        ViewGroup sizes = edit.findViewById(R.id.save_size_layout);
        AppDriver.tap(edit, sizes.getChildAt(sizes.getChildCount() - 1));
        frames(edit, 1000);
        AppDriver.next(edit);
        Host.run(Duration.ofSeconds(5));
        File newest = null;
        for (File f : folder.listFiles()) {
            // The newest "Moldiv_" file by modification time; with >=, a later-listed file wins a
            // tie.
            if (f.getName().startsWith("Moldiv_") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        Bitmap saved = BitmapFactory.decodeFile(newest.getPath());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // the stamp sits at the middle of the red photo, in its own colour (bubble_stamp_1's art)
        assertEquals(203, Color.red(middle), 8);
        assertEquals(115, Color.green(middle), 8);
        assertEquals(126, Color.blue(middle), 8);
    }

    // ---- steps a user takes ----

    /** The shop row of the group with that SKU. */
    static int groupRow(String sku) {
        for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
            // Returns the first row whose SKU matches; if none does, the test fails.
            if (DecoShopUtil.stampItemState.get(i).getGroupIapID().equals(sku)) return i;
        }
        throw new AssertionError("no group " + sku);
    }

    /** Taps the shop's group row. */
    static void tapGroup(EditActivity edit, int row) throws Exception {
        ExpandableListView list = edit.findViewById(R.id.expandable_listview);
        // Converts the group row into the list's flat position. setSelection scrolls it into view,
        // and the child index is that position minus the first visible position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row));
        list.setSelection(flat);
        frames(edit, 300);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        frames(edit, 1000);
    }

    /** One finger down at (x0, y0), moved in steps to (x1, y1) and lifted; then frames run. */
    static void drag(EditActivity edit, float x0, float y0, float x1, float y1) throws Exception {
        touch(edit, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 8; i++) touch(edit, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        // One more move, 1 px past the end point, before the finger lifts at the end point.
        touch(edit, MotionEvent.ACTION_MOVE, x1 + 1, y1 + 1);
        touch(edit, MotionEvent.ACTION_UP, x1, y1);
        frames(edit, 1000);
    }

    /** Opens the editor with one photo, switches to the stamp menu and opens the shop. */
    static EditActivity openShop() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 1);
        edit.findViewById(R.id.menu_stamp).performClick();
        Host.run(Duration.ofSeconds(1));
        // The listener is called directly, with the stamp sub-menu button as its view.
        edit.sub_menu_listener(edit.findViewById(R.id.mainSub_Stamp_stamp));
        frames(edit, 2000);
        assertTrue("the shop opens", edit.findViewById(R.id.stamp_layout).isShown());
        return edit;
    }

    /** Taps the stamp at child of the (expanded) group row in the shop; returns the new stamp. */
    static StampControlView addStamp(EditActivity edit, int group, int child) throws Exception {
        ExpandableListView list = edit.findViewById(R.id.expandable_listview);
        // Only a collapsed group is clicked, because clicking an expanded group row collapses it.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(list.getChildAt(group), group, group);
            frames(edit, 500);
        }
        GridView grid = null;
        // The first GridView among the visible children is taken, so when several groups are
        // expanded, the topmost grid is used.
        for (int i = 0; i < list.getChildCount() && grid == null; i++) {
            if (list.getChildAt(i) instanceof GridView) grid = (GridView) list.getChildAt(i);
        }
        assertNotNull("the expanded group shows its stamps", grid);
        grid.performItemClick(grid.getChildAt(child), child, child);
        frames(edit, 1500);
        return (StampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
    }

    /** Lets the clock run while the screen draws a frame every 50 ms, as a device display does. */
    static void frames(android.app.Activity activity, long ms) throws Exception {
        Host.runDrawing(Duration.ofMillis(ms));
    }

    /** Sends a touch with one or two pointers (window coordinates) to the window. */
    static void touch(EditActivity edit, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        // Each x,y pair is one pointer; an odd final value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids follow array order, with precision 1 and no meta state, buttons, edge flags
        // or source.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching from the decor view sends the event through the whole window, so the
        // coordinates are window coordinates.
        edit.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }
}
