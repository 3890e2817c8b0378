/*
 * Builds and places the views of a magazine-style layout: slot views taken from the shared
 * SlotManager, plus shape and image views created from each MagazineElement, all inside a base
 * view held by a wrapper view that can be scaled. getViewRect fits the layout's ratio into the
 * edit area. changeViewRect sizes the base view to that rect, re-clips the deco layer and scales
 * the wrapper to fill the frame area. refreshView maps each element's fractional frame onto the
 * rect. willAnimateAppear makes animated elements transparent, and animateAppear and
 * animateAppearSlots then fade them back in over 400 ms, reporting completion through a listener,
 * a delayed handler or a direct call. Image drawables are collected so that cleanUp can recycle
 * their bitmaps.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MagazineLayoutViewController extends LayoutViewController {

    /**
     * Held weakly so that refreshView quietly does nothing once the context has been collected,
     * instead of this controller keeping it reachable.
     */
    private WeakReference<Context>                             cashedContext           = null;
    /**
     * Every drawable placed on an image view by refreshView is appended here. cleanUp recycles
     * their bitmaps and then sets this list to null.
     */
    private ArrayList<Drawable>                                imageDrawables          = null;

    public MagazineLayoutViewController(Context context, Layout layout) {
        super(context, layout);

        this.cashedContext = new WeakReference<Context>(context);
        this.imageDrawables = new ArrayList<Drawable>();

        // The wrapper holds the base view and is the node that changeViewRect scales and
        // translates as a whole.
        wrapView = new WrapView(context);

        // 1. 멤버 변수들 초기화.
        {
            view = new BaseViewDefault(context);
            wrapView.addView(view);

            // Attaches only the slots SlotManager already holds for indices 0 to the slot count
            // minus 1, skipping null entries. refreshView later gives them their position and
            // mask.
            for (int i = 0; i < layout.getNumberOfSlots(); i++) {

                SlotView sv = SlotManager.sharedInstance().getSlot(i);
                if (sv != null)
                    view.addView(sv);

            }

            // The outside clipping flag and path are copied from the layout once, here at
            // construction.
            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());

        }

    }

    /**
     * Recomputes the fitted rect and applies it, so the base view, the deco clip and the wrapper
     * scale stay in step after the edit area changes.
     */
    @Override
    public void refreshViewSize() {
        Rect viewRect = getViewRect();

        changeViewRect(viewRect);
    }

    /**
     * Tries the full area width first and derives the height from the ratio; if that is too tall,
     * the height is capped and the width derived instead, then the rect is centered. Example: a
     * 1000x800 area with ratio 1.5 gives height 1500, which is too tall, so height becomes 800 and
     * width (int)(800/1.5) = 533, with x offset (int)((1000-533)/2) = 233.
     */
    @Override
    public Rect getViewRect() {

        Rect viewArea = this.editArea.getArea(true, true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);

        float   ratio   = layout.getRatio();
        int     viewW   = viewArea.width();
        int     viewH   = (int) (viewW * ratio);

        if (viewH > viewArea.height()) {
            viewH = viewArea.height();
            viewW = (int) ((float) viewH / ratio);
        }

        int viewX = viewArea.left + (int) ((viewArea.width() - viewW) / 2f);
        int viewY = viewArea.top  + (int) ((viewArea.height() - viewH) / 2f);

        return new Rect(viewX, viewY, viewX + viewW, viewY + viewH);
    }

    /**
     * Places the base view at viewRect, then scales the wrapper so that rect fills the area
     * returned by the four-argument getArea, about its center. The smaller of the width and height
     * ratios is used so both sides fit. Example: an area of 1000x900 and a view of 1000x800 give
     * wRatio 1 and hRatio 1.125, so the scale is 1, and the translation is the difference between
     * the centers.
     */
    protected void changeViewRect(Rect viewRect) {

        RelativeLayout.LayoutParams viewParams;
        viewParams = new RelativeLayout.LayoutParams(viewRect.width(), viewRect.height());

        view.setLayoutParams(viewParams);

        view.setX(viewRect.left);
        view.setY(viewRect.top);

        // The deco item layout is a static shared view and is only re-clipped when it exists; it
        // gets the same rect plus the path from getDecoClipPath.
        if (DecoLayout.deco_item_layout != null) {

            Path outsideClipPath = getDecoClipPath(viewRect);

            DecoLayout.deco_item_layout.setClipRect(viewRect);
            DecoLayout.deco_item_layout.setClipPath(outsideClipPath);
            DecoLayout.deco_item_layout.invalidate();

        }

        Rect    editAreaRect    = this.editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
        float   wRatio          = (float) editAreaRect.width() / viewRect.width();
        float   hRatio          = (float) editAreaRect.height() / viewRect.height();

        float ratio         = wRatio < hRatio ? wRatio : hRatio;
        float translateX    = editAreaRect.centerX() - viewRect.centerX();
        float translateY    = editAreaRect.centerY() - viewRect.centerY();

        wrapView.setScaleX(ratio);
        wrapView.setScaleY(ratio);
        wrapView.setTranslationX(translateX);
        wrapView.setTranslationY(translateY);
    }

    public void refreshView() {
        refreshView(null);
    }

    /**
     * Element frames are fractions of the view rect: left and top are truncated and right and
     * bottom rounded up, so no pixel column is lost between neighbours. Example: left 0.25 and
     * right 0.5 on width 533 give 133 and ceil(266.5) = 267. The completion runs synchronously at
     * the end, and not at all when the context is gone.
     */
    public void refreshView(Executor completion) {
        Context loadingActivity = this.cashedContext.get();
        if (loadingActivity != null) {

            Rect viewRect   = getViewRect();
            float vW        = viewRect.width();
            float vH        = viewRect.height();

            ArrayList<MagazineElement> elements = this.layout.getMagazineElements();
            for (MagazineElement element : elements) {

                if (element.getType() == MagazineElement.Type.Slot) {

                    RectF tempRect  = element.getFrame();
                    RectF slotRect  = new RectF((int) (tempRect.left * vW),
                                                (int)(tempRect.top * vH),
                                                (int) Math.ceil(tempRect.right * vW),
                                                (int)Math.ceil(tempRect.bottom * vH));

                    // Elements that ask for pixel correction get a rect grown by one pixel on
                    // every side.
                    if (element.useViewPXCorrection())
                        slotRect = new RectF(slotRect.left - 1, slotRect.top - 1, slotRect.right + 1, slotRect.bottom + 1);

                    int     slotNum         = element.getSlotNumber();

                    SlotView aSlot          = SlotManager.sharedInstance().getSlot(slotNum);
                    // After this check the made flag is always true for slot elements, even when
                    // no SlotView exists for the number. willAnimateAppear relies on that flag.
                    if (element.isViewMade() == false || slotNum == -1) {
                        element.setIsViewMade(true);
                    }

                    // A missing slot is skipped only after being marked made, so later calls still
                    // treat the element as built.
                    if (aSlot == null)
                        continue;

                    // The tag is what animateAppearSlots later uses to find this slot with
                    // findViewWithTag.
                    aSlot.setTag(element.getTag());
                    setSlotRefreshFinishObserver(aSlot);
                    aSlot.setPosition(slotRect);
                    // A zero degree leaves the slot's current rotation as it is.
                    if (element.getDegree() != 0) {
                        aSlot.setRotation(element.getDegree());
                    }

                    // The mask is built in slot-local coordinates, with its origin at the slot's
                    // top-left corner and its size equal to the slot rect.
                    SmartPath maskPath = element.pathWithFrame(loadingActivity, new RectF(0, 0, slotRect.width(), slotRect.height()));
                    aSlot.setPath(maskPath);
                    aSlot.setSlotBackgroundColor(element.getBackgroundColor());

                    // Elements are brought forward in list order, so later elements end up drawn
                    // above earlier ones.
                    aSlot.bringToFront();
                    aSlot.invalidate();

                }

                else if (element.getType() == MagazineElement.Type.Shape) {
                    RectF tempRect  = element.getFrame();
                    RectF shapeRect  = new RectF((int) (tempRect.left * vW),
                                                 (int)(tempRect.top * vH),
                                                 (int) Math.ceil(tempRect.right * vW),
                                                 (int)Math.ceil(tempRect.bottom * vH));

                    RelativeLayout.LayoutParams slotParams;
                    // The size is rounded up, and negative right and bottom margins equal to that
                    // size let a view near the parent's right or bottom edge keep its full size.
                    slotParams = new RelativeLayout.LayoutParams((int)Math.ceil(shapeRect.width()), (int)Math.ceil(shapeRect.height()));
                    slotParams.rightMargin = -(int)shapeRect.width();
                    slotParams.bottomMargin = -(int)shapeRect.height();

                    // 모양을 추가 또는 업뎃.
                    if (element.isViewMade() == false) {
                        MagazineShapeView shapeView = new MagazineShapeView(loadingActivity);
                        shapeView.setLayoutParams(slotParams);
                        shapeView.setX(shapeRect.left);
                        shapeView.setY(shapeRect.top);
                        shapeView.setTag(element.getTag());
                        shapeView.setBGColor(element.getBackgroundColor());
                        shapeView.setUseOnePXCorrection(element.useViewPXCorrection());

                        view.addView(shapeView);

                        // A masking source of "rectangle", in any letter case, gets no path. Any
                        // other source gets a path in shape-local coordinates.
                        if (element.getMaskingPathSource().equalsIgnoreCase("rectangle") == false) {
                            SmartPath mPath = element.pathWithFrame(loadingActivity, new RectF(0, 0, shapeRect.width(), shapeRect.height()));

                            shapeView.setPath(mPath.createAndroidPath());
                        }

                        element.setIsViewMade(true);
                    } else {
                        // An existing shape is looked up by its tag. If it is not found, nothing
                        // is recreated, whereas the image branch builds a new view.
                        MagazineShapeView shapeView = (MagazineShapeView) view.findViewWithTag(element.getTag());

                        if (shapeView != null) {
                            shapeView.setLayoutParams(slotParams);
                            shapeView.setX(shapeRect.left);
                            shapeView.setY(shapeRect.top);

                            shapeView.bringToFront();

                            if (element.getMaskingPathSource().equalsIgnoreCase("rectangle") == false) {

                                SmartPath mPath = element.pathWithFrame(loadingActivity, new RectF(0, 0, shapeRect.width(), shapeRect.height()));

                                shapeView.setPath(mPath.createAndroidPath());
                            }
                        }

                    }

                }

                else if (element.getType() == MagazineElement.Type.Image) {
                    RectF tempRect  = element.getFrame();
                    RectF imageViewRect  = new RectF((int) (tempRect.left * vW),
                                                     (int)(tempRect.top * vH),
                                                     (int) Math.ceil(tempRect.right * vW),
                                                     (int)Math.ceil(tempRect.bottom * vH));

                    RelativeLayout.LayoutParams slotParams;
                    slotParams = new RelativeLayout.LayoutParams((int)Math.ceil(imageViewRect.width()), (int)Math.ceil(imageViewRect.height()));
                    slotParams.rightMargin = -(int)imageViewRect.width();
                    slotParams.bottomMargin = -(int)imageViewRect.height();

                    // 모양을 추가 또는 업뎃.
                    if (element.isViewMade() == false) {


                        ImageView imageView = new ImageView(loadingActivity);
                        imageView.setLayoutParams(slotParams);
                        imageView.setX(imageViewRect.left);
                        imageView.setY(imageViewRect.top);
                        imageView.setTag(element.getTag());
                        imageView.setBackgroundColor(element.getBackgroundColor());
                        // The drawable is recorded so that cleanUp can recycle its bitmap later.
                        Drawable drawable = element.sourceImage(loadingActivity);
                        imageDrawables.add(drawable);
                        imageView.setImageDrawable(drawable);

                        view.addView(imageView);

                        element.setIsViewMade(true);
                    } else {

                        View imageView = view.findViewWithTag(element.getTag());
                        // An element flagged as made whose view cannot be found by its tag gets a
                        // fresh view built the same way as above.
                        if (imageView == null) {

                            ImageView  imageNewVeiw = new ImageView(loadingActivity);
                            imageNewVeiw.setLayoutParams(slotParams);
                            imageNewVeiw.setX(imageViewRect.left);
                            imageNewVeiw.setY(imageViewRect.top);
                            imageNewVeiw.setTag(element.getTag());
                            imageNewVeiw.setBackgroundColor(element.getBackgroundColor());
                            Drawable drawable = element.sourceImage(loadingActivity);
                            imageDrawables.add(drawable);
                            imageNewVeiw.setImageDrawable(drawable);

                            view.addView(imageNewVeiw);

                            element.setIsViewMade(true);
                        } else {
                            imageView.setLayoutParams(slotParams);
                            imageView.setX(imageViewRect.left);
                            imageView.setY(imageViewRect.top);
                            imageView.bringToFront();
                        }

                    }

                }

            }

            if (completion != null)
                completion.execute();

        }
    }

    /**
     * Sets alpha to 0 on every element marked for appear animation, so that animateAppear and
     * animateAppearSlots can fade them in; this call is meant to come before those. Slots are only
     * looked up when they are made and numbered, while shapes and images are found by tag. The
     * stamp layout's magazine attachment is hidden at the end.
     */
    public void willAnimateAppear() {
        ArrayList<MagazineElement> elements = this.layout.getMagazineElements();
        for (MagazineElement element : elements) {
            if (element.isAnimateAppear()) {

                if (element.getType() == MagazineElement.Type.Slot) {
                    int         slotNum     = element.getSlotNumber();
                    SlotView    aSlot       = null;
                    if (element.isViewMade() && slotNum != -1) {
                        aSlot = SlotManager.sharedInstance().getSlot(slotNum);
                    }

                    if (aSlot != null)
                        aSlot.setAlpha(0);
                }

                else if (element.getType() == MagazineElement.Type.Shape) {

                    if (element.isViewMade()) {
                        View targetView  = view.findViewWithTag(element.getTag());

                        // ## 투명하게.
                        targetView.setAlpha(0f);
                    }
                }

                else if (element.getType() == MagazineElement.Type.Image) {

                    if (element.isViewMade()) {
                        View targetView  = view.findViewWithTag(element.getTag());

                        // ## 투명하게.
                        targetView.setAlpha(0f);
                    }
                }

            }
        }

        DecoLayout.stamp_layout.magazineAttachmentHide(false);
    }

    /**
     * Fades shapes and images, but not slots, to alpha 1 over 400 ms. Only the first animation
     * carries the listener that delivers the completion. When nothing animates, a handler message
     * sent after the same 400 ms takes its place, so callers see the same delay either way. The
     * stamp attachment is shown at once, without waiting for the fade.
     */
    public void animateAppear(Executor completion) {
        boolean completionListenerUsed = false;
        ArrayList<MagazineElement> elements = this.layout.getMagazineElements();
        for (MagazineElement element : elements) {
            if (element.isAnimateAppear() == false)
                continue;

            View targetView  = null;
            if (element.getType() == MagazineElement.Type.Shape || element.getType() == MagazineElement.Type.Image) {
                if (element.isViewMade()) {
                    targetView = view.findViewWithTag(element.getTag());
                }
            }

            if (targetView == null)
                continue;

            ViewAlphaAnimation animation = new ViewAlphaAnimation(targetView, 1f);
            animation.setDuration(400);

            if (completionListenerUsed == false ) {
                completionListenerUsed = true;
                animation.setAnimationListener(new MagazineLayoutViewControllerAnimationListener(this, completion));
            }

            targetView.startAnimation(animation);
        }

        if (completionListenerUsed == false) {
            MagazineLayoutViewControllerHandler handler = new MagazineLayoutViewControllerHandler(this, completion);

            handler.sendEmptyMessageDelayed(0, 400);
        }

        DecoLayout.stamp_layout.magazineAttachmentShow(true);
    }
    
    /**
     * Fades slots in the same way, finding them by the tags set in refreshView. Unlike
     * animateAppear, when no slot animates the completion runs immediately and synchronously.
     */
    final void animateAppearSlots(Executor completion) {
        ArrayList<MagazineElement> elements = this.layout.getMagazineElements();

        boolean completionListenerUsed = false;
        for (MagazineElement ele : elements) {
            if (ele.isAnimateAppear() == false)
                continue;

            View targetView  = null;
            if (ele.getType() == MagazineElement.Type.Slot) {
                if (ele.isViewMade())
                    targetView = view.findViewWithTag(ele.getTag());
            }

            if (targetView == null)
                continue;

            ViewAlphaAnimation animation = new ViewAlphaAnimation(targetView, 1f);
            animation.setDuration(400);
            
            if (completionListenerUsed == false ) {
                completionListenerUsed = true;
                animation.setAnimationListener(new MagazineLayoutViewControllerSlotAnimationListener(this, completion));
            }
            
            targetView.startAnimation(animation);
        }

        if (completionListenerUsed == false && completion != null) {
            completion.execute();
        }

    }

    /**
     * Casts each collected drawable to BitmapDrawable and recycles its bitmap, so views still
     * showing these drawables can no longer draw them. The list is then emptied and set to null.
     */
    public void cleanUp() {

        for (Drawable drawable : imageDrawables) {
            BitmapDrawable bd = (BitmapDrawable)drawable;

            bd.getBitmap().recycle();
        }
        imageDrawables.clear();
        imageDrawables = null;

    }
}
