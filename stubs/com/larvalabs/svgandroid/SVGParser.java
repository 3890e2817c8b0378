// Stand-in for the svg-android library's SVGParser, in the form this app calls it: SVG path data
// (M, L, H, V, C, S, Q, T, Z and their relative forms; no arcs) and the paths of an SVG file in the
// assets become the app's SmartPath or an android.graphics.Path. Written for this app.
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Xml;

import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Path.SmartPath.pathElementType;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SVGParser {

    private SVGParser() {
    }

    public static Path parsePath(String pathData) {
        return parsePathToSmartPath(pathData).createAndroidPath();
    }

    /**
     * Every point is made absolute here. Relative commands are resolved against the current
     * point, S and T reflect the previous curve's control point, and after Z the current point
     * goes back to the subpath's start.
     */
    public static SmartPath parsePathToSmartPath(String pathData) {
        SmartPath path = new SmartPath();
        parseInto(pathData, path);
        return path;
    }

    /** The path data of every path element in the asset SVG file, in document order. */
    public static SmartPath makeSmartPath(Context context, String assetPath) {
        SmartPath path = new SmartPath();
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && parser.getName().equals("path")) {
                        String d = parser.getAttributeValue(null, "d");
                        if (d != null) parseInto(d, path);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the SVG file " + assetPath, e);
        }
        return path;
    }

    private static void parseInto(String d, SmartPath path) {
        Reader r = new Reader(d);
        float cx = 0, cy = 0, startX = 0, startY = 0;
        // The last curve's second control point, for the reflection of S and T.
        float ctrlX = 0, ctrlY = 0;
        char cmd = 0, prev = 0;
        // A drawing command with no M before it (or after Z) starts at the subpath's start.
        boolean needMove = true;
        while (r.skipSeparators()) {
            char c = d.charAt(r.pos);
            if (Character.isLetter(c)) {
                cmd = c;
                r.pos++;
            } else if (cmd == 'M' || cmd == 'm') {
                cmd = cmd == 'M' ? 'L' : 'l';
            } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
                throw new IllegalArgumentException("Number without a command at " + r.pos + " in " + d);
            }
            char up = Character.toUpperCase(cmd);
            float ox = cmd == up ? 0 : cx, oy = cmd == up ? 0 : cy;
            if (up == 'Z') {
                path.addElement(pathElementType.CLOSE);
                cx = startX;
                cy = startY;
                needMove = true;
                prev = up;
                continue;
            }
            if (up == 'M') {
                cx = startX = ox + r.number();
                cy = startY = oy + r.number();
                path.addElement(pathElementType.MOVE_TO, new PointF(cx, cy));
                needMove = false;
                prev = up;
                continue;
            }
            if (needMove) {
                path.addElement(pathElementType.MOVE_TO, new PointF(startX, startY));
                needMove = false;
            }
            switch (up) {
                case 'L':
                case 'H':
                case 'V':
                    float x = up == 'V' ? cx : ox + r.number();
                    float y = up == 'H' ? cy : oy + r.number();
                    path.addElement(pathElementType.LINE_TO, new PointF(cx = x, cy = y));
                    break;
                case 'C':
                case 'S': {
                    PointF c1 = up == 'C' ? r.point(ox, oy)
                            : (prev == 'C' || prev == 'S') ? new PointF(2 * cx - ctrlX, 2 * cy - ctrlY) : new PointF(cx, cy);
                    PointF c2 = r.point(ox, oy);
                    PointF end = r.point(ox, oy);
                    path.addElement(pathElementType.CUBIC_TO, new ArrayList<PointF>(Arrays.asList(c1, c2, end)));
                    ctrlX = c2.x;
                    ctrlY = c2.y;
                    cx = end.x;
                    cy = end.y;
                    break;
                }
                case 'Q':
                case 'T': {
                    PointF c1 = up == 'Q' ? r.point(ox, oy)
                            : (prev == 'Q' || prev == 'T') ? new PointF(2 * cx - ctrlX, 2 * cy - ctrlY) : new PointF(cx, cy);
                    PointF end = r.point(ox, oy);
                    path.addElement(pathElementType.QUAD_TO, new ArrayList<PointF>(Arrays.asList(c1, end)));
                    ctrlX = c1.x;
                    ctrlY = c1.y;
                    cx = end.x;
                    cy = end.y;
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unsupported path command '" + cmd + "' in " + d);
            }
            prev = up;
        }
    }

    /** Reads numbers in SVG's compact forms: "1.5.5" is 1.5 and .5, "1-2" is 1 and -2. */
    private static final class Reader {
        private final String s;
        private int pos = 0;

        Reader(String s) {
            this.s = s;
        }

        /** Skips blanks and commas; false at the end. */
        boolean skipSeparators() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) pos++;
            return pos < s.length();
        }

        PointF point(float ox, float oy) {
            float x = ox + number();
            return new PointF(x, oy + number());
        }

        float number() {
            skipSeparators();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
            int digits = skipDigits();
            if (pos < s.length() && s.charAt(pos) == '.') {
                pos++;
                digits += skipDigits();
            }
            if (digits == 0) throw new IllegalArgumentException("Number expected at " + start + " in " + s);
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                pos++;
                if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
                skipDigits();
            }
            return Float.parseFloat(s.substring(start, pos));
        }

        private int skipDigits() {
            int start = pos;
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
            return pos - start;
        }
    }
}
