/*
 * Checks that FigureSVGList holds one path for each figure icon of HorizontialFigureListAdapter
 * except freehand. Each path must parse with SVGParser to bounds over 50 units wide and tall.
 */
package com.privodex.Moldiv.Deco.sub.UserStamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.larvalabs.svgandroid.SVGParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FigureSVGListTest {

    /** Each figure icon after freehand (0) has an outline that StampUserDrawView can centre and scale. */
    @Test
    public void everyFigureIconHasAnOutline() {
        // The adapter counts freehand at position 0, which has no path, hence the minus one.
        int figures = new HorizontialFigureListAdapter(RuntimeEnvironment.getApplication()).getCount() - 1;
        assertEquals(figures, FigureSVGList.figure_svg_list.length);
        for (String pathData : FigureSVGList.figure_svg_list) {
            RectF bounds = new RectF();
            SVGParser.parsePath(pathData).computeBounds(bounds, false);
            assertTrue(pathData, bounds.width() > 50 && bounds.height() > 50);
        }
    }
}
