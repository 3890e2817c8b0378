/*
 * Draws one decoration item (text, stamp or collage photo) as a Drawable that is scaled, rotated
 * and optionally mirrored about the center of item_rect, with a fading outline and a corner size
 * button when selected. Position, angle and scale are kept in three sets, one each for the
 * collage, stitch and other (frame) layouts. The position, angle and scale accessors pick a set by
 * asking LayoutManager for the current layout type, so the same call touches different state after
 * a layout switch. setBasicSetting must run before drawing: it sizes and places the item, builds
 * item_rect and the button, and sets isViewSet, which onDraw checks. Collage and frame positions
 * are also saved as fractions of DecoParentLayout.clipRect, so they can be rebuilt when that
 * shared rectangle changes. Two Handlers animate the outline fade and the removal shrink.
 */
package com.privodex.Moldiv.Deco.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

import java.util.Random;

public class DecoControlView extends View {

    /**
     * Item type codes. Only TEXT_ITEM skips the BitmapDrawable cast in the constructors, and
     * COLLAGE_ITEM gets no outline rectangle and saves no ratio while hidden.
     */
    public static final int TEXT_ITEM = 100;
    public static final int STAMP_ITEM = 200;
    public static final int COLLAGE_ITEM = 300;

    protected Context context;

    protected Paint line_paint = new Paint();
    public Drawable deco_stamp;
    protected Rect item_rect, item_line_rect;
    protected Drawable button;
    public boolean drawFlag;
    public boolean isVertical;
    protected Bitmap size_button;
    protected BitmapFactory.Options options;

    /* Rotate Scale Flip Items */
    protected float frameX = -1, collageX = -1, stitchX = -1;
    /**
     * -1 marks a layout whose item has not been placed yet. setDefaultPosition treats both
     * coordinates having Math.ceil equal to -1 as unplaced, which also matches values such as
     * -1.5.
     */
    protected float frameY = -1, collageY = -1, stitchY = -1;
    protected float frameAngle, collageAngle, stitchAngle;
    protected float frameScale = 1, collageScale = 1, stitchScale = 1;
    /**
     * The range setScale clamps to, from 0.3 to 5.
     */
    protected float MIN_SCALE = 0.3f;
    protected float MAX_SCALE = 5f;
    /**
     * Either +1 or -1, shared by all layouts. onDraw multiplies the horizontal scale and the angle
     * by it.
     */
    protected float flip = 1;
    /**
     * Set by setStartDistanceAndAngle from the unscaled item_rect. They serve as the zero angle
     * and the unit distance for rotate_move.
     */
    protected float startAngle, originalStartDistance;
    /**
     * Half the drawn size button in pixels. The button is a square of twice this size, centered on
     * the outline's top-right corner.
     */
    protected float buttonW;


    /**
     * Filled first by setBasicSetting, then replaced by onSizeChanged once the view is laid out.
     */
    public int viewW, viewH;

    /* Gesture Variables */
    protected int remove_alpha = 255;
    /**
     * Multiplies both drawing axes in onDraw and is shrunk by remove_scale_handler. At 1 the item
     * is drawn at full size.
     */
    protected float remove_scale = 1;

    /* Item Variables */
    public int item_type;
    protected int slotKey;


    /* Photo Stamp Variables */
    private boolean isPhotoStamp;
    /**
     * clipRect.left as it was when the stitch item was placed. setConfigurationChange shifts
     * stitchX by how far the left edge has moved since then.
     */
    private float savedClipRectLeft;


    /* Size */
    protected int itemW, itemH;

    /* Touch Status */
    protected Point mapped_point = new Point();
    /**
     * -999 is the sentinel value that resetLongTouchValues restores.
     */
    protected float startX = -999, startY = -999;

    /* Initialize */
    public boolean isViewSet;



    public void setSlotKey(int k) {
        slotKey = k;
    }

    public int getSlotKey() {
        return slotKey;
    }


    /**
     * Leaves deco_stamp null and isViewSet false, so onDraw draws nothing.
     */
    public DecoControlView(Context context) {
        super(context);
    }

    /* set Bitmap basic variables */
    public DecoControlView(Context context, int itemType, int viewInitW, int viewInitH, Drawable drawable) {
        super(context);

        this.context = context;
        this.item_type = itemType;

        // Every non-text item must be a BitmapDrawable, or this cast throws ClassCastException.
        if (item_type != TEXT_ITEM) {
            ((BitmapDrawable) drawable).setAntiAlias(true);
        }

        this.deco_stamp = drawable;

        // Sets up at once with reset false, so a new item is centered rather than randomly offset.
        setBasicSetting(viewInitW, viewInitH, false);
    }

    /**
     * Defers setup: the view stays undrawn until setBasicSetting is called.
     */
    public DecoControlView(Context context, int itemType, Drawable drawable) {
        super(context);

        this.context = context;
        this.item_type = itemType;

        if (item_type != TEXT_ITEM) {
            ((BitmapDrawable) drawable).setAntiAlias(true);
        }

        this.deco_stamp = drawable;

        isViewSet = false;
    }


    /* Item Getter */
    public Rect getItemRect() {
        return this.item_rect;
    }

    /**
     * A single generator shared by all items, created lazily and seeded from the clock on the
     * first randomInt call.
     */
    private static Random randomGenerator = null;

    /**
     * Returns 0 to range-1. Random.nextInt throws IllegalArgumentException when range is zero or
     * negative.
     */
    private static int randomInt(int range) {
        if (randomGenerator == null) {
            Time t = new Time();
            t.setToNow();
            randomGenerator = new Random(t.toMillis(false));
        }
        return randomGenerator.nextInt(range);
    }

    /* Set Initial Values */
    public void setBasicSetting(int viewInitW, int viewInitH, boolean reset) {
        viewW = viewInitW;
        viewH = viewInitH;

        // The size must come first because the bounds below use the half sizes. The position must
        // come before the bounds for the same reason.
        setItemSize();
        setDefaultPosition(reset);

        float offsetW = getHalfStampW();
        float offsetH = getHalfStampH();

        // These bounds are centered on the stamp point without the stitch offset. onDraw replaces
        // them with item_rect on every frame anyway.
        deco_stamp.setBounds((int) (getStampX() - offsetW), (int) (getStampY() - offsetH), (int) (getStampX() + offsetW), (int) (getStampY() + offsetH));

        this.item_rect = new Rect();
        // Kept when setDefaultPosition made it: a collage photo's touch box, which checkTouch reads.
        if (this.item_line_rect == null) this.item_line_rect = new Rect();

        // Fills item_rect from the stamp point and saves the position ratio.
        setStampPosition();

        line_paint.setStyle(Paint.Style.STROKE);
        line_paint.setAntiAlias(true);

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The button image is decoded as RGB_565, which has no alpha channel. Fading comes only
        // from setAlpha in onDraw.
        size_button = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_substamp_size, options);
        button = new BitmapDrawable(getResources(), size_button);

        buttonW = Util.changeDipToPixels(context, 20);

        // Must follow setStampPosition, because it reads item_rect.
        setStartDistanceAndAngle();

        isViewSet = true;

        invalidate();
    }

    /**
     * Measures the angle and length of the vector from item_rect's top-right corner to its center.
     * For a 200x100 rect, dy=50 and dx=-100, giving atan2 ≈ 153.4° and a distance ≈ 111.8.
     * rotate_move measures the touch-to-center vector the same way, so a touch on that corner
     * yields angle 0 and scale 1.
     */
    protected void setStartDistanceAndAngle() {
        float radianAngle = (float) Math.atan2(item_rect.centerY() - item_rect.top, item_rect.centerX() - item_rect.right);
        startAngle = (float) Math.toDegrees(radianAngle);

        float height = Math.abs(item_rect.centerY() - item_rect.top);
        float width = Math.abs(item_rect.centerX() - item_rect.right);

        originalStartDistance = (float) Math.sqrt((height * height) + (width * width));
    }

    /**
     * Scales the drawable so its shorter side becomes Util.changeDipToPixels of that side, capped
     * at 100, and then shrinks it to fit clipRect along the longer side. Example: intrinsic
     * 300x600 gives min 100. If that converts to 200, the ratio is 200/300, so the item is
     * 200x400. With a clip height of 350 it becomes 175x350. A square drawable takes the else
     * branch.
     */
    protected void setItemSize() {

        if (deco_stamp.getIntrinsicHeight() > deco_stamp.getIntrinsicWidth()) {
            int min = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());

            min = min > 100 ? 100 : min;

            float basic_size = Util.changeDipToPixels(context, min);

            float ratio = basic_size / (deco_stamp.getIntrinsicWidth());

            itemW = (int) (deco_stamp.getIntrinsicWidth() * ratio);
            itemH = (int) (deco_stamp.getIntrinsicHeight() * ratio);

            float max = DecoParentLayout.clipRect.height();

            if (itemH > max) {
                float limit_ratio = max / (float) itemH;

                itemW = (int) (itemW * limit_ratio);
                itemH = (int) (max);
            }
        } else {
            int min = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());

            min = min > 100 ? 100 : min;

            float basic_size = Util.changeDipToPixels(context, min);

            float ratio = basic_size / (deco_stamp.getIntrinsicHeight());

            itemW = (int) (deco_stamp.getIntrinsicWidth() * ratio);
            itemH = (int) (deco_stamp.getIntrinsicHeight() * ratio);

            float max = DecoParentLayout.clipRect.width();

            if (itemW > max) {
                float limit_ratio = max / (float) itemW;

                itemW = (int) (max);
                itemH = (int) (itemH * limit_ratio);
            }

        }


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Layout replaces the sizes passed to setBasicSetting. Stitch placement and checkRemove
        // read these values.
        viewW = w;
        viewH = h;
    }

    /**
     * For the current layout's unplaced item, picks a start point. With reset, it adds a
     * horizontal jitter and an angle of -20 to 19 degrees, placing text above the center and
     * stamps below it. Without reset, it centers the item with angle 0. An already-placed item is
     * rebuilt from its saved ratio, or, for stitch, its Y is pulled back into the clip.
     */
    public void setDefaultPosition(boolean reset) {
        // A photo stamp always gets the non-random placement once, and the flag is consumed here.
        if (isPhotoStamp) {
            reset = false;
            isPhotoStamp = false;
        }

        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Collage) {
            if (Math.ceil(collageX) == -1 && Math.ceil(collageY) == -1) {
                    if (reset) {
                    float radius = Util.changeDipToPixels(context, 50);
                    // With a radius of 100 px, randomInt returns 0..99 and the jitter is -50..49.
                    int rX = (int) (DecoControlView.randomInt((int) radius) - radius / 2f);
                    int rA = DecoControlView.randomInt(40) - 20;

                    if (item_type == TEXT_ITEM) {
                        collageX = DecoParentLayout.clipRect.centerX() + rX;
                        collageY = DecoParentLayout.clipRect.centerY() - (DecoParentLayout.clipRect.height() * 0.25f);
                    } else if (item_type == STAMP_ITEM) {
                        collageX = DecoParentLayout.clipRect.centerX() + rX;
                        collageY = DecoParentLayout.clipRect.centerY() + (DecoParentLayout.clipRect.width() * 0.25f);
                    } else {
                        collageX = DecoParentLayout.clipRect.centerX();
                        collageY = DecoParentLayout.clipRect.centerY();
                    }

                    collageAngle = rA;
                    collageScale = 1;

                } else {

                    if (item_type == COLLAGE_ITEM) {
                        collageX = DecoParentLayout.clipRect.centerX();
                        collageY = DecoParentLayout.clipRect.centerY();
                    } else {
                        collageX = DecoParentLayout.clipRect.centerX();
                        collageY = DecoParentLayout.clipRect.centerY();
                    }
                    collageAngle = 0;
                    collageScale = 1;

                    // Saves the ratio of the centered point, usually (0.5, 0.5).
                    setPositionRatio();

                }

            } else {
                // Example: a ratio of (0.25, 0.5) on a clip with left 40, top 0, size 400x600
                // gives (140, 300).
                PointF pointF = getPositionRatioValues();
                collageX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
                collageY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
            }

        } else if (layout_type == Layout.LayoutType.Stitch) {
            // Stitch coordinates are stored minus DecoLayout.stitchOffset. setStampPosition and
            // mappingPosition add the offset back.
            if (Math.ceil(stitchX) == -1 && Math.ceil(stitchY) == -1) {

                if (reset) {
                    float radius = Util.changeDipToPixels(context, 50);
                    int rX = (int) (DecoControlView.randomInt((int) radius) - radius / 2f);
                    int rA = DecoControlView.randomInt(40) - 20;

                    if (item_type == TEXT_ITEM) {
                        // getViewW()/2 is integer division. Text goes at a quarter of the view
                        // height, stamps at three quarters.
                        stitchX = getViewW() / 2 + rX;
                        stitchY = getViewH() * 0.5f * 0.5f;
                    } else if (item_type == STAMP_ITEM) {
                        stitchX = getViewW() / 2 + rX;
                        stitchY = getViewH() * 0.5f * 1.5f;
                    } else {
                        stitchX = getViewW() / 2 + rX;
                        stitchY = getViewH() / 2;
                    }

                    stitchX = stitchX - DecoLayout.stitchOffset.x;
                    stitchY = stitchY - DecoLayout.stitchOffset.y;

                    stitchAngle = rA;
                    stitchScale = 1;
                } else {
                    // Without reset, the item is centered on deco_item_layout's size rather than
                    // on this view's size.
                    stitchX = DecoLayout.deco_item_layout.getWidth() / 2 - DecoLayout.stitchOffset.x;
                    stitchY = DecoLayout.deco_item_layout.getHeight() / 2 - DecoLayout.stitchOffset.y;
                    stitchAngle = 0;
                    stitchScale = 1;
                }

                // Recorded only on first placement, for setConfigurationChange.
                savedClipRectLeft = DecoParentLayout.clipRect.left;
            } else {
                // If the clip is shorter than both the view and stitchY, the item moves to the
                // clip's center Y. If the clip is only shorter than stitchY, the item shifts up by
                // the clip height change reported by DecoParentLayout.
                if (DecoParentLayout.clipRect.height() < getViewH() && DecoParentLayout.clipRect.height() < stitchY) {
                    stitchY = DecoParentLayout.clipRect.centerY();
                } else if (DecoParentLayout.clipRect.height() < stitchY) {
                    stitchY = stitchY - DecoParentLayout.getChangedClipRectHeight();
                }
            }
        } else {
            if (Math.ceil(frameX) == -1 && Math.ceil(frameY) == -1) {

                if (reset) {
                    float radius = Util.changeDipToPixels(context, 50);
                    int rX = (int) (randomInt((int) radius) - radius / 2f);
                    int rA = randomInt(40) - 20;

                    if (item_type == TEXT_ITEM) {
                        frameX = DecoParentLayout.clipRect.centerX() + rX;
                        frameY = DecoParentLayout.clipRect.centerY() - DecoParentLayout.clipRect.height() * 0.25f;
                    } else if (item_type == STAMP_ITEM) {
                        frameX = DecoParentLayout.clipRect.centerX() + rX;
                        frameY = DecoParentLayout.clipRect.centerY() + DecoParentLayout.clipRect.height() * 0.25f;
                    }

                    frameAngle = rA;
                    frameScale = 1;
                } else {
                    frameX = DecoParentLayout.clipRect.centerX();
                    frameY = DecoParentLayout.clipRect.centerY();
                    frameAngle = 0;
                    frameScale = 1;
                }

                // Records the new point as a ratio of the clip, so later clip changes can rebuild
                // it.
                setPositionRatio();

            } else {
                PointF pointF = getPositionRatioValues();

                frameX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
                frameY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
            }
        }
    }

    /**
     * For text and stamps, rebuilds any placed collage or frame coordinates from the current
     * layout's saved ratio against the present clipRect.
     */
    public void setNewStampPositionForRatio(Rect preRect, Rect newRect) {
        if (item_type == STAMP_ITEM || item_type == TEXT_ITEM) {
            if (Math.ceil(collageX) != -1 && Math.ceil(collageY) != -1) {
                PointF pointF = getPositionRatioValues();

                collageX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
                collageY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;

            }

            if (Math.ceil(frameX) != -1 && Math.ceil(frameY) != -1) {
                PointF pointF = getPositionRatioValues();

                frameX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
                frameY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
            }


            // Recomputes item_rect from the new coordinates, which re-saves the same ratio.
            setStampPosition();
        }
    }


    /* Set */
    protected void mappingPosition(float X, float Y) {
        // Maps a touch point into the item's unrotated, unscaled frame. The point is rotated by
        // -angle about the stamp center and its distance divided by scale, with flip ignored.
        // Example: angle 90°, scale 2, touch 100 px right of center. Then atan2(0,-100)=π,
        // ang=-π/2 and dis=50, so the mapped point is 50 px above the center.
        float stampX = getStampX();
        float stampY = getStampY();

        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        // Stitch coordinates exclude the offset, so it is added to match where the item is drawn.
        if (layout_type == Layout.LayoutType.Stitch) {
            stampX = getStampX() + DecoLayout.stitchOffset.x;
            stampY = getStampY() + DecoLayout.stitchOffset.y;
        }

        float divX = stampX - X;
        float divY = stampY - Y;

        float scale = getScale();
        float angle = getAngle();

        float dis = (float) (Math.sqrt(divX * divX + divY * divY) / scale);
        float ang = (float) -(Math.toRadians(angle) - Math.atan2(divY, divX) + Math.PI);

        int corX = (int) (dis * Math.cos(ang) + stampX);
        int corY = (int) (dis * Math.sin(ang) + stampY);

        mapped_point.set(corX, corY);

    }

    /* Get Item Status */
    public static enum TouchStatus {
        /**
         * Touch result kinds. The base checkTouch reports only NONE.
         */
        NONE,
        STAMP, SCALE, EDIT, VERTICAL, CLEAR, CANCEL
    }

    /**
     * The base implementation reports no hit for any point.
     */
    public TouchStatus checkTouch(float X, float Y) {
        return TouchStatus.NONE;
    }

    /**
     * True once the unscaled center is below the view's bottom edge. For example, viewH 800 with
     * centerY 801 returns true.
     */
    public boolean checkRemove() {
        if (item_rect.centerY() > viewH) {
            return true;
        }
        return false;
    }

    /* Move */
    public void scrollBy(float distanceX, float distanceY) {
        // Moves the item in the current layout's coordinates and refreshes item_rect and the
        // ratio.
        setStampXY(getStampX() + distanceX, getStampY() + distanceY);
        setStampPosition();
        invalidate();
    }

    /**
     * Replaces the static clipRect that every item reads, then refreshes this item only.
     */
    public void scrollByForStitch(Rect rect) {
        DecoParentLayout.clipRect.set(rect);
        setStampPosition();
        invalidate();
    }

    public void scrollBy(MotionEvent event) {

    }

    public void resetLongTouchValues() {
        startX = -999;
        startY = -999;
    }


    /**
     * Centers item_rect, at the unscaled item size, on the stamp point plus the stitch offset when
     * in stitch layout. Scale and rotation are applied only when drawing. Ends by re-saving the
     * position ratio.
     */
    public void setStampPosition() {
        float offsetW = getStampX();
        float offsetH = getStampY();

        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Stitch) {
            offsetW = offsetW + DecoLayout.stitchOffset.x;
            offsetH = offsetH + DecoLayout.stitchOffset.y;
        }


        // Lets this run before setBasicSetting has created the rects.
        if (item_rect == null) {
            item_rect = new Rect();
        }

        if (item_line_rect == null) {
            item_line_rect = new Rect();
        }

        float halfStampW = getHalfStampW();
        float halfStampH = getHalfStampH();

        item_rect.set((int) (offsetW - halfStampW), (int) (offsetH - halfStampH), (int) (offsetW + halfStampW), (int) (offsetH + halfStampH));

        setPositionRatio();
    }

    /**
     * Builds the outline box about item_rect's center at the current scale, multiplied by the
     * tablet configuration ratio to match the drawn scale. Example: a 200x100 rect at scale 1.5
     * gives offsets of 150 and 75, so the outline is 300x150. The half-width uses integer division
     * before scaling.
     */
    public void setLineRect() {

        float scale = getScale();

        float offsetW = (item_rect.width() / 2 * scale);
        float offsetH = (item_rect.height() / 2 * scale);


        if (Common.isTablet) {
            offsetW = (item_rect.width() / 2 * scale) * DecoParentLayout.getCurrentConfigurationRatio();
            offsetH = (item_rect.height() / 2 * scale) * DecoParentLayout.getCurrentConfigurationRatio();
        }


        final float centerX = item_rect.centerX();
        final float centerY = item_rect.centerY();

        item_line_rect.set((int) (centerX - offsetW), (int) (centerY - offsetH), (int) (centerX + offsetW), (int) (centerY + offsetH));
    }

    /* Rotate & Resize */
    public void rotate_move(float X, float Y) {
        // Follows a drag of the size button. The touch-to-center angle minus startAngle becomes
        // the rotation, and the distance divided by getStartDistance becomes the scale, clamped by
        // setScale. Example: with a start distance of 111.8, a touch 223.6 px from the center
        // gives scale 2.
        final float centerX = item_rect.centerX();
        final float centerY = item_rect.centerY();

        float dn = (float) Math.atan2(centerY - Y, centerX - X);

        float angle = (float) Math.toDegrees(dn);

        setAngle(angle - startAngle);

        float height = Math.abs(centerX - X);
        float width = Math.abs(centerY - Y);

        float dis = (float) Math.sqrt((height * height) + (width * width));

        setScale(dis / getStartDistance());

        invalidate();
    }


    /* Touch axis */
    public void setStampXY(float x, float y) {
        // Writes the current layout's coordinates only. The other layouts keep their own values.
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Collage) {
            collageX = x;
            collageY = y;
        } else if (layout_type == Layout.LayoutType.Stitch) {
            stitchX = x;
            stitchY = y;
        } else {
            frameX = x;
            frameY = y;
        }

        setStampPosition();

    }

    public float getStampX() {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        return layout_type == Layout.LayoutType.Collage ? collageX : layout_type == Layout.LayoutType.Stitch ? stitchX : frameX;
    }

    public float getStampY() {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        return layout_type == Layout.LayoutType.Collage ? collageY : layout_type == Layout.LayoutType.Stitch ? stitchY : frameY;
    }


    /**
     * On tablets this is multiplied by the same ratio that onDraw applies to the scale, so the
     * drag distance still matches the drawn size.
     */
    public float getStartDistance() {
        return Common.isTablet ? originalStartDistance * DecoParentLayout.getCurrentConfigurationRatio() : originalStartDistance;
    }

    public float getAngle() {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        return layout_type == Layout.LayoutType.Collage ? collageAngle : layout_type == Layout.LayoutType.Stitch ? stitchAngle : frameAngle;
    }

    public float getScale() {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        return layout_type == Layout.LayoutType.Collage ? collageScale : layout_type == Layout.LayoutType.Stitch ? stitchScale : frameScale;
    }

    public void setAngle(float angle) {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Collage) {
            collageAngle = angle;
        } else if (layout_type == Layout.LayoutType.Stitch) {
            stitchAngle = angle;
        } else {
            frameAngle = angle;
        }

    }

    /**
     * Clamps before storing: 7 becomes 5 and 0.1 becomes 0.3. The angle in setAngle is not
     * normalized.
     */
    public void setScale(float scale) {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        } else if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }

        if (layout_type == Layout.LayoutType.Collage) {
            collageScale = scale;
        } else if (layout_type == Layout.LayoutType.Stitch) {
            stitchScale = scale;
        } else {
            frameScale = scale;
        }
    }

    /**
     * Toggles between 1 and -1, starting from 1.
     */
    public void setFlip() {
        flip *= -1;
    }

    public void setFlip(float value) {
        flip = value;
    }

    public float getFlip() {
        return flip;
    }

    /**
     * The center of the unscaled item_rect, which is also the pivot for drawing.
     */
    public float getCenterX() {
        return item_rect.centerX();
    }

    public float getCenterY() {
        return item_rect.centerY();
    }


    public int getStampW() {
        return itemW;
    }

    public int getStampH() {
        return itemH;
    }

    /**
     * itemW / 2 is integer division done before widening, so 175 gives 87.0.
     */
    public float getHalfStampW() {
        return itemW / 2;
    }

    public float getHalfStampH() {
        return itemH / 2;
    }

    public int getViewW() {
        return viewW;
    }

    public int getViewH() {
        return viewH;
    }

    /**
     * Makes the next setDefaultPosition ignore its reset argument.
     */
    public void setPhotoStampFlag() {
        isPhotoStamp = true;
    }

    /* Lines Animation */
    public void fadeInLines() {
        // Cancels any running fade and shows the outline at full opacity.
        if (fadeout_line_handler.hasMessages(0)) {
            fadeout_line_handler.removeMessages(0);
        }

        remove_alpha = 255;
        drawFlag = true;

        invalidate();
    }

    /**
     * Acts only while the outline is shown. It restarts the fade after time milliseconds, and the
     * handler then lowers the alpha in steps.
     */
    public void fadeOutLines(int time) {
        if (drawFlag) {
            if (fadeout_line_handler.hasMessages(0)) {
                fadeout_line_handler.removeMessages(0);
            }

            // Sets the parent layout's clipping flag to true before the fade starts.
            DecoLayout.deco_item_layout.toggleClippingFlag(true);

            invalidate();

            fadeout_line_handler.sendEmptyMessageDelayed(0, time);
        }
    }

    /**
     * Hides the outline at once, without animating.
     */
    public void setOffLines() {
        if (fadeout_line_handler.hasMessages(0)) {
            fadeout_line_handler.removeMessages(0);
        }

        remove_alpha = 0;
        drawFlag = false;

        DecoLayout.deco_item_layout.toggleClippingFlag(true);

        invalidate();
    }

    /**
     * Stops the fade and turns the outline off, but leaves remove_alpha unchanged. It sets the
     * parent's clipping flag to false, the opposite of the fade methods.
     */
    public void setRemoveAnimationValues() {
        if (fadeout_line_handler.hasMessages(0)) {
            fadeout_line_handler.removeMessages(0);
        }

        DecoLayout.deco_item_layout.toggleClippingFlag(false);

        drawFlag = false;
    }

    /**
     * Cleared when the outline fade finishes.
     */
    public boolean isStampClick;
    /**
     * Each message lowers the alpha by 10 and posts the next one with no delay. From 255 it runs
     * 255, 245, … 5, then -5, which is clamped to 0 and turns the outline off. The following
     * message finds 0 and stops the chain.
     */
    private final Handler fadeout_line_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (remove_alpha > 0) {
                remove_alpha -= 10;

                if (remove_alpha < 0) {
                    remove_alpha = 0;
                    drawFlag = false;
                    isStampClick = false;
                }

                invalidate();

                fadeout_line_handler.sendEmptyMessage(0);
            }
        }
    };


    /* Remove Animation */
    public final Handler remove_scale_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One 0.95 step per frame; the remove animation's end removes the pending step.
            if (remove_scale > 0) {
                // Shrinks geometrically: after 20 steps the scale is about 0.36, after 60 about
                // 0.05. A product of positive factors never reaches 0.
                remove_scale = remove_scale * 0.95f;

                if (remove_scale < 0) {
                    remove_scale = 0;
                }

                invalidate();

                remove_scale_handler.sendEmptyMessageDelayed(0, 16);
            } else {
                invalidate();
            }
        }
    };

    /* OnDraw */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* Initial Success */
        if (isViewSet && deco_stamp != null) {
            /* Stamp Drawing */
            canvas.save();

            float scale = getScale();
            if (Common.isTablet) {
                scale = scale * DecoParentLayout.getCurrentConfigurationRatio();
            }

            float angle = getAngle();

            // The horizontal scale carries flip, and the angle is negated under flip. Mirroring
            // after rotating by -angle equals rotating by +angle after mirroring, so the mirrored
            // item ends up turned the same way as the outline.
            canvas.scale(flip * scale * remove_scale, remove_scale * scale, item_rect.centerX(), item_rect.centerY());
            canvas.rotate(flip * angle, getCenterX(), getCenterY());

            // Rebinds the bounds each frame, so a moved item_rect is drawn without any other
            // update.
            deco_stamp.setBounds(item_rect);

            deco_stamp.draw(canvas);

            canvas.restore();

            /* Line Drawing */
            if (drawFlag) {
                // The outline uses rotation only. Its size comes from setLineRect, so the stroke
                // widths and button are not scaled with the item.
                canvas.save();
                canvas.rotate(angle, getCenterX(), getCenterY());

                setLineRect();

                // Collage items get no outline rectangle but still get the size button.
                if (item_type != DecoControlView.COLLAGE_ITEM) {
                    line_paint.setStrokeWidth(6);
                    // A 6 px stroke under a 5 px white one. As the alpha falls, the under-stroke
                    // brightens: at alpha 255 it is black, at alpha 100 it is grey 155.
                    line_paint.setARGB(remove_alpha, 255 - remove_alpha, 255 - remove_alpha, 255 - remove_alpha);
                    canvas.drawRect(item_line_rect, line_paint);

                    line_paint.setStrokeWidth(5);
                    line_paint.setARGB(remove_alpha, 255, 255, 255);
                    canvas.drawRect(item_line_rect, line_paint);
                }

                button.setAlpha(remove_alpha);

                // Places the button square from buttonW before to buttonW past the outline's
                // top-right corner on both axes.
                final int top = (int) (item_line_rect.top - buttonW);
                final int right = (int) (item_line_rect.right - buttonW);
                final int buttonSize = (int) (buttonW * 2);
                button.setBounds(right, top, right + buttonSize, top + buttonSize);
                button.draw(canvas);

                canvas.restore();
            }
        }

    }

    /* Dispose */
    public void dispose() {
        // Recycles both bitmaps and nulls them, so onDraw draws nothing afterwards. deco_stamp
        // must be a BitmapDrawable here.
        isViewSet = false;

        drawFlag = false;

        if (deco_stamp != null) {
            (((BitmapDrawable) deco_stamp).getBitmap()).recycle();
            deco_stamp = null;
        }

        if (size_button != null) {
            size_button.recycle();
            size_button = null;
        }
    }


    /* 레이아웃 변경이나 configuration 변경 시(Tablet), 비율로 위치 기억해야하는 변수 */
    private PointF positionRatioFrame = new PointF();
    /**
     * Each holds the item center as a fraction of clipRect. Stitch layout never writes them,
     * because setPositionRatio returns early for it.
     */
    private PointF positionRatioCollage = new PointF();


    private void setPositionRatioValues(float x, float y) {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Collage) {
            positionRatioCollage.set(x, y);
        } else {
            positionRatioFrame.set(x, y);
        }
    }

    public PointF getPositionRatioValues() {
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        return layout_type == Layout.LayoutType.Collage ? positionRatioCollage : positionRatioFrame;
    }

    /* Clip영역과의 거리(sticker 중심)를 구한다. */
    public void setPositionRatio() {

        // A hidden collage item keeps the ratio it already had.
        if (!isShown() && item_type == COLLAGE_ITEM) {
            return;
        }

        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layout_type == Layout.LayoutType.Stitch) {
            return;
        }

        // Works on a copy of the shared clip rectangle.
        Rect cornerTransRect = new Rect(DecoParentLayout.clipRect);

        float x = (getStampX() - cornerTransRect.left);
        float y = (getStampY() - cornerTransRect.top);

        // Example: a center of (140, 300) on a clip with left 40, top 0, size 400x600 gives (0.25,
        // 0.5). This is float division, so an empty clip gives infinite or NaN ratios rather than
        // an exception.
        setPositionRatioValues(x / cornerTransRect.width(), y / cornerTransRect.height());
    }

    /**
     * Has an effect only on tablets.
     */
    public void setConfigurationChange() {
        if (Common.isTablet) {
            Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

            Rect cornerTransRect = new Rect(DecoParentLayout.clipRect);

            if (layout_type == Layout.LayoutType.Stitch) {
                // Shifts X by the clip's horizontal movement, keeping Y. For example, a saved left
                // of 40 and a new left of 100 add 60 to stitchX.
                float x = stitchX + cornerTransRect.left - savedClipRectLeft;
                float y = stitchY;

                savedClipRectLeft = DecoParentLayout.clipRect.left;

                setStampXY(x, y);
                setLineRect();
                invalidate();

            } else {

                // Other layouts rebuild their point from the saved ratio against the new clip.
                PointF pointF = getPositionRatioValues();
                float x = cornerTransRect.width() * pointF.x + cornerTransRect.left;
                float y = cornerTransRect.height() * pointF.y + cornerTransRect.top;
                setStampXY(x, y);
                setLineRect();
                invalidate();
            }

        }
    }


}
