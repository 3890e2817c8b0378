/*
 * Renders a layout's photos, background and stickers into one output bitmap at a chosen quality,
 * then writes it to external storage and adds it to the media store. createSaveImage picks a
 * renderer by layout type. Most renderers work the same way: size the output with
 * saveImageSizeFor, paint the background on a Java canvas and hand that bitmap to the JNICanvas
 * native canvas. Then, for each slot that has an image, they clip the source photo to the slot
 * path in a scratch bitmap and draw it, with an optional shadow, through the native calls. The
 * result comes back from nativeGetCanvasBitmap, drawDecoItem draws stickers over it, and for
 * outside-clipped layouts clipOutside masks the edges. Slots, images and stickers come from shared
 * singletons and static lists, and progress goes to exec as 0, 10, per-slot steps, 80 and 100.
 */
package com.privodex.Moldiv.Layout;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.JNICanvas;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Save.ProgressChangeExecutor;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/* 레이아웃뷰 저장용 이미지를 만드는 클래스
 */
public class LayoutSaveImageCreator {

    /* * Static variables
     */
    public static Uri savedUri;
    /**
     * Full path of the last file written by saveImage; savedUri just above holds the file URI of
     * the same file. Both are static, so each successful save replaces the values left by the
     * previous one, and savedUri is set before the media-store insert while this is set just
     * before it.
     */
    public static String savedPath;

    /* * 저장용 이미지 생성
     */
    // 구도에 따른 저장용 이미지 생성
    public static Bitmap createSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {
        // Stays null when the layout type matches none of the cases, so callers get null back for
        // any other type.
        Bitmap saveBitmap = null;

        // Each case builds the complete image, including background, stickers and progress
        // reports, on its own; nothing is applied afterwards in common.
        switch (layout.getType()) {
            case Polygon:
                saveBitmap = getPolygonSaveImage(layout, quality, size, context, exec);
                break;
            case Shape:
                saveBitmap = getShapeSaveImage(layout, quality, size, context, exec);
                break;
            case Collage:
                saveBitmap = getCollageSaveImage(layout, quality, size, context, exec);
                break;
            case Stitch:
                saveBitmap = getStitchSaveImage(layout, quality, size, context, exec);
                break;
            case Curve:
                saveBitmap = getCurveSaveImage(layout, quality, size, context, exec);
                break;
            case Circle:
                saveBitmap = getCircleSaveImage(layout, quality, size, context, exec);
                break;
            case Stack:
                saveBitmap = getStackSaveImage(layout, quality, size, context, exec);
                break;
            case Magazine:
                saveBitmap = getMagazineSaveImage(layout, quality, size, context, exec);
                break;
            default:
                break;
        }

        return saveBitmap;
    }

    /* * Etc.
     */
    public final static int saveSizeHeightException(SaveQuality quality) {

        // Thumbnail output is built one pixel shorter than its computed save height; other
        // qualities keep the full height. Every renderer subtracts this when it creates its result
        // bitmap, so a 640x480 thumbnail size gives a 640x479 bitmap.
        return (quality == SaveQuality.Thumbnail) ? 1 : 0;
    }

    public final static int savePathOffsetException(SaveQuality quality) {

        // Outward offset in pixels for slot paths when there is no spacing between slots: 2 for
        // thumbnails, 1 for the other qualities, so each slot grows slightly past the edges it
        // shares with its neighbours.
        return (quality == SaveQuality.Thumbnail) ? 2 : 1;
    }

    /* * 저장용 이미지
     */
    // 기존 구도의 저장용 이미지
    private static Bitmap getPolygonSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {
        
        // exec may be null, so every progress report is guarded. This renderer reports 0 here, 10
        // after the background, 10 to 70 across the slots, 80 before stickers and 100 at the end.
        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        // Ratio of output width to on-screen view width. Slot offsets, shadow offsets and sticker
        // positions are measured in view pixels and are multiplied by it; a 512-wide view saved
        // 2048 wide gives 4.
        float imgRatio = (float) saveSize.width / size.width;

        // Polygons index into the shared points list, and angles, when not null, holds one extra
        // rotation per polygon, read by index i below.
        ArrayList<PointF> points = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();
        ArrayList<Float> angles = layout.getAngles();

        // 간격 설정
        int longSide = saveSize.getLongSide();
        // Margin is a fraction of the long side, truncated and then doubled to cover both edges.
        // With long side 2048 and border margin 0.5: (int)(0.5*0.15*2048)=153, so bMargin 306 and
        // hbMargin 153.
        int bMargin = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
        int hbMargin = bMargin / 2;
        // Spacing is taken from what the margins leave: continuing the example with border spacing
        // 0.5, (int)(0.5*0.1*(2048-306)) = 87, and each slot edge is later inset by hbSpacing 43.
        int bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
        int hbSpacing = bSpacing / 2;

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        // shadowVal is the derived shadow strength, shadowRatio the offset used to shift each
        // shadow, and shadowMargin a radius scaled by the long side that pads every slot bitmap
        // when a shadow is drawn.
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);
        int shadowMargin = Layout.getShadowRadius(shadowVal, longSide);

        // With a Shape outside clip the slot spacing is dropped, so the width and height below
        // subtract only the margin, the per-slot inset is skipped and rounding is not applied.
        if (layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
            bSpacing = 0;
            hbSpacing = 0;
        }

        // Area the polygon coordinates are scaled into. The slot paths are later moved by hbMargin
        // + hbSpacing, which centres this area in the output, since bMargin + bSpacing was
        // subtracted in total.
        int width = saveSize.width - bMargin - bSpacing;
        int height = saveSize.height - bMargin - bSpacing;

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 외곽선 클립용 패스 설정
        SmartPath outerClippingPath = null;
        // The outer clipping path is copied and fitted to the whole output, so every slot path can
        // be intersected with it below.
        if (layout.isOutsideClipped()) {
            // 클립 패스 복사
            outerClippingPath = layout.getOutsideClippingPath().copy();
            // 클립 내부에 꽉차는 사이즈 설정
            outerClippingPath.fillInRect(new RectF(0.0f, 0.0f, saveSize.width, saveSize.height));

            // Inset is half the margin plus the full spacing, e.g. 153 + 87 = 240 px inward. When
            // both are 0 the path is grown outward by 1 px instead of being left at the image
            // edge.
            float spacing = hbMargin + bSpacing;
            if (spacing != 0) {
                // 안쪽으로 Offset
                outerClippingPath = outerClippingPath.createOffsetPath(-spacing, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
            } else {
                outerClippingPath = outerClippingPath.createOffsetPath(1.0f, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
            }
        }

        // 작업할 패스 생성
        ArrayList<SmartPath> polyPaths = new ArrayList<>();
        // Ends as the largest short side among the rectangular slots, because it only ever rises
        // from 0; non-rectangular slots do not count. Every rectangular slot then shares one
        // corner radius derived from it.
        int shortestSideAmongSlots = 0;
        for (int i = 0; i < polygons.size(); i++) {
            // Paths are built before the canvas so the shared corner radius is known before any
            // slot is drawn; each path is scaled into width x height.
            SmartPath polyPath = polygons.get(i).getSmartPath(points, width, height);
            polyPaths.add(polyPath);

            // isRect(null) picks out slots that are plain rectangles, the only ones that count for
            // the shared radius.
            if (polyPath.isRect(null)) {
                RectF bounds = polyPath.getBounds();
                int shortSide = (int) ((bounds.width() > bounds.height()) ? bounds.height() : bounds.width());
                if (shortSide > shortestSideAmongSlots) {
                    shortestSideAmongSlots = shortSide;
                }
            }
        }
        // Half the short side times the layout roundness, e.g. short side 500 and roundness 0.4
        // give a 100 px radius; with no rectangular slot the radius is 0.
        float roundness = ((shortestSideAmongSlots * layout.getRoundness()) / 2.0f);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        // The background is painted with the Java canvas before the bitmap is handed to the native
        // canvas, because the Java copy is recycled right after.
        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        // From here until nativeGetCanvasBitmap, all slot drawing goes through JNICanvas; the
        // recycled Java bitmap and its canvas are not drawn on again.
        canvasBitmap.recycle();

        if (exec != null) {
            // Background done; the slot loop reports values from 10 upward.
            exec.execute(10);
        }

        // Per slot, the path is moved into place, inset by half the spacing, rounded, grown when
        // there is no spacing and clipped to the outer path, in that order. The order matters:
        // rounding after the inset keeps the radius on the visible edge.
        for (int i = 0; i < polygons.size(); i++) {
            SmartPath polyPath = polyPaths.get(i);
            // 사용할 폴리곤 패스를 임시 보관

            // 도형 움직이기
            polyPath.move(hbMargin + hbSpacing, hbMargin + hbSpacing);

            // Each neighbour gives up half the gap, so two adjacent slots end up about bSpacing
            // apart (43 + 43 = 86 px in the example).
            if (hbSpacing > 0) {
                polyPath = polyPath.createOffsetPath(-hbSpacing);
            }

            // Rounding is skipped for the Shape clip type, where the outer shape alone defines the
            // edge.
            if (layout.getRoundness() > 0 && layout.getOutsideClipType() != Layout.OutsideClippingType.Shape) {
                // Rect를 따로 판별해야 함
                if (polyPath.isRect(null)) {
                    // Rectangles get the absolute shared radius; other polygons pass the layout
                    // roundness straight to createRoundedPath.
                    polyPath = polyPath.createRoundedPathWithRadius(roundness);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }

                // The rounded curves are flattened before the later offset and clipping steps.
                polyPath.flatten();
            }

            // Without spacing the path grows outward by savePathOffsetException, 1 or 2 px, so
            // neighbouring slots overlap along shared edges.
            if (hbSpacing <= 0) {
                polyPath = polyPath.createOffsetPath(savePathOffsetException(quality), SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
            }

            // Intersecting with the outer path trims slots that cross the outside clipping shape.
            if (layout.isOutsideClipped()) {
                polyPath = polyPath.createClippedPath(outerClippingPath);
            }

            // Slot i is drawn in polygon i. A slot whose image key is 0 or less is skipped, so the
            // background shows through its area.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imgKey = slot.getImageKey();
            if (imgKey > 0) {
                ImageSet imgset = ImageManager.sharedInstance().getImage(imgKey);
                // 현재슬롯의 이미지셋을 가져옴

                if (exec != null) {
                    // Progress spreads 60 points over the polygons: with 4 polygons the slots
                    // report 25, 40, 55 and 70.
                    exec.execute((int) (10 + ((60.0f / polygons.size()) * (i + 1))));
                }

                // The scratch bitmap only covers the slot's bounding box; everything below is
                // drawn in that local space and placed at boundRect.left/top at the end.
                RectF boundRect = polyPath.getBounds();
                // Bound Rect로 작업용 캔버스 사이즈를 정함
                float scale = slot.getZoomScale();
                Bitmap sourceBitmap = imgset.getSourceImage(quality);
                Size<Integer> previewSize = imgset.getPreviewSize();
                // Both sizes use their shorter side, so the ratio holds whatever the orientation.
                // A 4000x3000 source with an 800x600 preview gives 600/3000 = 0.2.
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                // The on-screen zoom was measured against the preview, so it is multiplied by this
                // ratio to apply to the full-size source.
                float orgPrvRatio = prvSize / orgSize;
                int cWidth = (int) boundRect.width();
                int cHeight = (int) boundRect.height();
                int shadowPadding = 0;
                // With a shadow, the scratch bitmap gets shadowMargin on every side so the blurred
                // edge has room; the image and mask are shifted in by the same padding.
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    cWidth = (int) boundRect.width() + shadowMargin * 2;
                    cHeight = (int) boundRect.height() + shadowMargin * 2;
                }

                // Bitmap.createBitmap throws for a zero width or height, so a slot thinner than 1
                // px still gets a 1x1 bitmap.
                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);

                // 작업용 비트맵 생성
                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                // The slot offset is in view pixels; it is scaled to output pixels and shifted by
                // the shadow padding so it lines up with the padded scratch bitmap.
                offset = new PointF(offset.x * imgRatio + shadowPadding, offset.y * imgRatio + shadowPadding);
                // Drawn size is source size times zoom, preview ratio and view ratio. With the
                // example's 4000-wide source, zoom 1.5 (so scale 0.3) and imgRatio 4: 4000*0.3*4 =
                // 4800 px wide.
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                // The destination is enlarged by 2 px on every side, which stretches the photo
                // slightly past the slot edge.
                Rect imgSrcRect = new Rect((int) (offset.x - 2), (int) (offset.y - 2), right + 2, bottom + 2);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                // Rotation and then flipping both pivot on the centre of the destination
                // rectangle, so the photo turns and mirrors in place.
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                // A scale of -1 on an axis mirrors it; both axes can be flipped at once.
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                imgSrcCanvas.save();
                // The transform applies only between save and restore, so the mask drawn next is
                // not rotated or flipped.
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                imgSrcCanvas.restore();
                // The full-size source is recycled as soon as it has been drawn, to keep only one
                // large bitmap alive per slot.
                sourceBitmap.recycle();

                // 마스킹 처리를 위한 비트맵 만듦
                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                // The path is copied and shifted so the slot's bounding box starts at the shadow
                // padding inside the scratch bitmap; the slot path itself is left where it is.
                xferCanvas.drawPath(new SmartPath(polyPath).move(-boundRect.left + shadowPadding, -boundRect.top + shadowPadding).createAndroidPath(), xferPathPaint);
                // DST_IN keeps the photo's pixels only where the mask is opaque, cutting the photo
                // to the slot shape.
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                // The xfermode is cleared so later users of this paint, including clipOutside,
                // start from a normal paint.
                xferPaint.setXfermode(null);
                xferAlphaBitmap.recycle();

                // 영역 회전
                float angleCorCenX = 0.0f;
                float angleCorCenY = 0.0f;
                // A region with a non-zero angle is rotated as a whole after masking.
                // JBImage.rotate gives a larger bitmap, and half its growth is kept to shift the
                // drawing back.
                if (angles != null && angles.get(i) != 0) {
                    Bitmap tempClippedBitmap = JBImage.rotate(imgClippedBitmap, angles.get(i));
                    // E.g. a 200-wide bitmap that grows to 260 when rotated gives a correction of
                    // 30, so it is drawn 30 px further left and stays centred on the slot.
                    angleCorCenX = (tempClippedBitmap.getWidth() - imgClippedBitmap.getWidth()) / 2.0f;
                    angleCorCenY = (tempClippedBitmap.getHeight() - imgClippedBitmap.getHeight()) / 2.0f;
                    imgClippedBitmap.recycle();
                    imgClippedBitmap = tempClippedBitmap;
                }

                // The shadow is made from the already-masked (and rotated) image, so it follows
                // the slot shape.
                if (shadowStrength > 0) {
                    // createShadowImage takes the shadow radius as its second argument; the result
                    // is drawn before the image so the image sits on top.
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);

                    // 그림자 이미지와 클립 이미지를 순차적으로 그림
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // The shadow is shifted by shadowRatio scaled to output pixels and by the same
                    // padding and rotation corrections as the image; Math.ceil rounds the position
                    // up.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(boundRect.left - angleCorCenX + (shadowRatio * imgRatio) - shadowPadding), (int) Math.ceil(boundRect.top - angleCorCenY + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                // The slot image itself goes to its bounding box, minus the padding and rotation
                // growth, after its shadow.
                JNICanvas.nativeDrawTargetImage((int) Math.ceil(boundRect.left - shadowPadding - angleCorCenX), (int) Math.ceil(boundRect.top - shadowPadding - angleCorCenY));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        // The composed image is read back from the native canvas, which is then cleared for the
        // next save.
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        // Stickers are drawn on the read-back bitmap with a fresh Java canvas, after all slots and
        // shadows.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (layout.isOutsideClipped()) {
            // The final outside mask also trims stickers. The 1 px inward trim in clipOutside is
            // applied only for a Shape clip with no spacing.
            clipOutside(canvas, layout, saveSize, xferPathPaint, xferPaint, layout.getOutsideClipType() == Layout.OutsideClippingType.Shape && bSpacing <= 0);
        }

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    // Shape 구도의 저장용 이미지 생성
    private static Bitmap getShapeSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        // Builds a one- or two-slot layout: slot 0 is the layout's shape and slot 1, if present,
        // is the margin rectangle minus that shape.
        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        // Same view-to-output ratio as in the polygon renderer, e.g. 4 for a 512-wide view saved
        // at 2048.
        float imgRatio = (float) saveSize.width / size.width;

        // 간격 설정
        int shortSide = saveSize.getShortSide();
        // Unlike the polygon renderer, margin and shadow radius are based on the short side; e.g.
        // short side 1536 and margin 0.5 give (int)(0.5*0.15*1536) = 115, so bMargin 230.
        int zeroSpacingPadding = (int) (layout.getBorderMargin() * 0.15f * shortSide);
        int bMargin = zeroSpacingPadding * 2;
        int hbMargin = bMargin / 2;

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);
        // Shadow radius scales with the short side here, matching the margin.
        int shadowMargin = Layout.getShadowRadius(shadowVal, shortSide);

        int width = saveSize.width - bMargin;
        int height = saveSize.height - bMargin;
        // The shape is laid out in a square whose side is the shorter of the inner width and
        // height.
        int shortSide2 = Math.min(width, height);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // Shape Layout 원형 외곽선용 Stroke Path
        Paint xferPathStrokePaint = new Paint();
        xferPathStrokePaint.setAntiAlias(true);
        xferPathStrokePaint.setStyle(Paint.Style.STROKE);
        xferPathStrokePaint.setColor(Color.BLACK);
        // Stroke width is in output pixels and does not change with quality.
        xferPathStrokePaint.setStrokeWidth(2.5f);

        // 이미지 클리핑 마스크 * 최종 DST_IN
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);
        // DST_IN is set once here and kept for every slot; clipOutside sets it again and clears it
        // at the end.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 외곽선 클립용 패스 설정
        SmartPath outerClippingPath = null;
        // Here the outer clip is fitted to the area inside the margins, not the whole output as in
        // the polygon renderer.
        if (layout.isOutsideClipped()) {
            outerClippingPath = layout.getOutsideClippingPath().copy();
            // Rectangle from hbMargin to width + hbMargin on each axis, i.e. the output minus the
            // margin on every side.
            outerClippingPath.fillInRect(new RectF(hbMargin, hbMargin, width + hbMargin, height + hbMargin));
        }

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        ArrayList<SmartPath> slotPaths = new ArrayList<>();
        // The shape path is resized in place by fillInRect below.
        SmartPath slotPath = layout.getShapePath();

        // shapeRect is expressed in units of the square's side and is multiplied by shortSide2
        // below.
        RectF shapeRect = layout.getShapeRect();
        // 비율을 구하기 위해 사이즈 가져옴
        float left;
        float top;
        // The square is centred, pinned top-left, or otherwise pinned to the right edge at the top
        // margin.
        if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.Center) {
            left = hbMargin + (width - shortSide2) / 2.0f;
            top = hbMargin + (height - shortSide2) / 2.0f;
        } else if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.TopLeft) {
            left = hbMargin;
            top = hbMargin;
        } else {
            // Right placement: e.g. width 1800, height 1200 gives square side 1200, so left = 600
            // + hbMargin and top = hbMargin.
            left = (width - shortSide2) + hbMargin;
            top = hbMargin;
        }
        // Flooring keeps the shape origin on a whole pixel.
        left = (float) Math.floor(left);
        top = (float) Math.floor(top);
        // E.g. shapeRect (0.1, 0.1, 0.9, 0.9) in a 1200 square at left 300, top 50 gives (420,
        // 170, 1380, 1010).
        RectF targetRect = new RectF(shapeRect.left * shortSide2 + left, shapeRect.top * shortSide2 + top, shapeRect.right * shortSide2 + left, shapeRect.bottom * shortSide2 + top);

        // 좌표 비율을 고려한 Shape Path의 Rect 설정
        slotPath.fillInRect(targetRect);

        // 외곽선 클립을 할 경우 여기서도 Shape를 클립시켜주어야 함.
        if (layout.isOutsideClipped()) {
            // Non-zero fill rules on both sides for the intersection with the outer clip.
            slotPath = slotPath.createClippedPath(outerClippingPath, SmartPath.PathClipType.Intersection, SmartPath.PathFillRule.NonZero, SmartPath.PathFillRule.NonZero);
        }

        // Index 0 of slotPaths is always the shape slot.
        slotPaths.add(slotPath);

        // For two-slot layouts, slot 1 is the margin rectangle, outer-clipped when needed, with
        // the shape cut out by Difference.
        if (!layout.getIsSingleSlot()) {
            // A new rectangle path covering the area inside the margins.
            slotPath = new SmartPath(new RectF(hbMargin, hbMargin, width + hbMargin, height + hbMargin));

            if (layout.isOutsideClipped()) {
                slotPath = slotPath.createClippedPath(outerClippingPath, SmartPath.PathClipType.Intersection, SmartPath.PathFillRule.NonZero, SmartPath.PathFillRule.NonZero);
            }

            // Difference removes the already-clipped shape, leaving a hole where slot 0 is drawn.
            slotPath = slotPath.createClippedPath(slotPaths.get(0), SmartPath.PathClipType.Difference, SmartPath.PathFillRule.NonZero, SmartPath.PathFillRule.NonZero);

            slotPaths.add(slotPath);
        }

        // 역순으로 그림
        for (int i = layout.getNumberOfSlots() - 1; i >= 0; i--) {
            // Slots are drawn from the last index down, so slot 0, the shape, lands on top of slot
            // 1. slotPaths has one entry per slot, so getNumberOfSlots must match it.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imgKey = slot.getImageKey();
            if (imgKey > 0) {
                slotPath = slotPaths.get(i);
                // 사용할 폴리곤 패스를 임시 보관

                Bitmap sourceBitmap = ImageManager.sharedInstance().getImage(imgKey).getSourceImage(quality);
                Size<Integer> previewSize = ImageManager.sharedInstance().getImage(imgKey).getPreviewSize();
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                float orgPrvRatio = prvSize / orgSize;
                float scale = slot.getZoomScale();

                // The shape slot's photo is scaled up by 0.5% more than its on-screen zoom; slot 1
                // keeps the zoom as is.
                float ratio = i == 0 ? 1.005f : 1.0f;
                scale *= ratio;

                RectF boundRect = slotPath.getBounds();
                if (exec != null) {
                    // Progress counts up while i counts down: with 2 slots, slot 1 reports 40 and
                    // slot 0 reports 70.
                    exec.execute((int) (10 + ((60.0f / layout.getNumberOfSlots()) * (layout.getNumberOfSlots() - i))));
                }

                int cWidth = (int) boundRect.width();
                int cHeight = (int) boundRect.height();
                int shadowPadding = 0;
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    cWidth = (int) boundRect.width() + shadowMargin * 2;
                    cHeight = (int) boundRect.height() + shadowMargin * 2;
                }

                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);

                // 작업용 비트맵 생성
                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                // Offsets are floored here, and the destination rectangle gets no extra pixels
                // around it.
                offset = new PointF((float) Math.floor(offset.x * imgRatio + shadowPadding), (float) Math.floor(offset.y * imgRatio + shadowPadding));
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                // The destination rectangle has exactly the computed size, without the 2 px
                // enlargement the polygon renderer uses.
                Rect imgSrcRect = new Rect((int) offset.x, (int) offset.y, right, bottom);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                // The source is recycled before restore; restore only undoes the canvas transform
                // and does not touch the source bitmap.
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                // 마스킹 처리를 위한 비트맵 만듦
                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                // 최초 패스 상태로 돌린 다음 Shadow, Offset Padding을 줌
                SmartPath maskPath = new SmartPath(slotPath).move(-boundRect.left + shadowPadding, -boundRect.top + shadowPadding);
                // The mask path is built once and drawn as a fill, and again as a stroke for slot
                // 1.
                xferCanvas.drawPath(maskPath.createAndroidPath(), xferPathPaint);

                // 두 번째 슬롯은 외곽선 Stroke도 함께 그림
                if (i == 1) {
                    // Stroking slot 1's mask widens it into the shape's hole, so slot 1's photo
                    // runs under the edge of the shape drawn over it.
                    xferCanvas.drawPath(maskPath.createAndroidPath(), xferPathStrokePaint);
                }
                // xferPaint already carries DST_IN, so this cuts the photo to the mask without
                // resetting the mode.
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                xferAlphaBitmap.recycle();

                if (shadowStrength > 0) {
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);

                    // 그림자 이미지와 클립 이미지를 순차적으로 그림
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // The shadow is offset by shadowRatio in output pixels, then shifted back by
                    // the padding.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(boundRect.left + (shadowRatio * imgRatio) - shadowPadding), (int) Math.ceil(boundRect.top + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                JNICanvas.nativeDrawTargetImage((int) Math.ceil(boundRect.left - shadowPadding), (int) Math.ceil(boundRect.top - shadowPadding));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        // Stickers are drawn after all slots and before the outside clip.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (layout.isOutsideClipped()) {
            // The no-spacing flag here depends on the margin, because this layout has no slot
            // spacing.
            clipOutside(canvas, layout, saveSize, xferPathPaint, xferPaint, layout.getOutsideClipType() == Layout.OutsideClippingType.Shape && bMargin <= 0);
        }

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    // 콜라쥬 구도의 저장용 이미지 생성
    private static Bitmap getCollageSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        // Collage photos are drawn as stickers, so this renderer never uses the native canvas.
        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        // This canvas stays valid throughout, because the bitmap is not handed over or recycled
        // here.
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        if (exec != null) {
            exec.execute(10);
        }

        // Each collage photo is rebuilt from its full-size source and drawn with the stickers;
        // that call reports progress from 10 to 70, and no 80 step is reported.
        drawDecoItemHighQuality(canvas, layout, quality, size, context, exec);

        if (exec != null) {
            exec.execute(100);
        }

        // The bitmap drawn on directly is returned as is; no outside clip is applied.
        return canvasBitmap;
    }

    // 스티치 구도의 저장용 이미지 생성
    private static Bitmap getStitchSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        // Same view-to-output ratio, used for slot offsets and stickers.
        float imgRatio = (float) saveSize.width / size.width;

        // 간격 설정
        int shortSide = saveSize.width;
        // Here margin and spacing come from the output width, and bMargin is a single edge's
        // margin, unlike the doubled value in the polygon renderer.
        int zeroSpacingPadding = (int) (shortSide * layout.getBorderMargin() * 0.15f);
        int bMargin = zeroSpacingPadding;

        // E.g. width 1200 with spacing 0.5 gives (int)(1200*0.5*0.1) = 60 px between images and at
        // each side.
        int bSpacing = (int) (shortSide * layout.getBorderSpacing() * 0.1f);

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);

        // Shadow radius is based on the output width.
        int shadowMargin = Layout.getShadowRadius(shadowVal, shortSide);

        // Column width for every image: total width minus margin and spacing on both sides, e.g.
        // 1200 - 2*90 - 2*60 = 900.
        int width = saveSize.width - bMargin * 2 - bSpacing * 2;

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Running top edge for the next image; it starts at the margin and grows down as images
        // are stacked.
        int top = bMargin;

        // 작업할 패스 생성
        ArrayList<SmartPath> polyPaths = new ArrayList<>();

        // Slot count comes from SlotManager, not from the layout's polygon list.
        SlotManager sm = SlotManager.sharedInstance();
        int shortestSideAmongSlots = 0;
        // The image heights are known only after every slot is read, so the canvas is created
        // after this loop.
        int slotCount = sm.getSlotCount();

        // Empty slots are skipped, so polyPaths can be shorter than the slot list. The slot index
        // for each path is kept in pathSlotIndices.
        ArrayList<Integer> pathSlotIndices = new ArrayList<>();
        // Slots with image key 0 are skipped; they get no path and take up no height.
        for (int i = 0; i < slotCount; i++) {
            int imgKey = sm.getSlot(i).getImageKey();
            // 현재 슬롯에 이미지가 없는 경우 생성 안함.
            if (imgKey == 0) continue;

            // The original pixel size comes from the source info, not from loading the full
            // bitmap.
            PictureInfo picInfo = ImageManager.sharedInstance().getImage(imgKey).getSourceInfo();
            // getOriginalSize receives the orientation, so the width and height used here depend
            // on it.
            Size<Integer> orgSize = picInfo.getOriginalSize(picInfo.orientation);
            float orgSizeWidth = orgSize.width;

            float orgSizeHeight = orgSize.height;
            // Every image is scaled to the column width: a 4000x3000 photo in a 900 column gives
            // ratio 0.225 and height 675.
            float orgRatio = width / orgSizeWidth;
            float h = orgSizeHeight * orgRatio;

            // Each rectangle starts one spacing below the running top and is inset by margin plus
            // spacing from the left.
            RectF polyRect = new RectF(bSpacing + bMargin, top + bSpacing, bSpacing + bMargin + width, top + bSpacing + h);
            SmartPath polyPath = new SmartPath(polyRect);
            polyPaths.add(polyPath);
            // Records which slot this path came from, so the drawing loop reads the right slot
            // even after skipped ones.
            pathSlotIndices.add(i);

            // As in the polygon renderer, this keeps the largest short side among the rectangles.
            int shortSideAmongCurrentSlot = (int)((polyRect.width() > polyRect.height()) ? polyRect.height() : polyRect.width());
            if(shortSideAmongCurrentSlot > shortestSideAmongSlots ) {
                shortestSideAmongSlots = shortSideAmongCurrentSlot;
            }

            // Top is truncated to an int after every image, so fractional heights are dropped as
            // images stack.
            top = (int) (top + bSpacing + h);
        }

        // 반대편에도 슬롯들이랑 떨어진 만큼 top 값을 지정
        top += bSpacing + bMargin;
        // Rounding radius shared by all the rectangles, half the largest short side times the
        // layout roundness.
        float roundness = ((shortestSideAmongSlots * layout.getRoundness()) / 2.0f);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, top - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        // The canvas is as tall as the stacked images plus the closing spacing and margin, not
        // saveSize.height. E.g. two 675-high images with margin 90 and spacing 60:
        // 90+60+675+60+675+60+90 = 1710.
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        // Loops over the built paths, not the slots; pathSlotIndices maps each path back to its
        // slot.
        for (int i = 0; i < polyPaths.size(); i++) {
            SmartPath polyPath = polyPaths.get(i);

            // Stitch paths are never offset, so rounding is the only change made to the plain
            // rectangle.
            if (layout.getRoundness() > 0) {
                // Rect를 따로 판별해야 함
                if (polyPath.isRect(null)) {
                    polyPath = polyPath.createRoundedPathWithRadius(roundness);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }

                polyPath.flatten();
            }

            // Slot index from the mapping saved when the path was built.
            SlotView slot = SlotManager.sharedInstance().getSlot(pathSlotIndices.get(i));
            int imgKey = slot.getImageKey();
            if (imgKey > 0) {
                Bitmap sourceBitmap = ImageManager.sharedInstance().getImage(imgKey).getSourceImage(quality);
                Size<Integer> previewSize = ImageManager.sharedInstance().getImage(imgKey).getPreviewSize();
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                float orgPrvRatio = prvSize / orgSize;

                RectF boundRect = polyPath.getBounds();
                float scale = slot.getZoomScale();
                // With no spacing each photo is scaled up by 0.5%; with spacing the zoom is kept.
                scale *= bSpacing > 0 ? 1.0f : 1.005f;

                if (exec != null) {
                    // Progress is spread over the images that are drawn, not over all slots.
                    exec.execute((int)(10 + (60.0f / polyPaths.size() * (i + 1))));
                }

                int cWidth = (int) boundRect.width();
                int cHeight = (int) boundRect.height();
                int shadowPadding = 0;
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    cWidth = (int) boundRect.width() + shadowMargin * 2;
                    cHeight = (int) boundRect.height() + shadowMargin * 2;
                }

                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);

                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                // The offset is moved by the shadow padding but not floored; the int casts below
                // truncate.
                offset = new PointF(offset.x * imgRatio + shadowPadding, offset.y * imgRatio + shadowPadding);
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                Rect imgSrcRect = new Rect((int) offset.x, (int) offset.y, right, bottom);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                // 마스킹 처리를 위한 비트맵 만듦
                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                // 최초 패스 상태로 돌린 다음 Shadow, Offset Padding을 줌
                SmartPath maskPath = new SmartPath(polyPath).move(-boundRect.left + shadowPadding, -boundRect.top + shadowPadding);
                xferCanvas.drawPath(maskPath.createAndroidPath(), xferPathPaint);

                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferAlphaBitmap.recycle();

                if (shadowStrength > 0) {
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);

                    // 그림자 이미지와 클립 이미지를 순차적으로 그림
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // Shadow and image positions are truncated with an int cast rather than
                    // rounded up with ceil.
                    JNICanvas.nativeDrawTargetImage((int) (boundRect.left + (shadowRatio * imgRatio) - shadowPadding), (int) (boundRect.top + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                // The image goes to the rectangle's top-left, minus the shadow padding.
                JNICanvas.nativeDrawTargetImage((int) (boundRect.left - shadowPadding), (int) (boundRect.top - shadowPadding));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        // drawDecoItem adds DecoLayout.stitchOffset for this layout type when placing stickers.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    // 커브 구도의 저장용 이미지 생성
    private static Bitmap getCurveSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        // Same view-to-output ratio as the other renderers.
        float imgRatio = (float) saveSize.width / size.width;

        ArrayList<PointF> points = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();
        // One list of corner indices per polygon, read with the polygon's index below.
        ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();

        // 간격 설정
        int longSide = saveSize.getLongSide();
        // Margin and spacing follow the polygon renderer, based on the long side with the margin
        // doubled.
        int bMargin = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
        int hbMargin = bMargin / 2;
        int bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
        int hbSpacing = bSpacing / 2;

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);
        int shadowMargin = Layout.getShadowRadius(shadowVal, longSide);

        // Polygons are scaled into the area left after margin and spacing, then moved to the
        // centre.
        int width = saveSize.width - bMargin - bSpacing;
        int height = saveSize.height - bMargin - bSpacing;

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 작업할 패스 생성
        ArrayList<SmartPath> polyPaths = new ArrayList<>();
        // Paths are only built here; rounding, moving and offsetting happen per slot in the
        // drawing loop.
        for (int i = 0; i < polygons.size(); i++) {
            SmartPath polyPath = polygons.get(i).getSmartPath(points, width, height);
            polyPaths.add(polyPath);
        }

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        for (int i = 0; i < polygons.size(); i++) {
            SmartPath polyPath = polyPaths.get(i);
            // roundingPoint must have an entry for every polygon index.
            ArrayList<Integer> rp = roundingPoint.get(i);
            // Curve paths are always passed through createRoundedPathForCurve, with the layout
            // roundness and this polygon's corner indices, then flattened.
            polyPath = polyPath.createRoundedPathForCurve(layout.getRoundness(), rp);
            polyPath.flatten();

            // The move is applied after rounding here, the reverse of the polygon renderer.
            polyPath.move(hbMargin + hbSpacing, hbMargin + hbSpacing);

            // Inset by half the spacing when there is spacing; otherwise grown by 1 or 2 px so
            // neighbours overlap.
            if (hbSpacing > 0) {
                polyPath = polyPath.createOffsetPath(-hbSpacing);
            } else {
                // Outward offset chosen by quality, 2 px for thumbnails and 1 px otherwise.
                polyPath = polyPath.createOffsetPath(savePathOffsetException(quality), SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
            }

            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imgKey = slot.getImageKey();
            // Only slots holding an image are drawn; others leave the background visible.
            if (imgKey > 0) {
                ImageSet imgset = ImageManager.sharedInstance().getImage(imgKey);

                RectF boundRect = polyPath.getBounds();
                float scale = slot.getZoomScale();
                Bitmap sourceBitmap = imgset.getSourceImage(quality);
                Size<Integer> previewSize = imgset.getPreviewSize();
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                float orgPrvRatio = prvSize / orgSize;

                if (exec != null) {
                    exec.execute((int)(10 + (60.0f / polygons.size() * (i + 1))));
                }

                int cWidth = (int) boundRect.width();
                int cHeight = (int) boundRect.height();
                int shadowPadding = 0;
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    cWidth = (int) boundRect.width() + shadowMargin * 2;
                    cHeight = (int) boundRect.height() + shadowMargin * 2;
                }

                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);

                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                offset = new PointF(offset.x * imgRatio + shadowPadding, offset.y * imgRatio + shadowPadding);
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                Rect imgSrcRect = new Rect((int) offset.x, (int) offset.y, right, bottom);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                // 최초 패스 상태로 돌린 다음 Shadow, Offset Padding을 줌
                SmartPath maskPath = new SmartPath(polyPath).move(-boundRect.left + shadowPadding, -boundRect.top + shadowPadding);
                xferCanvas.drawPath(maskPath.createAndroidPath(), xferPathPaint);

                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferAlphaBitmap.recycle();

                if (shadowStrength > 0) {
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);

                    // 그림자 이미지와 클립 이미지를 순차적으로 그림
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // Positions are truncated with int casts, as in the stitch renderer.
                    JNICanvas.nativeDrawTargetImage((int) (boundRect.left + (shadowRatio * imgRatio) - shadowPadding), (int) (boundRect.top + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                JNICanvas.nativeDrawTargetImage((int) (boundRect.left - shadowPadding), (int) (boundRect.top - shadowPadding));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        // No outside clip follows; stickers are the last thing drawn.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    /**
     * Lays out up to three slots: a centred circle (slot 0) and the left and right halves of the
     * area with that circle cut out (slots 1 and 2). Margin and spacing are floats here, and the
     * margin is not doubled.
     */
    private static Bitmap getCircleSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        float imgRatio = (float) saveSize.width / size.width;

        // 간격 설정
        float longSide = saveSize.getLongSide();
        // Truncated through an int cast but kept as a float, e.g. long side 2048 and margin 0.5
        // give 153.0; hbMargin is then 76.5.
        float zeroMarginSize = (int) (layout.getBorderMargin() * 0.15f * longSide);
        float bMargin = zeroMarginSize;
        float hbMargin = bMargin / 2.0f;
        // Spacing is based on the long side minus the single margin.
        float bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
        float hbSpacing = bSpacing / 2.0f;

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);
        // Shadow radius from the long side, as in the polygon renderer.
        int shadowMargin = Layout.getShadowRadius(shadowVal, longSide);

        float width = saveSize.width - bMargin - bSpacing;
        float height = saveSize.height - bMargin - bSpacing;
        float shortSide = 0;

        // The shorter of the inner width and height sets both the circle size and the corner
        // radius.
        if(width > height) {
            shortSide = height;
        } else { // height가 긴 경우
            shortSide = width;
        }

        // A quarter of the short side times roundness, e.g. short side 800 and roundness 0.5 give
        // 100.
        float cornerRadius = ((shortSide / 2.0f) / 2.0f) * layout.getRoundness();

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        // 가운데 원의 크기와 위치
        int newWidth = (int) (shortSide * 0.6f);
        // The circle's diameter is 60% of the short side, centred in the inner area: width 1000
        // and height 800 give diameter 480 at left 260 and top 160.
        int leftAmount = (int) ((width - newWidth) / 2.0f);
        int topAmount = (int) ((height - newWidth) / 2.0f);

        SmartPath circle = new SmartPath(new RectF(leftAmount, topAmount, leftAmount + newWidth, topAmount + newWidth));
        // A radius of half the side turns the square into a circle.
        circle = circle.createRoundedPathWithRadius(newWidth / 2);
        circle.flatten();

        // 둥글게 처리할 모서리 인덱스를 지정
        SmartPath rect1 = new SmartPath(new RectF(0, 0, width / 2.0f, height));
        // Corners are rounded only when the radius is positive; the two indices pick which corners
        // of each half are rounded.
        if(cornerRadius > 0) {
            // Left half: corners 2 and 3 are rounded.
            rect1 = rect1.createRoundedPathWithRadius(cornerRadius, new int[]{2, 3});
            rect1.flatten();
        }
        // The circle is cut out of the half rectangle using even-odd fill on both paths.
        rect1 = rect1.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);

        SmartPath rect2 = new SmartPath(new RectF(width / 2.0f, 0, width, height));
        if(cornerRadius > 0) {
            // Right half: corners 0 and 1 are rounded, the other pair from the left half.
            rect2 = rect2.createRoundedPathWithRadius(cornerRadius, new int[]{0, 1});
            rect2.flatten();
        }
        rect2 = rect2.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);

        // 원, 좌측 사각형, 우측 사각형 순서의 슬롯 패스
        SmartPath[] clipPaths = {circle, rect1, rect2};

        // clipPaths has three entries indexed by slot, so getNumberOfSlots must not exceed 3.
        for (int i = 0; i < layout.getNumberOfSlots(); i++) {
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imgKey = slot.getImageKey();
            if (imgKey > 0) {
                // Slot 0 takes the circle, slot 1 the left half and slot 2 the right half.
                SmartPath clipPath = clipPaths[i];
                // move changes the path stored in clipPaths, and the offset below then replaces
                // the local reference.
                clipPath.move(hbMargin + hbSpacing, hbMargin + hbSpacing);

                // Here the spacing test uses bSpacing rather than its half; the inset is still
                // half the spacing.
                if (bSpacing > 0) {
                    clipPath = clipPath.createOffsetPath(-hbSpacing);
                } else {
                    clipPath = clipPath.createOffsetPath(savePathOffsetException(quality), SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
                }

                Bitmap sourceBitmap = ImageManager.sharedInstance().getImage(imgKey).getSourceImage(quality);
                Size<Integer> previewSize = ImageManager.sharedInstance().getImage(imgKey).getPreviewSize();
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                float orgPrvRatio = prvSize / orgSize;

                // Mask bounds after the move and offset set the scratch bitmap size and where it
                // is drawn.
                RectF maskRect = clipPath.getBounds();

                float scale = slot.getZoomScale();

                if (exec != null) {
                    // Progress spreads over the layout's slot count, including empty slots.
                    exec.execute((int)(10 + (60.0f / layout.getNumberOfSlots() * (i + 1))));
                }

                int cWidth = (int) maskRect.width();
                int cHeight = (int) maskRect.height();
                int shadowPadding = 0;
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    // Padding adds the shadow margin on each side, as in the other renderers.
                    cWidth = cWidth + shadowPadding * 2;
                    cHeight = cHeight + shadowPadding * 2;
                }

                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);
                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                // Offsets are scaled and padded without flooring, and the destination rectangle
                // gets no extra margin.
                offset = new PointF(offset.x * imgRatio + shadowPadding, offset.y * imgRatio + shadowPadding);
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                Rect maskImgRect = new Rect((int) offset.x, (int) offset.y, right, bottom);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, maskImgRect.centerX(), maskImgRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, maskImgRect.centerX(), maskImgRect.centerY());
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), maskImgRect, paint);
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                // The clip path is copied and shifted into the scratch bitmap's local space before
                // it is drawn as the mask.
                SmartPath sPath = new SmartPath(clipPath).move(-maskRect.left + shadowPadding, -maskRect.top + shadowPadding);
                xferCanvas.drawPath(sPath.createAndroidPath(), xferPathPaint);

                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferAlphaBitmap.recycle();

                if (shadowStrength > 0) {
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // Shadow first, offset by shadowRatio in output pixels, then the image on top.
                    JNICanvas.nativeDrawTargetImage((int) (maskRect.left + (shadowRatio * imgRatio) - shadowPadding), (int) (maskRect.top + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                JNICanvas.nativeDrawTargetImage((int) (maskRect.left - shadowPadding), (int) (maskRect.top - shadowPadding));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();
        canvas = new Canvas(canvasBitmap);
        // No outside clip follows for this layout type.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    /**
     * Renders stacked polygons where slot 0 keeps its full outline and every later slot is inset
     * by half the spacing, so later slots sit inside earlier ones with a visible gap. Rounding
     * uses the smallest short side among rectangular slots.
     */
    private static Bitmap getStackSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        float imgRatio = (float) saveSize.width / size.width;

        ArrayList<PointF> points = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();

        // 간격 설정
        int longSide = saveSize.getLongSide();
        // Margin and spacing follow the polygon renderer's formulas.
        int bMargin = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
        int hbMargin = bMargin / 2;
        int bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
        int hbSpacing = bSpacing / 2;

        // 그림자 설정
        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        float shadowRatio = Layout.getShadowPosition(shadowStrength);
        int shadowMargin = Layout.getShadowRadius(shadowVal, longSide);

        // Only the margin is subtracted here; spacing is applied as an inset on slots after the
        // first.
        int width = saveSize.width - bMargin;
        int height = saveSize.height - bMargin;

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 작업할 패스 생성
        ArrayList<SmartPath> polyPaths = new ArrayList<>();
        int shortestSideAmongSlots = -1; // 슬롯들중 하나가 직사각형으로 만들어져있을경우 그 직사각형중 가장 짧은 변을 기준으로 모서리를 둥글게 깎기 위함..

        // Paths are built first so the rectangle radius is known before drawing.
        for (int i = 0; i < polygons.size(); i++) {
            SmartPath polyPath = polygons.get(i).getSmartPath(points, width, height);
            polyPaths.add(polyPath);

            if (polyPath.isRect(null)) {
                RectF bounds = polyPath.getBounds();
                int shortSide = (int) ((bounds.width() > bounds.height()) ? bounds.height() : bounds.width());
                // The -1 start value makes the first rectangle's short side always win; later
                // rectangles replace it only when shorter.
                if (shortSide < shortestSideAmongSlots || shortestSideAmongSlots == -1) {
                    shortestSideAmongSlots = shortSide;
                }
            }
        }

        // E.g. smallest short side 400 and roundness 0.5 give a 100 px radius for every
        // rectangular slot.
        float roundness = ((shortestSideAmongSlots * layout.getRoundness()) / 2.0f);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        for (int i = 0; i < polygons.size(); i++) {
            SmartPath polyPath = polyPaths.get(i);

            // Every slot is moved by the half margin; only slots after the first are inset.
            if (i == 0) {
                polyPath.move(hbMargin, hbMargin);
            } else {
                polyPath.move(hbMargin, hbMargin);

                // With no spacing, later slots keep the same outline as they would have otherwise.
                if (bSpacing > 0) {
                    polyPath = polyPath.createOffsetPath(-hbSpacing);
                }
            }

            // Rounding is applied without flattening here, unlike in the polygon renderer.
            if (layout.getRoundness() > 0) {
                // Rect를 따로 판별해야 함
                if (polyPath.isRect(null)) {
                    polyPath = polyPath.createRoundedPathWithRadius(roundness);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }
            }


            // The outward 1 or 2 px offset depends on the margin here, not on the spacing.
            if (hbMargin <= 0) {
                polyPath = polyPath.createOffsetPath(savePathOffsetException(quality), SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
            }

            // Slot i uses polygon i; empty slots are skipped.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imgKey = slot.getImageKey();
            if (imgKey > 0) {
                ImageSet imgset = ImageManager.sharedInstance().getImage(imgKey);

                RectF boundRect = polyPath.getBounds();
                float scale = slot.getZoomScale();
                Bitmap sourceBitmap = imgset.getSourceImage(quality);
                Size<Integer> previewSize = imgset.getPreviewSize();
                float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                float prvSize = Math.min(previewSize.width, previewSize.height);
                float orgPrvRatio = prvSize / orgSize;

                if (exec != null) {
                    exec.execute((int)(10 + (60.0f / polygons.size() * (i + 1))));
                }

                int cWidth = (int) boundRect.width();
                int cHeight = (int) boundRect.height();
                int shadowPadding = 0;
                if (shadowStrength > 0) {
                    shadowPadding = shadowMargin;
                    cWidth = (int) boundRect.width() + shadowMargin * 2;
                    cHeight = (int) boundRect.height() + shadowMargin * 2;
                }

                cWidth = Math.max(1, cWidth);
                cHeight = Math.max(1, cHeight);

                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                scale *= orgPrvRatio;

                PointF offset = slot.getOffset();
                offset = new PointF(offset.x * imgRatio + shadowPadding, offset.y * imgRatio + shadowPadding);
                int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                // The destination is widened by 3 px on every side, more than the 2 px in the
                // polygon renderer.
                Rect imgSrcRect = new Rect((int)(offset.x - 3), (int) (offset.y - 3), right + 3, bottom + 3);

                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean isMirror = slot.getHorizontalFlipped();
                boolean isVFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                SmartPath sPath = new SmartPath(polyPath).move(-boundRect.left + shadowPadding, -boundRect.top + shadowPadding);
                xferCanvas.drawPath(sPath.createAndroidPath(), xferPathPaint);

                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferAlphaBitmap.recycle();

                if (shadowStrength > 0) {
                    Bitmap shadowBitmap = JBImage.createShadowImage(imgClippedBitmap, shadowMargin);
                    JNICanvas.nativeSetTargetImage(shadowBitmap);
                    shadowBitmap.recycle();
                    // Shadow positions are truncated, not rounded up.
                    JNICanvas.nativeDrawTargetImage((int) (boundRect.left + (shadowRatio * imgRatio) - shadowPadding), (int) (boundRect.top + (shadowRatio * imgRatio) - shadowPadding));
                    JNICanvas.nativeClearTargetItem();
                }

                JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                imgClippedBitmap.recycle();
                JNICanvas.nativeDrawTargetImage((int) (boundRect.left - shadowPadding), (int) (boundRect.top - shadowPadding));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        // Stickers are drawn last; no outside clip is applied.
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    /* Magazine Layout Save Image
     */
    private static Bitmap getMagazineSaveImage(Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {

        // Magazine elements cover the whole output with no margin or spacing, and no shadow is
        // drawn.
        if (exec != null) {
            exec.execute(0);
        }

        // 파일 사이즈 설정 (비율에 따라 저장할 사이즈 설정)
        Size<Integer> saveSize = saveImageSizeFor(layout, quality, size);
        float imgRatio = (float) saveSize.width / size.width;

        // Element frames are fractions of the whole output size.
        int width = saveSize.width;
        int height = saveSize.height;

        // 이미지 클리핑 마스크 페인트 설정
        Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // 외곽선 클립용 페인트 설정
        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // 이미지를 그리기 위한 Paint
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 결과 이미지 캔버스 생성
        Bitmap canvasBitmap = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        drawBackground(canvas, layout);
        // Layout의 BackgroundType에 따라 배경 설정

        JNICanvas.nativeSetCanvas(canvasBitmap);
        canvasBitmap.recycle();

        if (exec != null) {
            exec.execute(10);
        }

        // Elements are drawn in list order, so later elements cover earlier ones.
        ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();
        // Counts every Slot element, filled or not, and drives the progress value.
        int filledSlotCount = 0;
        for(MagazineElement magazineElement : magazineElements) {
            // Three element kinds are handled: photo slots, filled shapes and fixed images; any
            // other kind is skipped.
            if(magazineElement.getType() == MagazineElement.Type.Slot) {
                filledSlotCount++;
                RectF frameRect = magazineElement.getFrame();
                // A frame of (0.5, 0, 1, 0.5) on a 2000x1500 output becomes (1000, 0, 2000, 750).
                RectF rect = new RectF(frameRect.left * width, frameRect.top * height, frameRect.right * width, frameRect.bottom * height);
                RectF maskingRect = rect;
                // When the element asks for it, the mask grows 1 px on every side, so the photo
                // covers the frame's edge pixels.
                if(magazineElement.useSavePXCorrection()) {
                    // 가장자리를 1픽셀씩 넓혀서 보정
                    RectF correctedRect = new RectF(rect.left - 1.0f, rect.top - 1.0f, rect.right + 1.0f, rect.bottom + 1.0f);
                    maskingRect = correctedRect;
                }

                // The element builds its own mask path for the given frame, which may be larger
                // than the frame after the correction.
                SmartPath path = magazineElement.pathWithFrame(context, maskingRect);
                // The element names its slot directly, so slots need not appear in list order.
                int slotNum = magazineElement.getSlotNumber();
                SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
                int imgKey = slot.getImageKey();
                if (imgKey > 0) {
                    ImageSet imgset = ImageManager.sharedInstance().getImage(imgKey);

                    if (exec != null) {
                        // Progress divides 60 points by the layout's slot count and steps with the
                        // slot-element counter.
                        exec.execute((int)(10 + (60.0f / layout.getNumberOfSlots() * filledSlotCount)));
                    }

                    RectF boundRect = path.getBounds();
                    float scale = slot.getZoomScale();
                    Bitmap sourceBitmap = imgset.getSourceImage(quality);
                    Size<Integer> previewSize = imgset.getPreviewSize();
                    float orgSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    float prvSize = Math.min(previewSize.width, previewSize.height);
                    float orgPrvRatio = prvSize / orgSize;

                    // Both sides are kept at 1 px or more, as Bitmap.createBitmap needs.
                    int cWidth = (int) Math.max(1.0f, boundRect.width());
                    int cHeight = (int) Math.max(1.0f, boundRect.height());
                    Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                    Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                    // 사진 원본의 프리뷰의 크기와 최초 프리뷰가 반영된 사진의 최초 크기를 비교해 비율을 구함
                    scale *= orgPrvRatio;

                    PointF offset = slot.getOffset();
                    // No shadow padding is added, since magazine slots have no shadow.
                    offset = new PointF(offset.x * imgRatio, offset.y * imgRatio);
                    int right = (int) (offset.x + (sourceBitmap.getWidth() * scale * imgRatio));
                    int bottom = (int) (offset.y + (sourceBitmap.getHeight() * scale * imgRatio));
                    // The photo is widened by 2 px on every side, as in the polygon renderer.
                    Rect imgSrcRect = new Rect((int) offset.x - 2, (int) offset.y - 2, right + 2, bottom + 2);

                    float degree = slot.getInnerDegree() + slot.getOuterDegree();
                    boolean isMirror = slot.getHorizontalFlipped();
                    boolean isVFlipped = slot.getVerticalFlipped();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                    matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());
                    imgSrcCanvas.save();
                    imgSrcCanvas.concat(matrix);
                    imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                    sourceBitmap.recycle();
                    imgSrcCanvas.restore();

                    Bitmap xferAlphaBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                    Canvas xferCanvas = new Canvas(xferAlphaBitmap);

                    SmartPath sPath = new SmartPath(path).move(-boundRect.left, -boundRect.top);
                    xferCanvas.drawPath(sPath.createAndroidPath(), xferPathPaint);

                    xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    imgSrcCanvas.drawBitmap(xferAlphaBitmap, 0, 0, xferPaint);
                    xferPaint.setXfermode(null);
                    xferAlphaBitmap.recycle();

                    // 영역 회전
                    float angleCorCenX = 0.0f;
                    float angleCorCenY = 0.0f;
                    // The element's own angle rotates the masked bitmap, with the same centring
                    // correction as in the polygon renderer.
                    float angle = magazineElement.getDegree();
                    if (angle != 0) {
                        Bitmap tempClippedBitmap = JBImage.rotate(imgClippedBitmap, angle);
                        angleCorCenX = (tempClippedBitmap.getWidth() - imgClippedBitmap.getWidth()) / 2.0f;
                        angleCorCenY = (tempClippedBitmap.getHeight() - imgClippedBitmap.getHeight()) / 2.0f;
                        imgClippedBitmap.recycle();
                        imgClippedBitmap = tempClippedBitmap;
                    }

                    JNICanvas.nativeSetTargetImage(imgClippedBitmap);
                    imgClippedBitmap.recycle();
                    // Placed at the mask bounds minus the rotation growth, rounded up.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(boundRect.left - angleCorCenX), (int) Math.ceil(boundRect.top - angleCorCenY));
                    JNICanvas.nativeClearTargetItem();
                }
            } else if(magazineElement.getType() == MagazineElement.Type.Shape) {
                // A Shape element is a filled area in the element's background colour; no photo is
                // drawn in it.
                RectF frameRect = magazineElement.getFrame();
                RectF rect = new RectF(frameRect.left * width, frameRect.top * height, frameRect.right * width, frameRect.bottom * height);

                // A frame narrower or shorter than 1px is kept at a minimum of 1, as in the slot
                // path.
                Bitmap shapeBitmap = Bitmap.createBitmap(Math.max(1, (int)rect.width()), Math.max(1, (int)rect.height()), Bitmap.Config.ARGB_8888);
                // The shape is drawn in its own bitmap at local coordinates starting at 0,0, then
                // placed at the frame origin.
                Canvas shapeCanvas = new Canvas(shapeBitmap);
                Paint shapePaint = new Paint();
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setStrokeJoin(Paint.Join.MITER);
                shapePaint.setAntiAlias(true);
                shapePaint.setFilterBitmap(true);

                // The colour is used as is, so its alpha carries over.
                int backgroundColor = magazineElement.getBackgroundColor();
                shapePaint.setColor(backgroundColor);

                String maskingPathSource = magazineElement.getMaskingPathSource();
                // getMaskingPathSource must not be null. Any value other than "rectangle" (any
                // case) builds a path; "rectangle" fills the whole frame.
                if(!maskingPathSource.equalsIgnoreCase("rectangle")) {
                    SmartPath shapePath = magazineElement.pathWithFrame(context, new RectF(0, 0, rect.width(), rect.height()));
                    shapeCanvas.drawPath(shapePath.createAndroidPath(), shapePaint);
                } else {
                    // Plain rectangle fill covering the full frame.
                    shapeCanvas.drawRect(new RectF(0, 0, rect.width(), rect.height()), shapePaint);
                }

                JNICanvas.nativeSetTargetImage(shapeBitmap);
                shapeBitmap.recycle();
                // Frame origin rounded up to a whole pixel.
                JNICanvas.nativeDrawTargetImage((int) Math.ceil(rect.left), (int) Math.ceil(rect.top));
                JNICanvas.nativeClearTargetItem();

            } else if(magazineElement.getType() == MagazineElement.Type.Image) {
                RectF frameRect = magazineElement.getFrame();
                RectF rect = new RectF(frameRect.left * width, frameRect.top * height, frameRect.right * width, frameRect.bottom * height);

                // Thumbnails ask the element for a simpler resize of its source bitmap.
                boolean isSimpleResize = quality == SaveQuality.Thumbnail;
                Bitmap sourceBitmap = magazineElement.sourceImageBitmap(context, isSimpleResize);
                // The bitmap is stretched to the frame's truncated width and height, without
                // keeping its aspect ratio.
                Bitmap resizedBitmap = JBImage.resize(sourceBitmap, new Size<Integer>((int)rect.width(), (int)rect.height()));
                sourceBitmap.recycle();
                JNICanvas.nativeSetTargetImage(resizedBitmap);
                resizedBitmap.recycle();
                JNICanvas.nativeDrawTargetImage((int) Math.ceil(rect.left), (int) Math.ceil(rect.top));
                JNICanvas.nativeClearTargetItem();
            }
        }

        if (exec != null) {
            exec.execute(80);
        }
        // All elements are done; the composed image is read back and the native canvas is cleared.
        canvasBitmap = JNICanvas.nativeGetCanvasBitmap();
        JNICanvas.nativeClearCanvas();

        canvas = new Canvas(canvasBitmap);
        drawDecoItem(canvas, imgRatio, layout.getType());

        if (exec != null) {
            exec.execute(100);
        }

        return canvasBitmap;
    }

    /* 배경 그리기
     */
    // Layout의 BackgroundType에 따라 배경 설정
    private static void drawBackground(Canvas canvas, Layout layout) {
        // Only the Image case uses this local.
        Bitmap canvasBitmap;
        // The background object's type depends on the background type: a String for Color, a
        // Bitmap for Pattern, and unused for Image.
        Object bg = layout.getBackgroundInfo();
        // No default case: any other background type leaves the output transparent.
        switch (layout.getBackgroundType()) {
            case Color:
                // The colour string must be a decimal int such as a packed ARGB value; anything
                // else makes parseInt throw NumberFormatException.
                int color = Integer.parseInt((String) bg);
                canvas.drawColor(color);
                break;
            case Pattern:
                Bitmap tempBGPattern = (Bitmap) bg;
                // The tile is scaled to canvas width / 1200 whatever its own size: k = 1200/w, so
                // ratio = (canvasW/k)/w = canvasW/1200. A 2400-wide canvas doubles the tile.
                float k = 1200.0f / tempBGPattern.getWidth();
                // That keeps the pattern density tied to the output width rather than the tile's
                // pixel size.
                float ratio = (canvas.getWidth() / k) / tempBGPattern.getWidth();
                Bitmap bgPattern = JBImage.resizeByRatio((Bitmap) bg, ratio);
                BitmapShader pattern = new BitmapShader(bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint patternPaint = new Paint();
                patternPaint.setShader(pattern);
                canvas.drawPaint(patternPaint);
                break;
            case Image:
                // The photo background comes from the native side as a bitmap and is recycled here
                // once drawn.
                canvasBitmap = JNICanvas.nativeGetPhotoBGImage();
                // Stitch output can be any height, so the photo is scaled to the canvas width,
                // clamped horizontally and repeated vertically.
                if (layout.getType() == Layout.LayoutType.Stitch) {
                    int width = canvasBitmap.getWidth();
                    // E.g. a 1000-wide background on a 1200-wide canvas gives scale 1.2.
                    float scale = (float)canvas.getWidth() / width;
                    Bitmap newBgPattern = JBImage.resizeByRatio(canvasBitmap, scale);
                    canvasBitmap.recycle();
                    // CLAMP on x and REPEAT on y; the scaled copy is kept by the shader and is not
                    // recycled here.
                    BitmapShader shader = new BitmapShader(newBgPattern, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                    Paint pnt = new Paint();
                    pnt.setStyle(Paint.Style.FILL);
                    pnt.setShader(shader);

                    canvas.drawPaint(pnt);
                } else {
                    // The scale is measured on the bitmap minus 2 px, so the scaled image slightly
                    // overshoots the canvas.
                    int originalWidth = canvasBitmap.getWidth() - 2;
                    int originalHeight = canvasBitmap.getHeight() - 2;

                    Size<Integer> saveSize = new Size<>(canvas.getWidth(), canvas.getHeight());

                    float scale;
                    // Fit by the longer side: a 1002x752 background gives originalWidth 1000, and
                    // a 2000x1500 canvas gives scale 2.
                    if (originalWidth > originalHeight) {
                        scale = (float) saveSize.width / originalWidth;
                    } else {
                        scale = (float) saveSize.height / originalHeight;
                    }

                    // Centring with the full width: (int)(2000 - 1002*2)/2 = -2, so one source
                    // pixel's width is cut at each side.
                    int dx = (int) (saveSize.width - (canvasBitmap.getWidth() * scale)) / 2;
                    int dy = (int) (saveSize.height - (canvasBitmap.getHeight() * scale)) / 2;

                    Matrix pictureMatrix = new Matrix();
                    pictureMatrix.postScale(scale, scale);
                    pictureMatrix.postTranslate(dx, dy);

                    // White first, so any part of the canvas the photo does not cover ends up
                    // white.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(canvasBitmap, pictureMatrix, new Paint());
                    canvasBitmap.recycle();
                }
                break;
        }
    }

    /* 스티커 그리기
     */
    // 저장 시 스티커 그리기
    private static void drawDecoItem(Canvas canvas, float imgRatio, Layout.LayoutType layoutType) {
        // Stickers are drawn in list order, so later entries land on top.
        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            DecoControlView item = DecoLayout.deco_list.get(i);

            // Collage photo items are drawn only in collage layouts; other layouts skip them.
            if (layoutType != Layout.LayoutType.Collage && item.item_type == DecoControlView.COLLAGE_ITEM) {
                // 콜라쥬가 아닐때는 콜라쥬 컨트롤뷰 빼고 나머지만 처리
                continue;
            }

            canvas.save();
            // Sticker coordinates are relative to the on-screen clip rectangle, so its origin is
            // subtracted before scaling to output pixels.
            float left = DecoParentLayout.clipRect.left;
            float top = DecoParentLayout.clipRect.top;

            // E.g. a sticker at x 300 with clip left 50 and imgRatio 4 is centred at 1000 in the
            // output.
            float item_stamp_x = (item.getStampX() - left) * imgRatio;
            float item_stamp_y = (item.getStampY() - top) * imgRatio;

            // Stitch layouts also add DecoLayout.stitchOffset before subtracting the clip origin.
            if (layoutType == Layout.LayoutType.Stitch) {
                // 스티치용 StampX StampY 값 재 초기화
                item_stamp_x = (item.getStampX() + DecoLayout.stitchOffset.x - left) * imgRatio;
                item_stamp_y = (item.getStampY() + DecoLayout.stitchOffset.y - top) * imgRatio;
            }

            float item_scale = item.getScale();
            // On tablets the sticker scale is multiplied by the current configuration ratio.
            if (Common.isTablet) {
                float tTablet = DecoParentLayout.getCurrentConfigurationRatio();
                item_scale = item_scale * tTablet;
            }
            float item_angle = item.getAngle();

            // Half width and half height are scaled to output pixels and spread around the centre.
            float item_stamp_w = item.getHalfStampW() * imgRatio;
            float item_stamp_h = item.getHalfStampH() * imgRatio;

            // The bounds are truncated to ints.
            Rect item_rect =
                    new Rect(
                            (int) (item_stamp_x - item_stamp_w),
                            (int) (item_stamp_y - item_stamp_h),
                            (int) (item_stamp_x + item_stamp_w),
                            (int) (item_stamp_y + item_stamp_h));

            float flip = item.getFlip();

            // The horizontal scale is multiplied by flip, and the pivot is the sticker centre.
            canvas.scale(item_scale * flip, item_scale, item_rect.centerX(), item_rect.centerY());
            // The angle is multiplied by flip as well.
            canvas.rotate(item_angle * flip, item_rect.centerX(), item_rect.centerY());
            // setBounds changes the sticker's own drawable.
            item.deco_stamp.setBounds(item_rect);
            item.deco_stamp.draw(canvas);
            // restore undoes this sticker's scale and rotation before the next sticker is drawn.
            canvas.restore();
        }
    }

    // 콜라쥬 구도 저장 시 스티커 그리기
    private static void drawDecoItemHighQuality(Canvas canvas, Layout layout, SaveQuality quality, Size<Integer> size, Context context, ProgressChangeExecutor exec) {
        // Collage output has no native pass; stickers and photos are drawn straight onto this
        // canvas.
        float imgRatio = (float) canvas.getWidth() / size.width;
        // Half of the output's shorter side is the reference size for collage photos and their
        // shadows.
        float cTemp = Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f;

        // Scales values tied to the standard collage item size to this output, e.g. cTemp 1024
        // over a standard size of 256 gives 4.
        float screenRatio = cTemp / Common.getCollageItemStandardSize();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Used only to spread progress over filled slots.
        int collageItemCount = SlotManager.sharedInstance().countImageFilledSlot();
        int collageItemCounter = 0;

        float shadowStrength = layout.getShadowStrength();
        float shadowVal = Layout.getShadowStrength(shadowStrength);
        // The shadow offset is scaled with screenRatio, while the radius below is based on cTemp.
        float shadowRatio = Layout.getShadowPosition(shadowStrength) * screenRatio;
        // The shadow radius scales with the reference size.
        int shadowMargin = Layout.getShadowRadius(shadowVal, cTemp);

        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            DecoControlView item = DecoLayout.deco_list.get(i);
            // Holds the rebuilt collage bitmap so it can be recycled after the item is drawn; it
            // stays null for ordinary stickers.
            Bitmap bitmapToRecycleAfterSaveBitmap = null;

            // 콜라쥬 요소인 경우 고화질 이미지 받아와서 투명처리 해야함.
            if (item.item_type == DecoControlView.COLLAGE_ITEM) {
                // Counts collage items for progress; it is not an index into the sticker list.
                collageItemCounter++;
                int slotKey = item.getSlotKey();
                // The sticker's slot key picks the slot whose image and transform are used.
                SlotView currentSlot = SlotManager.sharedInstance().getSlot(slotKey);

                // The image is loaded at the requested quality from that slot's image key.
                ImageSet imgset = ImageManager.sharedInstance().getImage(currentSlot.getImageKey());
                Bitmap sourceBitmap = imgset.getSourceImage(quality);
                float startZoomScale = currentSlot.getDefaultZoomScale();
                // Zoom relative to the slot's default, e.g. zoom 1.5 over a default of 1.2 gives
                // 1.25.
                float currentZoomScale = currentSlot.getZoomScale() / startZoomScale;

                // 로딩바 설정
                if (exec != null) {
                    // Progress moves from 10 toward 70 over the filled slots.
                    exec.execute((int)(10 + ((60.0f / collageItemCount) * collageItemCounter)));
                }

                // 캔버스 사이즈 구하기
                float tempRatio = cTemp / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // The photo is fitted so its longer side equals cTemp: a 4000x3000 photo with
                // cTemp 1024 gives 1024x768.
                int cWidth = (int) (sourceBitmap.getWidth() * tempRatio);
                int cHeight = (int) (sourceBitmap.getHeight() * tempRatio);

                // Scratch bitmap at the fitted photo size; the frame and shadow are added in
                // createCollageImage.
                Bitmap imgClippedBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas imgSrcCanvas = new Canvas(imgClippedBitmap);

                PointF offset = currentSlot.getOffset();
                // Slot offsets are in collage item units and are scaled with screenRatio.
                offset = new PointF(offset.x * screenRatio, offset.y * screenRatio);
                // The drawn size is the fitted size times the relative zoom, rounded up.
                int right = (int) Math.ceil(offset.x + (cWidth * currentZoomScale));
                int bottom = (int) Math.ceil(offset.y + (cHeight * currentZoomScale));

                Rect imgSrcRect = new Rect((int) offset.x, (int) offset.y, right, bottom);

                float degree = currentSlot.getInnerDegree() + currentSlot.getOuterDegree();
                boolean isMirror = currentSlot.getHorizontalFlipped();
                boolean isVFlipped = currentSlot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, imgSrcRect.centerX(), imgSrcRect.centerY());
                matrix.postScale(isMirror ? -1 : 1, isVFlipped ? -1 : 1, imgSrcRect.centerX(), imgSrcRect.centerY());

                // Border thickness from the layout margin times the reference size, floored;
                // margin 0.1 with cTemp 1024 gives 15.
                float borderPadding = (float) Math.floor(layout.getBorderMargin() * cTemp * 0.15f);
                // Without a border the photo bitmap is filled white first, so uncovered areas show
                // white rather than transparent.
                if (borderPadding == 0) {
                    // 경계가 없는 콜라쥬는 흰색 배경을 먼저 채움
                    Paint p = new Paint();
                    p.setColor(Color.WHITE);
                    p.setStyle(Paint.Style.FILL);
                    imgSrcCanvas.drawPaint(p);
                }

                // 이미지 합성하는 부분
                imgSrcCanvas.save();
                imgSrcCanvas.concat(matrix);
                imgSrcCanvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), imgSrcRect, paint);
                sourceBitmap.recycle();
                imgSrcCanvas.restore();

                // createCollageImage recycles imgClippedBitmap and returns the framed (and
                // possibly shadowed) bitmap.
                bitmapToRecycleAfterSaveBitmap = createCollageImage(imgClippedBitmap, (int)borderPadding, screenRatio, shadowRatio, shadowMargin,  layout, context);

                // The collage item gets a drawable for the new bitmap before it is drawn below, so
                // the sticker code draws the full-quality version.
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmapToRecycleAfterSaveBitmap);
                ((CollageControlView) item).changeDrawableForSave(drawable);
            }

            canvas.save();
            float left = DecoParentLayout.clipRect.left;
            float top = DecoParentLayout.clipRect.top;

            // Same placement as drawDecoItem, without the stitch offset.
            float item_stamp_x = (item.getStampX() - left) * imgRatio;
            float item_stamp_y = (item.getStampY() - top) * imgRatio;

            float item_scale = item.getScale();
            if (Common.isTablet) {
                float tTablet = DecoParentLayout.getCurrentConfigurationRatio();
                item_scale = item_scale * tTablet;
            }
            float item_angle = item.getAngle();

            float item_stamp_w = item.getHalfStampW() * imgRatio;
            float item_stamp_h = item.getHalfStampH() * imgRatio;

            Rect item_rect =
                    new Rect(
                            (int) (item_stamp_x - item_stamp_w),
                            (int) (item_stamp_y - item_stamp_h),
                            (int) (item_stamp_x + item_stamp_w),
                            (int) (item_stamp_y + item_stamp_h));

            float flip = item.getFlip();

            canvas.scale(item_scale * flip, item_scale, item_rect.centerX(), item_rect.centerY());
            canvas.rotate(item_angle * flip, item_rect.centerX(), item_rect.centerY());

            item.deco_stamp.setBounds(item_rect);
            item.deco_stamp.draw(canvas);

            canvas.restore();

            // Recycled only after the item has been drawn with it.
            if(bitmapToRecycleAfterSaveBitmap != null) {
                bitmapToRecycleAfterSaveBitmap.recycle();
            }
        }
    }


    /**
     * Wraps a photo bitmap in a frame pad px thick, with a transparent margin of 20*screenRatio px
     * around it, and adds a shadow when shadowMargin > 0. The input bitmap is recycled.
     */
    private static Bitmap createCollageImage(Bitmap bitmap, int pad, float screenRatio, float shadowRatio, int shadowMargin, Layout layout, Context context) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The frame is white when pad is positive and transparent when pad is 0.
        if(pad == 0) {
            backgroundPaint.setColor(Color.TRANSPARENT);
        } else {
            backgroundPaint.setColor(Color.WHITE);
        }

        Canvas collageImgCanvas = null;
        Drawable collageImgDrawable = null;
        Bitmap temp = null;

        // E.g. a 500x400 photo with pad 10 gives a 520x420 framed area.
        int width = bitmap.getWidth() + pad * 2;
        int height = bitmap.getHeight() + pad * 2;
        // 그림자가 들어갈 여백
        int newShadowMargin = (int)(20.0f * screenRatio);
        // With screenRatio 1.5 the margin is 30, so the bitmap is 580x480.
        temp = Bitmap.createBitmap(width + newShadowMargin * 2, height + newShadowMargin * 2, Bitmap.Config.ARGB_8888);
        collageImgDrawable = new BitmapDrawable(context.getResources(), temp);
        collageImgCanvas = new Canvas(temp);

        // The frame fills the area inside the margin.
        collageImgCanvas.drawRect(newShadowMargin, newShadowMargin, newShadowMargin + width, newShadowMargin + height, backgroundPaint);
        // The photo sits inside the frame at margin + pad.
        collageImgCanvas.drawBitmap(bitmap, newShadowMargin + pad, newShadowMargin + pad, paint);
        // The input bitmap is recycled here, so callers must not use it afterwards.
        bitmap.recycle();

        Bitmap collageImage = temp;
        // Without a shadow, the framed bitmap itself is returned.
        if (shadowMargin > 0) {
            // The shadow is built from a half-size copy and drawn back at twice its size.
            Bitmap shadowBitmap = JBImage.resizeByRatio(temp, 0.5f);
            shadowBitmap = JBImage.createShadowImage(shadowBitmap, shadowMargin);

            BitmapDrawable shadowBitmapDrawable = new BitmapDrawable(context.getResources(), shadowBitmap);

            collageImage = Bitmap.createBitmap(newShadowMargin * 2 + width, newShadowMargin * 2 + height, Bitmap.Config.ARGB_8888);
            collageImgCanvas = new Canvas(collageImage);

            // The shadow is shifted by shadowRatio on both axes and scaled up by 2.
            shadowBitmapDrawable.setBounds((int) shadowRatio, (int) shadowRatio, (int) shadowRatio + (shadowBitmap.getWidth() * 2), (int) shadowRatio + (shadowBitmap.getHeight() * 2));
            shadowBitmapDrawable.draw(collageImgCanvas);
            shadowBitmap.recycle();

            // The framed image goes over the shadow at the origin.
            collageImgDrawable.setBounds(0, 0, temp.getWidth(), temp.getHeight());
            collageImgDrawable.draw(collageImgCanvas);
            // The intermediate bitmap is recycled once drawn, and the new composite is returned.
            temp.recycle();
        }
        // Either the framed bitmap or the new composite; the caller owns it and recycles it.
        return collageImage;
    }

    /* 외곽선 클립
     */
    private static void clipOutside(Canvas canvas, Layout layout, Size<Integer> saveSize, Paint xferPathPaint, Paint xferPaint, boolean isNoSpacing) {
        // Width and height are kept at 1 px or more, as Bitmap.createBitmap needs.
        int width = saveSize.width;
        if (width < 1) {
            width = 1;
        }

        int height = saveSize.height;
        if (height < 1) {
            height = 1;
        }

        // Mask bitmap at full save size.
        Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(targetBitmap);

        SmartPath clipPath = new SmartPath(layout.getOutsideClippingPath());
        // The clipping path is copied and fitted to the whole save area.
        clipPath.fillInRect(new RectF(0, 0, width, height));

        // With no spacing the path is flattened and pulled in by 1 px.
        if (isNoSpacing) {
            clipPath.flatten();


            // 간격이 없어도 외곽선에서 Offset 추가적으로 패스를 정리해주어야 함.
            clipPath = clipPath.createOffsetPath(-1.0f, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);

        }
        // Opaque fill inside the path; outside stays transparent.
        c.drawPath(clipPath.createAndroidPath(), xferPathPaint);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the image only inside the path, so everything outside becomes transparent.
        canvas.drawBitmap(targetBitmap, 0, 0, xferPaint);
        // The mode is cleared so the caller's paint returns to normal.
        xferPaint.setXfermode(null);
        targetBitmap.recycle();
    }

    /* * 이미지 크기 계산
     */
    // 저장 이미지 사이즈 획득
    public static Size<Integer> saveImageSizeFor(Layout layout, SaveQuality quality, Size<Integer> viewSize) {
        // Stays null for a quality outside the four cases.
        Size<Integer> saveImageSize = null;
        float stitchSize = 0.0f;
        // sqrt(6,553,600) = 2560, so High quality starts at 2560x2560.
        int maxSize = (int) Math.sqrt(maximumSaveResolution());

        switch (quality) {
            case High:
                // 최대 저장 해상도 기준 사이즈
                saveImageSize = new Size<>(maxSize , maxSize);
                // For stitch, High uses the full pixel budget, 2560*2560 = 6,553,600.
                stitchSize = maxSize * maxSize;
                break;
            case Medium:
                // 2048까지 뽑을 수 있도록 설정함
                saveImageSize = new Size<>(2048, 2048);
                // Pixel budgets for stitch: 4,000,000 for Medium and 2,000,000 for Low.
                stitchSize = 4000000.0f;
                break;
            case Low:
                saveImageSize = new Size<>(1200, 1200);
                stitchSize = 2000000.0f;
                break;
            case Thumbnail:
                saveImageSize = new Size<>(640, 640);
                stitchSize = 640000.0f;
                break;
            default:
                break;
        }

        // Stitch keeps the view's aspect ratio and sizes the output to the pixel budget.
        if (layout.getType() == Layout.LayoutType.Stitch) {
            float viewPixel = (viewSize.width * viewSize.height);
            // E.g. a 400x1000 view at Low: 2,000,000/400,000 = 5, square root 2.236, giving
            // 894x2236.
            float ratio = (float) Math.sqrt(stitchSize / viewPixel);

            saveImageSize = new Size<>((int) Math.floor(viewSize.width * ratio), (int) Math.floor(viewSize.height * ratio));
        } else {
            // Other layouts use the layout ratio, with height = width * ratio.
            float ratio = layout.getRatio();

            // Taller than wide: the height stays and the width shrinks, e.g. ratio 1.5 at High
            // gives floor(2560/1.5) = 1706 x 2560.
            if (ratio > 1.0) {
                saveImageSize = new Size<>((int) Math.floor(saveImageSize.height * (1 / ratio)), saveImageSize.height);
            } else if (ratio < 1.0) {
                // Wider than tall: the width stays, e.g. ratio 0.75 at Medium gives 2048 x 1536.
                saveImageSize = new Size<>(saveImageSize.width, (int) Math.floor(saveImageSize.width * ratio));
            } else {
                // 만약, 비율이 스퀘어라면 quality에 따른 사이즈로 만듦
                saveImageSize = new Size<>(saveImageSize.width, saveImageSize.width);
            }
        }


        // 썸네일일 때 Open GL 텍스쳐 사이즈를 제한받기 때문에 예외처리해준다.
        if(quality == SaveQuality.Thumbnail) {
            // Thumbnails are capped at the device OpenGL texture limit on both sides.
            if((saveImageSize.width > Common.DEVICE_OPENGL_TEXTURE_SIZE || saveImageSize.height > Common.DEVICE_OPENGL_TEXTURE_SIZE)) {
                float wRatio = (float)Common.DEVICE_OPENGL_TEXTURE_SIZE / saveImageSize.width;
                float hRatio = (float)Common.DEVICE_OPENGL_TEXTURE_SIZE / saveImageSize.height;

                // The smaller of the two ratios is used for both sides, keeping the aspect ratio.
                wRatio = wRatio < hRatio ? wRatio : hRatio;
                saveImageSize.width = (int) (saveImageSize.width * wRatio);
                saveImageSize.height = (int) (saveImageSize.height * wRatio);
            }
        }


        return saveImageSize;
    }

    // 저장 가능한 최대 픽셀 수
    private static float maximumSaveResolution() {
        // A fixed pixel budget; its square root sets the High size.
        return 65536 * 100;
    }

    /* * 저장
     */
    // 저장용 이미지 -> 일반 저장용 이미지를 입력
    // Returns false, with no gallery entry, when the file can't be opened or written.
    public static boolean saveImage(Context context, Bitmap image, String path, String name) {
        // The extension is taken from the last three characters of name, so name must have at
        // least three.
        String subStr = name.substring(name.length() - 3, name.length());
        // "png" in any case selects PNG; anything else is saved as JPEG.
        boolean is_png = (subStr.compareToIgnoreCase("png") == 0);

        Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        File dir = new File(path);
        // mkdirs failure is not checked; if the folder can't be made, opening the file fails and
        // false is returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            File file = new File(path, name);
            // The stream overwrites any file with the same name.
            OutputStream fos = new FileOutputStream(file);

            boolean written = true;
            if (image != null) {
                // Quality 85 applies to JPEG; PNG compression is lossless.
                written = image.compress(is_png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, fos);
            }
            // The stream is closed before the compress result is checked.
            fos.close();
            // A failed compress is turned into an IOException, so it is handled by the same return
            // false.
            if (!written) {
                throw new IOException("compress");
            }

            // savedUri is set only after a successful write.
            savedUri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            Log.e("saveImage", "file not found");
            return false;
        } catch (IOException e) {
            Log.e("saveImage", "IO");
            return false;
        }

        // The file is opened again to read its final length.
        File file = new File(path, name);
        // The written size is read from disk for the media entry.
        long fileSize = file.length();

        // Add Media to Gallery
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        String description = "Processed with Moldiv";

        // savedPath is set even if the media-store insert or EXIF step fails later.
        savedPath = path + "/" + name;

        // The entry points at the file path, not at copied data.
        contentValues.put(MediaStore.MediaColumns.DATA, savedPath);
        contentValues.put(MediaStore.MediaColumns.TITLE, "Moldiv");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // Date taken is the current time in milliseconds.
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, is_png ? "image/png" : "image/jpeg");
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        // Size is the length on disk read above.
        contentValues.put(MediaStore.MediaColumns.SIZE, fileSize);

        // The insert's returned URI is not used.
        contentResolver.insert(STORAGE_URI, contentValues);

        try {
            // EXIF dates use this colon-separated date format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String strDate = sdf.format(date);

            // EXIF tags are written into the already-saved file.
            ExifInterface exif = new ExifInterface(savedPath);
            exif.setAttribute(ExifInterface.TAG_DATETIME, strDate);
            // Width and height come from the bitmap passed in.
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(image.getWidth()));
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(image.getHeight()));
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "Moldiv");
            exif.setAttribute(ExifInterface.TAG_MAKE, "ExampleStudio");
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
            exif.saveAttributes();
        } catch (IOException e) {
            // A failed EXIF write is only printed; the save still counts as successful.
            e.printStackTrace();
        }
        // True once the file is written and the media insert has been attempted.
        return true;
    }

    // 이미지 저장
    public static void saveCurrentLayout(
            Context context, LayoutViewController layoutViewController, SaveQuality quality,
            Size<Integer> viewSize, ProgressChangeExecutor progressExecutor) {

        // Files go into a fixed folder under external storage.
        String path = Environment.getExternalStorageDirectory().toString() + "/" + "Moldiv";
        // The name is a prefix plus the current time in milliseconds; layouts with an outside clip
        // are saved as PNG, which keeps the transparent area clipOutside leaves.
        String name = String.format("Moldiv_%d.%s", System.currentTimeMillis(), layoutViewController.layout.isOutsideClipped() ? "png" : "jpg");

        // Builds the image, which reports progress 0 through 100.
        Bitmap image = createSaveImage(layoutViewController.layout, quality, viewSize, context, progressExecutor);
        boolean saved = LayoutSaveImageCreator.saveImage(context, image, path, name);
        // The bitmap is recycled whether or not the save succeeded.
        image.recycle();

        if (saved && progressExecutor != null) {
            // 101 reports completion once the file is written. Building the image already
            // reported up to 100.
            progressExecutor.execute(101);
        }
    }

    // 저장 퀄리티
    public enum SaveQuality {
        /**
         * Base sizes: High 2560 (from maximumSaveResolution), Medium 2048, Low 1200, Thumbnail
         * 640. Each is then fitted to the layout's ratio.
         */
        High,
        Medium,
        Low,
        Thumbnail
    }
}
