/*
 * Drives the editor's frame and background panels, shuffle, reset, photo backgrounds and stitch
 * canvases through touches on the decor view. It then reads layout state, slot rects in the layout
 * view and the pixels of the saved picture. The asserts tell the photos apart by colour: red from
 * the first, green from the second and blue from the third. extent and near find those colours,
 * which is how each panel's effect is measured. Each test starts from open, which also closes the
 * first-load panel and popup, and ends with leaveApp. The static helpers below are shared, and
 * pickBackground, save and open are package-visible.
 */
package com.privodex.Moldiv.Edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SeekBar;

import com.privodex.Moldiv.AppDriver;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Layout.BaseViewStitch;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.Pivot.PivotView;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor's frame and background panels, shuffle, reset and stitch canvas, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class EditFrameBackgroundTest {

    @Test
    public void frameSlidersChangeThePreviewAndTheSavedImage() throws Exception {
        EditActivity edit = open(1, 2);
        // Both slot rects are read before any change; gap is the space from slot 0's right edge to
        // slot 1's left edge.
        RectF before = slotRect(0), right = slotRect(1);
        float gap = right.left - before.right;
        openPanel(edit, R.id.mainSub_Frame_frame_layout);
        ViewGroup frame = edit.findViewById(R.id.edit_sub_frame_frame);
        // seekBars collects the bars depth-first in child order, which is why the indexes used
        // below follow the screen order noted next.
        SeekBar[] bars = seekBars(frame);
        // order on screen: ratio, then roundness, margin, shadow, spacing
        drag(edit, bars[2], 0.5f);   // margin
        RectF margin = slotRect(0);
        // Margin must push slot 0 in by more than 5 pixels from both the left and the top.
        assertTrue("margin moves the slot in", margin.left > before.left + 5 && margin.top > before.top + 5);
        drag(edit, bars[4], 1f);     // spacing
        RectF spaced0 = slotRect(0), spaced1 = slotRect(1);
        assertTrue("spacing widens the gap", spaced1.left - spaced0.right > gap + 5);
        drag(edit, bars[1], 1f);     // roundness: the slot's corner is cut off
        drag(edit, bars[3], 1f);     // shadow
        drag(edit, bars[0], 0f);     // ratio 1:2
        LayoutViewController c = edit.getLayoutViewController();
        // A height-to-width ratio of 2 within 0.02 shows the 1:2 ratio took effect on the layout
        // view.
        assertEquals(2f, c.view.getHeight() / (float) c.view.getWidth(), 0.02f);
        edit.onBackPressed();        // closes the panel
        Host.run(Duration.ofSeconds(2));

        Bitmap saved = save(edit);
        // The saved picture keeps the same 1:2 shape.
        assertEquals(2f, saved.getHeight() / (float) saved.getWidth(), 0.02f);
        int w = saved.getWidth(), h = saved.getHeight();
        // extent gives each photo's bounding box in the saved picture and fails if the colour is
        // absent.
        RectF red = extent(saved, Color.RED), green = extent(saved, Color.GREEN);
        // Margin: red begins past 15% of the width and 10% of the height.
        assertTrue("margin: the photos keep off the edges " + red, red.left > w * 0.15f && red.top > h * 0.1f);
        assertTrue("spacing: a gap between the photos", green.left - red.right > w * 0.1f);
        // With roundness at full, the pixel just inside the red box's top-left corner is no longer
        // red.
        assertTrue("roundness: the photo's corner is cut", !near(saved.getPixel((int) red.left + 1, (int) red.top + 1), Color.RED));
        // beside is 6 pixels right of the red photo at mid height, and between is midway to the
        // green one. A shadow darkens beside, so its green channel must be more than 20 below
        // between's.
        int beside = saved.getPixel((int) red.right + 6, h / 2), between = saved.getPixel((int) (red.right + green.left) / 2, h / 2);
        assertTrue("shadow beside the photo", Color.green(beside) < Color.green(between) - 20);
    }

    @Test
    public void backgroundColourFromThePaletteThenPatternsWithPremiumLocked() throws Exception {
        EditActivity edit = open(1, 2);
        LayoutViewController c = edit.getLayoutViewController();
        openPanel(edit, R.id.mainSub_Frame_bg_layout);
        TextSeekbarSpoidView palette = edit.findViewById(R.id.bg_spoidview);
        int[] at = new int[2];
        palette.getLocationOnScreen(at);
        // Touches 30% across the palette strip at mid height. The expected colour is whatever the
        // view reports in pixel_cur, not a fixed value.
        AppDriver.touch(edit, at[0] + palette.getWidth() * 0.3f, at[1] + palette.getHeight() / 2f);
        int picked = palette.pixel_cur;
        assertEquals(Layout.LayoutBGType.Color, c.layout.getBackgroundType());
        // The background info holds the picked colour as its decimal integer string.
        assertEquals(Integer.toString(picked), c.layout.getBackgroundInfo());
        edit.onBackPressed();        // closes the panel
        Host.run(Duration.ofSeconds(2));
        // The save returns to a new editor, so edit here and c below are read again from it.
        edit = (EditActivity) AppDriver.save(edit, 0, 0);   // the editor the save returns to
        Bitmap saved = BitmapFactory.decodeFile(LayoutSaveImageCreator.savedPath);
        int between = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The centre pixel is expected to be background, between the two photos.
        assertTrue("the picked colour between the photos: " + Integer.toHexString(between), near(between, picked));

        c = edit.getLayoutViewController();
        AppDriver.closeFirstLoadPopups(edit);   // the upgrade offer after a save
        openPanel(edit, R.id.mainSub_Frame_bg_layout);
        ViewPager pager = edit.findViewById(R.id.bg_viewPager);
        // AppDriver.framePage gives the grid of the pager's current page. Item 0 there must leave
        // the buy banner hidden.
        GridView page = AppDriver.framePage(pager);
        page.performItemClick(page.getChildAt(0), 0, 0);
        Host.run(Duration.ofSeconds(1));
        assertEquals(Layout.LayoutBGType.Pattern, c.layout.getBackgroundType());
        assertTrue(!edit.findViewById(R.id.edit_bg_buy_layout).isShown());

        // After switching to the premium patterns, item 1 must show the buy banner.
        edit.findViewById(R.id.bg_pattern_premium).performClick();
        Host.run(Duration.ofSeconds(1));
        page = AppDriver.framePage(pager);
        page.performItemClick(page.getChildAt(1), 1, 1);
        Host.run(Duration.ofSeconds(1));
        assertTrue("premium pattern shows the buy banner", edit.findViewById(R.id.edit_bg_buy_layout).isShown());
        edit.onBackPressed();
        Host.run(Duration.ofSeconds(2));
        // Leaving the panel without buying sets the type back to Color, the background chosen
        // before the patterns.
        assertEquals("an unpaid premium pattern is taken back", Layout.LayoutBGType.Color, c.layout.getBackgroundType());
    }

    @Test
    public void aPolygonLayoutsPivotDotDragsItsBorder() throws Exception {
        EditActivity edit = open(1, 2);
        openPanel(edit, R.id.mainSub_Frame_frame_layout);
        // The pivot dot is searched for inside wrapView and must be shown while the frame panel is
        // open.
        PivotView dot = AppDriver.find(edit.getLayoutViewController().wrapView, PivotView.class);
        assertTrue("the pivot dot shows with the frame panel", dot != null && dot.isShown());
        // Slot widths before the drag, compared after it.
        float left = slotRect(0).width(), right = slotRect(1).width();
        android.graphics.Point from = centre(dot);
        long down = SystemClock.uptimeMillis();
        View root = edit.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // Six moves of 8 pixels each, 100 ms apart, carry the dot 48 pixels right. The down time
        // is kept for the whole gesture.
        for (int i = 1; i <= 6; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from.x + 8 * i, from.y, 0));
            Host.run(Duration.ofMillis(100));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, from.x + 48, from.y, 0));
        Host.run(Duration.ofSeconds(1));
        // The border follows the dot, so the left slot gains more than 20 pixels of width and the
        // right slot loses more than 20.
        assertTrue("left slot wider " + left + " -> " + slotRect(0).width(), slotRect(0).width() > left + 20);
        assertTrue("right slot narrower " + right + " -> " + slotRect(1).width(), slotRect(1).width() < right - 20);
    }

    @Test
    public void aShapeClippedLayoutOffersShadowAndMarginAndSavesClipped() throws Exception {
        // Layout 9 with two photos; the asserts below expect a shape-clipped layout.
        EditActivity edit = open(9, 2);
        openPanel(edit, R.id.mainSub_Frame_frame_layout);
        assertEquals("ratio, shadow and margin only", 3, seekBars((ViewGroup) edit.findViewById(R.id.edit_sub_frame_frame)).length);
        edit.onBackPressed();
        Host.run(Duration.ofSeconds(2));
        Bitmap saved = save(edit);
        // A clipped layout saves as PNG, since JPEG has no alpha. The pixel at (2, 2) must be
        // fully clear, and the centre must be opaque.
        assertTrue(LayoutSaveImageCreator.savedPath.endsWith(".png"));
        assertEquals("outside the star is clear", 0, Color.alpha(saved.getPixel(2, 2)));
        assertEquals(255, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
    }

    @Test
    public void shuffleChangesTheLayoutAndResetBringsItBack() throws Exception {
        EditActivity edit = open(1, 2);
        // The layout number is read from the LayoutManager singleton before and after the shuffle.
        int first = LayoutManager.sharedInstance().getCurrentLayout().getNumber();
        AppDriver.tap(edit, edit.findViewById(R.id.main_shuffle));
        Host.run(Duration.ofSeconds(2));
        int shuffled = LayoutManager.sharedInstance().getCurrentLayout().getNumber();
        assertTrue("shuffle picks another layout", shuffled != first);
        // After the shuffle, slot 0 still holds a photo, since its image key is nonzero.
        assertTrue(SlotManager.sharedInstance().getSlot(0).getImageKey() != 0);
        AppDriver.tap(edit, edit.findViewById(R.id.main_reset));
        // Reset shows a confirm dialog first. Only its positive button brings back the first
        // layout.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue("reset asks first", confirm != null && confirm.isShowing());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofSeconds(2));
        assertEquals(first, LayoutManager.sharedInstance().getCurrentLayout().getNumber());
    }

    @Test
    public void aStitchCanvasIsLongerThanTheScreenAndScrolls() throws Exception {
        EditActivity edit = open(15, 3);
        BaseViewStitch canvas = (BaseViewStitch) edit.getLayoutViewController().view;
        // The stitch content is taller than the view, which is what leaves room to scroll.
        assertTrue(canvas.getContentRect().height() > canvas.getHeight());
        int before = canvas.getStitchOffset().y;
        android.graphics.Point from = centre(canvas);
        long down = SystemClock.uptimeMillis();
        View root = edit.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 6; i++) {
            // Event times are set by hand: the first move comes 500 ms after the down, then each
            // follows 100 ms later. The finger moves down 20 pixels per step, 120 in all.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 400 + 100 * i, MotionEvent.ACTION_MOVE, from.x, from.y + 20 * i, 0));
            Host.run(Duration.ofMillis(100));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, from.x, from.y + 120, 0));
        Host.run(Duration.ofSeconds(2));
        // Only a change in the y offset is required, not its direction.
        assertTrue("dragging down scrolls toward the top: " + before + " -> " + canvas.getStitchOffset().y, canvas.getStitchOffset().y != before);
    }

    @Test
    public void aRoundClippedLayoutSavesAsARoundPicture() throws Exception {
        // Layout 8 with four photos must clip its outside to a circle.
        EditActivity edit = open(8, 4);
        assertTrue(edit.getLayoutViewController().layout.getOutsideClipType() == Layout.OutsideClippingType.Round);
        Bitmap saved = save(edit);
        assertTrue(LayoutSaveImageCreator.savedPath.endsWith(".png"));
        int w = saved.getWidth(), h = saved.getHeight();
        // (w/20, h/20) lies near the top-left corner, outside the circle, so it must be fully
        // clear.
        assertEquals("outside the circle is clear", 0, Color.alpha(saved.getPixel(w / 20, h / 20)));
        // At a quarter of the width and height the first photo shows red, and the opposite quarter
        // point is opaque.
        assertTrue("inside the circle the photos show", near(saved.getPixel(w / 4, h / 4), Color.RED) && Color.alpha(saved.getPixel(w * 3 / 4, h * 3 / 4)) == 255);
        // Halfway across at quarter height the point falls on the spacing, neither red nor green.
        assertTrue("unlike a shape clip, the spacing stays between the photos", !near(saved.getPixel(w / 2, h / 4), Color.RED) && !near(saved.getPixel(w / 2, h / 4), Color.GREEN));
    }

    @Test
    public void aPhotoBackgroundIsPickedCroppedAndSaved() throws Exception {
        EditActivity edit = open(1, 2);
        // makePhotos(3) returns the photo files; the third, the blue one, becomes the background.
        java.io.File blue = AppDriver.makePhotos(3)[2];
        openPanel(edit, R.id.mainSub_Frame_bg_layout);
        pickBackground(edit, blue);
        AppDriver.tap(edit, edit.findViewById(R.id.photo_bg_crop_menu_cancel));  // the user thinks again, then picks it anew
        Host.runDrawing(Duration.ofSeconds(2));
        pickBackground(edit, blue);
        View apply = edit.findViewById(R.id.photo_bg_crop_menu_apply);
        assertTrue("the crop screen shows", apply != null && apply.isShown());
        // The screenshot checks the layout area's middle for the photo. It also keeps the pixel
        // under the apply button, so a later screenshot can show the crop menu is gone.
        Bitmap shown = Host.screenshot(edit);
        android.graphics.Point middle = centre(edit.findViewById(R.id.layout_area)), button = centre(apply);
        assertTrue("the crop screen shows the photo", near(shown.getPixel(middle.x, middle.y), Color.BLUE));
        int cropButton = shown.getPixel(button.x, button.y);
        AppDriver.tap(edit, apply);
        Host.runDrawing(Duration.ofSeconds(2));
        // The apply view may be removed or only hidden; either counts as closed.
        assertTrue("the crop screen closes", edit.findViewById(R.id.photo_bg_crop_menu_apply) == null || !edit.findViewById(R.id.photo_bg_crop_menu_apply).isShown());
        assertEquals(Layout.LayoutBGType.Image, edit.getLayoutViewController().layout.getBackgroundType());
        shown = Host.screenshot(edit);
        assertNotEquals("no crop menu is drawn over the editor", cropButton, shown.getPixel(button.x, button.y));
        assertTrue("the photo shows between the slots on screen", near(shown.getPixel(middle.x, middle.y), Color.BLUE));
        Bitmap saved = save(edit);
        assertTrue("the photo shows between the slots", near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.BLUE));
    }

    /** Taps the BG panel's photo button; the device's gallery hands back the photo's MediaStore Uri. */
    static void pickBackground(EditActivity edit, java.io.File photo) throws Exception {
        AppDriver.tap(edit, edit.findViewById(R.id.bg_photo_bg_button));
        Host.run(Duration.ofSeconds(1));
        // Robolectric records the pick intent started for result. The next started-activity entry
        // is taken too, so it does not stay queued.
        android.content.Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).getNextStartedActivity();   // the device's gallery app has it
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // Finds the photo's MediaStore row by its file path in the DATA column. A gallery's answer
        // carries a content Uri, so the Uri is built from the row's _id. The row must exist for
        // moveToFirst to land on data.
        android.database.Cursor row = edit.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Images.ImageColumns.DATA + "=?", new String[] {photo.getPath()}, null);
        row.moveToFirst();
        android.net.Uri picked = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex("_id")));
        row.close();
        // receiveResult hands RESULT_OK and the Uri to the activity as the result of that pick
        // intent.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        Host.runDrawing(Duration.ofSeconds(2));
    }

    @Test
    public void aStitchsAddPhotosButtonAddsASlot() throws Exception {
        EditActivity edit = open(15, 2);
        // Three photos are made, so the gallery has one at index 2 to add.
        AppDriver.makePhotos(3);
        BaseViewStitch canvas = (BaseViewStitch) edit.getLayoutViewController().view;
        // The add-photos button is the LinearLayout found inside the canvas.
        android.widget.LinearLayout button = AppDriver.find(canvas, android.widget.LinearLayout.class);
        android.graphics.Point from = centre(canvas);
        // Swipes up by two thirds of the canvas height, starting a third of its height below the
        // centre, to scroll to the end where the button sits.
        swipe(edit, from.x, from.y + canvas.getHeight() / 3, -canvas.getHeight() * 2 / 3);   // scroll to the end
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        android.graphics.Point offset = canvas.getStitchOffset();
        // The button's position is in content coordinates, so the stitch offset is added, together
        // with the canvas's screen position, to hit its centre.
        AppDriver.touch(edit, at[0] + button.getX() + offset.x + button.getWidth() / 2f, at[1] + button.getY() + offset.y + button.getHeight() / 2f);
        Host.runDrawing(Duration.ofSeconds(1));
        PopupMenu menu = AppDriver.find(edit.getWindow().getDecorView(), PopupMenu.class);
        assertNotNull("the add-photos popup", menu);
        AppDriver.tapMenuButton(edit, menu, 0);
        Host.runDrawing(Duration.ofSeconds(1));
        com.privodex.Moldiv.Gallery.GalleryActivity gallery = (com.privodex.Moldiv.Gallery.GalleryActivity) AppDriver.next(edit);
        AppDriver.openFolder(gallery, "Pictures");
        AppDriver.pickPicture(gallery, 2);
        EditActivity after = (EditActivity) AppDriver.apply(gallery);
        AppDriver.closeFirstLoadPopups(after);
        // Three filled slots and a layout that is still Stitch show the photo joined the same
        // canvas.
        assertEquals(3, SlotManager.sharedInstance().countImageFilledSlot());
        assertEquals(Layout.LayoutType.Stitch, after.getLayoutViewController().layout.getType());
    }

    @Test
    public void aSlotDraggedToTheStitchsEdgeScrollsTheCanvas() throws Exception {
        EditActivity edit = open(15, 3);
        BaseViewStitch canvas = (BaseViewStitch) edit.getLayoutViewController().view;
        int before = canvas.getStitchOffset().y;   // the canvas shows its end, the last photo added
        android.graphics.Point from = centre(canvas);
        // top is 20 pixels inside the top of the editor's current area, the edge the held slot is
        // dragged to.
        float top = edit.getCurrentArea(false).top + 20;
        long down = SystemClock.uptimeMillis();
        View root = edit.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        Host.run(Duration.ofSeconds(1));   // a long press grabs the slot under the finger
        SlotView grabbed = null;
        // Scans every slot for the one whose status is Grabbed.
        for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++)
            if (SlotManager.sharedInstance().getSlot(i).getStatus() == SlotView.Status.Grabbed) grabbed = SlotManager.sharedInstance().getSlot(i);
        assertNotNull("a long press grabs the slot", grabbed);
        // Five equal moves to top, 100 ms apart.
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from.x, from.y + (top - from.y) * i / 5, 0));
            Host.run(Duration.ofMillis(100));
        }
        Host.run(Duration.ofMillis(500));   // held at the top edge
        // The offset is read while the finger still holds the slot, before the up.
        int during = canvas.getStitchOffset().y;
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, from.x, top, 0));
        Host.run(Duration.ofSeconds(1));
        // The offset must have grown by over 50 pixels while the slot was held at the top.
        assertTrue("the canvas scrolls on under the held slot: " + before + " -> " + during, during > before + 50);
    }

    // ---- steps a user takes ----

    /** The user leaves the app as its own exit does, so the next test starts clean. */
    @After
    public void leaveApp() throws Exception {
        AppDriver.leave();
    }

    /** A one-finger drag from (x, y) by dy, in small steps. */
    static void swipe(Activity a, float x, float y, float dy) throws Exception {
        // Ten moves, each 100 ms and a tenth of dy apart, then the up at the full dy 1100 ms after
        // the down. A negative dy drags upward.
        long down = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            Host.run(Duration.ofMillis(50));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        Host.run(Duration.ofSeconds(1));
    }

    /** The bounds of the pixels near that colour. */
    static RectF extent(Bitmap b, int color) {
        // Samples every second pixel and grows r to cover each near match, so the bounds can fall
        // a pixel short of the true edge. If the colour never shows, the assert fails instead of
        // returning null.
        RectF r = null;
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (near(b.getPixel(x, y), color)) {
                    if (r == null) r = new RectF(x, y, x, y);
                    else r.union(x, y);
                }
        assertNotNull("colour " + Integer.toHexString(color) + " shows", r);
        return r;
    }

    static boolean near(int a, int b) {
        // Each colour channel must differ by less than 40. Alpha is not compared, so a clear pixel
        // with matching channels still counts.
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    static android.graphics.Point centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Screen coordinates of the view's centre, with integer halves.
        return new android.graphics.Point(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** Saves to the gallery in low quality through the save menu, back to the editor; returns the saved picture. */
    static Bitmap save(EditActivity edit) throws Exception {
        // Clearing savedPath first makes the assert see this save's path, not an earlier one.
        LayoutSaveImageCreator.savedPath = null;
        AppDriver.save(edit, 0, 0);
        assertNotNull("a picture was saved", LayoutSaveImageCreator.savedPath);
        return BitmapFactory.decodeFile(LayoutSaveImageCreator.savedPath);
    }

    /** The editor for that layout with n photos; the first-load upgrade panel and popup menu closed. */
    static EditActivity open(int layoutNum, int photos) throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(layoutNum, photos);
        Host.run(Duration.ofSeconds(1));
        View close = edit.findViewById(R.id.iap_layout_close);
        // The upgrade panel's close is tapped only if it is shown.
        if (close.isShown()) AppDriver.tap(edit, close);
        // A showing popup menu is dismissed by a touch at (2, 2), near the screen's corner.
        if (PopupMenu.isPopupMenuShowing) AppDriver.touch(edit, 2, 2);
        Host.run(Duration.ofSeconds(1));
        return edit;
    }

    /** Opens the frame or BG half of the bottom sub menu (its own touch listener hit-tests the half). */
    static void openPanel(EditActivity edit, int half) throws Exception {
        AppDriver.tap(edit, edit.findViewById(half));
        Host.run(Duration.ofSeconds(1));
    }

    /** Drags the slider's thumb from where it is to the fraction of its track. */
    static void drag(Activity a, SeekBar bar, float to) throws Exception {
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // Maps progress to x along the track between the paddings: progress 30 of 100 on a
        // 600-pixel track starts 180 pixels in. to is a fraction of the track, not a progress
        // value.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        float from = at[0] + bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
        float end = at[0] + bar.getPaddingLeft() + track * to;
        long down = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves, 150 ms apart, then the up at the end point.
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (end - from) * i / 5, y, 0));
            Host.run(Duration.ofMillis(150));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0));
        Host.run(Duration.ofSeconds(1));
    }

    /** The slot's rect (without its shadow margins) in the layout view. */
    static RectF slotRect(int i) {
        SlotView sv = SlotManager.sharedInstance().getSlot(i);
        // The slot view is larger than its photo by SHADOW_MARGIN on each side, so that amount is
        // taken off every edge. A view 300 wide at x 10 with a margin of 10 gives a rect from 20
        // to 300.
        float x = sv.getX() + SlotView.SHADOW_MARGIN, y = sv.getY() + SlotView.SHADOW_MARGIN;
        return new RectF(x, y, x + sv.getWidth() - 2 * SlotView.SHADOW_MARGIN, y + sv.getHeight() - 2 * SlotView.SHADOW_MARGIN);
    }

    static SeekBar[] seekBars(ViewGroup root) {
        java.util.List<SeekBar> found = new java.util.ArrayList<>();
        collect(root, found);
        return found.toArray(new SeekBar[0]);
    }

    private static void collect(View v, java.util.List<SeekBar> found) {
        // Searches depth-first in child order. A SeekBar's own children are not searched.
        if (v instanceof SeekBar) found.add((SeekBar) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }
}
