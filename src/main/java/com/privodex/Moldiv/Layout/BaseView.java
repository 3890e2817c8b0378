/*
 * Draws nothing itself: it keeps the background and outer-clip state shared by the layout base
 * views and sets up the paints their drawing uses. Every constructor runs init, which gives the
 * view a software layer and builds the two black fill paints. The setters only store bgType,
 * bgInfo, the clip flag and the clip path; subclasses read them in drawBackground and clipOutside.
 * refreshBackground then invalidates to trigger a redraw. Most other public methods are empty
 * bodies or return null or zero defaults for subclasses to override.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;

public class BaseView extends RelativeLayout {

	/**
	 * Selects the branch of the subclasses' drawBackground, so bgInfo must match it: a String
	 * holding a decimal color int for Color, and a Bitmap for Pattern and Image, or the casts
	 * there throw.
	 */
	protected Layout.LayoutBGType bgType = Layout.LayoutBGType.Color;
	protected Object bgInfo = null;
    
    /**
     * Gates clipOutside in the subclasses and decides whether refreshBackground keeps
     * outsideClipPath.
     */
    protected boolean isOutsideClipped = false;
    protected SmartPath outsideClipPath = null;
    
    /**
     * maskPathPaint paints the opaque mask shape; xferPaint then composites that mask onto the
     * view with DST_IN, so drawn content survives only where the mask covers.
     */
    protected Paint maskPathPaint = null;
    protected Paint xferPaint = null;
    
    protected Paint backBufferPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    // Setter, Getter
    // --------------------------------------------------
    
    public void setBGType(Layout.LayoutBGType type) {
    	bgType = type;
    }
    
    public Layout.LayoutBGType getBGType() {
    	return bgType;
    }
    
    public void setBGInfo(Object info) {
    	bgInfo = info;
    }
    
    public Object getBGInfo() {
    	return bgInfo;
    }
    
    public void setIsOutsideClipped(boolean clipped) {
        isOutsideClipped = clipped;
    }
    
    public void setOutsideClipPath(SmartPath path) {
        outsideClipPath = path;
    }
    
    /**
     * The null default means no rectangle unless a subclass overrides this.
     */
    public Rect getDecoClippingRect() {
        return null;
    }
    
    public Rect getStitchShowingRect() {
        return null;
    }
    
    public void stitchRemoveSlot(SlotView slotView) {
    	// Override this method
    }
    
    public void refreshOffset() {
    	// Override this method
    }
    
    public void animateHideAddPhotoButton() {
        // Override this function 
    }
    
    public void setAddPhotoButtonShow(boolean show) {
        // Override this function 
    }
    
    public void stitchScrollTo(float y, int duration, Executor completion) {
        // Override this function 
    }
    
    public void stitchScrollTo(float y, int duration, Executor completion, boolean touchBlock) {
        // Override this function 
    }
    
    public void stitchScrollToLast(int duration, Executor completion) {
        // Override this function 
    }
    
    public void setStitchOffsetY(int offsetY) {
        // Override this function 
    }
    
    public int getStitchOffsetY() {
        return 0;
    }
    
    public void setStitchRelativeOffsetY(float offsetY) {
        // Override this function
    }
    
    public float getStitchRelativeOffsetY() {
        return 0.0f;
    }

    public float getStitchRelativeOffsetY2() {
        return 0.0f;
    }
    
    public void setStitchLocationIndicatorVisible(boolean visible) {
        // Override this function
    }
    
    /**
     * Whole view in local coordinates, e.g. a 300x200 view gives (0, 0, 300, 200).
     */
    public Rect getInnerArea() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
    
    /**
     * The software layer gives the view its own offscreen bitmap, so the DST_IN mask drawn last in
     * dispatchDraw can turn this view's pixels transparent; the transparent background keeps a
     * default fill from showing through those pixels.
     */
    private void init(Context context) {
        // 소프트웨어 레이어 사용
        this.setLayerType(LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
        
        this.setBackgroundColor(Color.TRANSPARENT);
        
        this.maskPathPaint = new Paint();
        this.maskPathPaint.setAntiAlias(true);
        this.maskPathPaint.setStyle(Paint.Style.FILL);
        this.maskPathPaint.setColor(Color.BLACK);
        
        this.xferPaint = new Paint();
        this.xferPaint.setAntiAlias(true);
        this.xferPaint.setStyle(Paint.Style.FILL);
        this.xferPaint.setColor(Color.BLACK);
        // DST_IN keeps the destination pixel only where the source is opaque, scaling destination
        // alpha by source alpha.
        this.xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    
    public void refreshBackground() {
        // With clipping off the stored path is dropped; invalidate schedules a redraw that runs
        // dispatchDraw again with the current state.
        if (!isOutsideClipped) {
            outsideClipPath = null;
        }
        
        this.invalidate();
    }
    
    public void drawBackground(Canvas canvas) {
        // Override this function
    }
    
    public void drawBackgroundForKitkat(Canvas canvas) {
        // Override this function
    }
    
    protected void clipOutside(Canvas canvas) {
        // Override this function
    }
}
