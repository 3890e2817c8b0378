/*
 * Drives MainActivity's magazine mode through the MainScreen helpers. launch yields the activity,
 * tap and drag deliver gestures, frames plays the window on for a given time, and stop runs after
 * every test. Each test switches to magazines with frameModeButton. It then checks the grid's
 * count, columns, premium marks, bars hidden on scroll, confirm dialogs when a layout is already
 * selected, and the round trip through the editor. The mode and the current layout are static
 * state in MainActivity and the LayoutManager singleton, which the tests read directly.
 */
package com.privodex.Moldiv.Main;

import static com.privodex.Moldiv.Main.MainScreen.drag;
import static com.privodex.Moldiv.Main.MainScreen.frames;
import static com.privodex.Moldiv.Main.MainScreen.launch;
import static com.privodex.Moldiv.Main.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.MagazineElement;
import com.privodex.Moldiv.Layout.MagazineShapeView;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.R;
import com.privodex.Util.StaggeredGridView.StaggeredGridView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MagazineModeTest {

    @After
    public void tearDown() {
        MainScreen.stop();
    }

    /** The moving banner opens the grid of 100 magazines; the free ones on top, premium marks further down. */
    @Test
    public void bannerOpensMagazineGrid() throws Exception {
        MainActivity main = launch();
        StaggeredGridView grid = toMagazines(main);
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE, MainActivity.currentFunctionMode);
        assertTrue(grid.isShown());
        // The title carries the magazine count.
        assertEquals("MAGAZINE (100)", ((TextView) main.findViewById(R.id.magazineModeTitle)).getText().toString());
        assertEquals(100, grid.getAdapter().getCount());
        // Two distinct left edges among the cells means two columns.
        assertEquals(2, columns(grid));
        // The cells in view at the top of the grid carry no premium mark.
        assertEquals(0, premiumMarks(grid));
        // Eight long upward drags scroll far enough down that every cell in view is premium.
        for (int i = 0; i < 8; i++) drag(grid.getRootView(), 160, 400, 160, 20);
        assertEquals(grid.getChildCount(), premiumMarks(grid));
        // Tapping a premium magazine shows the buy layout instead of starting an activity.
        tap(inSight(grid));
        assertTrue(main.findViewById(R.id.main_buy_layout).isShown());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** With a frame layout open the banner asks first: Cancel stays, OK opens magazines and drops it. */
    @Test
    public void bannerAsksFirstWhenFrameLayoutIsOpen() throws Exception {
        MainActivity main = launch();
        // Selecting frame layout 0 makes the mode switch ask first.
        LayoutManager.sharedInstance().selectLayout(0);
        tap(main.findViewById(R.id.frameModeButton));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.move_magazine_message), shadowOf(dialog).getMessage().toString());
        // Cancel is followed by a second of frames before checking that frame mode stayed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE, MainActivity.currentFunctionMode);
        tap(main.findViewById(R.id.frameModeButton));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(2));
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE, MainActivity.currentFunctionMode);
        assertNull(LayoutManager.sharedInstance().getCurrentLayout());
    }

    /** The title's toggle switches 2 and 3 columns and the choice is kept for the next start. */
    @Test
    public void columnToggleIsKeptInPreferences() throws Exception {
        MainActivity main = launch();
        StaggeredGridView grid = toMagazines(main);
        ImageView toggle = main.findViewById(R.id.magazineModeTitleColumButton);
        // The drawable's resource id shows the icon state: the 3-view icon is shown while two
        // columns are in use.
        assertEquals(R.drawable.magazine_3view_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        tap(toggle);
        assertEquals(3, columns(grid));
        // The count is stored under the MagazineColumnCount preference.
        assertEquals(3, MainScreen.prefs().getInt("MagazineColumnCount", 0));
        assertEquals(R.drawable.magazine_2view_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // A new launch reads the saved count; tapping again switches back to 2 and saves it.
        main = launch();
        assertEquals(3, columns(toMagazines(main)));
        tap(main.findViewById(R.id.magazineModeTitleColumButton));
        assertEquals(2, MainScreen.prefs().getInt("MagazineColumnCount", 0));
    }

    /** Scrolling down hides the title and the bottom bar; scrolling up brings the bar, the top the title. */
    @Test
    public void barsHideOnScrollDownAndReturn() throws Exception {
        MainActivity main = launch();
        StaggeredGridView grid = toMagazines(main);
        View title = main.findViewById(R.id.magazineModeTitleLayout), bar = main.findViewById(R.id.magazineModeButtonLayout);
        assertTrue(title.isShown() && bar.isShown());
        // The finger moving up from 400 to 100 scrolls the content down, which hides both title
        // and bar.
        drag(grid.getRootView(), 160, 400, 160, 100);
        assertFalse(title.isShown() || bar.isShown());
        // A short drag back down brings the bar back, but the title stays hidden until the grid is
        // at its top.
        drag(grid.getRootView(), 160, 200, 160, 300);
        assertTrue(bar.isShown());
        assertFalse(title.isShown());
        // A long drag down returns the grid to its top, and the title shows again.
        drag(grid.getRootView(), 160, 100, 160, 400);
        assertTrue(title.isShown());
    }

    /**
     * A free magazine's tap (further down the grid) opens the editor on that magazine, with its
     * slots, shapes, images and stamps; back from the editor returns to the grid at that magazine.
     */
    @Test
    public void magazineTapOpensEditorAndBackReturnsToIt() throws Exception {
        MainActivity main = launch();
        StaggeredGridView grid = toMagazines(main);
        // Four drags move past the first magazines; the tapped number must then be between 3 and
        // 20.
        for (int i = 0; i < 4; i++) drag(grid.getRootView(), 160, 400, 160, 20);
        tap(inSight(grid));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor intent carries ShouldShowNavi true, and the main activity finishes.
        assertTrue(edit.getBooleanExtra("ShouldShowNavi", false));
        assertTrue(main.isFinishing());
        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
        assertEquals(Layout.LayoutType.Magazine, layout.getType());
        assertTrue(layout.getNumber() > 2 && layout.getNumber() <= 20);

        // The editor is built from the intent the main activity started.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        frames(editor.getWindow().getDecorView(), Duration.ofSeconds(4));
        assertEquals(layout.getNumberOfSlots(), SlotManager.sharedInstance().getSlotCount());
        // Slot 0's parent is the page view that also holds the shape and image elements.
        ViewGroup page = (ViewGroup) SlotManager.sharedInstance().getSlot(0).getParent();
        int shapes = 0, images = 0, stamps = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof MagazineShapeView) shapes++;
            // An exact class match counts plain ImageViews only; subclasses such as other
            // image-based views are not counted.
            if (page.getChildAt(i).getClass() == ImageView.class) images++;
        }
        for (Object deco : DecoLayout.deco_list) {
            // Magazine attachments appear in the static deco_list as StampControlViews whose stamp
            // info is flagged as a magazine item.
            if (deco instanceof StampControlView && ((StampControlView) deco).stampInfo.isMagazineItem()) stamps++;
        }
        assertEquals(count(layout, MagazineElement.Type.Shape), shapes);
        assertEquals(count(layout, MagazineElement.Type.Image), images);
        assertEquals(layout.getMagazineAttachments().size(), stamps);

        editor.onBackPressed();
        frames(editor.getWindow().getDecorView(), Duration.ofSeconds(1));
        // Back from the editor starts MainActivity again, and that intent builds the new main
        // screen.
        Intent back = shadowOf(editor).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(2));
        grid = main.findViewById(R.id.staggered_grieview);
        assertTrue(grid.isShown());
        View chosen = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The visible check mark marks the chosen magazine. If none is found, chosen stays
            // null and the next line throws.
            if (grid.getChildAt(i).findViewById(R.id.check).getVisibility() == View.VISIBLE) chosen = grid.getChildAt(i);
        }
        // The chosen cell's top must lie inside the grid, so the grid has been scrolled back to
        // it.
        assertTrue(chosen.getTop() >= 0 && chosen.getTop() < grid.getHeight());
    }

    /**
     * Counts the magazine's elements of one type, for comparison with the views built in the
     * editor.
     */
    static int count(Layout layout, MagazineElement.Type type) {
        int n = 0;
        for (MagazineElement element : layout.getMagazineElements()) if (element.getType() == type) n++;
        return n;
    }

    /** The close button goes back to frames; with a magazine open it asks first. */
    @Test
    public void backToFrameMode() throws Exception {
        MainActivity main = launch();
        toMagazines(main);
        // magazineModeButton closes magazine mode with no dialog while no magazine is selected.
        tap(main.findViewById(R.id.magazineModeButton));
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE, MainActivity.currentFunctionMode);
        assertTrue(main.findViewById(R.id.frameModeButton).isShown());
        assertFalse(main.findViewById(R.id.staggered_grieview).isShown());

        toMagazines(main);
        // With magazine 1 selected, closing asks with move_frame_message; OK returns to frame mode
        // and clears the layout.
        LayoutManager.sharedInstance().selectMagazineLayout(1);
        tap(main.findViewById(R.id.magazineModeButton));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.move_frame_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(1));
        assertEquals(MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE, MainActivity.currentFunctionMode);
        assertNull(LayoutManager.sharedInstance().getCurrentLayout());
    }

    /**
     * The frame-mode button is the banner that opens magazines; two seconds of frames let the
     * switch finish before the grid is returned.
     */
    static StaggeredGridView toMagazines(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.frameModeButton));
        frames(main.getWindow().getDecorView(), Duration.ofSeconds(2));
        return main.findViewById(R.id.staggered_grieview);
    }

    /** The first magazine wholly in sight. */
    static View inSight(ViewGroup grid) {
        // Returns the first child lying wholly between the grid's top and bottom, and throws if
        // none does.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.getTop() >= 0 && child.getBottom() <= grid.getHeight()) return child;
        }
        throw new AssertionError("no magazine in sight");
    }

    /**
     * Counts distinct left edges, so a short last row still gives the grid's column count.
     */
    static int columns(ViewGroup grid) {
        Set<Integer> lefts = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) lefts.add(grid.getChildAt(i).getLeft());
        return lefts.size();
    }

    /**
     * Counts the cells whose premium mark is visible.
     */
    static int premiumMarks(ViewGroup grid) {
        int marks = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.premium).getVisibility() == View.VISIBLE) marks++;
        }
        return marks;
    }
}
