/*
 * Checks Util's dp/pixel conversions and its thumbnail cell size at xhdpi density, where one dp is
 * two pixels.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The background grid: five square cells plus 2 dp spacing must fit the pager's width. */
    @Test
    public void thumbnailCellsFitTheirLengthInDensityPixels() {
        RuntimeEnvironment.setQualifiers("xhdpi");
        Context context = RuntimeEnvironment.getApplication();
        // At density 2, 10 dp is 20 px, and 20 px converts back to 10 dp.
        assertEquals(20f, Util.changeDipToPixels(context, 10), 0f);
        assertEquals(10f, Util.changePixelToDip(context, 20), 0f);

        int cell = Util.getLayoutThumbnailSize(context, 1000, 5, 2, 10); // (1000 - 2 * 20) / 5 - 4
        // 1000 - 40 = 960, then 960 / 5 = 192, and 192 - 4 = 188, where 40 is twice 10 dp in
        // pixels and 4 is 2 dp in pixels.
        assertEquals(188, cell);
        // 188 + 4 = 192 per cell, and 192 * 5 = 960, which is within 1000.
        assertTrue((cell + Util.changeDipToPixels(context, 2)) * 5 <= 1000);
    }
}
