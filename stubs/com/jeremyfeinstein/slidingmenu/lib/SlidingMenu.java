// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), with
// the members MainActivity calls; written for this app. A working sliding menu: the activity's
// content slides aside, by toggle() or by a horizontal drag, to show the menu behind
// it. The menu is as wide as this view less the behind offset.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    /** setTouchModeAbove: a drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** setTouchModeAbove: the closed menu can't be dragged open; toggle() still opens it. */
    public static final int TOUCHMODE_NONE = 2;
    /** attachToActivity: 0 slides the whole window, 1 only the content below the title. */
    private static final int SLIDING_WINDOW = 0;
    /** setMode: 0 puts the menu on the left, 1 on the right. */
    private static final int RIGHT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private View content;
    private int mode = 0;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset = 0;
    private float behindScrollScale = 0.33f;
    private boolean slidingEnabled = true;
    private boolean menuShowing = false;
    private boolean firstAni = false;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    /** How far the content is moved aside, 0 (closed) to the menu's width (open). */
    private float offset = 0;
    private ValueAnimator animator;
    private final int touchSlop;
    private final int minFling;
    private float downX, downY, lastX;
    private boolean dragging = false;
    private VelocityTracker velocity;

    public SlidingMenu(Context context) {
        super(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
    }

    /** Moves the activity's content (or whole window) into this view, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Any style other than 0 slides only the content view, and no style is refused; the
        // library throws for a style other than SLIDING_WINDOW or SLIDING_CONTENT.
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View above = parent.getChildAt(0);
        parent.removeView(above);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = above;
        addView(above);
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        addView(view, 0);
        applyOffset();
    }

    /**
     * Any mode other than 1 puts the menu on the left, and no value is refused; the library throws
     * for an unknown mode and gives LEFT_RIGHT (2) a second menu, which is not handled here.
     */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /**
     * Mode 0, the library's TOUCHMODE_MARGIN for a drag from the edge, opens nothing here, just
     * like TOUCHMODE_NONE; unknown values are kept, where the library throws.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindOffset(int offsetPixels) {
        behindOffset = offsetPixels;
        requestLayout();
    }

    /** 0 keeps the menu still while the content slides; 1 moves it along with the content. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        applyOffset();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * While set, the next toggle() of a closed menu only gives a hint that the menu is there: the
     * content slides a third of the way and back, and the menu stays closed.
     */
    public void toggleFirstAniFlag() {
        firstAni = !firstAni;
    }

    public void toggle() {
        if (firstAni && !menuShowing) {
            firstAni = false;
            slide(offset, menuWidth() / 3f, 0);
        } else {
            open(!menuShowing);
        }
    }

    private void open(boolean show) {
        if (show != menuShowing) {
            menuShowing = show;
            if (show && openListener != null) openListener.onOpen();
            if (!show && closeListener != null) closeListener.onClose();
        }
        slide(offset, show ? menuWidth() : 0);
    }

    private void slide(float... stops) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(stops);
        animator.setDuration(250L * (stops.length - 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int menuWidth() {
        return Math.max(0, getMeasuredWidth() - behindOffset);
    }

    private float sign() {
        return mode == RIGHT ? -1 : 1;
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(menuWidth(), value));
        applyOffset();
    }

    private void applyOffset() {
        if (content != null) content.setTranslationX(sign() * offset);
        if (menu != null) {
            menu.setTranslationX(-sign() * (menuWidth() - offset) * behindScrollScale);
            // A closed menu takes no touches that the content leaves.
            int visibility = offset > 0 ? VISIBLE : INVISIBLE;
            if (menu.getVisibility() != visibility) menu.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (content != null) content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        if (menu != null) menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY), hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null) content.layout(0, 0, w, h);
        if (menu != null) {
            int left = mode == RIGHT ? w - menuWidth() : 0;
            menu.layout(left, 0, left + menuWidth(), h);
        }
        if (!dragging && (animator == null || !animator.isRunning())) offset = menuShowing ? menuWidth() : 0;
        applyOffset();
    }

    /** Whether x lies on the part of the content that the open menu leaves in sight. */
    private boolean onContent(float x) {
        return mode == RIGHT ? x <= getWidth() - offset : x >= offset;
    }

    /** A horizontal drag past the slop: towards closing when open, towards opening when allowed. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) return false;
        return menuShowing ? sign() * dx < 0 : touchModeAbove == TOUCHMODE_FULLSCREEN && sign() * dx > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // With the menu open, the content in sight only closes it (tap) or drags it back.
                return menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                return startsDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                    if (animator != null) animator.cancel();
                }
                if (dragging) {
                    setOffset(offset + sign() * (ev.getX() - lastX));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    float v = sign() * velocity.getXVelocity();
                    open(Math.abs(v) > minFling ? v > 0 : offset > menuWidth() / 2f);
                } else if (menuShowing && onContent(ev.getX())) {
                    open(false);
                }
                dragging = false;
                velocity.recycle();
                velocity = null;
                break;
            default:
                break;
        }
        return true;
    }
}
