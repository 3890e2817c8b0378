/*
 * Builds layout view controllers through LayoutViewControllerCreator on a fixed 400 x 400 edit
 * area. It compares the slot view rectangles with geometry worked by hand or rebuilt the way the
 * saver builds it. setUp points the shared SlotManager and BitmapResourceManager at the test
 * context and parses the layout catalogue. build then sets margin and spacing, attaches the edit
 * area, and calls refreshViewSize before refreshView. Slot rectangles are read back from the
 * SlotManager singleton, not from the controller, and converted from view bounds by removing the
 * 20 px shadow border.
 */
package com.privodex.Moldiv.Layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.EditArea;
import com.privodex.Moldiv.Edit.SubviewController;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Pivot.PivotView;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Path.SmartPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each controller createLayoutView picks places its slots where LayoutSaveImageCreator draws them,
 * here on a 400 x 400 view with spacing 0.5 (20 px, 10 px per slot side) and no margin.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutControllerGeometryTest {

	/**
	 * Every EditArea method returns a new copy of this rect, so a caller that changes the returned
	 * Rect cannot move the area for later calls.
	 */
	private static final Rect AREA = new Rect(0, 0, 400, 400);
	private final Context context = RuntimeEnvironment.getApplication();

	private static final EditArea EDIT_AREA = new EditArea() {
		public Rect getCurrentArea(boolean includeMargin) { return new Rect(AREA); }
		public Rect getArea(boolean m, EditActivity.EditMode e, EditActivity.DetailEditMode d, BottomMenuController.BottomMenuMode b) { return new Rect(AREA); }
		public Rect getArea(boolean o, boolean m, EditActivity.EditMode e, EditActivity.DetailEditMode d, BottomMenuController.BottomMenuMode b) { return new Rect(AREA); }
		public Rect getBaseArea() { return new Rect(AREA); }
	};

	@Before
	public void setUp() {
		SlotManager.sharedInstance().setContext(context);
		BitmapResourceManager.setContext(context);
		LayoutManager.sharedInstance().parseLayoutXML(context, "xml/layout.xml");
	}

	private LayoutViewController build(Layout l) {
		// Margin 0 and spacing 0.5 give the 20 px gap (10 px per slot side) that all expected
		// rects in this class assume.
		l.setBorderMargin(0);
		l.setBorderSpacing(0.5f);
		LayoutViewController c = LayoutViewControllerCreator.createLayoutView(context, l);
		c.setEditArea(EDIT_AREA);
		// The view is sized from EDIT_AREA before refreshView places the slots.
		c.refreshViewSize();
		c.refreshView();
		return c;
	}

	private LayoutViewController build(int index) {
		// Border settings go onto a new Layout built from the catalogue entry rather than onto the
		// entry itself.
		return build(new Layout(LayoutManager.sharedInstance().layoutAt(index)));
	}

	// The slot view is the slot rect plus 20 px on every side for the shadow.
	private static RectF slotRect(int i) {
		SlotView sv = SlotManager.sharedInstance().getSlot(i);
		float x = sv.getX() + 20, y = sv.getY() + 20;
		// For example, a view at x 0 that is 210 px wide gives the slot rect 20..190.
		return new RectF(x, y, x + sv.getLayoutParams().width - 40, y + sv.getLayoutParams().height - 40);
	}

	private static void assertRect(RectF expected, RectF actual) {
		String msg = expected + " vs " + actual;
		// A 1.5 px tolerance absorbs the rounding of view positions to ints and of path bounds.
		assertEquals(msg, expected.left, actual.left, 1.5f);
		assertEquals(msg, expected.top, actual.top, 1.5f);
		assertEquals(msg, expected.right, actual.right, 1.5f);
		assertEquals(msg, expected.bottom, actual.bottom, 1.5f);
	}

	@Test
	public void polygonSlotsFollowThePointsAndThePivotDrag() {
		LayoutViewController c = build(0);
		assertSame(PolygonLayoutViewController.class, c.getClass());
		// The slot views are children of the controller's own view.
		assertSame(c.view, SlotManager.sharedInstance().getSlot(0).getParent());
		// inner 380 px: halves 0..190 and 190..380, moved by 10 and inset by 10
		assertRect(new RectF(20, 20, 190, 380), slotRect(0));
		assertRect(new RectF(210, 20, 380, 380), slotRect(1));

		// With the pivot on, refreshView adds a PivotView to wrapView, and the loop finds it by
		// type; if it is missing, pv stays null and the visibility check throws.
		c.setIsPivotOn(true);
		c.refreshView();
		PivotView pv = null;
		for (int i = 0; i < c.wrapView.getChildCount(); i++)
			if (c.wrapView.getChildAt(i) instanceof PivotView) pv = (PivotView) c.wrapView.getChildAt(i);
		assertEquals(View.VISIBLE, pv.getVisibility());

		// a drag enables the edit screen's reset button
		android.app.Activity edit = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		edit.setContentView(com.privodex.Moldiv.R.layout.edit_activity);
		EditActivity.subviewController = new SubviewController(edit, null);
		LayoutManager.sharedInstance().selectLayout(0);

		long t = SystemClock.uptimeMillis();
		// Down on the shared edge at (200, 200), a 38 px move right, then up, all with the same
		// timestamps.
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 238, 200, 0));
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 238, 200, 0));

		// 38 px of the 380 px inner width move the shared edge from 0.5 to 0.6
		assertEquals(0.6f, c.layout.getPoints().get(1).x, 0.01f);
		// The edge at 0.6 × 380 = 228, shifted by 10, sits at 238; insetting 10 on each side gives
		// slot 0 a right of 228 and slot 1 a left of 248.
		assertRect(new RectF(20, 20, 228, 380), slotRect(0));
		assertRect(new RectF(248, 20, 380, 380), slotRect(1));
	}

	@Test
	public void shapeCircleCurveAndStackMatchTheSaver() {
		// shape: the heart fills its rect of the 400 px square; slot 1 is the rest
		build(9);
		assertRect(new RectF(80, 80, 320, 320), slotRect(0));
		// Slot 1 is the full 400 px square, written as -1..401 to sit within the 1.5 px tolerance.
		assertRect(new RectF(-1, -1, 401, 401), slotRect(1));

		// circle: 0.6 of the 380 px inner side, centred, then inset by half the spacing
		build(15);
		// 0.6 × 380 = 228, centred in 400 gives 86..314, and a 10 px inset gives 96..304.
		assertRect(new RectF(96, 96, 304, 304), slotRect(0));

		// curve: the saver's polygon, its rounding points curved, moved and inset
		Layout curve = new Layout(LayoutManager.sharedInstance().layoutAt(16));
		// The curve Layout is kept in a variable so its points, polygons, roundness and rounding
		// points can rebuild the expected path.
		build(curve);
		for (int i = 0; i < 2; i++) {
			SmartPath p = curve.getPolygons().get(i).getSmartPath(curve.getPoints(), 380, 380)
					.createRoundedPathForCurve(curve.getRoundness(), curve.getRoundingPoint().get(i));
			p.flatten();
			p.move(10, 10);
			// The expected rect is the bounds of the path offset by -10, compared with each slot
			// rect.
			assertRect(p.createOffsetPath(-10).getBounds(), slotRect(i));
		}

		// stack: slot 0 is the whole card, slot 1 is inset by half the spacing
		LayoutViewController stack = build(18);
		assertSame(StackLayoutViewController.class, stack.getClass());
		// Stack slot 0 covers the whole 400 px card.
		assertRect(new RectF(-1, -1, 401, 401), slotRect(0));
		assertRect(new RectF(41, 41, 191, 191), slotRect(1));
	}

	@Test
	public void magazineSlotsFollowTheElementFrames() {
		LayoutManager.sharedInstance().parseMagezineLayoutXML(context, "xml/layoutMagazine.xml");
		// No build here, so the magazine keeps the border settings the catalogue gives it, and
		// only refreshView is called.
		Layout mag = new Layout(LayoutManager.sharedInstance().magazineLayoutOfNumber(1));
		LayoutViewController c = LayoutViewControllerCreator.createLayoutView(context, mag);
		c.setEditArea(EDIT_AREA);
		c.refreshView();
		assertSame(MagazineLayoutViewController.class, c.getClass());
		// ratio 3:4 in 400 x 400 gives a 300 x 400 view; slot 0 is its top 60 %
		RectF r = slotRect(0);
		// A 3:4 view fitted into 400 x 400 is 400 tall and 400 × 3 / 4 = 300 wide; 60 % of 400 is
		// 240. Both are allowed 3 px.
		assertEquals(300, r.width(), 3);
		assertEquals(240, r.height(), 3);
	}

	@Test
	public void collagePhotosBecomeCollageItems() {
		// deco_list is static, so it is cleared first and the contains check sees only this
		// build's item.
		DecoLayout.deco_list.clear();
		// A 200 x 100 photo with no picture info; its 2:1 shape drives the expected stamp height.
		ImageSet img = new ImageSet(null, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), null);
		// The image is registered on slot 0 before the build, so the collage controller finds it
		// when it creates the item.
		SlotManager.sharedInstance().getSlot(0).setImageKey(ImageManager.sharedInstance().addImage(img));

		build(13);
		CollageControlView item = SlotManager.sharedInstance().getSlot(0).getCollageSlot();
		assertNotNull(item);
		assertTrue(DecoLayout.deco_list.contains(item));
		assertEquals(300, item.item_type);
		assertEquals(0, item.getSlotKey());
		// the photo at the standard collage size (its long side) plus the 20 px shadow margins
		int size = (int) Common.getCollageItemStandardSize();
		assertEquals(size + 40, item.deco_stamp.getIntrinsicWidth());
		// For a standard size S, the 2:1 photo is S by S / 2 (integer division here), plus 40 px
		// of margin on each axis.
		assertEquals(size / 2 + 40, item.deco_stamp.getIntrinsicHeight());
		// Slot 0 is a shared singleton slot, so its image key is set back to 0 at the end.
		SlotManager.sharedInstance().getSlot(0).setImageKey(0);
	}
}
