package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.BaseViewStitch;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Save.SaveActivity;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Animation.ViewTranslateThenScaleAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.Size;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate,
        EmptyViewDelegate, TextInfoDelegate,
        FilterListView.FilterListViewDelegate,
        IAPPurchaseFinishDelegate,
        LayoutViewController.LayoutViewControllerDelegate,
        SlotManager.SlotManagerDelegate,
        WrapView.WrapViewEventDelegate {

    public static enum EditMode {
        Frame,
        Text,
        Stamp;
    }

    public static enum DetailEditMode {
        None,
        Filter,
        Rotate;
    }

    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;

    // Base view of all control views.
    private RelativeLayout edit_activity_base_layout;
    // Layout view controller instance.
    public LayoutViewController controller = null;
    // Bottom menu controller instance.
    private BottomMenuController bottomMenuController = null;
    // Save menu controller instance.
    private SaveMenuController saveMenuController = null;
    // Detailed edit mode.
    private DetailEditMode currentDetailEditMode = DetailEditMode.None;
    // layout View zoom in/out animation.
    private RelativeLayout zoomWrapView;
    // Photo BG crop UI controller
    private PhotoBGCropUIController photoBGCropUIController;
    // Transparent view for get tap events when other views are on screen.
    private ImageView empty_view;
    // upgrade view
    private RelativeLayout upgrade_layout;
    private RelativeLayout collage_tutorial_layout;
    // close button view for upgrade_layout
    private ImageView iap_layout_close;
    // if this is true, it means upgrade_layout appears at collage mode first
    private boolean isCollageFirst;
    // save
    private boolean isSaveWorking;

    private boolean isBackEnabled = false;

    // zoom out the selected slot
    private void zoomOutSelectedSlot()
    {
        zoomOutSelectedSlot(null);
    }

    private void zoomOutSelectedSlot(final Executor completion)
    {
        zoomOutSelectedSlot(true, completion);
    }

    private void zoomOutSelectedSlot(final boolean shadowOn, final Executor completion)
    {
        int layoutWidth = controller.view.getWidth();
        int layoutHeight = controller.view.getHeight();

        int shortSide = (layoutWidth < layoutHeight) ? layoutWidth : layoutHeight;

        // The expression reduces to borderSpacing * 0.1 * shortSide; e.g. spacing 0.5 on a 1000px
        // short side gives 50px, which is subtracted from the target x and y so the slot lands
        // inside its border gap.
        float halfBorderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * shortSide * 2 / 2;

        // Slot interaction stays disabled for the whole zoom-out and is re-enabled only in the
        // animation end handlers, so no touches reach slots while a slot is being reparented.
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);
        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

        final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

        if (zoomBaseView != null) {
            final SlotView slotView = SlotManager.sharedInstance().getZoomedSlotView();

            // Animation for collage.
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {

                CollageControlView collageItem = slotView.getCollageSlot();

                // Item rect values are in saved-frame units, so the shadow margin is scaled by the
                // same ratio; e.g. a ratio of 0.75 gives ceil(15) = 15px.
                float collageItemLoadRatio = collageItem.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

                int slotShadowMargin = (int) Math.ceil(20 * collageItemLoadRatio);

                RectF collageRect = new RectF(collageItem.getItemRect());

                float x = collageRect.left + slotShadowMargin;
                float y = collageRect.top + slotShadowMargin;
                float scale = collageItem.getScale();

                // On tablets the collage scale is multiplied by the configuration ratio so the
                // reverse animation ends at the on-screen size of the item.
                if (Common.isTablet) {
                    scale = collageItem.getScale() * DecoParentLayout.getCurrentConfigurationRatio();
                }

                float degree = collageItem.getAngle();

                ViewRotateTranslateThenScaleAnimation slotAnimation = new ViewRotateTranslateThenScaleAnimation(zoomBaseView, degree, x, y, scale, scale);

                slotAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                slotAnimation.setDuration(1350);
                // Reverse playback animates from the zoomed state back to the given slot position,
                // rotation and scale.
                slotAnimation.setReverse(true);

                // Completion handler.
                slotAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        // Set animation flag.
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        slotView.setShadowOn(shadowOn);

                        controller.refreshView();

                        slotView.getCollageSlot().setVisibility(View.VISIBLE);

                        zoomBaseView.makeBGTransparent();

                        RelativeLayout parent = (RelativeLayout) zoomBaseView.getParent();

                        if (parent != null) {
                            parent.removeView(zoomBaseView);
                        }

                        // The slot must be detached from the zoom base view before it can be added
                        // to the layout view, since a view can have only one parent.
                        zoomBaseView.removeView(slotView);

                        slotView.setDrawingCache(false);

                        slotView.setVisibility(View.INVISIBLE);
                        // Reinserting at the zoomed index keeps the slot's original z-order in the
                        // layout view; it is added invisible and slotReorder below lays it out
                        // again.
                        controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                        slotView.setX(0);
                        slotView.setY(0);

                        slotView.setScaleX(1);
                        slotView.setScaleY(1);

                        slotView.setScaleOfOuterView(1);

                        SlotManager.sharedInstance().slotReorder();

                        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                        if (completion != null) completion.execute();

                        // Off animation flag.
                        Common.isAnimationWorking = false;

                    }
                });

                zoomBaseView.startAnimation(slotAnimation);

                ViewScaleTranslateAnimation scaleAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                scaleAnimation.setDuration(500);

                controller.wrapView.setVisibility(View.VISIBLE);
                controller.wrapView.startAnimation(scaleAnimation);

            }

            // Animation for others.
            else {

                PointF originalPos = zoomBaseView.getOriginalPosition();
                float scaleX = 1;
                float scaleY = 1;
                // originalPos holds the slot's origin as a fraction of the layout size; e.g. 0.5
                // in a 800px-wide layout at x=40 gives 40 + 400 - halfBorderSpacing.
                float x = controller.view.getX() + originalPos.x * layoutWidth - halfBorderSpacing;
                float y = controller.view.getY() + originalPos.y * layoutHeight - halfBorderSpacing;

                Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();

                if (type == Layout.LayoutType.Stitch) {
                    slotView.setImageScrollingEnabled(false);
                    Point stitchOffset = ((BaseViewStitch)controller.view).getOffset();
                    Rect contentBounds = ((BaseViewStitch)controller.view).getContentRect();
                    scaleX = 1;
                    scaleY = 1;
                    // Stitch layouts scroll, so the target is measured within the content rect
                    // plus the current scroll offset rather than from the layout view's position.
                    x = stitchOffset.x + originalPos.x * contentBounds.width() - halfBorderSpacing + contentBounds.left;
                    y = stitchOffset.y + originalPos.y * contentBounds.height() - halfBorderSpacing + contentBounds.top;
                }

                // Bring the zoom wrap view to the layout view scale.
                RectF expected = bottomMenuController.getLayoutViewScale(false);

                // The zoom wrap view is animated only when the expected layout scale differs from
                // the identity (left 0, top 0, right 1, bottom 1); Stitch layouts skip this.
                if (type != Layout.LayoutType.Stitch && (expected.right != 1 || expected.bottom != 1 || expected.left != 0 || expected.top != 0)) {

                    ViewTranslateThenScaleAnimation zoomWrapViewAnimation = new ViewTranslateThenScaleAnimation(zoomWrapView, expected.left, expected.top, expected.right, expected.bottom);
                    zoomWrapViewAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                    zoomWrapViewAnimation.setDuration(900);

                    zoomWrapView.startAnimation(zoomWrapViewAnimation);
                }

                ViewTranslateThenScaleAnimation slotAnimation = new ViewTranslateThenScaleAnimation(zoomBaseView, x, y, scaleX, scaleY);
                slotAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                slotAnimation.setReverse(true);
                slotAnimation.setDuration(900);

                // Completion handler.
                slotAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        // Set animation flag.
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The teardown runs only when isBackEnabled is true; otherwise the slot
                        // stays in the zoom base view and the animation flag is left set.
                        if (isBackEnabled) {

                            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                                controller.view.setStitchLocationIndicatorVisible(true);
                            }

                            slotView.setScaleOfOuterView(1);

                            zoomBaseView.makeBGTransparent();

                            ViewGroup slotViewParent = (ViewGroup)slotView.getParent();
                            if (slotViewParent != null) {
                                slotViewParent.removeView(slotView);
                            }

                            slotView.setShadowOn(shadowOn);

                            slotView.setDrawingCache(false);

                            controller.view.addView(slotView, SlotManager.sharedInstance().getZoomedSlotIndex());

                            // zoomWrapView is nulled only when it had a parent, so a later call
                            // reaching this handler would hit a null zoomWrapView if the view was
                            // never attached.
                            zoomWrapView.removeView(zoomBaseView);

                            ViewGroup zoomWrapParent = (ViewGroup)zoomWrapView.getParent();
                            if (zoomWrapParent != null) {
                                zoomWrapParent.removeView(zoomWrapView);
                                zoomWrapView = null;
                            }
                            controller.refreshView();

                            SlotManager.sharedInstance().slotReorder();
                            SlotManager.sharedInstance().setSlotInteractionEnabled(true);

                            if (completion != null) completion.execute();

                            // show other UIs which is hidden while animating
                            if (current_main_page == EditMode.Frame) {
                                // These buttons are hidden while a slot is zoomed and are shown
                                // again only in Frame mode.
                                subviewController.setShuffleButtonHidden(false, true);
                                subviewController.setAdjustResetButtonHidden(false, true);
                            }

                            // Off animation flag.
                            Common.isAnimationWorking = false;
                        }
                    }
                });

                zoomBaseView.startAnimation(slotAnimation);

                controller.wrapView.setVisibility(View.VISIBLE);

                // Magazine layouts restore their own layout scale through the bottom menu; others
                // reset the wrap view to scale 1 with no offset.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                    bottomMenuController.refreshLayoutViewScale(false, 950, true);
                }
                else {
                    ViewScaleTranslateAnimation scaleAnimation2 = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
                    scaleAnimation2.setDuration(950);

                    controller.wrapView.startAnimation(scaleAnimation2);
                }
            }

        }

        // The zoomed slot references are cleared immediately, before either animation ends; the
        // end handlers rely on the captured slotView and zoomBaseView, not on SlotManager, and the
        // index read inside them is -1 by then.
        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);
    }

    // show background image crop view
    private void showPhotoBGCropUI(ImageSet imgSet) {

        photoBGCropUIController = new PhotoBGCropUIController(EditActivity.this, edit_activity_base_layout, controller.layout.getRatio(), imgSet);

        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {

            @Override
            public void onButtonClicked(final boolean isCancel, final Bitmap result) {

                // On cancel the background is left unchanged, but the crop UI still disappears and
                // the controller reference is cleared.
                if (!isCancel) {

                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, result, -1, null);
                    controller.refreshBackground();

                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.diappear(new Executor() {

                    @Override
                    public void execute() {

                        if (!isCancel) bottomMenuController.frameSubOff(R.id.mainSub_Frame_bg_layout);

                        // Clearing the reference only after the disappear animation lets the
                        // completion still use the controller it belongs to.
                        photoBGCropUIController = null;
                    }
                });
            }

        });
    }

    /**
     * Show tap here animation and use it when other views(ex. tap to select photo) are not shown.
     */
    public void showTapHere() {
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }

    public void hideTapHere() {
        subviewController.hideTapHere();
    }

    // turn on/off close button on upgrade_layout
    private void toggleCloseButton(boolean isTurnOn) {
        Animation push_up;
        int visibility;

        if (isTurnOn) {
            push_up = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            visibility = View.VISIBLE;
        }
        else {
            push_up = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            visibility = View.INVISIBLE;
        }
        push_up.setDuration(300);
        iap_layout_close.startAnimation(push_up);
        // Visibility is set right after the animation starts so the view's final state matches the
        // fade's end state.
        iap_layout_close.setVisibility(visibility);
    }

    // turn on/off upgrade_layout
    private void toggleUpgradePushUpAnimation(boolean isTurnOn) {
        Animation push_up;
        Animation push_down;

        if (isTurnOn) {
            // isShown guards against replaying the fade when the layout is already in the
            // requested state.
            if (!upgrade_layout.isShown()) {
                push_up = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                push_up.setDuration(600);
                push_up.setAnimationListener(Util.basic_listener);
                upgrade_layout.startAnimation(push_up);
                upgrade_layout.setVisibility(View.VISIBLE);

                // turn on close button
                toggleCloseButton(true);

                // The collage tutorial is hidden while the upgrade layout is shown and brought
                // back when it closes.
                if (isCollageFirst) {
                    collage_tutorial_layout.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            if (upgrade_layout.isShown()) {
                push_down = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                push_down.setAnimationListener(Util.basic_listener);
                upgrade_layout.startAnimation(push_down);
                upgrade_layout.setVisibility(View.INVISIBLE);

                // turn off close button
                toggleCloseButton(false);

                // check whether collage tutorial panel is necessary to be turned on
                if (isCollageFirst) {
                    empty_view.setAlpha(0.7f);
                    toggleCollageTutorialAnimation(true);
                }
                else {
                    // The empty view is dismissed 500 ms later so the fade-out can finish first.
                    empty_view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setToggleEmptyView(false, 0f, null);
                        }
                    }, 500);
                }
            }
        }
    }

    // turn on/off collage tutorial animation
    private void toggleCollageTutorialAnimation(boolean isTurnOn) {
        Animation push_up;
        Animation push_down;

        if (isTurnOn) {
            if (!collage_tutorial_layout.isShown()) {
                push_up = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                push_up.setDuration(600);
                collage_tutorial_layout.startAnimation(push_up);
                collage_tutorial_layout.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (collage_tutorial_layout.isShown()) {
                push_down = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                push_down.setDuration(600);
                collage_tutorial_layout.startAnimation(push_down);
                collage_tutorial_layout.setVisibility(View.INVISIBLE);

                empty_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        setToggleEmptyView(false, 0f, null);
                    }
                }, 500);
            }
        }
    }

    /*
     * Edit Area Delegate Implement
     */

    @Override
    public Rect getCurrentArea(boolean includeMargin) {

        // Without a bottom menu controller yet, the area is computed as if no bottom sub menu were
        // open.
        BottomMenuController.BottomMenuMode bottomMenuMode = BottomMenuController.BottomMenuMode.None;

        if (bottomMenuController != null) {
            bottomMenuMode = bottomMenuController.getCurrentMode();
        }

        return getArea(includeMargin, current_main_page, currentDetailEditMode, bottomMenuMode);
    }

    @Override
    public Rect getArea(boolean includeMargin, EditMode editMode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomModeEdit) {

        // The option flag defaults to false, so Magazine layouts in Frame mode do not lose the sub
        // bottom bar height.
        return getArea(false, includeMargin, editMode, detailEditMode, bottomModeEdit);

    }

    @Override
    public Rect getArea(boolean option, boolean includeMargin, EditMode editMode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomModeEdit) {

        // Heights come from live views, so the result is only meaningful after layout; before that
        // these heights read 0.
        int bottomBarHeight = findViewById(R.id.main_menu_layout).getHeight();
        int subBottomBarHeight = findViewById(R.id.menu_sub_layout).getHeight();

        Rect result = new Rect();
        result.left = 0;
        result.top = 0;
        result.right = edit_activity_base_layout.getWidth();
        result.bottom = edit_activity_base_layout.getHeight();

        if (detailEditMode == DetailEditMode.None) {

            if (editMode == EditMode.Frame) {

                if (bottomModeEdit == BottomMenuController.BottomMenuMode.Frame) {

                    result.bottom -= findViewById(R.id.edit_sub_frame_frame).getHeight();

                } else if (bottomModeEdit == BottomMenuController.BottomMenuMode.BG){

                    result.bottom -= findViewById(R.id.edit_sub_frame_bg).getHeight();

                } else {

                    result.bottom -= bottomBarHeight;

                    if (LayoutManager.sharedInstance().getCurrentLayout() != null) {
                        // Magazine layouts reserve no sub bottom bar unless option is true.
                        if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine || option) {
                            result.bottom -= subBottomBarHeight;
                        }
                    }
                }

            } else if (editMode == EditMode.Stamp || editMode == EditMode.Text) {

                result.bottom -= bottomBarHeight + subBottomBarHeight;
            }

        } else if (detailEditMode == DetailEditMode.Filter) {

            result.bottom -= bottomBarHeight;

            result.bottom -= findViewById(R.id.filter_list_view).getHeight();

            // Filter mode assumes a selected slot with a loaded image; a null slot or image would
            // throw here.
            int imgKey = SlotManager.sharedInstance().getCurrentSelectedSlot().getImageKey();

            // If a filter is applied to the selected image
            if (!ImageManager.sharedInstance().getImage(imgKey).getFilterName().equalsIgnoreCase("None")) {

                result.bottom -= findViewById(R.id.filter_sub_opacity_slider_container).getHeight();
            }
        } else if (detailEditMode == DetailEditMode.Rotate) {

            result.bottom -= bottomBarHeight + subBottomBarHeight;

            result.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
        }

        // The margin is taken off every side; e.g. a 1080x1500 area with margin 20 becomes
        // 20..1060 by 20..1480.
        if (includeMargin) {
            result.left 	+= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.top 		+= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.right 	-= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
            result.bottom 	-= LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
        }

        return result;
    }

    @Override
    public Rect getBaseArea() {

        // getSize excludes the navigation bar, so its height is added back to get the full screen
        // height when the system defines that dimension.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int width = size.x;
        int height = size.y;

        Resources resources = getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) height += resources.getDimensionPixelSize(resourceId);

        return new Rect(0, 0, width, height);
    }

    /*
     * Save Menu Delegate Implement
     */

    /**
     * Save Size Button Click Delegate of Save Menu Delegate Implement
     */
    @Override
    public void onSaveSizeButtonUp(final SaveQuality quality) {

        // isSaveWorking blocks repeat taps; it is never reset here because the activity finishes
        // once the save starts.
        if (!isSaveWorking) {

            isSaveWorking = true;

            // Flurry event for save size.
            setSaveFlurryEvent(quality);

            // Final view corrections with save menu controller.
            if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
                // Collage and Stitch layouts drop empty slots so they do not appear in the saved
                // image.
                SlotManager.sharedInstance().removeEmptySlots();
            }

            saveMenuController.prepareSave();

            // The screenshot is taken after prepareSave so it reflects the corrected view.
            Bitmap baseImage = takeScreenShot();

            Size<Integer> viewSize = controller.getViewSizeForSave();

            // Thumbnail image shown in SaveActivity.
            Bitmap thumbnailImage = LayoutSaveImageCreator.createSaveImage(controller.layout, SaveQuality.Thumbnail, viewSize, this, null);

            // SaveActivity receives its data through static fields, so they must be set before
            // startActivity.
            SaveActivity.thumbnail = thumbnailImage;
            SaveActivity.bgImage = baseImage;
            SaveActivity.controller = controller;
            SaveActivity.quality = quality;
            SaveActivity.viewSize = viewSize;
            Intent saveIntent = new Intent(getApplicationContext(), SaveActivity.class);

            saveIntent.putExtra("ReturnActivity", EditActivity.class.getName());
            startActivity(saveIntent);

            // cleanUp runs after startActivity so the references handed to SaveActivity are
            // already set.
            cleanUp(true);
            finish();
            // The transition override must follow finish to apply to this activity change.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * App install delegate implement
     */
    @Override
    public void onAppNotInstalled() {
        createDialog(Common.DialogIndex.Save_ShareSNS).show();
    }

}
