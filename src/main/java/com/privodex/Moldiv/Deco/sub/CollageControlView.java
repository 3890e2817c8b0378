/*
 * Collage sticker control view that fits a decoration drawable to the saved clip rect, keeps its
 * outline rect in step with scale and frame ratios, and turns touches into scale, move or rotate
 * actions. setItemSize fixes itemLoadRatio from the drawable's intrinsic size, and
 * setChangedItemSize later reuses that ratio with DecoParentLayout.savedFrameRatio, so swapped
 * images and frame changes keep the same relative size. After a size or position change,
 * setStampPosition and setLineRect run before invalidate, so checkTouch hit-tests against the
 * current outline. The stamp is drawn only while isCollageMode is true.
 */
package com.privodex.Moldiv.Deco.sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;

public class CollageControlView extends DecoControlView {

    /**
     * onDraw draws the stamp only while this is true.
     */
    public boolean isCollageMode;

    /**
     * Shrink factor set when the drawable's longer side exceeds 70% of the clip rect's shorter
     * side; setChangedItemSize reuses it.
     */
    private float itemLoadRatio = 1.f;
    /**
     * Scale-handle hit area, rebuilt on each checkTouch call around the outline's top-right
     * corner.
     */
    private Rect scale_but;

    public CollageControlView(Context context, int item_type, Drawable item_drawable, float borderW) {
        super(context, item_type, item_drawable);
    }

    /**
     * Size comes from itemLoadRatio and savedFrameRatio rather than a fresh fit to the clip rect.
     * The previous drawable must be a BitmapDrawable, because its bitmap is recycled through a
     * cast.
     */
    public void changeDrawable(Drawable changedDrawable, float borderW) {

        // 기존 bitmap을 recycle한 후 새 drawable로 교체
        if (deco_stamp != null) {
            ((BitmapDrawable)deco_stamp).getBitmap().recycle();
            deco_stamp = null;
        }

        deco_stamp = changedDrawable;
        setChangedItemSize();

        setStampPosition();

        // item rect
        setLineRect();

        invalidate();
    }

    /**
     * Swaps the drawable only, with no resize, reposition or redraw; the old drawable must be a
     * BitmapDrawable because its bitmap is recycled.
     */
    public void changeDrawableForSave(Drawable changedDrawable) {
        if (deco_stamp != null) {
            ((BitmapDrawable)deco_stamp).getBitmap().recycle();
            deco_stamp = null;
        }

        deco_stamp = changedDrawable;
    }

    @Override
    public void setDefaultPosition(boolean isFrameChange) {
        super.setDefaultPosition(isFrameChange);
        // Position and outline are refreshed after the base reset, so the outline rect matches the
        // default placement.
        setStampPosition();
        setLineRect();
        invalidate();
    }

    @Override
    protected void setItemSize() {

        Rect mainRect = DecoLayout.deco_item_layout.getSavedClipRect();
        // The fit limit is 70% of the shorter side of the saved clip rect.
        float viewMax = Math.min(mainRect.width(), mainRect.height());

        // Example: an 800x1200 image with a 1000x1000 clip rect gives a limit of 700 and a ratio
        // of 700/1200≈0.583, so the item becomes 466x700. Landscape images are scaled by width the
        // same way.
        if(deco_stamp.getIntrinsicHeight() > deco_stamp.getIntrinsicWidth()) {

            itemW = deco_stamp.getIntrinsicWidth();
            itemH = deco_stamp.getIntrinsicHeight();
            if(itemH > viewMax*0.7f) {
                itemLoadRatio = (viewMax*0.7f/itemH);
                itemW = (int) (itemW * itemLoadRatio);
                itemH = (int) (viewMax*0.7f);
            }
        } else {
            itemW = deco_stamp.getIntrinsicWidth();
            itemH = deco_stamp.getIntrinsicHeight();
            if(itemW > viewMax*0.7f) {
                itemLoadRatio = (viewMax*0.7f/itemW);
                itemW = (int) (viewMax*0.7f);
                itemH = (int) (itemH * itemLoadRatio);
            }
        }
    }

    protected void setChangedItemSize() {
        // Example: a 600x400 image with itemLoadRatio 0.5 and savedFrameRatio 1.2 gives 360x240.
        itemW = (int)(deco_stamp.getIntrinsicWidth()*itemLoadRatio*DecoParentLayout.savedFrameRatio);
        itemH = (int)(deco_stamp.getIntrinsicHeight()*itemLoadRatio*DecoParentLayout.savedFrameRatio);
    }

    @Override
    public void setLineRect() {

        // The outline is centred on item_rect and uses the item size minus a frame-scaled 40 px
        // inset, times the current scale; the 0.5 turns full sizes into half-extents.
        float stampX = item_rect.centerX();
        float stampY = item_rect.centerY();
        float scale = getScale();

        float pad = 40.f*DecoParentLayout.savedFrameRatio;

        float width, height;

        // On tablets the half-extents also follow the orientation ratio from DecoParentLayout,
        // which is 1 in stitch layouts.
        if (Common.isTablet) {
            width = (itemW - pad)*scale*0.5f*DecoParentLayout.getCurrentConfigurationRatio();
            height = (itemH - pad)*scale*0.5f*DecoParentLayout.getCurrentConfigurationRatio();
        }
        else{
            width = (itemW - pad)*scale*0.5f;
            height = (itemH - pad)*scale*0.5f;
        }

        // Example on a phone: itemW 300, pad 40 and scale 1 give a half-width of 130, so the box
        // is 260 px wide.
        item_line_rect.set((int)(stampX - width), (int)(stampY - height), (int)(stampX + width), (int)(stampY + height));

    }

    @Override
    public void setNewStampPositionForRatio(Rect preRect, Rect idealRect) {
        // Keeps the stamp at the same relative spot when the clip rect changes. Its offset inside
        // preRect becomes fractions, which are then applied to idealRect.
        Layout current_layout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout.LayoutType layout_type = current_layout.getType();

        float savedCollageX = collageX;
        float savedCollageY = collageY;

        float weight = savedCollageX - preRect.left;
        float height = savedCollageY - preRect.top;

        // Example: collageX 150 in a preRect starting at 100 with width 200 gives 0.25, and an
        // idealRect starting at 0 with width 400 puts the stamp at 100.
        float percentX = weight / preRect.width();
        float percentY = height / preRect.height();

        float changedRectLeft = idealRect.left;
        float changedRectTop = idealRect.top;

        float changedX = changedRectLeft + idealRect.width() * percentX ;
        float changedY = changedRectTop + idealRect.height() * percentY ;

        setChangedItemSize();

        // Collage layouts move the stamp through setStampXY, while stitch layouts only store the
        // coordinates.
        if (layout_type == Layout.LayoutType.Collage)
            setStampXY(changedX, changedY);
        else { // if Layout.LayoutType.Stitch
            collageX = changedX;
            collageY = changedY;
        }
    }



    @Override
    public TouchStatus checkTouch(float touch_x, float touch_y) {

        // The scale handle is tested before the body. It is a square 2*buttonW wide centred on the
        // outline's top-right corner, checked against the touch after mappingPosition.
        mappingPosition(touch_x, touch_y);
        TouchStatus status;

        // Scale 체크뷰
        int left = (int)(item_line_rect.right-buttonW);
        int top = (int)(item_line_rect.top-buttonW);
        int right = left + (int)(buttonW*2);
        int bot = top + (int)(buttonW*2);

        scale_but = new Rect(left, top , right, bot );

        if (scale_but.contains(mapped_point.x, mapped_point.y)) {
            status = TouchStatus.SCALE;
        } else if (item_line_rect.contains(mapped_point.x, mapped_point.y)) {
            status = TouchStatus.STAMP;
        } else {
            status = TouchStatus.NONE;
        }

        return status;
    }

    @Override
    protected void mappingPosition(float touch_x, float touch_y) {
        // Rotates the raw touch by -angle around the view centre into the stamp's unrotated frame,
        // and stores the integer result in mapped_point for checkTouch.
        float scale = getScale();
        float angle = getAngle();

        Matrix mapping_matrix = new Matrix();
        mapping_matrix.setScale(-scale, -scale, getCenterX(), getCenterY());
        mapping_matrix.setRotate(-angle, getCenterX(), getCenterY());

        float[] mapped_point_array = {touch_x, touch_y};
        mapping_matrix.mapPoints(mapped_point_array);

        mapped_point.set((int)mapped_point_array[0], (int)mapped_point_array[1]);
    }

    @Override
    public void scrollBy(MotionEvent event) {

        float po_x = getStampX();
        float po_y = getStampY();

        float cu_x = event.getRawX();
        float cu_y = event.getRawY();

        // The first event after startX/startY are reset to -999 records the finger's offset from
        // the stamp, so later events move it by the finger delta without snapping the stamp
        // position to the finger.
        if((startX == -999) && (startY == -999)) {
            startX = cu_x - po_x;
            startY = cu_y - po_y;
        }

        cu_x = cu_x - startX;
        cu_y = cu_y - startY;

        scrollBy(cu_x - po_x, cu_y - po_y);
    }


    @Override
    public void rotate_move(float touch_x, float touch_y) {

        // Angle and scale both come from the finger's position relative to collageX/collageY. The
        // angle is the atan2 direction minus startAngle.
        float po_x = collageX;
        float po_y = collageY;

        float tangent_rad = (float) Math.atan2(po_y - touch_y, po_x - touch_x);
        float tangent_angle = (float) Math.toDegrees(tangent_rad);
        float change_angle = tangent_angle - startAngle;
        setAngle(change_angle);


        float dx = Math.abs(po_x - touch_x);
        float dy = Math.abs(po_y - touch_y);
        float change_distance = (float) Math.sqrt(dx * dx + dy * dy);

        // Example: a start distance of 100 with savedFrameRatio 1.5 and the finger 300 px away
        // gives scale 2.
        float size_scale = change_distance / (getStartDistance()*DecoParentLayout.savedFrameRatio);
        setScale(size_scale);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isCollageMode)
            super.onDraw(canvas);
    }

    public float getItemLoadRatio(){
        return itemLoadRatio;
    }
}
