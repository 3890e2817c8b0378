/*
 * Tests a single SlotView sized by hand. It checks cover scaling and centring of the photo,
 * pulling a panned image back in, keeping offset and zoom across a resize, matching the saver's
 * drawing under rotation and flip, and routing touches to the delegate. The slot helper sets the
 * slot rect, then measures and lays out the view with the shadow margin on every side. It then
 * registers a four-quadrant photo with ImageManager and refreshes the image. The pixel test reads
 * colours back from those quadrants.
 */
package com.privodex.Moldiv.Layout.Slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotViewTest {

    /**
     * The shadow margin surrounds the slot on every side of the view, so view size is slot size
     * plus 2 * M.
     */
    private static final int M = SlotView.SHADOW_MARGIN;

    /** A slot of the given size, laid out as its parent would, holding a photo of four coloured quadrants. */
    private static SlotView slot(int w, int h, int photoW, int photoH) {
        SlotView sv = new SlotView(RuntimeEnvironment.getApplication());
        sv.setPosition(new RectF(0, 0, w, h));
        layout(sv, w, h);
        if (photoW > 0) {
            Bitmap photo = Bitmap.createBitmap(photoW, photoH, Bitmap.Config.ARGB_8888);
            int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
            // i % 2 picks the left or right half and i / 2 the top or bottom. This gives red
            // top-left, green top-right, blue bottom-left and yellow bottom-right.
            for (int i = 0; i < 4; i++)
                for (int y = 0; y < photoH / 2; y++)
                    for (int x = 0; x < photoW / 2; x++)
                        photo.setPixel(x + (i % 2) * photoW / 2, y + (i / 2) * photoH / 2, colors[i]);
            PictureInfo info = new PictureInfo("b", "d", 1, "/none.jpg", 0);
            // The preview size is set to the bitmap's own size, the size the scale and offset
            // checks are worked from.
            info.setPreviewSize(photoW, photoH);
            sv.setImageKey(ImageManager.sharedInstance().addImage(new ImageSet(info, photo, null)));
            sv.refreshImage();
        }
        return sv;
    }

    private static void layout(SlotView sv, int w, int h) {
        // EXACTLY specs size the view to slot plus margins, as a parent laying it out would.
        sv.measure(View.MeasureSpec.makeMeasureSpec(w + 2 * M, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h + 2 * M, View.MeasureSpec.EXACTLY));
        sv.layout(0, 0, w + 2 * M, h + 2 * M);
    }

    @Test
    public void photoOfAnotherAspectCoversTheSlotCentred() {
        SlotView sv = slot(200, 100, 100, 100);

        // A 100 x 100 photo in a 200 x 100 slot gives cover scale max(200/100, 100/100) = 2. The
        // 200 x 200 image is centred vertically: (100 - 200) / 2 = -50.
        assertEquals(2f, sv.getZoomScale(), 1e-4);
        assertEquals(2f, sv.getDefaultZoomScale(), 1e-4);
        assertEquals(new PointF(0, -50), sv.getOffset());
    }

    @Test
    public void fitToBoundaryPullsAPannedImageBack() {
        SlotView sv = slot(200, 100, 100, 100);
        // Starting from offset (0, -50), the pan leaves part of the slot uncovered.
        sv.moveBy(30, 80);

        // The first call changes the offset and returns true, clamping both axes back to 0. The
        // second finds nothing to change and returns false.
        assertTrue(sv.fitToBoundary(false));
        assertEquals(new PointF(0, 0), sv.getOffset());
        assertFalse(sv.fitToBoundary(false));
    }

    @Test
    public void offsetAndZoomSurviveASizeChangeRelatively() {
        SlotView sv = slot(200, 100, 100, 100);
        sv.moveBy(0, 30);
        // The relative values are saved before the resize and restored only after the new
        // relayout.
        sv.saveRelativeOffsetAndZoom();

        sv.setPosition(new RectF(0, 0, 400, 200));
        layout(sv, 400, 200);
        sv.restoreRelativeOffsetAndZoom();

        // The slot doubles, so the scale goes from 2 to 4. The offset y of -50 + 30 = -20 doubles
        // to -40.
        assertEquals(4f, sv.getZoomScale(), 1e-4);
        assertEquals(new PointF(0, -40), sv.getOffset());
    }

    /** Rotation and flip as the saver reads them: the slot shows what LayoutSaveImageCreator draws. */
    @Test
    public void rotatedAndFlippedSlotMatchesTheSaver() {
        // A 100 x 50 photo in a 200 x 100 slot.
        SlotView sv = slot(200, 100, 100, 50);
        sv.addOuterDegree(90);
        sv.toggleHorizontalFlipped();
        // The cover scale is recomputed after the rotation and flip are set.
        sv.resetZoomScale();

        // Turned, the 2:1 photo needs twice the plain cover scale to fill the slot's width.
        assertEquals(4f, sv.getZoomScale(), 1e-4);
        // The unrotated 400 x 200 image is centred on the slot: (200 - 400) / 2 = -100 and (100 -
        // 200) / 2 = -50.
        assertEquals(new PointF(-100, -50), sv.getOffset());

        // The drawn view includes the shadow margin, so its samples are read at position plus M.
        Bitmap shown = Bitmap.createBitmap(200 + 2 * M, 100 + 2 * M, Bitmap.Config.ARGB_8888);
        sv.draw(new Canvas(shown));

        // LayoutSaveImageCreator's slot drawing at save scale 1.
        Bitmap saved = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Bitmap source = ImageManager.sharedInstance().getImage(sv.getImageKey()).getPreview();
        PointF offset = sv.getOffset();
        float scale = sv.getZoomScale();
        // With offset (-100, -50) and scale 4 the rect is -100, -50, 300, 150, centred on (100,
        // 50), the slot centre. Rotation and mirroring turn about that point.
        Rect imgSrcRect = new Rect((int) offset.x, (int) offset.y, (int) (offset.x + source.getWidth() * scale), (int) (offset.y + source.getHeight() * scale));
        Matrix matrix = new Matrix();
        matrix.postRotate(sv.getInnerDegree() + sv.getOuterDegree(), imgSrcRect.centerX(), imgSrcRect.centerY());
        // postScale comes after postRotate, so the mirror is applied to the already rotated image.
        matrix.postScale(sv.getHorizontalFlipped() ? -1 : 1, sv.getVerticalFlipped() ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
        Canvas saveCanvas = new Canvas(saved);
        saveCanvas.concat(matrix);
        saveCanvas.drawBitmap(source, null, imgSrcRect, null);

        // Turned clockwise, then mirrored: red stays top-left, blue comes top-right.
        int[][] expected = { { 50, 25, Color.RED }, { 150, 25, Color.BLUE }, { 50, 75, Color.GREEN }, { 150, 75, Color.YELLOW } };
        for (int[] e : expected) {
            // Samples sit at quadrant centres, away from colour edges, and view and saver must
            // agree at each one.
            assertEquals(e[2], shown.getPixel(e[0] + M, e[1] + M));
            assertEquals(e[2], saved.getPixel(e[0], e[1]));
        }
    }

    @Test
    public void tapInsideTheSlotReachesTheDelegate() {
        // Photo size 0 skips the photo; only touch routing is tested.
        SlotView sv = slot(200, 100, 0, 0);
        final StringBuilder calls = new StringBuilder();
        sv.setSlotActionDelegate(new SlotView.SlotActionDelegate() {
            public void onBeginTouch(SlotView v, MotionEvent event) { calls.append("begin "); }
            public boolean isOtherSlotTouched(SlotView v) { return false; }
            public void onSingleTap(SlotView v) { calls.append("tap "); }
            public void onLongPress(SlotView v) { calls.append("long "); }
            public void onMove(SlotView v, MotionEvent event, PointF cur, PointF prev) { calls.append("move "); }
            public void onMoveEnd(SlotView v, MotionEvent event, PointF cur, PointF prev) { calls.append("end"); }
            public void onZoom(SlotView v) { calls.append("zoom "); }
            public void finishAutoScrolling() { }
            public void setWasGrabbed(boolean isGrabbed) { }
        });

        // The shadow margin is not part of the slot.
        assertFalse(sv.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
        assertEquals("", calls.toString());

        // A down inside the slot is consumed. The down and up pair then gives begin, tap and end
        // in that order, with end reported even though nothing moved.
        assertTrue(sv.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 60)));
        sv.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 60));
        assertEquals("begin tap end", calls.toString());
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
