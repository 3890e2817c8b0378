/*
 * Robolectric tests that drive the edit screen with taps, popup buttons, slider listeners and raw
 * touch events, then check results by drawing slot views into bitmaps and reading centre pixels,
 * or by reading slot image keys and ImageManager's image sets. Each test opens the editor through
 * AppDriver and acts through the helpers at the bottom. Host.runDrawing is called after each step
 * so animations and posted work can settle. SlotManager, LayoutManager, ImageManager and
 * DecoLayout statics are shared state that slot() and image() read, so freshProcess resets them
 * before every test. assertColor compares colours per channel within a tolerance, not exactly.
 */
package com.privodex.Moldiv.Edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.Moldiv.AppDriver;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The edit screen's slot tools, driven as a user drives them: the slot popup (gallery, camera,
 * switch, drag, remove), pan and pinch in a slot, filters and rotate, and the saved image.
 * Layout 1 is two slots side by side; AppDriver's photos are solid red, green, blue.
 */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    // The popup's buttons for a filled slot of a polygon layout with two slots.
    private static final int LOAD_PHOTO = 0, CAMERA = 1, FILTER = 2, ROTATE = 3, SWITCH = 4, REMOVE = 5;

    /**
     * Each test is a fresh start of the app, as on a device; Robolectric keeps the statics of the
     * previous test's editor (never left through its cleanUp): its layout, photos, collage items
     * and deco layer, and the shared palette a new text layout would recycle from under its views.
     */
    @Before
    public void freshProcess() {
        TextLayout.palette = null;
        DecoLayout.deco_item_layout = null;
        DecoLayout.cleanAllDecoItems(RuntimeEnvironment.getApplication());  // as MainActivity clears them, in its order
        // The three managers are reset after the deco statics; slot() and image() below read these
        // singletons, so each test must see only the layout and photos its own editor built.
        SlotManager.sharedInstance().reset();
        LayoutManager.sharedInstance().reset();
        ImageManager.sharedInstance().reset();
    }

    @Test
    public void replacePhotoThroughGallery() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int left = slotColor(edit, 0);
        AppDriver.makePhotos(3);  // the blue photo is the newest, first in the folder
        // Slot 1 is the right-hand slot of layout 1; the activity that loadPhotoFromSlot returns
        // is used as the gallery.
        GalleryActivity gallery = (GalleryActivity) AppDriver.loadPhotoFromSlot(edit, 1);
        AppDriver.openFolder(gallery, "Pictures");
        // Index 0 is the newest photo, the blue one just made.
        AppDriver.pickPicture(gallery, 0);
        // apply returns the activity the gallery goes back to, the editor, whose slots the asserts
        // then read.
        edit = (EditActivity) AppDriver.apply(gallery);

        // The untouched left slot proves only the chosen slot was replaced.
        assertColor(left, slotColor(edit, 0));
        assertColor(Color.BLUE, slotColor(edit, 1));
    }

    @Test
    public void cameraPictureFillsTheSlot() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int left = slotColor(edit, 0);
        menu(edit, 1, CAMERA);
        // Magenta is none of AppDriver's red, green or blue, so slot 1 can only show it if the
        // camera result landed there.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        // The picture comes back to the editor as the camera's answer; three seconds of drawing
        // let it be placed in the slot.
        Host.answerCamera(edit, picture);
        Host.runDrawing(Duration.ofSeconds(3));

        assertColor(left, slotColor(edit, 0));
        assertColor(Color.MAGENTA, slotColor(edit, 1));
    }

    @Test
    public void switchTwoSlotsFromThePopup() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        // Image keys, not colours, prove the swap: they name ImageManager entries and move with
        // the photos.
        int key0 = slot(0).getImageKey(), key1 = slot(1).getImageKey();
        int right = slotColor(edit, 1);
        menu(edit, 0, SWITCH);
        // After SWITCH on slot 0, this tap on slot 1 picks the slot to trade with.
        AppDriver.tap(edit, slot(1));
        Host.runDrawing(Duration.ofSeconds(2));

        assertEquals(key1, slot(0).getImageKey());
        assertEquals(key0, slot(1).getImageKey());
        assertColor(right, slotColor(edit, 0));
    }

    @Test
    public void dragOneSlotOntoAnother() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int key0 = slot(0).getImageKey(), key1 = slot(1).getImageKey();
        float[] from = center(slot(0)), to = center(slot(1));
        // Every event of one gesture shares this down time, so the editor sees a single stream.
        long down = SystemClock.uptimeMillis();
        dispatch(edit, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        Host.runDrawing(Duration.ofSeconds(1));  // long press grabs the slot
        // Five even steps along x on the start row; with from at 270 and to at 810 the moves land
        // at 378, 486, 594, 702 and 810.
        for (int i = 1; i <= 5; i++)
            dispatch(edit, down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1]);
        dispatch(edit, down, MotionEvent.ACTION_UP, to[0], to[1]);
        Host.runDrawing(Duration.ofSeconds(2));

        assertEquals(key1, slot(0).getImageKey());
        assertEquals(key0, slot(1).getImageKey());
        // A drop must not leave the slot popup open.
        assertNull(AppDriver.find(edit.getWindow().getDecorView(), PopupMenu.class));
    }

    @Test
    public void removeAPhoto() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int key1 = slot(1).getImageKey();
        int left = slotColor(edit, 0);
        menu(edit, 1, REMOVE);

        // Key 0 marks the slot as empty.
        assertEquals(0, slot(1).getImageKey());
        // The removed photo's image set is gone from ImageManager, not only unlinked from the
        // slot.
        assertNull(ImageManager.sharedInstance().getImage(key1));
        assertColor(left, slotColor(edit, 0));
        assertColor(0xFFDDDDDD, slotColor(edit, 1));  // the empty slot's placeholder
    }

    @Test
    public void pushACollagePhotoFromItsPopup() throws Exception {
        // Photos were loaded before in this version (no upgrade offer now): the tutorial comes over a dim view
        // that takes all touches.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Writes the installed versionName as SaveVersion and clears isPictureLoadFirst; commit
        // stores them before the editor opens and reads them.
        Common.editor.putString("SaveVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                .putBoolean("isPictureLoadFirst", false).commit();
        // Layout 14 with three photos; its photos are CollageControlView items in
        // DecoLayout.deco_list.
        EditActivity edit = AppDriver.openEditWithPhotos(14, 3);
        View tutorial = edit.findViewById(R.id.collage_tutorial_layout);  // the first collage's tutorial
        // Polls up to 20 times at 500 ms, so the tutorial has ten seconds to appear, stopping as
        // soon as it shows.
        for (int i = 0; i < 20 && !tutorial.isShown(); i++) Host.runDrawing(Duration.ofMillis(500));
        assertTrue(tutorial.isShown());
        AppDriver.tap(edit, edit.findViewById(R.id.collage_tutorial_close));  // a finger, above the dim view
        Host.runDrawing(Duration.ofSeconds(1));
        assertFalse(tutorial.isShown());
        // The photo on top; the double tap selects it and opens its popup.
        CollageControlView item = (CollageControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
        int[] at = new int[2];
        ((View) item.getParent()).getLocationOnScreen(at);
        float x = at[0] + item.getCenterX(), y = at[1] + item.getCenterY();
        // Each pass has its own down time: two separate taps close together.
        for (int i = 0; i < 2; i++) {  // a double tap on the photo
            long down = SystemClock.uptimeMillis();
            dispatch(edit, down, MotionEvent.ACTION_DOWN, x, y);
            dispatch(edit, down, MotionEvent.ACTION_UP, x, y);
        }
        Host.runDrawing(Duration.ofSeconds(1));
        PopupMenu menu = AppDriver.find(edit.getWindow().getDecorView(), PopupMenu.class);
        assertNotNull("no popup on the collage photo", menu);
        // The selected slot wraps this very item, so the popup belongs to it.
        assertSame(item, SlotManager.sharedInstance().getCurrentSelectedSlot().getCollageSlot());
        // Before the push the item is not first, so the later assert shows a real move.
        assertNotSame(item, DecoLayout.deco_list.get(0));

        AppDriver.tapMenuButton(edit, menu, 2);  // filter, rotate, push, remove
        Host.runDrawing(Duration.ofSeconds(1));
        assertSame(item, DecoLayout.deco_list.get(0));  // sent behind the other photos
        // The parent's children are reordered too; child 0 is drawn first, behind its siblings.
        assertSame(item, ((android.view.ViewGroup) item.getParent()).getChildAt(0));
    }

    @Test
    public void panAndPinchArePulledBackOnRelease() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        SlotView sv = slot(0);
        float defaultZoom = sv.getZoomScale();
        // The start offset is kept to measure how far the pan moved the image.
        PointF start = sv.getOffset();
        float[] c = center(sv);

        // A pan to the right: the image follows, then is pulled back to cover the slot.
        long down = SystemClock.uptimeMillis();
        dispatch(edit, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Four moves of 30 px, 120 px in all; more than 60 px of offset shows the image followed
        // the finger.
        for (int i = 1; i <= 4; i++) dispatch(edit, down, MotionEvent.ACTION_MOVE, c[0] + 30 * i, c[1]);
        assertTrue(sv.getOffset().x > start.x + 60);
        dispatch(edit, down, MotionEvent.ACTION_UP, c[0] + 120, c[1]);
        Host.runDrawing(Duration.ofSeconds(1));
        // After release and a second of animation, the x offset is within 1 px of 0.
        assertEquals(0f, sv.getOffset().x, 1f);  // the image's left edge back at the slot's

        // Pinch out zooms in and stays; pinch in below the cover size springs back.
        pinch(edit, c, 20, 60);
        // The zoom must grow past 1.5 times the default and hold there while the fingers rest.
        assertTrue(sv.getZoomScale() > defaultZoom * 1.5f);
        // From 160 px apart down to 20, well under the cover size.
        pinch(edit, c, 80, 10);
        // Released below cover, the zoom returns to the default within 0.01.
        assertEquals(defaultZoom, sv.getZoomScale(), 0.01f);
    }

    @Test
    public void filterPreviewOpacityCompareAndApplyToOne() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int photo = slotColor(edit, 0);
        menu(edit, 0, FILTER);
        android.widget.AdapterView<?> list = edit.findViewById(R.id.filter_listview);
        assertTrue(list.isShown());
        float[] c = center(slot(0));
        assertColor(photo, Host.screenshot(edit).getPixel((int) c[0], (int) c[1]));  // the closed popup is not drawn over it
        // Thumbnails of the photo, as it is ("Normal") and through each filter (B&W next).
        assertColor(photo, thumbnail(list, 0));
        int bw = thumbnail(list, 1);
        // Red and green within 8 of each other means grey, which a pure red, green or blue photo
        // is not.
        assertEquals(Color.red(bw), Color.green(bw), 8);
        assertNotEquals(photo, bw);

        pickFilter(edit, 1);  // B&W
        ImageSet set = image(0);
        // List positions run one ahead of filter numbers because position 0 is None: position 1
        // gives filter 0, position 15 gives filter 14.
        assertEquals(0, set.getFilterNumber());
        assertNotEquals(photo, slotColor(edit, 0));  // previewed at the default opacity

        // Progress 0 gives opacity 0; filterAppliedToAllSlots shows progress 100 gives opacity 1.
        slide(edit, R.id.filter_sub_opacity_slider, 0);
        assertEquals(0f, set.getFilterOpacity(), 0.001f);
        assertColor(photo, slotColor(edit, 0));
        slide(edit, R.id.filter_sub_opacity_slider, 100);
        int grey = slotColor(edit, 0);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);

        View compare = edit.findViewById(R.id.filter_compare);
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        compare.getLocationOnScreen(at);
        // Pressing 2 px inside the compare view's top-left corner shows the unfiltered photo while
        // held.
        dispatch(edit, down, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
        assertColor(photo, slotColor(edit, 0));
        dispatch(edit, down, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2);
        // Exact equality: release must bring back the same preview, not a redrawn approximation.
        assertEquals(grey, slotColor(edit, 0));

        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_apply));
        // Single applies the filter to the selected slot only; slot 1 keeps -1, the value of a
        // slot without a filter.
        AppDriver.tap(edit, edit.findViewById(R.id.filter_effect_type_single));
        Host.runDrawing(Duration.ofSeconds(2));
        assertEquals(0, image(0).getFilterNumber());
        assertEquals(-1, image(1).getFilterNumber());
        assertFalse(list.isShown());
    }

    @Test
    public void filterAppliedToAllSlots() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        menu(edit, 0, FILTER);
        pickFilter(edit, 1);
        slide(edit, R.id.filter_sub_opacity_slider, 100);
        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_apply));
        // Back from the one-or-all bar returns to the filter menu, where the photo takes a finger again.
        edit.onBackPressed();
        Host.runDrawing(Duration.ofSeconds(1));
        assertTrue(edit.findViewById(R.id.filter_listview).isShown());
        long t = SystemClock.uptimeMillis();
        // Sent straight to the slot in its own coordinates; it must consume the down again once
        // the one-or-all bar is gone.
        assertTrue(slot(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slot(0).getWidth() / 2f, slot(0).getHeight() / 2f, 0)));
        // Cancel closes the gesture opened by the down without an up.
        slot(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, slot(0).getWidth() / 2f, slot(0).getHeight() / 2f, 0));
        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_apply));
        // All copies filter 0 at full opacity to slot 1 as well.
        AppDriver.tap(edit, edit.findViewById(R.id.filter_effect_type_all));
        Host.runDrawing(Duration.ofSeconds(3));

        assertEquals(0, image(1).getFilterNumber());
        assertEquals(1f, image(1).getFilterOpacity(), 0.001f);
        int grey = slotColor(edit, 1);
        assertEquals(Color.red(grey), Color.green(grey), 8);
    }

    @Test
    public void filterCancelRestores() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int photo = slotColor(edit, 0);
        menu(edit, 0, FILTER);
        pickFilter(edit, 1);
        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_cancel));
        Host.runDrawing(Duration.ofSeconds(2));

        // Cancel takes the slot back to no filter, number -1 named None.
        assertEquals(-1, image(0).getFilterNumber());
        assertEquals("None", image(0).getFilterName());
        assertColor(photo, slotColor(edit, 0));
    }

    @Test
    public void paidFilterShowsTheBuyBannerAndStaysLocked() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        menu(edit, 0, FILTER);
        pickFilter(edit, 15);  // filter 14, the first paid one
        assertTrue(edit.findViewById(R.id.edit_filter_buy_layout).isShown());

        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_apply));
        Host.runDrawing(Duration.ofSeconds(2));
        // The billing stand-in answers unpaid: the filter menu stays, nothing is applied.
        assertTrue(edit.findViewById(R.id.filter_listview).isShown());
        // The one-or-all bar never opens for a locked filter.
        assertFalse(edit.findViewById(R.id.filter_apply_layout).isShown());
        assertFalse(com.privodex.Moldiv.IAP.IAPManager.filter_order);
        // Cancelling afterwards leaves the slot without a filter.
        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_cancel));
        Host.runDrawing(Duration.ofSeconds(2));
        assertEquals(-1, image(0).getFilterNumber());
    }

    @Test
    public void rotateFlipStraightenResetCancelApply() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        SlotView sv = slot(0);
        menu(edit, 0, ROTATE);
        edit.findViewById(R.id.rotate_sub_menu_flip_h).performClick();
        edit.findViewById(R.id.rotate_sub_menu_flip_v).performClick();
        assertTrue(sv.getHorizontalFlipped() && sv.getVerticalFlipped());
        // Two clockwise turns and one counter-clockwise net one quarter turn: 90 + 90 - 90 = 90.
        edit.findViewById(R.id.rotate_sub_menu_cw).performClick();
        edit.findViewById(R.id.rotate_sub_menu_cw).performClick();
        edit.findViewById(R.id.rotate_sub_menu_ccw).performClick();
        assertEquals(90f, sv.getOuterDegree(), 0.01f);
        // Progress 75 on this slider gives an inner angle of 22.5 degrees.
        slide(edit, R.id.rotate_sub_straigten_slider, 75);
        assertEquals(22.5f, sv.getInnerDegree(), 0.01f);
        // Straightening must not zoom below the default cover zoom, allowing 0.001 of rounding.
        assertTrue(sv.getZoomScale() > sv.getDefaultZoomScale() - 0.001f);

        // Reset clears both flips and both angles.
        edit.findViewById(R.id.rotate_sub_menu_reset).performClick();
        assertFalse(sv.getHorizontalFlipped() || sv.getVerticalFlipped());
        assertEquals(0f, sv.getOuterDegree() + sv.getInnerDegree(), 0.01f);

        edit.findViewById(R.id.rotate_sub_menu_cw).performClick();
        // Cancel undoes the clockwise turn made after the reset.
        AppDriver.tap(edit, edit.findViewById(R.id.rotate_menu_cancel));
        Host.runDrawing(Duration.ofSeconds(2));
        assertEquals(0f, sv.getOuterDegree(), 0.01f);

        // The menu is reopened to check that apply, unlike cancel, keeps the change.
        menu(edit, 0, ROTATE);
        edit.findViewById(R.id.rotate_sub_menu_flip_h).performClick();
        AppDriver.tap(edit, edit.findViewById(R.id.rotate_menu_apply));
        Host.runDrawing(Duration.ofSeconds(2));
        assertTrue(sv.getHorizontalFlipped());
        assertFalse(edit.findViewById(R.id.rotate_bottom_menu).isShown());
    }

    @Test
    public void changesShowInTheSavedImage() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        int left = slotColor(edit, 0);
        menu(edit, 0, FILTER);
        pickFilter(edit, 1);
        slide(edit, R.id.filter_sub_opacity_slider, 100);
        AppDriver.tap(edit, edit.findViewById(R.id.filter_menu_apply));
        AppDriver.tap(edit, edit.findViewById(R.id.filter_effect_type_single));
        Host.runDrawing(Duration.ofSeconds(2));
        // A camera picture with a cyan left and a magenta right half, flipped.
        menu(edit, 1, CAMERA);
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        android.graphics.Canvas half = new android.graphics.Canvas(picture);
        // The clip limits the cyan fill to x 0 to 150, the left half of the 300 px picture.
        half.clipRect(0, 0, 150, 400);
        half.drawColor(Color.CYAN);
        Host.answerCamera(edit, picture);
        Host.runDrawing(Duration.ofSeconds(3));
        menu(edit, 1, ROTATE);
        // The horizontal flip puts magenta on the slot's left and cyan on its right.
        edit.findViewById(R.id.rotate_sub_menu_flip_h).performClick();
        AppDriver.tap(edit, edit.findViewById(R.id.rotate_menu_apply));
        Host.runDrawing(Duration.ofSeconds(2));

        AppDriver.save(edit, 0, 0);
        Bitmap saved = savedImage();
        // The sample row is mid-height; with the slots side by side, w/4 is the middle of the left
        // slot and 5w/8 and 7w/8 are inside the right one, e.g. 250, 625 and 875 for w = 1000.
        int w = saved.getWidth(), y = saved.getHeight() / 2;
        int grey = saved.getPixel(w / 4, y);
        // Grey and unlike the unfiltered left photo, so the full-opacity filter reached the file.
        assertNotEquals(left, grey);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);
        assertColor(Color.MAGENTA, saved.getPixel(w * 5 / 8, y));
        assertColor(Color.CYAN, saved.getPixel(w * 7 / 8, y));
    }

    // ---- steps
    static void dump(View v, int x, int y) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), x, y);
    }

    private static SlotView slot(int i) {
        // Index into the slots of the layout the current editor built.
        return SlotManager.sharedInstance().getSlot(i);
    }

    private static ImageSet image(int slot) {
        // Looks the slot's image set up by the slot's current key, so it follows switches and
        // removals.
        return ImageManager.sharedInstance().getImage(slot(slot).getImageKey());
    }

    /** Taps the slot and the popup's button at the index. */
    private static void menu(EditActivity edit, int slot, int button) throws Exception {
        // A tap opens the popup; a second of drawing lets it appear before it is looked up by
        // class in the window.
        AppDriver.tap(edit, slot(slot));
        Host.runDrawing(Duration.ofSeconds(1));
        PopupMenu menu = AppDriver.find(edit.getWindow().getDecorView(), PopupMenu.class);
        assertNotNull("no popup menu", menu);
        AppDriver.tapMenuButton(edit, menu, button);
        // Two seconds let the chosen tool open or finish before the caller goes on.
        Host.runDrawing(Duration.ofSeconds(2));
    }

    /** Taps the filter list's item at the position (0 = None) and waits for the preview. */
    private static void pickFilter(EditActivity edit, int position) throws Exception {
        android.widget.AdapterView<?> list = edit.findViewById(R.id.filter_listview);
        // A fresh row view from the adapter is passed, with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.runDrawing(Duration.ofSeconds(2));
    }

    /** The colour at the centre of the filter list item's thumbnail. */
    private static int thumbnail(android.widget.AdapterView<?> list, int position) {
        // The list's children are only the rows on screen, so the position is offset by the first
        // visible one; with row 0 first, position 1 is child 1.
        View image = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.image);
        // The thumbnail is drawn into its own bitmap and read at its centre.
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new android.graphics.Canvas(shown));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Moves the slider as a finger does, through the listener the app set. */
    private static void slide(EditActivity edit, int id, int progress) throws Exception {
        SeekBar bar = edit.findViewById(id);
        // Robolectric's shadow hands back the listener the app registered on the bar.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener gets start, change with fromUser true, then stop, as a finger would
        // produce.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        Host.runDrawing(Duration.ofSeconds(2));  // the value's label fades off the photo
    }

    private static void pinch(EditActivity edit, float[] c, float fromHalf, float toHalf) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down above the centre; dispatch2 adds the second below it.
        dispatch(edit, down, MotionEvent.ACTION_DOWN, c[0], c[1] - fromHalf);
        dispatch2(edit, down, MotionEvent.ACTION_POINTER_DOWN, c, fromHalf);
        // Five even steps of the half distance, e.g. 20 to 60 gives 28, 36, 44, 52 and 60.
        for (int i = 1; i <= 5; i++) dispatch2(edit, down, MotionEvent.ACTION_MOVE, c, fromHalf + (toHalf - fromHalf) * i / 5);
        dispatch2(edit, down, MotionEvent.ACTION_POINTER_UP, c, toHalf);
        // The last finger lifts at its final spot above the centre.
        dispatch(edit, down, MotionEvent.ACTION_UP, c[0], c[1] - toHalf);
        Host.runDrawing(Duration.ofSeconds(1));
    }

    private static void dispatch(Activity a, long down, int action, float x, float y) throws Exception {
        // The event is sent to the decor view in window coordinates, so normal view dispatch picks
        // the target.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        // Fifty milliseconds of drawing after each event let work posted by the handlers run.
        Host.runDrawing(Duration.ofMillis(50));
    }

    /** Two fingers at half distance above and below the centre (the slots are side by side). */
    private static void dispatch2(Activity a, long down, int action, float[] c, float half) throws Exception {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = c[0]; coords[0].y = c[1] - half;
        coords[1].x = c[0]; coords[1].y = c[1] + half;
        // For pointer down and up, index 1 is packed into the action so the event names the second
        // finger; a move carries no index.
        int act = action == MotionEvent.ACTION_MOVE ? action : action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two pointers, no meta or button state, precision 1, and zero device, edge flags, source
        // and flags.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), act, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Host.runDrawing(Duration.ofMillis(50));
    }

    /** The slot's centre on the screen. */
    private static float[] center(SlotView sv) {
        Rect shown = new Rect();
        // The visible rect is in window coordinates, the same space dispatch uses.
        sv.getGlobalVisibleRect(shown);
        return new float[] { shown.exactCenterX(), shown.exactCenterY() };
    }

    /**
     * The colour the slot shows at its centre, drawn on its own: drawn through the window, a zoomed
     * slot's software-layered wrap view can hand back a stale layer here.
     */
    private static int slotColor(EditActivity edit, int i) {
        SlotView sv = slot(i);
        Bitmap shown = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888);
        // The slot draws itself into a bitmap of its own size, read at its centre.
        sv.draw(new android.graphics.Canvas(shown));
        return shown.getPixel(sv.getWidth() / 2, sv.getHeight() / 2);
    }

    /** The picture the save wrote. */
    private static Bitmap savedImage() {
        // listFiles gives null when the folder is missing, which the next assert reports.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Moldiv").listFiles();
        assertNotNull("nothing saved", files);
        // Exactly one file is expected, so each test may save only once.
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    private static void assertColor(int expected, int actual) {
        // The message shows both colours in hex when a channel is off.
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by up to 40; alpha is not compared.
        assertEquals(msg, Color.red(expected), Color.red(actual), 40);
        assertEquals(msg, Color.green(expected), Color.green(actual), 40);
        assertEquals(msg, Color.blue(expected), Color.blue(actual), 40);
    }
}







