/*
 * Renders square ARGB bitmap thumbnails that show how a layout divides its area into slots. The
 * entry method branches on the layout type and calls one drawing routine per type. Each routine
 * derives a stroke width and a half-stroke padding from the requested size and draws slot outlines
 * on a transparent canvas. For album types, the routine marks the slot whose index equals
 * selectedNum, usually with an orange fill. Collage and stitch list thumbnails draw caption text
 * instead of slots, and colorForThumbnailType supplies the outline color that most routines share.
 */
package com.privodex.Moldiv.Layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

/**
 * Holds no instance state: every method is static, and each call allocates and returns a new
 * Bitmap, so callers can request thumbnails independently.
 */
public class LayoutThumbnailCreator {

    /**
     * Side length in pixels of a square thumbnail, offered as a public default for thumbnailSize.
     */
    public static final int defaultThumbnailSize = 120;
    /**
     * Stroke width as a fraction of the thumbnail side, for example 120 * 0.05 = 6 px. Half of it,
     * 3 px, becomes path_padding, so a stroke centered on an inset border stays fully inside the
     * bitmap.
     */
    public static final float strokeWidthRatio = 0.05f;
    /**
     * Fraction of the side used to inset selection highlights, for example 120 * 0.053 = 6.36 px.
     * Collage, stitch and magazine add it inside the frame rectangle directly. Polygon, curve,
     * circle and stack negate it before passing it to createOffsetPath.
     */
    public static final float fillPathOffsetRatio = 0.053f;

    /**
     * Outline colors follow colorForThumbnailType. The two ALBUM_ values are the only ones that
     * make the slot routines compare slot indices with selectedNum, and the three LIST_ values
     * switch collage and stitch to text captions.
     */
    public enum ThumbnailType {
        LIST_NORMAL, LIST_INACTIVE, LIST_SELECTED,
        ALBUM_NORMAL, ALBUM_SELECTED
    }

    /**
     * Returns null when the layout type matches none of the cases or the chosen routine returns
     * null, which magazine does for list types. On tablets, collage and stitch double the size for
     * list types, so the bitmap can be larger than thumbnailSize. A selectedNum that matches no
     * slot index draws no highlight.
     */
    public static Bitmap createLayoutThumbnail(Layout layout, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {
        // Stays null if the switch below matches no case.
        Bitmap bm = null;

        switch (layout.getType()) {
            case Polygon:
                bm = getPolygonThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Shape:
                bm = getShapeThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Collage:
                bm = getCollageThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Stitch:
                bm = getStitchThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Curve:
                bm = getCurveThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Circle:
                bm = getCircleThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Stack:
                bm = getStackThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
            case Magazine:
                bm = getMagazineThumbnailImage(layout, thumbnailType, selectedNum, thumbnailSize);
                break;
        }

        return bm;
    }

    /*****************************************************************************************/
    /***                                 Polygon                                  ***/
    /*****************************************************************************************/

    private static Bitmap getPolygonThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {


        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        // Centers strokes on paths inset by half a stroke. At 120 px the stroke is 6 and the
        // padding 3. Slot polygons are scaled into a 114 px square and then shifted by 3, so they
        // span 3 to 117.
        float path_padding = strokeWidth / 2;
        // Negated so the highlight offset passed to createOffsetPath is -6.36 at 120 px. The
        // existing note on the offset call says the minus sign is intended.
        float outerClippingPathOffset = -thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        // Every later draw writes into this bitmap, which is the returned result.
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        if (l.isOutsideClipped()) // for rounded rect
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // The CLEAR transfer mode sets the covered pixels to fully transparent rather than
        // painting a color. Reversed thumbnails use this to punch slot holes through the solid
        // background.
        Paint deletePaint = new Paint();
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setAntiAlias(true);
        deletePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // For transparency selected

        // setting color
        strokePaint.setColor(colorForThumbnailType(thumbnailType));
        // The outline takes the type-dependent color, while the selection fill is always the
        // orange constant.
        fillPaint.setColor(Constants.OrangeColor);

        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // Each polygon builds its path from the shared point list. If angles is not null, it is
        // read by polygon index, so it needs an entry for every polygon.
        final ArrayList<PointF> points = l.getPoints();
        final ArrayList<Polygon> polygons = l.getPolygons();
        final ArrayList<Float> angles = l.getAngles();

        // get outside clipping path
        SmartPath outsideClippingPath = null;
        // For outside-clipped layouts, the clipping path is fitted into a rectangle whose right
        // and bottom edges are thumbnailSize - strokeWidth, which is (3, 3, 114, 114) at 120 px.
        // Slot paths are clipped against it later. No square frame is drawn in this case.
        if(l.isOutsideClipped())
        {
            outsideClippingPath = l.getOutsideClippingPath().copy();
            outsideClippingPath.fillInRect(new RectF(path_padding, path_padding, thumbnailSize - strokeWidth, thumbnailSize - strokeWidth));
        }else
        {
            // draw Rect
            SmartPath shapePath = new SmartPath(new RectF(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding));
            c.drawPath(shapePath.createAndroidPath(), strokePaint);
        }

        // Reversed thumbnails start as a solid square in the outline color. Each slot is then
        // cleared and re-outlined, so slots show as transparent holes.
        if(l.isThumbnailReversed())
        {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(colorForThumbnailType(thumbnailType));
            c.drawRect(new RectF(0,0,thumbnailSize, thumbnailSize), backgroundPaint);
        }

        // The loop index i is the slot number that selectedNum is compared against.
        for(int i=0;i<polygons.size();i++)
        {

            Polygon polygon = polygons.get(i);
            // Scales the polygon to the unpadded slot area, both dimensions being thumbnailSize -
            // strokeWidth; the padding offset is applied to the Android path afterwards.
            SmartPath subPath = polygon.getSmartPath(points, thumbnailSize - strokeWidth, thumbnailSize - strokeWidth);

            // Rotate
            if(angles != null)
            {
                // A zero angle skips rotate, so only tilted slots are transformed.
                float angle = angles.get(i);
                if(angle != 0)
                    subPath.rotate(angle);
            }
            // Cuts the slot to the outer shape, so slots near a rounded or shaped border follow
            // it.
            if(l.isOutsideClipped())
                subPath = subPath.createClippedPath(outsideClippingPath);

            // translate
            Path androidPath = subPath.createAndroidPath();
            // Only the Android path is shifted; subPath keeps unshifted coordinates. Any path
            // derived from subPath afterwards must be shifted again, as the highlight branches do.
            androidPath.offset(path_padding, path_padding);

            if(l.isThumbnailReversed())
            {
                // Selected slot in a reversed thumbnail: clear the hole and outline it, then lay
                // an orange offset shape over it. The offset shape comes from the unshifted
                // subPath, hence the extra offset before drawing.
                if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == i)
                {
                    c.drawPath(androidPath, deletePaint);
                    c.drawPath(androidPath, strokePaint);

                    SmartPath outsidePath = subPath.createOffsetPath(outerClippingPathOffset);
                    Path outsideAndroidPath = outsidePath.createAndroidPath();

                    outsideAndroidPath.offset(path_padding, path_padding);
                    c.drawPath(outsideAndroidPath, fillPaint);
                }
                else
                {
                    // Unselected slots in a reversed thumbnail are just cleared and outlined.
                    c.drawPath(androidPath, deletePaint);
                    c.drawPath(androidPath, strokePaint);
                }
            }
            else
            {
                if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == i)
                {
                    // For Shape outside clipping, the highlight is made without an offset path.
                    // The slot is filled orange, then a CLEAR stroke twice the offset wide (12.72
                    // px at 120) erases a band along the outline, leaving orange inset by 6.36 px.
                    // That erasing also removes the slot outline, which is why the outline is
                    // stroked again afterwards.
                    if(l.getOutsideClipType() == Layout.OutsideClippingType.Shape)
                    {
                        Paint strokeDeletePaint = new Paint();
                        strokeDeletePaint.setStyle(Paint.Style.STROKE);
                        strokeDeletePaint.setStrokeJoin(Paint.Join.ROUND);
                        strokeDeletePaint.setStrokeWidth(-outerClippingPathOffset*2);
                        strokeDeletePaint.setAntiAlias(true);
                        strokeDeletePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // For transparency selected

                        c.drawPath(androidPath, fillPaint);
                        c.drawPath(androidPath, strokeDeletePaint);
                        c.drawPath(androidPath, strokePaint);    // 본래 선위에덮어씌워지므로 여기서 다시 그려준다.
                    }
                    else
                    {
                        // Other clip types build an inset highlight path. Filling it before
                        // stroking keeps the outline above the orange.
                        SmartPath outsidePath = subPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
                        Path outsideAndroidPath = outsidePath.createAndroidPath();
                        outsideAndroidPath.offset(path_padding, path_padding);
                        c.drawPath(outsideAndroidPath, fillPaint);
                        c.drawPath(androidPath, strokePaint);
                    }

                }else
                {
                    // Unselected slots in a normal thumbnail only get an outline.
                    c.drawPath(androidPath, strokePaint);
                }
            }
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Shape                                  ***/
    /*****************************************************************************************/

    private static Bitmap getShapeThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {


        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        // Draws a shape slot (index 0) placed inside the square and, unless the layout has a
        // single slot, the padded square around it as slot 1. The padding is the same half-stroke
        // inset as in the other routines.
        float path_padding = strokeWidth / 2;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // setting color
        strokePaint.setColor(colorForThumbnailType(thumbnailType));
        // Unlike the polygon routine, fills use the type color rather than orange, so highlights
        // differ by which region is filled, not by hue.
        fillPaint.setColor(colorForThumbnailType(thumbnailType));

        Paint deletePaint = new Paint();
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setAntiAlias(true);
        deletePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // For transparency selected

        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // get outside clipping path
        SmartPath outsideClippingPath = null;
        // The outside clipping path is fitted to the fully padded square, (3, 3, 117, 117) at 120
        // px, and only the outer square is clipped against it.
        if(l.isOutsideClipped())
        {
            outsideClippingPath = l.getOutsideClippingPath().copy();
            outsideClippingPath.fillInRect(new RectF(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding));
        }

        SmartPath shapePath = l.getShapePath();
        // set shape rect
        RectF shapeRect = l.getShapeRect();
        // shapeRect holds fractions of the slot area, so each edge is scaled by slotSize and
        // shifted by the padding. At 120 px, slotSize is 114, and (0.25, 0.25, 0.75, 0.75) becomes
        // (31.5, 31.5, 88.5, 88.5).
        float slotSize = thumbnailSize - strokeWidth;
        RectF shapeThumbnailRect = new RectF(shapeRect.left * slotSize + path_padding,
                shapeRect.top * slotSize + path_padding ,
                shapeRect.right * slotSize + path_padding,
                shapeRect.bottom * slotSize + path_padding);
        shapePath.fillInRect(shapeThumbnailRect);

        SmartPath outerShapePath = null;
        // Stays null for single-slot layouts. Every later use of outerShapePath sits behind a
        // getIsSingleSlot test or a null check.
        if(!l.getIsSingleSlot())
            outerShapePath = new SmartPath(new RectF(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding));

        if(l.isOutsideClipped() && !l.getIsSingleSlot())
            outerShapePath = outerShapePath.createClippedPath(outsideClippingPath);

        // The reversed branch draws no outer frame. With slot 0 selected in album mode, the shape
        // is filled in the type color on a white square. Otherwise the shape is cleared out of a
        // square in the type color, leaving a transparent hole.
        if(l.isThumbnailReversed())
        {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);

            if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 0)
                backgroundPaint.setColor(Color.WHITE);
            else
                backgroundPaint.setColor(colorForThumbnailType(thumbnailType));

            c.drawRect(new RectF(0,0,thumbnailSize, thumbnailSize), backgroundPaint);

            if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 0)
                c.drawPath(shapePath.createAndroidPath(), fillPaint);
            else
                c.drawPath(shapePath.createAndroidPath(), deletePaint);
        }else
        {
            // Slot 0 selected: the shape is filled and the outer frame, if any, is stroked in
            // white so the shape stands out against it.
            if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 0)
            {
                c.drawPath(shapePath.createAndroidPath(), fillPaint);
                if(!l.getIsSingleSlot())
                {
                    strokePaint.setColor(Color.WHITE);
                    c.drawPath(outerShapePath.createAndroidPath(), strokePaint);
                }

            }else if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 1)
            {
                Path outerShapeAndroidPath = null;
                if(!l.getIsSingleSlot())
                    outerShapeAndroidPath = outerShapePath.createAndroidPath();

                if(outerShapeAndroidPath != null)
                    c.drawPath(outerShapeAndroidPath, fillPaint);

                c.drawPath(shapePath.createAndroidPath(), deletePaint);
                if(outerShapeAndroidPath != null)
                {
                    strokePaint.setColor(Color.WHITE);
                    c.drawPath(outerShapeAndroidPath, strokePaint);
                }
            }
            else
            {
                // Default case: the shape is filled in the type color and the outer square, if
                // present, is outlined in the same color.
                c.drawPath(shapePath.createAndroidPath(), fillPaint);
                if(!l.getIsSingleSlot())
                    c.drawPath(outerShapePath.createAndroidPath(), strokePaint);
            }
        }


        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Collage                                  ***/
    /*****************************************************************************************/

    private static Bitmap getCollageThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {

        // scale up for tablet
        if(Common.isTablet && (thumbnailType == ThumbnailType.LIST_INACTIVE || thumbnailType == ThumbnailType.LIST_NORMAL || thumbnailType == ThumbnailType.LIST_SELECTED))
            thumbnailSize = thumbnailSize * 2;

        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        // At 120 px, the padding is 3 and the positive offset 6.36, which gives an orange inset
        // square from 9.36 to 110.64 for ALBUM_SELECTED.
        float path_padding = strokeWidth / 2;
        float outerClippingPathOffset = thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline starts white; only ALBUM_SELECTED switches it to orange, just before the
        // frame is drawn.
        strokePaint.setStrokeWidth(strokeWidth);
        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // setting color white
        strokePaint.setColor(Color.WHITE);
        // LIST_SELECTED gets a solid orange padded square beneath the caption, while other list
        // types keep a transparent background behind white text.
        if (thumbnailType == ThumbnailType.LIST_SELECTED){
            // setting orange background
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            Path rectPath = new Path();
            rectPath.addRect(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding, Path.Direction.CW);
            c.drawPath(rectPath, fillPaint);
        }

        /// draw word
        if (thumbnailType == ThumbnailType.LIST_INACTIVE || thumbnailType == ThumbnailType.LIST_NORMAL ||
                thumbnailType == ThumbnailType.LIST_SELECTED) {
            c.save();

            // Both captions are split into lines, and the single longest line across both sets
            // maxTextLength and mainText. This gives collage and stitch list thumbnails the same
            // base font size. For example, captions of "AB" and "ABCD\nX" give 4.
            String[] collageTexts = Common.collageThumbText.split("\n");
            String[] stitchTexts = Common.stitchThumbText.split("\n");

            String mainText = null;
            int maxTextLength = 0;

            for (int i = 0; i < collageTexts.length; i++) {
                if (maxTextLength < collageTexts[i].length()) {
                    maxTextLength = collageTexts[i].length();
                    mainText = collageTexts[i];
                }
            }

            for (int i = 0; i < stitchTexts.length; i++) {
                if (maxTextLength < stitchTexts[i].length()) {
                    maxTextLength = stitchTexts[i].length();
                    mainText = stitchTexts[i];
                }
            }

            Rect bounds = new Rect();
            // The font size is 0.9 * size / maxTextLength, so at 120 px with a 6-character longest
            // line the text size is 18.
            Paint textPaint = getThumbTextPaint(l.getType(), thumbnailSize, maxTextLength);

            // Only when both captions are single-line is the text enlarged to fill 85% of the
            // width. r is the measured width over the desired width, and dividing the size by r
            // scales the width to the target. For example, desired 102 and actual 68 give r =
            // 0.667, so size 18 grows to 27. Text already wider than the target is left unchanged.
            if (collageTexts.length <= 1) {
                if (stitchTexts.length <= 1) {
                    float desiredTextWidth = thumbnailSize * 0.85f;
                    float actualTextWidth = textPaint.measureText(mainText);
                    if (desiredTextWidth > actualTextWidth) {
                        float r = actualTextWidth / desiredTextWidth;
                        textPaint.setTextSize(textPaint.getTextSize() / r);
                    }
                }
                // one word draw center
                textPaint.getTextBounds(Common.collageThumbText, 0, Common.collageThumbText.length(), bounds);
                c.drawText(Common.collageThumbText,
                        0,
                        Common.collageThumbText.length(),
                        thumbnailSize / 2,
                        thumbnailSize / 2 + bounds.height() / 2,
                        textPaint);

            } else {

                boolean hasMidLineWord = false;
                int lineSize = collageTexts.length;
                if (lineSize % 2 == 1)
                    hasMidLineWord = true;

                for (int i = 0; i < collageTexts.length; i++) {
                    textPaint.getTextBounds(collageTexts[i], 0, collageTexts[i].length(), bounds);

                    if (hasMidLineWord)
                        c.drawText(collageTexts[i],
                                0,
                                collageTexts[i].length(),
                                thumbnailSize / 2,
                                thumbnailSize / 2 + bounds.height() * i - bounds.height() * 0.3f,
                                textPaint);

                    else
                        c.drawText(collageTexts[i],
                                0,
                                collageTexts[i].length(),
                                thumbnailSize / 2,
                                thumbnailSize / 2 + bounds.height() * i,
                                textPaint);
                }
            }

            c.restore();
        }

        /// draw stroke

        Path rectPath = new Path();
        // The frame is inset by half a stroke so its full width stays inside the bitmap.
        rectPath.addRect(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding, Path.Direction.CW);

        if (thumbnailType == ThumbnailType.ALBUM_SELECTED)
            strokePaint.setColor(Constants.OrangeColor);

        c.drawPath(rectPath, strokePaint);

        /// draw reference

        if (thumbnailType == ThumbnailType.ALBUM_SELECTED) {
            // ALBUM_SELECTED adds a solid orange square inset by the offset inside the orange
            // frame, leaving a transparent gap between them.
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            Path orangePath = new Path();
            orangePath.addRect(path_padding + outerClippingPathOffset, path_padding + outerClippingPathOffset,
                    thumbnailSize - path_padding - outerClippingPathOffset, thumbnailSize - path_padding - outerClippingPathOffset, Path.Direction.CW);
            c.drawPath(orangePath, fillPaint);
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Stitch                                  ***/
    /*****************************************************************************************/

    private static Bitmap getStitchThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {

        // scale up for tablet
        if(Common.isTablet && (thumbnailType == ThumbnailType.LIST_INACTIVE || thumbnailType == ThumbnailType.LIST_NORMAL || thumbnailType == ThumbnailType.LIST_SELECTED))
            thumbnailSize = thumbnailSize * 2;

        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        // Same geometry as the collage routine. The tablet doubling above applies first, so at 120
        // px on a tablet the list bitmap is 240 px with a 12 px stroke.
        float path_padding = strokeWidth / 2;
        float outerClippingPathOffset = thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // setting color white
        strokePaint.setColor(Color.WHITE);
        // LIST_SELECTED gets an orange padded square behind the caption.
        if (thumbnailType == ThumbnailType.LIST_SELECTED){
            // setting orange background
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            Path rectPath = new Path();
            rectPath.addRect(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding, Path.Direction.CW);
            c.drawPath(rectPath, fillPaint);
        }

        /// draw word
        if (thumbnailType == ThumbnailType.LIST_INACTIVE || thumbnailType == ThumbnailType.LIST_NORMAL ||
                thumbnailType == ThumbnailType.LIST_SELECTED) {
            c.save();

            // As in the collage routine, the longest line across both captions sets the shared
            // font size, so switching between the two thumbnails keeps the lettering consistent.
            String[] collageTexts = Common.collageThumbText.split("\n");
            String[] stitchTexts = Common.stitchThumbText.split("\n");

            String mainText = null;
            int maxTextLength = 0;

            for (int i = 0; i < collageTexts.length; i++) {
                if (maxTextLength < collageTexts[i].length()) {
                    maxTextLength = collageTexts[i].length();
                    mainText = collageTexts[i];
                }
            }

            for (int i = 0; i < stitchTexts.length; i++) {
                if (maxTextLength < stitchTexts[i].length()) {
                    maxTextLength = stitchTexts[i].length();
                    mainText = stitchTexts[i];
                }
            }

            Rect bounds = new Rect();
            Paint textPaint = getThumbTextPaint(l.getType(), thumbnailSize, maxTextLength);

            // The roles of the two captions are swapped relative to the collage routine, and only
            // the stitch caption is drawn. Enlargement to 85% of the width still requires both
            // captions to be single-line.
            if (stitchTexts.length <= 1) {
                if (collageTexts.length <= 1) {
                    float desiredTextWidth = thumbnailSize * 0.85f;
                    float actualTextWidth = textPaint.measureText(mainText);
                    if (desiredTextWidth > actualTextWidth) {
                        float r = actualTextWidth / desiredTextWidth;
                        textPaint.setTextSize(textPaint.getTextSize() / r);
                    }
                }
                // one word draw center
                textPaint.getTextBounds(Common.stitchThumbText, 0, Common.stitchThumbText.length(), bounds);
                // The single-line stitch caption is centered with the same half-bounds baseline
                // shift as the collage caption.
                c.drawText(Common.stitchThumbText,
                        0,
                        Common.stitchThumbText.length(),
                        thumbnailSize / 2,
                        thumbnailSize / 2 + bounds.height() / 2,
                        textPaint);

            } else {
                // Multi-line stitch captions use the same per-line baseline rule: the center plus
                // i heights, raised by 0.3 of a height when the line count is odd.
                boolean hasMidLineWord = false;
                int lineSize = stitchTexts.length;
                if (lineSize % 2 == 1)
                    hasMidLineWord = true;

                for (int i = 0; i < stitchTexts.length; i++) {
                    textPaint.getTextBounds(stitchTexts[i], 0, stitchTexts[i].length(), bounds);

                    if (hasMidLineWord)
                        c.drawText(stitchTexts[i],
                                0,
                                stitchTexts[i].length(),
                                thumbnailSize / 2,
                                thumbnailSize / 2 + bounds.height() * i - bounds.height() * 0.3f,
                                textPaint);

                    else
                        c.drawText(stitchTexts[i],
                                0,
                                stitchTexts[i].length(),
                                thumbnailSize / 2,
                                thumbnailSize / 2 + bounds.height() * i,
                                textPaint);
                }
            }

            c.restore();
        }

        /// draw stroke

        Path rectPath = new Path();
        // The same white padded frame follows, turned orange for ALBUM_SELECTED.
        rectPath.addRect(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding, Path.Direction.CW);

        if (thumbnailType == ThumbnailType.ALBUM_SELECTED)
            strokePaint.setColor(Constants.OrangeColor);

        c.drawPath(rectPath, strokePaint);

        /// draw reference
        if (thumbnailType == ThumbnailType.ALBUM_SELECTED) {
            // ALBUM_SELECTED again gets the orange square inset by the positive offset.
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            Path orangePath = new Path();
            orangePath.addRect(path_padding + outerClippingPathOffset, path_padding + outerClippingPathOffset,
                    thumbnailSize - path_padding - outerClippingPathOffset, thumbnailSize - path_padding - outerClippingPathOffset, Path.Direction.CW);
            c.drawPath(orangePath, fillPaint);
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 TextPaint                                  ***/
    /*****************************************************************************************/

    private static Paint getThumbTextPaint(Layout.LayoutType layoutType, int thumbnailSize, float maxTextLength) {

        // Divides 90% of the side among the characters of the longest line, so longer captions get
        // proportionally smaller text. For example, 240 px with 8 characters gives 27.
        float textSize = (thumbnailSize * 0.90f) / maxTextLength;

        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setTextSize(textSize);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.FILL);
        // Center alignment makes the x passed to drawText the horizontal midpoint of the text,
        // which lets callers pass thumbnailSize / 2 directly.
        rectPaint.setTextAlign(Paint.Align.CENTER);

        return rectPaint;
    }

    /*****************************************************************************************/
    /***                                 Rounded Rect                                  ***/
    /*****************************************************************************************/

    private static Bitmap getCurveThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {


        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        // Same stroke and padding rules as the polygon routine, with the offset negated for
        // createOffsetPath.
        float path_padding = strokeWidth / 2;
        float outerClippingPathOffset = -thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // setting color
        strokePaint.setColor(colorForThumbnailType(thumbnailType));
        // The outline follows the thumbnail type, while the selected slot's fill is orange.
        fillPaint.setColor(Constants.OrangeColor);

        // Clear background
        c.drawColor(Color.TRANSPARENT);

        final ArrayList<PointF> points = l.getPoints();
        final ArrayList<Polygon> polygons = l.getPolygons();
        // Holds one index list per polygon, read by the same index as polygons, so it needs an
        // entry for each slot.
        ArrayList<ArrayList<Integer>> roundingPoint = l.getRoundingPoint();

        for(int i=0;i<polygons.size();i++)
        {

            Polygon polygon = polygons.get(i);
            SmartPath subPath = polygon.getSmartPath(points, thumbnailSize - strokeWidth, thumbnailSize - strokeWidth);
            ArrayList<Integer> polyRoundingPoint = roundingPoint.get(i);

            // The slot path is rounded with a factor of 1.0 using this polygon's index list, then
            // flattened before conversion. The derived offset path below starts from this
            // flattened result.
            subPath = subPath.createRoundedPath(1.0f, polyRoundingPoint);
            subPath.flatten();

            Path androidPath = subPath.createAndroidPath();
            // As in the polygon routine, only the Android path is shifted by the padding, so the
            // offset path must be shifted separately.
            androidPath.offset(path_padding, path_padding);

            // The selected slot in album mode gets an orange inset fill, drawn before the outline
            // so the stroke stays visible on top of it.
            if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == i)
            {
                SmartPath outsidePath = subPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
                Path outsideAndroidPath = outsidePath.createAndroidPath();

                outsideAndroidPath.offset(path_padding, path_padding);
                c.drawPath(outsideAndroidPath, fillPaint);

                c.drawPath(androidPath, strokePaint);
            }else
            {
                c.drawPath(androidPath, strokePaint);
            }
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Circle                                  ***/
    /*****************************************************************************************/

    private static Bitmap getCircleThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {


        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        float path_padding = strokeWidth / 2;
        // The negated offset of -6.36 px at 120 px is passed to createOffsetPath for whichever of
        // the three slots is selected.
        float outerClippingPathOffset = -thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        Paint orangePaint = new Paint();
        orangePaint.setStyle(Paint.Style.FILL);
        orangePaint.setAntiAlias(true);

        // setting color
        strokePaint.setColor(colorForThumbnailType(thumbnailType));
        fillPaint.setColor(colorForThumbnailType(thumbnailType));
        orangePaint.setColor(Constants.OrangeColor);

        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // Integer math centers a circle with a diameter of half the side. At 120 px its bounding
        // square runs from 30 to 90; at 121 px it still uses 60, 30 and 90.
        int circleSize = thumbnailSize / 2;
        int pathLeft = thumbnailSize / 4;
        int pathTop = thumbnailSize / 4;
        int pathRight = pathLeft + circleSize;
        int pathBottom = pathTop + circleSize;

        SmartPath circlePath = new SmartPath(new RectF(pathLeft, pathTop, pathRight, pathBottom));
        // Rounding a square with a radius of half its side turns it into a circle.
        circlePath = circlePath.createRoundedPathWithRadius(circleSize / 2);
        circlePath.flatten();

        // The padded square is split at the vertical center line. Each half has the circle
        // subtracted with even-odd fill, giving slot 1 (left) and slot 2 (right), while the circle
        // is slot 0. These rectangles already include the padding in their coordinates, so no
        // offset is applied afterwards.
        SmartPath leftRectPath = new SmartPath(new RectF(path_padding, path_padding, thumbnailSize / 2.0f, thumbnailSize - path_padding));
        leftRectPath = leftRectPath.createClippedPath(circlePath, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);

        SmartPath rightRectPath = new SmartPath(new RectF(thumbnailSize / 2.0f, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding));
        rightRectPath = rightRectPath.createClippedPath(circlePath, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);

        // All three outlines are drawn for every thumbnail type. Only the album types add the
        // orange highlight below.
        c.drawPath(leftRectPath.createAndroidPath(), strokePaint);
        c.drawPath(rightRectPath.createAndroidPath(), strokePaint);
        c.drawPath(circlePath.createAndroidPath(), strokePaint);

        SmartPath activeSlotPath = null;

        // selectedNum 0, 1 and 2 pick the circle, left part and right part. Any other value, or a
        // list type, leaves activeSlotPath null and adds nothing.
        if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 0)
        {
            activeSlotPath = circlePath.createOffsetPath(outerClippingPathOffset); // minus offset is right
        }else if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 1)
        {
            activeSlotPath = leftRectPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
        }else if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 2)
        {
            activeSlotPath = rightRectPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
        }

        if(activeSlotPath != null)
        {
            // The highlight is drawn after the outlines, so it lies over them where they overlap.
            c.drawPath(activeSlotPath.createAndroidPath(), orangePaint);
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Stack                                  ***/
    /*****************************************************************************************/

    private static Bitmap getStackThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {


        // setting
        float strokeWidth = thumbnailSize * strokeWidthRatio;
        float path_padding = strokeWidth / 2;
        // Negated offset for createOffsetPath, -6.36 px at 120 px.
        float outerClippingPathOffset = -thumbnailSize * fillPathOffsetRatio;

        // Create image
        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // FILL_AND_STROKE with a stroke width extends the fill by half a stroke beyond the path.
        // The orange and white slot shapes therefore grow by 3 px at 120 px on every side.
        Paint orangePaint = new Paint();
        orangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        orangePaint.setStrokeWidth(strokeWidth);
        orangePaint.setAntiAlias(true);

        Paint orangeFillPaint = new Paint();
        orangeFillPaint.setStyle(Paint.Style.FILL);
        orangeFillPaint.setAntiAlias(true);

        Paint whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whiteFillPaint.setStrokeWidth(strokeWidth);
        whiteFillPaint.setAntiAlias(true);

        // setting color
        strokePaint.setColor(colorForThumbnailType(thumbnailType));
        fillPaint.setColor(colorForThumbnailType(thumbnailType));
        orangePaint.setColor(Constants.OrangeColor);
        orangeFillPaint.setColor(Constants.OrangeColor);
        whiteFillPaint.setColor(Color.WHITE);

        // Clear background
        c.drawColor(Color.TRANSPARENT);

        // Slot 0 is the base frame. Every later polygon is drawn as a card stacked on it, so
        // drawing order follows list order.
        final ArrayList<PointF> points = l.getPoints();
        final ArrayList<Polygon> polygons = l.getPolygons();

        for(int i=0;i<polygons.size();i++)
        {
            Polygon polygon = polygons.get(i);
            SmartPath subPath = polygon.getSmartPath(points, thumbnailSize - strokeWidth, thumbnailSize - strokeWidth);
            Path androidPath = subPath.createAndroidPath();
            androidPath.offset(path_padding, path_padding);

            // The base slot is only outlined, with an orange inset fill beneath the outline when
            // it is the selected album slot.
            if(i == 0)
            {
                if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == 0)
                {
                    SmartPath outsidePath = subPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
                    Path outsideAndroidPath = outsidePath.createAndroidPath();

                    outsideAndroidPath.offset(path_padding, path_padding);
                    c.drawPath(outsideAndroidPath, orangeFillPaint);

                    c.drawPath(androidPath, strokePaint);
                }else
                {
                    c.drawPath(androidPath, strokePaint);
                }
            }else
            {
                // Stacked slots are drawn from their offset path. It is shifted by a fixed 3 px,
                // which equals path_padding only at 120 px.
                SmartPath outsidePath = subPath.createOffsetPath(outerClippingPathOffset); // minus offset is right
                Path outsideAndroidPath = outsidePath.createAndroidPath();
                outsideAndroidPath.offset(3, 3);

                // In album mode, the selected card is orange and the other cards white. List
                // thumbnails fill cards in the type color and outline them, so cards drawn later
                // cover earlier ones.
                if((thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED) && selectedNum == i)
                {
                    c.drawPath(outsideAndroidPath, orangePaint);
                }else if(thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED)
                {
                    c.drawPath(outsideAndroidPath, whiteFillPaint);
                }else
                {
                    c.drawPath(outsideAndroidPath, fillPaint);
                    c.drawPath(outsideAndroidPath, strokePaint);
                }
            }

            // In album mode with slot 0 selected, the loop stops after the base slot, so the
            // stacked cards are not drawn at all.
            if(thumbnailType == ThumbnailType.ALBUM_NORMAL || thumbnailType == ThumbnailType.ALBUM_SELECTED)
            {
                if(selectedNum == 0)
                    break;
            }
        }

        return bitmap;
    }

    /*****************************************************************************************/
    /***                                 Magazine                                  ***/
    /*****************************************************************************************/

    private static Bitmap getMagazineThumbnailImage(Layout l, ThumbnailType thumbnailType, int selectedNum, int thumbnailSize) {
        // Remains null for the three list types, so createLayoutThumbnail returns null for
        // magazine list thumbnails.
        Bitmap bm = null;

        if (thumbnailType == ThumbnailType.LIST_INACTIVE || thumbnailType == ThumbnailType.LIST_NORMAL ||
                thumbnailType == ThumbnailType.LIST_SELECTED) {
            // list types get no thumbnail
        } else {
            // setting
            float strokeWidth = thumbnailSize * strokeWidthRatio;
            float path_padding = strokeWidth / 2;
            // Positive offset applied directly to the inset rectangle, 9.36 to 110.64 at 120 px,
            // the same as the collage routine.
            float outerClippingPathOffset = thumbnailSize * fillPathOffsetRatio;

            // Create image
            Bitmap bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            // Clear background
            c.drawColor(Color.TRANSPARENT);

            // setting color white
            strokePaint.setColor(Color.WHITE);

            /// draw stroke

            Path rectPath = new Path();
            // Only a padded frame is drawn: white for ALBUM_NORMAL, orange for ALBUM_SELECTED.
            rectPath.addRect(path_padding, path_padding, thumbnailSize - path_padding, thumbnailSize - path_padding, Path.Direction.CW);

            if (thumbnailType == ThumbnailType.ALBUM_SELECTED)
                strokePaint.setColor(Constants.OrangeColor);

            c.drawPath(rectPath, strokePaint);

            /// draw reference

            if (thumbnailType == ThumbnailType.ALBUM_SELECTED) {
                // ALBUM_SELECTED adds the inset orange square, with the transparent gap between it
                // and the frame marking the selection.
                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(Constants.OrangeColor);

                Path orangePath = new Path();
                orangePath.addRect(path_padding + outerClippingPathOffset, path_padding + outerClippingPathOffset,
                        thumbnailSize - path_padding - outerClippingPathOffset, thumbnailSize - path_padding - outerClippingPathOffset, Path.Direction.CW);
                c.drawPath(orangePath, fillPaint);
            }

            return bitmap;
        }

        return bm;
    }


    /**
     * Maps ALBUM_SELECTED and LIST_SELECTED to orange and LIST_INACTIVE to gray. LIST_NORMAL and
     * ALBUM_NORMAL fall through to the white default.
     */
    private static final int colorForThumbnailType(ThumbnailType thumbnailType) {
        int resultColor = Color.WHITE;

        switch (thumbnailType) {
            case ALBUM_SELECTED:
            case LIST_SELECTED:
                resultColor = Constants.OrangeColor;
                break;

            case LIST_INACTIVE:
                resultColor = Constants.GrayColor;
                break;
        }

        return resultColor;
    }

}
