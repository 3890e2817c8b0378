/*
 * Shows stitched photo slots as one tall, vertically scrolled canvas, with an "add photos" button
 * drawn a margin below the content and a thin position indicator at the right edge. A single
 * offset point (always clamped to zero or below) is the scroll state: the gesture detector, the
 * Scroller, and the scroll requests all change it through setOffset, and dispatchDraw reads it to
 * translate the background, the child slots and the button. Touches are intercepted here,
 * hit-tested against the button, then copied into each SlotView's own coordinates. Animated
 * scrolls continue because each dispatchDraw steps the Scroller and calls scrollTo, which
 * invalidates again until the Scroller finishes.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.R;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.Size;
import com.privodex.Util.SystemStringSize;
import com.privodex.Util.ViewAssist;

import java.util.ArrayList;

public class BaseViewStitch extends BaseView implements StitchDelegate {

    // End margin.
    private final static int endMargin = 40;

    /**
     * Static, so every instance shares it; each constructor overwrites it with the button bitmap's
     * height, and all scroll limits and the indicator math depend on it.
     */
    private static int addPhotoButtonHeight = 0;
    private final int addPhotoButtonOffColor = Color.argb(70, 0, 0, 0);
    private final int addPhotoButtonOnColor = Color.argb(160, 0, 0, 0);
    protected GestureDetector gestureDetector = null;
    protected Scroller scroller = null;
    private LinearLayout addPhotoLayout = null;
    private boolean isTouchDownInsideAddPhotoButton = false;

    private BaseViewStitchDelegate delegate = null;
    private boolean isInteractionEnabled = true;
    /**
     * Scroll offset in pixels, kept in the range limit..0 by setOffset. A more negative y means
     * the content has moved further up.
     */
    private Point offset = new Point(0, 0);

    // 전체 Rect
    private boolean isAddPhotoButtonShow = true;
    private Rect contentRect = new Rect();
    private Size<Integer> contentSize = new Size(0, 0);
    /**
     * Slots that receive forwarded touches and the visible rectangle on each draw; when the list
     * is empty, dispatchDraw hides this view.
     */
    private ArrayList<SlotView> slots = new ArrayList<SlotView>();

    public interface BaseViewStitchDelegate {
        public void addPhotoButtonOn(Point offset);
        public void onTouchDownOnBase();
        public void onTouchUpOnBase();
        public void onScrolling(Point offset, Rect contentRect);
        public void requestShowPopupMenuAt(SlotView sv);
    }

    public BaseViewStitch(final Context context) {
        super(context);

        ImageView addPhotoButton = new ImageView(context);
        Bitmap addPhotoButtonImg = BitmapResourceManager.loadBitmap(R.drawable.stitch_add);
        addPhotoButtonHeight = addPhotoButtonImg.getHeight();
        addPhotoButton.setImageBitmap(addPhotoButtonImg);
        TextView addPhotoText = new TextView(context);
        addPhotoText.setText(context.getString(R.string.stitch_add_photos));
        addPhotoText.setTextColor(getResources().getColor(R.color.stitch_add_photos));
        // Sizes the label relative to the button image height; the white color set next overrides
        // the color set just above.
        SystemStringSize.setEditStitchAddPhotoSize(addPhotoText, addPhotoButtonHeight, context);
        addPhotoText.setTextColor(Color.WHITE);
        addPhotoLayout = new LinearLayout(context);
        addPhotoLayout.setBackgroundColor(addPhotoButtonOffColor);
        addPhotoLayout.setGravity(Gravity.CENTER);
        addPhotoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addPhotoLayout.addView(addPhotoButton);
        addPhotoLayout.addView(addPhotoText);
        addView(addPhotoLayout);

        scroller = new Scroller(context, new DecelerateInterpolator());

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls only when no slot is being dragged and a single finger is down; turning
                // off slot single taps stops the finished drag from also counting as a tap on a
                // slot.
                if(!SlotManager.sharedInstance().isSlotGrabbed() && !isMultiTouch && e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {

                    SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

                    // distanceY is positive when the finger moves up, so negating it lowers
                    // offset.y and moves the content up.
                    scrollBy(0, (int) -distanceY);

                    return true;
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if(!isMultiTouch && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {

                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                        DecoLayout.setInteractionEnabled(true);
                    }
                    int top = contentRect.top;
                    // top + height equals contentRect.bottom, so this is the same limit as
                    // getStitchYLimit, which always includes the button and both margins. The
                    // fling runs from offset.y down to this limit and up to 0.
                    int yLimit = -(top + contentSize.height - getHeight() + addPhotoButtonHeight + (endMargin * 2));
                    scroller.fling(0, offset.y, 0, (int) velocityY, 0, 0, yLimit, 0);
                    invalidate();

                    // Deco interaction stays off while the fling runs; dispatchDraw turns it back
                    // on once the Scroller reports that it has finished.
                    DecoLayout.setInteractionEnabled(false);

                    return true;
                }

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops a running fling at once. Returning true lets the detector
                // keep sending scroll and fling events for this gesture.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    DecoLayout.setInteractionEnabled(true);
                }

                return true;
            }
        });
    }

    public void setDelegate(BaseViewStitchDelegate del) {
        this.delegate = del;
    }

    public void setInteractionEnabled(boolean isEnabled) {
        this.isInteractionEnabled = isEnabled;
    }

    /**
     * Clamps the point in place and stores that same object, so the caller's Point becomes the
     * live offset. Example: contentRect.bottom 3000, view height 1000, button 100: the limit is
     * -(3000-1000+40) = -2040, or -2180 when the button is shown.
     */
    public void setOffset(Point point) {

        int yLimit = -(contentRect.bottom - getHeight() + endMargin);
        if (isAddPhotoButtonShow)
            yLimit -= addPhotoButtonHeight + endMargin;

        // Only an x more negative than the full content width is pulled back to -(contentWidth -
        // viewWidth); the x > 0 check below then brings any positive value to 0.
        if (point.x < -contentSize.width) point.x = -(contentSize.width - getWidth());
        if (point.y < yLimit) point.y = yLimit;
        if (point.x > 0) point.x = 0;
        if (point.y > 0) point.y = 0;

        offset = point;
    }

    public Point getOffset() {
        return new Point(offset);
    }

    /**
     * Re-applies the clamp after the content rect, the button visibility or the view size changes.
     */
    public void refreshOffset() {
        setOffset(offset);
    }

    /**
     * Animates over 500 ms to the nearest offset allowed when the button is not counted, so the
     * view scrolls up until the button is out of sight. Only the y distance is animated.
     */
    public void animateHideAddPhotoButton() {

        Point animateToOffset = new Point(offset);

        int top = contentRect.top;
        int yLimit = -(top + contentSize.height - getHeight() + endMargin);

        if (animateToOffset.x < -contentSize.width) animateToOffset.x = -(contentSize.width - getWidth());
        if (animateToOffset.y < yLimit) animateToOffset.y = yLimit;
        if (animateToOffset.x > 0) animateToOffset.x = 0;
        if (animateToOffset.y > 0) animateToOffset.y = 0;

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }
        scroller.startScroll(offset.x, offset.y, 0, -(offset.y - animateToOffset.y), 500);
        invalidate();
    }

    public void setAddPhotoButtonShow(boolean show) {
        isAddPhotoButtonShow = show;
    }

    /**
     * Keeps a copy of the rect and places the button layout one margin below it, as wide as the
     * content, in unscrolled content coordinates.
     */
    public void setContentRect(Rect rect) {
        contentRect.set(rect);
        contentSize = new Size<Integer>(contentRect.width(), contentRect.height());
        addPhotoLayout.setX(contentRect.left);
        addPhotoLayout.setY(contentRect.bottom + endMargin);
        addPhotoLayout.getLayoutParams().width = contentSize.width;
    }

    public Size<Integer> getContentSize() {
        return contentSize;
    }

    public Rect getContentRect() {
        return new Rect(contentRect);
    }

    public void addSlot(SlotView sv) {
        slots.add(sv);
    }

    /**
     * Set by a second finger and cleared on the next first touch-down; while set, gesture
     * scrolling is skipped and slot image scrolling is enabled.
     */
    private boolean isMultiTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // current(same as slot) touch blocking.
        if(isInteractionEnabled) {

            // Slot image scrolling is on only between a second finger going down and the final
            // finger going up, so one finger scrolls the whole stitch instead.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isMultiTouch = false;
                    SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isMultiTouch = true;
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);
                    break;
                case MotionEvent.ACTION_UP:
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);
                    break;
            }

            int x = (int) event.getX() - (offset.x + 0);
            // View coordinates minus the offset are compared against addPhotoLayout's X/Y,
            // which setContentRect places in unscrolled content coordinates.
            int y = (int) event.getY() - (offset.y + 0);

            // Add Photo Button.
            Rect addPhotoButtonRect = new Rect();
            addPhotoButtonRect.left = (int) addPhotoLayout.getX();
            addPhotoButtonRect.top = (int) addPhotoLayout.getY();
            addPhotoButtonRect.right = (int) addPhotoLayout.getX() + addPhotoLayout.getWidth();
            addPhotoButtonRect.bottom = (int) addPhotoLayout.getY() + addPhotoLayout.getHeight();

            // Inside Add Photo Button.
            if (addPhotoButtonRect.contains(x, y)) {

                // Only a touch that started on the button can trigger it on release. Leaving the
                // button rect clears the pressed state below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setAddPhotoButtonSelected(true);
                    isTouchDownInsideAddPhotoButton = true;
                }

                else if (event.getAction() == MotionEvent.ACTION_UP && isTouchDownInsideAddPhotoButton) {

                    setAddPhotoButtonSelected(false);
                    invalidate();

                    if (delegate != null) {
                        // The delegate gets the button's top center in view coordinates, 3 px
                        // above its top edge.
                        Point pos = new Point(addPhotoButtonRect.centerX() + offset.x, addPhotoButtonRect.top + offset.y - 3);
                        delegate.addPhotoButtonOn(pos);
                    }
                }
            }

            // Outside Add Photo Button Clicked.
            else {

                if (isTouchDownInsideAddPhotoButton) {
                    setAddPhotoButtonSelected(false);
                    isTouchDownInsideAddPhotoButton = false;
                }
            }

            // Forward to Slot View, in view coordinates like the event.
            Point viewPos = ViewAssist.getViewLocationOnScreen(this);
            for (SlotView sv : slots) {

                // Rel Event.
                MotionEvent relEvent = MotionEvent.obtain(event);
                Point absPos = ViewAssist.getViewLocationOnScreen(sv);
                Matrix relMatrix = new Matrix();
                // Children are drawn shifted by the offset rather than moved, so besides the
                // difference in screen position between this view and the slot, the offset is
                // subtracted to reach the slot's local coordinates.
                relMatrix.postTranslate(viewPos.x - absPos.x - offset.x, viewPos.y - absPos.y - offset.y);
                relEvent.transform(relMatrix);

                // Fwd to SlotView.
                sv.onTouchEvent(relEvent);
                // The copy from obtain is returned to the pool after each slot has handled it.
                relEvent.recycle();
            }

            // Scroll with gesture.
            if(!(isMultiTouch)) {
                gestureDetector.onTouchEvent(event);
            }

        } else {
            // While interaction is disabled, touches only go to the delegate as down and up
            // notices; nothing scrolls and no slot gets events.
            if(event.getAction() == MotionEvent.ACTION_DOWN && delegate != null) {
                delegate.onTouchDownOnBase();
            }

            if(event.getAction() == MotionEvent.ACTION_UP && delegate != null) {
                delegate.onTouchUpOnBase();
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Add Photo Button on/off. */
    private void setAddPhotoButtonSelected(boolean isSelected) {
        if (isSelected)
            addPhotoLayout.setBackgroundColor(addPhotoButtonOnColor);
        else
            addPhotoLayout.setBackgroundColor(addPhotoButtonOffColor);

        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Every touch is intercepted, so children never get events directly; slots only see the
        // copies forwarded by onTouchEvent.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Replaces View scrolling: the position is stored as the clamped offset instead of moving
        // the view's scroll position.
        setOffset(new Point(x, y));
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {

        Point newPoint = new Point(offset.x+x, offset.y+y);
        setOffset(newPoint);
        invalidate();
    }

    protected void dispatchDraw(Canvas canvas) {

        // Offset.
        int x = offset.x;
        int y = offset.y;
        // Content rect shifted by the offset into view coordinates; the local variable hides the
        // field of the same name until the end of the method.
        int left = contentRect.left+x;
        int top = contentRect.top+y;
        int right = contentRect.left+x+contentSize.width;
        int bottom = contentRect.top+y+contentSize.height;

        Rect contentRect = new Rect(left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        Rect showingRect = new Rect(0, 0, width, height);

        // overflowLength equals the negated scroll limit. Example: view 1000, content 0..3000,
        // button 100: 3000-1000+100+80 = 2180.
        float overflowLength = (float)this.contentRect.bottom - showingRect.height() + addPhotoButtonHeight + endMargin*2;                    // this.contentRect.bottom : 전체 화면 높이, addPhotoButtonHeight : Add Photo 버튼 높이, endMargin : offset 여분
        float indicatorRatio = (float)showingRect.height()/contentSize.height;                                                               // showingRect.height() : 현재 보이는 화면의 높이, contentSize.height : 전체 화면 높이
        float moveRatio = (float)-offset.y / overflowLength;                                                                                      // offset.y : 현재의 offset

        // With the numbers above, the indicator is 1000*(1000/3000) = 333 px tall; at offset
        // -1090, moveRatio is 0.5 and its top is (1000-333)*0.5 = 333.
        int indicatorHeight = (int)(showingRect.height()*indicatorRatio);
        int indicatorTop = (int)((showingRect.height() - indicatorHeight) * moveRatio);

        // The indicator is 10 px wide with a 2 px gap from the right edge and rounded corners of
        // radius 5.
        int indicatorLeft = getWidth() - 10 - 2;

        if(stitchLocationIndicatorVisible) {
            Paint indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setColor(Color.BLACK);
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setAlpha(100);
            canvas.drawRoundRect(new RectF(indicatorLeft, indicatorTop, indicatorLeft + 10, indicatorTop + indicatorHeight), 5, 5, indicatorPaint);
        }

        // Set showing rect without offset.
        showingRect.offset(-x, -y);

        // Set showing(offset) rect.
        for (SlotView sv : slots)
            sv.setCurrentShowRect(showingRect);

        canvas.save();
        // Clips to the shifted content, so the background and children never paint into the
        // margins or the button area.
        canvas.clipRect(contentRect);
        // Draw background and content.
        drawBackground(canvas);

        Matrix matrix = new Matrix();
        matrix.postTranslate(x, y);
        canvas.setMatrix(matrix);
        // Children are drawn with the offset translation in place, which is how slots appear to
        // scroll.
        super.dispatchDraw(canvas);
        canvas.restore();

        // Add Photo Button.
        if (slots.size() == 0) {
            this.setVisibility(INVISIBLE);
            addPhotoLayout.setVisibility(INVISIBLE);
        } else if (this.getVisibility() == INVISIBLE) {
            this.setVisibility(VISIBLE);
            addPhotoLayout.setVisibility(VISIBLE);
        }

        if (slots.size() != 0) {
            canvas.save();
            // Uses the shifted local rect, so the button scrolls with the content and stays one
            // margin below it.
            canvas.translate(contentRect.left, contentRect.bottom + endMargin);
            addPhotoLayout.draw(canvas);
            canvas.restore();
        }

        // Notify scrolling.
        if (delegate != null)
            delegate.onScrolling(offset, contentRect);

        // Scroller.
        if (scroller.computeScrollOffset()) {
            // scrollTo invalidates, which calls dispatchDraw again; that repeats each frame until
            // computeScrollOffset returns false.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        } else {
            DecoLayout.setInteractionEnabled(true);
        }
    }

    /**
     * Fills the content area, shifted by the offset, with the style chosen by bgType and bgInfo
     * from the base class.
     */
    public void drawBackground(Canvas canvas) {

        // Offset.
        int x = contentRect.left+offset.x;
        int y = contentRect.top+offset.y;

        Rect bgRect = new Rect(0, 0, contentSize.width, contentSize.height);

        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);

        switch (bgType) {

            case Color:
                // For the Color type, bgInfo holds the color as a decimal string.
                int bgColor = Integer.parseInt((String)bgInfo);
                bgPaint.setColor(bgColor);
                break;
            case Pattern:
                Bitmap tempBGPattern = (Bitmap) bgInfo;

                // We calculated items with width pixel "1200".
                float baseScale = 1200.0f / tempBGPattern.getWidth();
                // This reduces to contentWidth/1200, so a pattern keeps its size relative to a
                // 1200 px wide layout. Example: pattern 200 px, content 600 px: baseScale 6, ratio
                // (600/6)/200 = 0.5.
                float ratio = (bgRect.width()/baseScale)/tempBGPattern.getWidth();

                Bitmap bgPattern = JBImage.resizeByRatio(tempBGPattern, ratio);
                BitmapShader sader = new BitmapShader(bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgPaint.setShader(sader);
                break;
            case Image:
                Bitmap bgImage = (Bitmap) bgInfo;
                int imageW = bgImage.getWidth();
                // The image is scaled to the content width; CLAMP across and REPEAT down tiles it
                // vertically over tall content.
                float scale = (float)bgRect.width()/imageW;
                Bitmap bgPattern2 = JBImage.resizeByRatio(bgImage, scale);
                BitmapShader sader2 = new BitmapShader(bgPattern2, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);

                bgPaint.setShader(sader2);
                break;
        }

        canvas.save();
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        canvas.concat(matrix);
        canvas.drawRect(bgRect, bgPaint);
        canvas.restore();
    }

    /**
     * Same fill as drawBackground but without resizing: patterns tile at their own size and the
     * Image type paints plain white.
     */
    public void drawBackgroundForKitkat(Canvas canvas) {

        // Offset.
        int x = contentRect.left+offset.x;
        int y = contentRect.top+offset.y;

        Rect bgRect = new Rect(0, 0, contentSize.width, contentSize.height);

        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);

        switch (bgType) {

            case Color:
                int bgColor = Integer.parseInt((String)bgInfo);
                bgPaint.setColor(bgColor);
                break;
            case Pattern:
                Bitmap tempBGPattern = (Bitmap) bgInfo;

                BitmapShader sader = new BitmapShader(tempBGPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgPaint.setShader(sader);
                break;
            case Image:
                bgPaint.setColor(android.graphics.Color.WHITE);
                break;
        }

        canvas.save();
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        canvas.concat(matrix);
        canvas.drawRect(bgRect, bgPaint);
        canvas.restore();
    }

    public void refreshStitchView() {
        invalidate();
    }

    public void requestShowPopupMenuAt(SlotView sv) {

        if(delegate != null) {
            delegate.requestShowPopupMenuAt(sv);
        }
    }

    /**
     * Returns the live offset object, unlike getOffset, which returns a copy.
     */
    public Point getStitchOffset() {

        return offset;
    }

    /**
     * Clamps against getStitchYLimit and returns the distance actually applied. Example: offset
     * -2100, limit -2180, request -200: point -2300 becomes -2180, so -80 is returned.
     */
    public Point requestScrollBy(Point distance) {

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }
        Point point = new Point(offset.x + distance.x, offset.y + distance.y);

        float yLimit = getStitchYLimit();

        if (point.x < -contentSize.width) {
            point.x = -(contentSize.width - getWidth());
        }
        if (point.y < yLimit) {
            point.y = (int) yLimit;
        }
        if (point.x > 0) {
            point.x = 0;
        }
        if (point.y > 0) {
            point.y = 0;
        }

        Point actualDist = new Point(point.x - offset.x, point.y - offset.y);

        // scrollBy clamps again through setOffset, whose limit leaves out the button when it is
        // hidden.
        scrollBy(actualDist.x, actualDist.y);

        return actualDist;
    }

    public void stitchScrollTo(final float y, int duration, final Executor completion) {

        stitchScrollTo(y, duration, completion, true);
    }

    /**
     * y is an absolute target offset; it is not clamped here, but every animation frame passes
     * through scrollTo and setOffset, which clamp it.
     */
    public void stitchScrollTo(final float y, int duration, final Executor completion, final boolean touchBlock) {

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        if(touchBlock && EditActivity.globalAccess != null)
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);

        // Stays true until the delayed message below runs, which is timed by the clock, not by the
        // Scroller finishing.
        Common.isAnimationWorking = true;
        scroller.startScroll(offset.x, offset.y, 0, (int) (y - offset.y), duration);
        invalidate();

        // completion execution.
        Handler completionHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg){

                Common.isAnimationWorking = false;

                if(completion != null)
                    completion.execute();

                if(touchBlock && EditActivity.globalAccess != null)
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
            }
        };

        // Duration = Scroller Duration + Hang over time.
        completionHandler.sendEmptyMessageDelayed(0, duration+100);
    }

    /** Scroll to bottom(end content). */
    public void stitchScrollToLast(int duration, final Executor completion) {

        // Targets the limit that includes the button, so the end of the scroll shows the button
        // and the final margin.
        float yLimit = getStitchYLimit();
        stitchScrollTo(yLimit, duration, completion);
    }

    public Rect getDecoClippingRect() {

        // Offset.
        int x = contentRect.left+offset.x;
        int y = contentRect.top+offset.y;

        // Content bounds in view coordinates, not limited to the visible area.
        return new Rect(x, y, x+contentSize.width, y+contentSize.height);
    }

    public void setStitchOffsetY(int y) {
        setOffset(new Point(offset.x, y));
    }

    public int getStitchOffsetY() {
        return offset.y;
    }

    /**
     * y is a fraction of the scroll range. Example: 0.5 with limit -2180 gives offset -1090.
     */
    public void setStitchRelativeOffsetY(float y) {

        float yLimit = getStitchYLimit();
        setOffset(new Point(offset.x, (int) (yLimit * y)));
    }

    public float getStitchRelativeOffsetY() {

        float yLimit = getStitchYLimit();

        // Inverse of setStitchRelativeOffsetY: 0 at the top, 1 at the limit.
        return offset.y / yLimit;
    }

    public float getStitchRelativeOffsetY2() {

        // Position of the content top in view coordinates, divided by the content height; negative
        // once scrolled past the top.
        float y = contentRect.top + offset.y;

        return y / contentSize.height;
    }

    private float getStitchYLimit() {

        // Always counts the button and both margins, whether or not the button is shown.
        return -(contentRect.bottom - getHeight() + endMargin + addPhotoButtonHeight + endMargin);
    }

    boolean stitchLocationIndicatorVisible = true;
    public void setStitchLocationIndicatorVisible(boolean visible) {
        stitchLocationIndicatorVisible = visible;
    }

    /**
     * With slot area.
     */
    public Rect getStitchShowingRect() {

        // Offset.
        int x = contentRect.left+offset.x;
        int y = contentRect.top+offset.y;

        Rect bgRect = new Rect(x, y, x+contentSize.width, y+contentSize.height);
        Rect showingRect = new Rect(0, 0, getWidth(), getHeight());
        // If the content does not overlap the view, intersect returns false and bgRect keeps its
        // unclipped bounds.
        bgRect.intersect(showingRect);

        // Shifts the visible part back into unscrolled content coordinates.
        bgRect.left -= offset.x;
        bgRect.right -= offset.x;
        bgRect.top -= offset.y;
        bgRect.bottom -= offset.y;

        return bgRect;
    }

    /**
     * Only Content area.
     */
    public Rect getInnerArea() {

        // Offset.
        int x = offset.x;
        int y = offset.y;
        int left = contentRect.left+x;
        int top = contentRect.top+y;
        int right = contentRect.left+x+contentSize.width;
        int bottom = contentRect.top+y+contentSize.height;

        Rect contentRect = new Rect(left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        Rect showingRect = new Rect(0, 0, width, height);

        // Stays in view coordinates; when there is no overlap, intersect leaves the shifted
        // content rect unchanged.
        contentRect.intersect(showingRect);
        return contentRect;
    }

    public void stitchRemoveSlot(SlotView sv) {

        // When this empties the list, the next dispatchDraw hides this view and the button.
        slots.remove(sv);
    }
}
