/*
 * Parses the layout, variation and magazine catalogue XML files through the shared LayoutManager
 * and checks what it builds. The checks cover numbering and the Basic/Premium split, which frame
 * types occur, and polygon and rounding-point counts. They also cover random variations staying in
 * the unit square, and magazine elements, attachments and slot paths. Each test parses the files
 * it reads itself rather than relying on another test having done so.
 */
package com.privodex.Moldiv.Layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

/** The three catalogue files as MainActivity parses them at start. */
@RunWith(RobolectricTestRunner.class)
public class LayoutCatalogueTest {

	/**
	 * Robolectric's application context, passed to every parse call and path lookup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void layoutsFillNinePagesWithEveryFrameType() {
		LayoutManager manager = LayoutManager.sharedInstance();
		manager.parseLayoutXML(context, "xml/layout.xml");

		// Nine pages of twenty frames need at least 180 layouts.
		assertTrue(manager.numberOfLayout() >= 180);
		EnumSet<Layout.LayoutType> types = EnumSet.noneOf(Layout.LayoutType.class);
		for (int i = 0; i < manager.numberOfLayout(); i++) {
			Layout l = manager.layoutAt(i);
			// Numbers are 1-based and follow the list order, so index i holds number i + 1.
			assertEquals(i + 1, l.getNumber());
			// Index 79 (number 80) is the last Basic layout, and index 80 (number 81) is the first
			// Premium one.
			assertEquals(i < 80 ? Layout.LayoutCategory.Basic : Layout.LayoutCategory.Premium, l.getCategory());
			types.add(l.getType());
			// Only some layouts carry polygons; when they do, there is exactly one per slot.
			if (l.getPolygons() != null)
				assertEquals(l.getName(), l.getNumberOfSlots(), l.getPolygons().size());
			// A curve layout needs one rounding-point entry for each polygon.
			if (l.getType() == Layout.LayoutType.Curve)
				assertEquals(l.getPolygons().size(), l.getRoundingPoint().size());
		}
		// Every LayoutType but Magazine must occur, since magazines come from their own file.
		assertEquals(EnumSet.complementOf(EnumSet.of(Layout.LayoutType.Magazine)), types);
		// shape-148 is the ring built in code
		assertEquals("shape-148", manager.layoutAt(147).getName());
		assertNotNull(manager.layoutAt(147).getShapePath());
	}

	/** A copy, as selectLayout makes, keeps a Bitmap background of its own. */
	@Test
	public void aCopyKeepsItsBitmapBackgroundWhenTheSourceChangesIts() {
		LayoutManager manager = LayoutManager.sharedInstance();
		manager.parseLayoutXML(context, "xml/layout.xml");
		// Working on a copy keeps the catalogue entry itself untouched.
		Layout source = new Layout(manager.layoutAt(0));
		source.setBackgroundInfo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Layout copy = new Layout(source);
		// Giving the source a colour string in place of its Bitmap must not recycle the Bitmap the
		// copy holds.
		source.setBackgroundInfo(Integer.toString(0xFFFFFFFF));
		assertFalse(((Bitmap) copy.getBackgroundInfo()).isRecycled());
	}

	@Test
	public void everyLayoutWithVariationsHasOne() {
		LayoutManager manager = LayoutManager.sharedInstance();
		manager.parseLayoutXML(context, "xml/layout.xml");
		manager.parseLayoutVariationXML(context, "xml/layoutVariations.xml");

		int varied = 0;
		for (int i = 0; i < manager.numberOfLayout(); i++) {
			// The variations change this copy, not the shared catalogue entry.
			Layout l = new Layout(manager.layoutAt(i));
			if (l.getNumberOfVariations() == 0) continue;
			varied++;
			// throws when the layout has no variation; a variation keeps the points in the unit square
			for (int k = 0; k < 5; k++) manager.applyRandomVariation(l);
			for (android.graphics.PointF p : l.getPoints())
				assertTrue(p.x >= 0 && p.x <= 1 && p.y >= 0 && p.y <= 1);
		}
		// Fails if no layout has variations, which would let the loop pass without checking
		// anything.
		assertTrue(varied > 0);
	}

	@Test
	public void magazinesOneToHundredHaveSlotsShapesImagesAndAttachments() {
		LayoutManager manager = LayoutManager.sharedInstance();
		manager.parseMagezineLayoutXML(context, "xml/layoutMagazine.xml");

		EnumSet<MagazineElement.Type> types = EnumSet.noneOf(MagazineElement.Type.class);
		// Magazines are looked up by number, 1 to 100, not by list index.
		for (int n = 1; n <= 100; n++) {
			Layout m = manager.magazineLayoutOfNumber(n);
			assertNotNull("magazine " + n, m);
			assertEquals(Layout.LayoutType.Magazine, m.getType());
			assertFalse(m.getMagazineAttachments().isEmpty());
			int slots = 0;
			for (MagazineElement e : m.getMagazineElements()) {
				types.add(e.getType());
				RectF f = e.getFrame();
				// The small margin past 1 allows for float rounding on frames that touch the edge.
				assertTrue(f.left >= 0 && f.top >= 0 && f.right <= 1.0001f && f.bottom <= 1.0001f);
				if (e.getType() != MagazineElement.Type.Slot) continue;
				// Slot numbers are zero-based, so a magazine with 3 slots allows 0, 1 and 2.
				assertTrue(e.getSlotNumber() < m.getNumberOfSlots());
				slots++;
				// file- paths read their SVG from assets/magazine_path
				RectF b = e.pathWithFrame(context, new RectF(0, 0, 200, 300)).getBounds();
				assertTrue(b.width() > 100 && b.height() > 100);
			}
			// The number of Slot elements must equal the magazine's slot count.
			assertEquals(m.getNumberOfSlots(), slots);
		}
		// Across the hundred magazines, each element type must appear at least once.
		assertEquals(EnumSet.allOf(MagazineElement.Type.class), types);
	}
}
