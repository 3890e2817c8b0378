/*
 * Tests the native canvas compositor through JNICanvas's static calls and the polygon operations
 * of SmartPath. The compositor keeps its state on the native side, so each test calls it in order:
 * set the canvas, set a target image, draw it at an offset, clear the target, then read the canvas
 * back and clear it. The photo background is a separate stored bitmap that is set, fetched and
 * cleared on its own. The path tests build rectangles and a curved outline and check the bounds,
 * areas and offsets that come back.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.Util.Path.SmartPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The save compositor (libJNICanvas) and the path operations over Clipper (libSmartPath). */
@RunWith(RobolectricTestRunner.class)
public class NativeCompositeTest {

    /**
     * Returns a mutable ARGB_8888 bitmap of w by h, filled with one color.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void overlappingTargetsCompositeSourceOverAndClip() {
        Bitmap canvas = solid(10, 10, Color.WHITE);
        JNICanvas.nativeSetCanvas(canvas);
        canvas.recycle(); // as the savers do: the native side keeps its own copy
        Bitmap red = solid(6, 6, Color.RED);
        JNICanvas.nativeSetTargetImage(red);
        red.recycle();
        // Drawn at (-2,-2), the 6x6 red square covers canvas pixels 0 to 3 on both axes, and its
        // off-canvas part is clipped, so pixel (0,0) is red.
        JNICanvas.nativeDrawTargetImage(-2, -2);
        JNICanvas.nativeClearTargetItem();
        Bitmap blue = solid(6, 6, Color.BLUE);
        // Blue column 0 gets alpha 128 and lands on canvas column 3 when the bitmap is drawn at
        // (3,3).
        for (int y = 0; y < 6; y++) blue.setPixel(0, y, Color.argb(128, 0, 0, 255)); // translucent edge
        JNICanvas.nativeSetTargetImage(blue);
        // Blue covers pixels 3 to 8 on both axes, so (9,0) lies outside both squares and stays
        // white.
        JNICanvas.nativeDrawTargetImage(3, 3);
        JNICanvas.nativeClearTargetItem();
        Bitmap out = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        // The bitmap read back from the native canvas must be mutable.
        assertTrue(out.isMutable());
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(Color.BLUE, out.getPixel(4, 3));
        assertEquals(Color.WHITE, out.getPixel(9, 0));
        // Both pixels lie in blue's translucent column: (3,3) is over red, and (3,7) is over white
        // because red ends at row 3.
        int overRed = out.getPixel(3, 3), overWhite = out.getPixel(3, 7);
        assertEquals(255, Color.alpha(overRed));
        // Source-over with alpha 128 over red gives red 255*(127/255) = 127 and blue 255*(128/255)
        // = 128, and the tolerance of 1 allows for rounding.
        assertEquals(127, Color.red(overRed), 1);
        assertEquals(128, Color.blue(overRed), 1);
        // Over white, red is again 127, while blue is 128 + 255*(127/255) = 255.
        assertEquals(127, Color.red(overWhite), 1);
        assertEquals(255, Color.blue(overWhite));
    }

    @Test
    public void photoBackgroundIsKeptAndHandedOutAsFreshCopies() {
        Bitmap bg = solid(4, 3, Color.GREEN);
        JNICanvas.nativeSetPhotoBGImage(bg);
        bg.recycle();
        // Recycling the first fetched copy must not affect the next fetch, so each get hands out a
        // separate bitmap.
        Bitmap first = JNICanvas.nativeGetPhotoBGImage();
        first.recycle();
        Bitmap second = JNICanvas.nativeGetPhotoBGImage();
        assertEquals(4, second.getWidth());
        assertEquals(Color.GREEN, second.getPixel(3, 2));
        // The second clear in a row must be harmless, and after the clears the getter returns
        // null.
        JNICanvas.nativeClearPhotoBGImage();
        JNICanvas.nativeClearPhotoBGImage();
        assertEquals(null, JNICanvas.nativeGetPhotoBGImage());
    }

    @Test
    public void twoSquaresClipAndOffset() {
        // The squares span 0 to 10 and 5 to 15, so they overlap in the 5x5 square from 5 to 10,
        // which has an area of 25.
        SmartPath a = new SmartPath(new RectF(0, 0, 10, 10)), b = new SmartPath(new RectF(5, 5, 15, 15));
        SmartPath both = a.createClippedPath(b);
        assertEquals(new RectF(5, 5, 10, 10), both.getBoundsF());
        assertEquals(25, both.getArea().toInteger());
        // Difference keeps a's area minus the overlap: 100 - 25 = 75.
        SmartPath aOnly = a.createClippedPath(b, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.NonZero, SmartPath.PathFillRule.NonZero);
        assertEquals(75, aOnly.getArea().toInteger());

        // An offset of 2 pushes every side out by 2, so 0 to 10 becomes -2 to 12.
        assertEquals(new RectF(-2, -2, 12, 12), a.createOffsetPath(2).getBoundsF());
        // A negative offset shrinks b by 2 on each side, so 5 to 15 becomes 7 to 13.
        SmartPath shrunk = b.createOffsetPath(-2, SmartPath.PathJoinType.Round, SmartPath.PathEndType.Round, 2);
        assertEquals(new RectF(7, 7, 13, 13), shrunk.getBoundsF());
        assertEquals(new PointF(10, 10), b.getCenter());
    }

    @Test
    public void openCurvePathIsClosedPlacedAndMirroredInItsRect() {
        SmartPath p = new SmartPath(new PointF(0, 0));
        p.addLineTo(new PointF(20, 0), true);
        p.addQuadCurve(new PointF(0, 20), new PointF(20, 20), 0, SmartPath.PathCornerType.PathCornerTypeRound);
        // The outline spans 0 to 20, and placing it in the 40x40 rect moves its minimum corner to
        // (10,10), which leaves it centred.
        p.offsetInRect(new RectF(0, 0, 40, 40), 1, 2, true);
        assertEquals(10, p.getMinX(), 0.01f);
        assertEquals(10, p.getMinY(), 0.01f);
        int area = p.getArea().toInteger(); // triangle 200 plus 2/3 of the control triangle's 200
        // The upper bound is just above 200 + 133.3; the lower bound leaves room for a curve that
        // is approximated by straight segments.
        assertTrue(String.valueOf(area), area > 320 && area <= 334);
        // Offsetting outward by 1 must enlarge the closed outline's area.
        assertTrue(p.createOffsetPath(1).getArea().toInteger() > area);
        p.offsetInRect(new RectF(0, 0, 40, 40), 0, 1);
        p.flippedHorizontally();
        // After it is placed again and mirrored, the shape's right edge must sit on the rect's
        // right edge at 40.
        assertEquals(40, p.getMaxX(), 0.01f);
    }
}
