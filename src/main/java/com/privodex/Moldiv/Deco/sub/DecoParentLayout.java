/*
 * Parent container for decoration views that clips what its children draw to the current frame
 * shape, and tracks the static ratios the control views size themselves by. setClipRect runs when
 * the frame rect changes: it records per-orientation rects, derives currentConfigurationRatio and,
 * when isFrameRatioChange is set, recomputes savedFrameRatio and repositions each item in
 * DecoLayout.deco_list. setClipPath renders the frame path into an offscreen mask. While clipping
 * is on, dispatchDraw either clips to the rectangle or blends that mask over the children. Many
 * fields are static, so the ratios and rects are shared across instances, and cleanRatioValues
 * resets part of them.
 */
package com.privodex.Moldiv.Deco.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;

public class DecoParentLayout extends RelativeLayout {

    /**
     * Offscreen ARGB mask of the clip path, sized to the view; it is recycled before each rebuild
     * and when rectangle clipping starts.
     */
    private Bitmap maskBufferBitmap;
    private RectF maskPathRect = new RectF();
    /**
     * Static, so the instance setter writes the shared path. A non-null value selects mask
     * blending in dispatchDraw, and null selects rectangle clipping.
     */
    public static Path clipPath = null;
    private boolean isClipping;    // 클리핑 시작/종료에 대한 플래그
    public static Rect clipRect = new Rect();
    private int viewW, viewH;

    /**
     * Scale of the frame relative to the first recorded clip rect, read by the control views for
     * item size, outline padding and rotation scale.
     */
    public static float savedFrameRatio = 1;
    public boolean isFrameRatioChange;    // 프레임 비율이 변경되었을 때만, savedFrameRatio값을 변경해줌.
    /**
     * Smaller of the width and height ratios between the new and previous clip rect; here it only
     * decides whether setDefaultItemScale runs.
     */
    private static float changedFrameRatio = 1;
    /**
     * Scale of the current orientation's clip rect over basicSavedRect;
     * getCurrentConfigurationRatio returns it only on tablets outside stitch layouts.
     */
    private static float currentConfigurationRatio = 1;

    /**
     * First clip rect recorded by setDefaultItemScale, along with its orientation; it is only
     * assigned while null.
     */
    private static Rect basicSavedRect;
    private static int basicSavedOrientation;

    public static Rect mainLandRect;        // landscape일때 저장되는 clip rect
    public static Rect mainPortRect;        // portrait일때 저장되는 clip rect


    private Paint normal_paint = new Paint();
    private Paint xfer_paint = new Paint();

    private boolean exceptionPreRectForStartStitchMode = true;  // 처음 실행시는 pre rect값을 빈 Rect로 설정하기위한 예외처리

    /**
     * Stitch clip heights before and after a change; getChangedClipRectHeight reports how much the
     * height shrank.
     */
    private static float preClipRectHeight = 0;
    private static float curClipRectHeight = 0;

    public DecoParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        normal_paint.setAntiAlias(true);
        normal_paint.setStyle(Paint.Style.FILL);
        normal_paint.setColor(Color.BLACK);


        xfer_paint.setFilterBitmap(true);
        xfer_paint.setStyle(Paint.Style.FILL);
        xfer_paint.setColor(Color.BLACK);
        // DST_IN keeps the drawn children only where the mask is opaque, which turns the path into
        // a cut-out.
        xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // A hardware layer gives the view its own offscreen buffer, so the DST_IN blend affects
        // only this layout's pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void toggleClippingFlag(boolean flag) {
        if(flag)
            isClipping = true;
        else
            isClipping = false;

        invalidate();
    }

    /**
     * onSizeChanged must have run first, since viewW and viewH size the mask bitmap.
     */
    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
        if(clipPath != null) {
            // (클리핑을 시작할 떄 Path를 set해준다) 별도의 Canvas를 만들어서 그곳에 Path를 그려준다.
            removeBitmap();
            maskBufferBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
            Canvas maskBuffer = new Canvas(maskBufferBitmap);

            clipPath.computeBounds(maskPathRect, true);

            // Path를 감싸는 Rect를 알아낸 후 이 Rect로 Shape를 만들어서 Path처럼 사용한다
            PathShape maskShape = new PathShape(clipPath, maskPathRect.width(), maskPathRect.height());
            ShapeDrawable maskDrawable = new ShapeDrawable(maskShape);

            // 레이아웃에서 Path Rect만큼만 size를 잡아 먹어야 하므로 setBound를 Path Rect만큼만 해줌
            maskDrawable.setBounds(clipRect.left, clipRect.top, (int)(clipRect.left+maskPathRect.width()), (int)(clipRect.top+maskPathRect.height()));
            maskDrawable.getPaint().set(normal_paint);
            maskDrawable.draw(maskBuffer);
        }
    }


    public void setClipRect(Rect clipRect) {

        Layout current_layout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layout_type = current_layout.getType();

        // ClipRect가 변경될 때마다  ControlView에 필요한 데이터들을 갱신해줌
        if(layout_type == Layout.LayoutType.Stitch && clipRect.height() > 0)
            curClipRectHeight = clipRect.height();

        Rect preRect;
        // While this flag is set the previous rect is empty, so the width division gives an
        // infinite ratio, reset to 1, or NaN when the new rect is empty too, which skips
        // setDefaultItemScale.
        if (exceptionPreRectForStartStitchMode) {
            preRect = new Rect(); // 처음 실행시는 빈 Rect를 기준으로한다.
        } else
            preRect = new Rect(this.clipRect);

        Rect idealRect = new Rect(clipRect);

        this.clipRect = clipRect;

        // Example: a previous rect of 1000x800 and a new one of 500x600 give min(0.5, 0.75) = 0.5.
        changedFrameRatio = Math.min(((float)idealRect.width())/preRect.width(), ((float)idealRect.height())/preRect.height());

        if(Float.isInfinite(changedFrameRatio))
            changedFrameRatio = 1;
        if(!(Float.isNaN(changedFrameRatio)) && !(changedFrameRatio == 0))
            setDefaultItemScale();

        if(isFrameRatioChange) {

            Rect savedRect = getSavedBasicClipRect();

            float preSize;
            float changedSize;
            // Wide rects compare their longer sides, and others their shorter sides. Example: a
            // basic rect of 1000x800 and a saved rect of 1200x900 give savedFrameRatio 1200/1000 =
            // 1.2.
            if (savedRect.width() > savedRect.height()) {
                preSize = Math.max(basicSavedRect.width(), basicSavedRect.height());
                changedSize = Math.max(savedRect.width(), savedRect.height());
            } else {
                preSize = Math.min(basicSavedRect.width(), basicSavedRect.height());
                changedSize = Math.min(savedRect.width(), savedRect.height());
            }

            savedFrameRatio = changedSize/preSize;

            // Each item maps its position from preRect into idealRect and is redrawn.
            for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
                DecoLayout.deco_list.get(i).setNewStampPositionForRatio(preRect, idealRect);
                DecoLayout.deco_list.get(i).invalidate();
            }
        }

        // The empty-previous-rect case stays active through stitch layouts and ends on the first
        // call in any other layout.
        if (exceptionPreRectForStartStitchMode && layout_type != Layout.LayoutType.Stitch)
            exceptionPreRectForStartStitchMode = false;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        viewW = w;
        viewH = h;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (isClipping && clipPath == null && !DecoLayout.deco_list.isEmpty()) {
            // (클리핑을 시작할때) 그 이후로 Canvas를 사각레이아웃 사이즈로 바꾼다.

            removeBitmap();

            canvas.clipRect(clipRect);
        }

        super.dispatchDraw(canvas);

        if (isClipping && clipPath != null && !DecoLayout.deco_list.isEmpty()) {

            BitmapDrawable maskBufferDrawable = new BitmapDrawable(getResources(), maskBufferBitmap);

            // (클리핑 끝날때) 아까 Path 그려놓은 Canvas를 이 시점에서 붙여넣어준다.
            maskBufferDrawable.setBounds(0, 0, viewW, viewH);

            maskBufferDrawable.getPaint().set(xfer_paint);

            maskBufferDrawable.draw(canvas);
        }
    }

    public void removeBitmap() {
        if(maskBufferBitmap != null) {
            maskBufferBitmap.recycle();
            maskBufferBitmap = null;
        }
    }

    /**
     * Stores the new clip rect for the current orientation, records the first one as the basic
     * rect, then sets currentConfigurationRatio along the longer axis. Example: a landscape rect
     * of 1500x900 with a basic rect of 1000x600 gives 1.5, while stitch layouts use 1.
     */
    private void setDefaultItemScale() {

        Layout current_layout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layout_type = current_layout.getType();

        int currentOrientation = getResources().getConfiguration().orientation; // 2가로 1세로

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            mainLandRect = new Rect(clipRect);

            if(basicSavedRect == null) {
                basicSavedRect = new Rect(clipRect);
                basicSavedOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }

        } else {

            mainPortRect =  new Rect(clipRect);

            if(basicSavedRect == null) {
                basicSavedRect = new Rect(clipRect);
                basicSavedOrientation = Configuration.ORIENTATION_PORTRAIT;
            }

            mainPortRect = new Rect(clipRect);
        }

        if(layout_type == Layout.LayoutType.Stitch)
            currentConfigurationRatio = 1;
        else {

            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mainLandRect.width() > mainLandRect.height()) // 가로가 긴 비율
                    currentConfigurationRatio = (float) mainLandRect.width() / basicSavedRect.width();
                else
                    currentConfigurationRatio = (float) mainLandRect.height() / basicSavedRect.height();
            } else {
                if (mainPortRect.width() > mainPortRect.height())
                    currentConfigurationRatio = (float) mainPortRect.width() / basicSavedRect.width();
                else
                    currentConfigurationRatio = (float) mainPortRect.height() / basicSavedRect.height();
            }
        }
    }

    public static void cleanRatioValues() {
        clipRect = new Rect();
        clipPath = null;
        changedFrameRatio = 1;
        currentConfigurationRatio = 1;
    }

    /**
     * Phones and stitch layouts get 1, so only tablet collage layouts are scaled by orientation.
     */
    public static float getCurrentConfigurationRatio() {

        Layout current_layout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layout_type = current_layout.getType();

        if(Common.isTablet) {

            if(layout_type == Layout.LayoutType.Stitch)
                return 1;
            else
                return currentConfigurationRatio;

        } else
            return 1;
    }

    /**
     * Returns null for an orientation whose rect setDefaultItemScale has not recorded yet.
     */
    public Rect getSavedClipRect() {

        int currentOrientation = getResources().getConfiguration().orientation; // 2가로 1세로

        Rect currentOrientationRect = null;

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            currentOrientationRect = mainLandRect;
        else
            currentOrientationRect = mainPortRect;

        return currentOrientationRect;
    }

    /**
     * Looks up the current rect for the orientation in which the basic rect was first recorded, so
     * savedFrameRatio compares rects of the same orientation.
     */
    private static Rect getSavedBasicClipRect() {

        Rect currentOrientationRect = null;

        if(basicSavedOrientation == Configuration.ORIENTATION_LANDSCAPE)
            currentOrientationRect = mainLandRect;
        else
            currentOrientationRect = mainPortRect;

        return currentOrientationRect;
    }

    /**
     * Call before a stitch height change so getChangedClipRectHeight has a baseline; other layouts
     * leave the baseline as it is.
     */
    public static void setPrevClipRectHeight() {

        Layout current_layout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layout_type = current_layout.getType();

        if(layout_type == Layout.LayoutType.Stitch)
            preClipRectHeight = clipRect.height();
    }

    public static float getChangedClipRectHeight() {

        // Negative differences, meaning the clip grew, are clamped to 0. Example: 1200 before and
        // 1000 now give 200.
        float subHeight = (preClipRectHeight-curClipRectHeight);

        if(subHeight < 0)
            subHeight = 0;

        return subHeight;

    }

}
