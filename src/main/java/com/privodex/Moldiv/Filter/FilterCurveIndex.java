/*
 * Looks up a filter's four curve strings by name, turns them into lookup tables and hands them to
 * JBImage. setFilterCurve picks the entry, and an unknown name selects nothing. process builds one
 * 256-entry table per channel, in the order composite, red, green, blue, and passes all 1024
 * values in one call. reset clears the choice. The curve data is static and shared by every
 * instance; only the selection belongs to an instance.
 */
package com.privodex.Moldiv.Filter;

import com.privodex.Image.JBImage;

import java.util.HashMap;

/**
 * The named tone curves of the filters with a Curve step. Each curve is given by control points
 * ("x,y x,y ...") for the composite, red, green and blue channels; an empty part keeps that
 * channel. process() turns them into 256-entry tables (monotone cubic through the points) and
 * applies them to the native working image.
 */
public class FilterCurveIndex {

	/**
	 * Maps a filter name to its {composite, red, green, blue} point strings; the static block
	 * fills it once.
	 */
	private static final HashMap<String, String[]> CURVES = new HashMap<String, String[]>();

	private static void curve(String name, String rgb, String r, String g, String b) {
		CURVES.put(name, new String[] { rgb, r, g, b });
	}

	static {
		curve("Sepia", "", "0,20 128,150 255,255", "0,10 128,125 255,240", "0,0 128,100 255,210");
		curve("Pastel", "0,40 128,140 255,240", "", "", "");
		curve("Chic", "0,10 128,120 255,245", "", "", "0,20 255,235");
		curve("K-Chrome", "0,0 64,50 192,210 255,255", "0,0 128,135 255,255", "", "");
		curve("Meadow", "0,20 255,250", "", "0,10 128,140 255,255", "");
		curve("Bailey", "0,25 128,128 255,235", "0,10 255,255", "", "");
		curve("X-Pro", "0,0 64,40 192,220 255,255", "", "", "0,40 255,200");
		curve("Bleach", "0,0 64,70 192,215 255,255", "", "", "");
		curve("Blusher", "", "0,20 128,150 255,255", "", "0,10 128,130 255,245");
		curve("April", "0,30 128,140 255,255", "", "0,10 255,250", "");
		curve("Hollywood", "0,0 64,56 192,205 255,255", "0,0 128,140 255,255", "", "0,30 128,120 255,220");
		curve("Lomo", "0,0 64,45 192,215 255,255", "0,0 128,140 255,255", "", "0,30 255,225");
		curve("Lucid", "0,15 128,145 255,255", "", "", "");
		curve("Siesta", "", "0,25 128,150 255,250", "0,15 128,135 255,240", "0,0 128,105 255,215");
		curve("One Day", "0,20 128,135 255,245", "", "", "0,25 255,230");
		curve("Pomade", "0,0 64,52 192,208 255,255", "", "0,15 128,125 255,245", "");
		curve("Humming", "0,10 255,250", "", "", "0,30 128,140 255,255");
		curve("Jude", "0,0 64,48 192,210 255,255", "", "0,0 128,120 255,255", "");
		curve("Dirt", "0,10 128,120 255,235", "0,15 255,250", "", "");
		curve("Grain", "0,0 64,50 192,205 255,245", "", "", "");
		curve("Old Paper", "", "0,30 128,155 255,250", "0,20 128,135 255,235", "0,10 128,100 255,200");
	}

	private String[] selected;

	public void setFilterCurve(String filterName) {
		selected = CURVES.get(filterName);
	}

	/** Applies the selected curve at full strength; no selection leaves the image as it is. */
	public void process() {
		if (selected == null) return;
		// Four back-to-back blocks of 256: composite at 0, red at 256, green at 512 and blue at
		// 768.
		int[] tables = new int[1024];
		for (int c = 0; c < 4; c++) {
			System.arraycopy(table(selected[c]), 0, tables, c * 256, 256);
		}
		JBImage.setCurvesIndexRGBIndex(255, tables, false);
	}

	public void reset() {
		selected = null;
	}

	/** Monotone cubic (Fritsch-Carlson) table through the points; "" gives the identity. */
	private static int[] table(String points) {
		// An empty string becomes the two points 0,0 and 255,255, a straight line that maps each
		// value to itself. Otherwise the points are space-separated x,y pairs whose x must
		// strictly increase.
		String[] parts = points.trim().isEmpty() ? new String[] { "0,0", "255,255" } : points.trim().split(" ");
		int n = parts.length;
		float[] x = new float[n], y = new float[n], m = new float[n], d = new float[n];
		for (int i = 0; i < n; i++) {
			String[] xy = parts[i].split(",");
			x[i] = Float.parseFloat(xy[0]);
			y[i] = Float.parseFloat(xy[1]);
		}
		// d holds each segment's slope, which is why equal neighbouring x values are not allowed.
		for (int i = 0; i < n - 1; i++) d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
		m[0] = d[0];
		m[n - 1] = d[n - 2];
		// An interior tangent is the average of the neighbouring slopes. It is 0 where the slope
		// changes sign or one side is flat, so the curve makes no new peak at that point.
		for (int i = 1; i < n - 1; i++) m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
		for (int i = 0; i < n - 1; i++) {
			// A flat segment forces both of its end tangents to 0, so the curve stays flat across
			// it.
			if (d[i] == 0) { m[i] = 0; m[i + 1] = 0; continue; }
			float a = m[i] / d[i], b = m[i + 1] / d[i], s = a * a + b * b;
			// If the tangent-to-slope ratios lie outside the circle of radius 3, both are scaled
			// back onto it, which keeps the segment monotone. For example, a = b = 3 gives s = 18
			// and t of about 0.707.
			if (s > 9) { float t = 3 / (float) Math.sqrt(s); m[i] = t * a * d[i]; m[i + 1] = t * b * d[i]; }
		}
		int[] t = new int[256];
		int k = 0;
		for (int v = 0; v < 256; v++) {
			while (k < n - 2 && v > x[k + 1]) k++;
			float h = x[k + 1] - x[k], s = Math.max(0, Math.min(1, (v - x[k]) / h));
			float s2 = s * s, s3 = s2 * s;
			// Cubic Hermite blend of the segment's end values and tangents. For example, the
			// "Lucid" composite at v = 128 lands exactly on the point 128,145 (segment 0, s = 1)
			// and gives 145.
			float val = (2 * s3 - 3 * s2 + 1) * y[k] + (s3 - 2 * s2 + s) * h * m[k]
					+ (-2 * s3 + 3 * s2) * y[k + 1] + (s3 - s2) * h * m[k + 1];
			// Rounded and clamped to the byte range, whatever the points produce.
			t[v] = Math.max(0, Math.min(255, Math.round(val)));
		}
		return t;
	}
}
