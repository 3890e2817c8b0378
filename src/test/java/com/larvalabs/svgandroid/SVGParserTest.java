/*
 * Robolectric tests of SVGParser. They compare parsed paths point by point after
 * removeRelativePoint makes the coordinates absolute and flatten turns curves into points, and
 * they compare bounds within a 0.2 tolerance.
 */
package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.Util.Path.SmartPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Layout.java and MagazineElement.java parse, make absolute and flatten; so do these tests. */
@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    /**
     * Formats each point as x,y using float formatting, so 10 prints as 10.0 and a list comparison
     * exposes any change in order.
     */
    private static List<String> points(SmartPath path) {
        List<String> out = new ArrayList<String>();
        for (PointF p : path.getPoints()) out.add(p.x + "," + p.y);
        return out;
    }

    private static void assertBounds(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.2f);
        assertEquals(expected.top, actual.top, 0.2f);
        assertEquals(expected.right, actual.right, 0.2f);
        assertEquals(expected.bottom, actual.bottom, 0.2f);
    }

    /** H, V, implicit line pairs after m, relative moves from the closed subpath's start, compact numbers. */
    @Test
    public void linesAbsoluteAndRelativeAndClosedSubpaths() {
        // Trace: the first subpath gives 4 points. m5 5 starts from that subpath's start (10,10)
        // at (15,15), and l adds (25,15) and (25,25). M1.5.5 reads as 1.5 and .5, and l-2e1-3 as
        // −20 and −3, ending at (−18.5,−2.5).
        String d = "M10 10 H30 V30 h-20 z m5 5 l10,0 0 10 z M1.5.5l-2e1-3z";
        SmartPath path = SVGParser.parsePathToSmartPath(d).removeRelativePoint().flatten();

        assertEquals(Arrays.asList("10.0,10.0", "30.0,10.0", "30.0,30.0", "10.0,30.0",
                "15.0,15.0", "25.0,15.0", "25.0,25.0", "1.5,0.5", "-18.5,-2.5"), points(path));
        // One point count per subpath: 4, 3 and 2.
        assertEquals(Arrays.asList(4, 3, 2), path.getNumberOfLine());

        RectF bounds = new RectF();
        // parsePath turns the same string into a drawable path, and its bounds must span the same
        // extremes as the points above.
        SVGParser.parsePath(d).computeBounds(bounds, true);
        assertBounds(new RectF(-18.5f, -2.5f, 30, 30), bounds);
    }

    /** S and T reflect the last control point only after a curve of their kind; relative forms match absolute ones. */
    @Test
    public void curvesReflectControlPointsAndFlattenAlongTheCurve() {
        SmartPath abs = SVGParser.parsePathToSmartPath(
                "M0 0 C0 10 10 10 10 0 S20 -10 20 0 Q25 5 30 0 T40 0 L50 0 S60 10 70 0 L80 0 Z");
        SmartPath rel = SVGParser.parsePathToSmartPath(
                "m0 0 c0 10 10 10 10 0 s10 -10 10 0 q5 5 10 0 t10 0 l10 0 s10 10 20 0 l10 0 z");

        // S after C mirrors (10,10) about (10,0) to give (10,−10), and T after Q mirrors (25,5)
        // about (30,0) to give (35,−5). The S after L has no curve to mirror, so its first control
        // point is the current point (50,0).
        assertEquals(Arrays.asList("0.0,0.0", "0.0,10.0", "10.0,10.0", "10.0,0.0",
                "10.0,-10.0", "20.0,-10.0", "20.0,0.0", "25.0,5.0", "30.0,0.0", "35.0,-5.0", "40.0,0.0",
                "50.0,0.0", "50.0,0.0", "60.0,10.0", "70.0,0.0", "80.0,0.0"), points(abs));
        assertEquals(points(abs), points(rel.removeRelativePoint()));

        // The cubic's peaks lie at 3/4 of its control points' height, the quads' at half.
        SmartPath flat = abs.removeRelativePoint().flatten();
        assertBounds(new RectF(0, -7.5f, 80, 7.5f), flat.getBoundsF());
        assertEquals(1, flat.getNumberOfSubPath());
    }

    @Test
    public void readsThePathOfAnAssetSvgFile() {
        SmartPath heart = SVGParser.makeSmartPath(RuntimeEnvironment.getApplication(), "magazine_path/heart.svg")
                .removeRelativePoint().flatten();

        // The asset's path must be one closed subpath spanning 100 by 95.
        assertEquals(1, heart.getNumberOfSubPath());
        assertBounds(new RectF(0, 0, 100, 95), heart.getBoundsF());
    }

    @Test
    public void rejectsWhatItCannotRead() {
        // An L with a single coordinate and an A command both throw, as does an asset path that
        // does not exist.
        assertThrows(IllegalArgumentException.class, () -> SVGParser.parsePathToSmartPath("M0 0 L5"));
        assertThrows(IllegalArgumentException.class, () -> SVGParser.parsePathToSmartPath("M0 0 A5 5 0 0 1 10 10"));
        assertThrows(IllegalArgumentException.class,
                () -> SVGParser.makeSmartPath(RuntimeEnvironment.getApplication(), "magazine_path/none.svg"));
    }
}
