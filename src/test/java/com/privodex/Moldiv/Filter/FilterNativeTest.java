/*
 * Runs named filters from FilterAdapter through the JBImage native calls on small two-tone bitmaps
 * and checks output pixels against blend formulas, contrast, lookup and posterise results, plus
 * the native drop-shadow builder. Each run hands a bitmap in, processes it, takes the result out
 * and clears the native state before the next one.
 */
package com.privodex.Moldiv.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Filters of each kind of step run through libBitmapIO as FilterUtil.setFilterEffect runs them. */
@RunWith(RobolectricTestRunner.class)
public class FilterNativeTest {

    /**
     * Builds a w by h ARGB_8888 bitmap whose columns below w / 2 take left and the rest right;
     * with w = 20, columns 0 to 9 are left.
     */
    private static Bitmap photo(int w, int h, int left, int right) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = (i % w < w / 2) ? left : right;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    /**
     * Picks the filter whose filterName equals name (the last one if several match; an unknown
     * name leaves null and fails at setSize) and runs it on the native copy of img.
     */
    private static Bitmap run(String name, Bitmap img) {
        Filter filter = null;
        for (Filter f : new FilterAdapter(RuntimeEnvironment.getApplication()).total)
            if (f.filterName.equals(name)) filter = f;
        JBImage.nativeSetBitmap(img);
        filter.setSize(img.getWidth(), img.getHeight(), -1.0f);
        filter.process();
        Bitmap out = JBImage.nativeGetBitmap();
        // Cleared only after the result is taken, so each test starts with no bitmap left from the
        // one before.
        JBImage.nativeClean();
        assertTrue(out.isMutable());
        return out;
    }

    private static void assertRgb(int r, int g, int b, int c) {
        String msg = Integer.toHexString(c);
        // Each channel may be off by 1 to absorb rounding in the native code; the hex colour is
        // the failure message.
        assertEquals(msg, r, Color.red(c), 1);
        assertEquals(msg, g, Color.green(c), 1);
        assertEquals(msg, b, Color.blue(c), 1);
    }

    /**
     * Integer blend formulas for one 0..255 channel, base a and layer b; for example overlay(200,
     * 215) = 255 - 2 * 55 * 40 / 255 = 238, and screen(238, 13) = 255 - 17 * 242 / 255 = 239.
     */
    private static int overlay(int a, int b) { return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255; }
    private static int screen(int a, int b) { return 255 - (255 - a) * (255 - b) / 255; }
    private static int exclusion(int a, int b) { return a + b - 2 * a * b / 255; }

    @Test
    public void blackAndWhiteIsGreyWithContrast() {
        Bitmap src = photo(20, 10, Color.rgb(200, 120, 60), Color.rgb(200, 120, 60));
        Bitmap out = run("B&W", src);
        // luminance 137, then contrast 15%: (137 - 128) * 1.15 + 128
        assertRgb(138, 138, 138, out.getPixel(3, 3));
        assertEquals(Color.rgb(200, 120, 60), src.getPixel(3, 3)); // the caller's bitmap is untouched
    }

    @Test
    public void sepiaCurveTonesGreyWarm() {
        int c = run("Sepia", photo(20, 10, Color.rgb(128, 128, 128), Color.rgb(128, 128, 128))).getPixel(5, 5);
        assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));
    }

    @Test
    public void narcissOverlaysThenScreensItsColours() {
        int out = run("Narciss", photo(20, 10, Color.rgb(200, 120, 60), Color.rgb(200, 120, 60))).getPixel(1, 1);
        assertRgb(screen(overlay(200, 215), 13), screen(overlay(120, 207), 30), screen(overlay(60, 165), 75), out);
    }

    @Test
    public void barkOverlaysItsTextureThenExcludesItsColour() {
        Bitmap out = run("Bark", photo(20, 10, Color.rgb(200, 120, 60), Color.rgb(200, 120, 60)));
        int t = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.texture11s).getPixel(0, 0);
        assertRgb(exclusion(overlay(200, Color.red(t)), 13), exclusion(overlay(120, Color.green(t)), 30),
                exclusion(overlay(60, Color.blue(t)), 75), out.getPixel(2, 2));
    }

    @Test
    public void hdrLiftsShadowsAndTamesHighlightsThroughTheBlurBuffer() {
        // 140 columns give 70 dark and 70 light; the expectations treat pixels 5 and 135 as far
        // enough from column 70 that their blurred surroundings are uniform.
        Bitmap out = run("HDR", photo(140, 10, Color.rgb(40, 40, 40), Color.rgb(200, 200, 200)));
        // overlay with the blurred inverted luminance, then contrast 20%
        int dark = overlay(40, 215), bright = overlay(200, 55);
        // Worked through: dark = 2 * 40 * 215 / 255 = 67, d = round(-61 * 1.2 + 128) = 55; bright
        // = 255 - 22000 / 255 = 169, b = round(41 * 1.2 + 128) = 177.
        int d = Math.round((dark - 128) * 1.2f + 128), b = Math.round((bright - 128) * 1.2f + 128);
        assertRgb(d, d, d, out.getPixel(5, 5));
        assertRgb(b, b, b, out.getPixel(135, 5));
        // next to the bright half the blurred layer is lighter, so the dark side gets darker there
        assertTrue(Color.red(out.getPixel(69, 5)) < d);
    }

    @Test
    public void vincentMapsThroughItsLut() {
        Bitmap out = run("Vincent", photo(20, 10, Color.BLACK, Color.WHITE));
        assertRgb(30, 10, 0, out.getPixel(1, 1));
        assertRgb(255, 255, 235, out.getPixel(18, 1));
    }

    @Test
    public void cartoonPosterisesFlatAreasAndInksEdges() {
        Bitmap out = run("Cartoon", photo(140, 20, Color.rgb(200, 120, 60), Color.rgb(30, 60, 200)));
        // Flat areas come out at multiples of 51 per channel; column 70 is where the two colours
        // meet, and a channel sum below 204 there shows a dark outline.
        assertRgb(204, 102, 51, out.getPixel(5, 10));
        assertRgb(0, 51, 204, out.getPixel(135, 10));
        int edge = out.getPixel(70, 10);
        assertTrue(Integer.toHexString(edge), Color.red(edge) + Color.green(edge) + Color.blue(edge) < 204);
    }

    @Test
    public void shadowIsTheBlurredAlphaOfItsSource() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 30; y++) for (int x = 10; x < 30; x++) src.setPixel(x, y, Color.RED);
        Bitmap shadow = JBImage.createShadowImage(src, 6);
        assertEquals(40, shadow.getWidth());
        assertEquals(40, shadow.getHeight());
        // Alpha at the centre, far from the square's border, and at column 10, the square's first
        // column, where the blur mixes it with the transparent pixels outside.
        int centre = Color.alpha(shadow.getPixel(20, 20)), edge = Color.alpha(shadow.getPixel(10, 20));
        assertEquals(153, centre);
        assertTrue(edge > 40 && edge < 120);
        assertTrue(Color.alpha(shadow.getPixel(7, 20)) > 0); // spreads past the source
        assertEquals(0, shadow.getPixel(0, 0));
        assertEquals(0, shadow.getPixel(20, 20) & 0xFFFFFF); // black
    }
}
