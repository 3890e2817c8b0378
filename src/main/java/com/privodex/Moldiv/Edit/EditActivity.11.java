package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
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
import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.IAP.amazon.AmazonPurchasingListener;
import com.privodex.Moldiv.Layout.BaseViewStitch;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.OSVersionException;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate,
        TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate,
        EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate,
        SubviewController.SubviewControllerDelegate, EmptyViewDelegate, TextInfoDelegate,
        FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate,
        LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate,
        WrapView.WrapViewEventDelegate {


    private RelativeLayout layout_area;
    private DecoLayout deco_layout;

    private boolean isBackEnabled = false;

    // static
    public static EditMode current_main_page = EditMode.Frame;
    public static SubviewController subviewController = null;

    private FilterListView filterListController;
    private PhotoBGCropUIController photoBGCropUIController;

    private RelativeLayout collage_tutorial_layout;

    public enum EditMode {
        Frame,
        Text,
        Stamp,
    }

    public enum DetailEditMode {
        None,
        Filter,
        Rotate
    }

    public LayoutViewController controller = null;

    //Layout/Slot Editing을 위한 Layout ViewController

    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;


    private Handler updateUI_handler;

    private boolean isResume;

    public enum TouchBlockArea {
        ALL,
        BottomMenu,
    }

    /**
     * The scale, offset and ratio arguments must be captured before the layout changes; the
     * global-layout listener below applies them only once the new view size is known.
     */
    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchRelativeOffset) {

        Rect editArea = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);
        RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
        // Only the height is set from the edit area; the width is left to the existing layout
        // rules.
        picLayoutParams.height = editArea.height();
        layout_area.setLayoutParams(picLayoutParams);

        // 프로그레스 바 크기 조정
        refreshLoadProgressBarSize();

        controller.refreshViewSize();
        controller.refreshView();
        //Layout View 리프레쉬 및 사이즈 조절;
        
        //Layout에 맞게 slot들 개별의 zoomScale 정보를 restore시켜준다.
        //tablet이나 orientation전환시에만 해당됨
        SlotManager.sharedInstance().restoreEachSlotRelativeOffsetAndZoom();

        // 확대된 슬롯의 사이즈와 위치도 조절;
        refreshZoomedSlotPositionCounter = 0;
        SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        if (zoomedSV != null) {
            ViewTreeObserver zoomedSlotVTO = zoomedSV.getViewTreeObserver();
            zoomedSlotVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Each listener removes itself first so it runs only once per refresh rather
                    // than on every later layout.
                    OSVersionException.removeOnGlobalLayoutListener(zoomedSV, this);

                    refreshZoomedSlotPosition();
                }
            });
        }

        ViewTreeObserver layoutViewVTO = controller.view.getViewTreeObserver();
        layoutViewVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                Layout.LayoutType type = controller.layout.getType();


                if (photoBGCropUIController != null) {
                    photoBGCropUIController.restoreCropImageViewStatus();
                }

                SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();


                if (zoomedSV != null) { // zoom 뷰일 경우에 wrapView scale 처리해줌.

                    // While a slot is zoomed the whole layout is hidden by scaling to 0; only the
                    // zoomed slot view is visible.
                    controller.wrapView.setScaleX(0);
                    controller.wrapView.setScaleY(0);

                } else {
                    if (type == Layout.LayoutType.Magazine) {
                        bottomMenuController.refreshLayoutViewScale(false, 0L, false);

                    } else {
                        // 원래 wrapview 사이즈 유지하도록 다시 세팅.
                        if (!(savedWrapViewScaleX == 1 && savedWrapViewScaleY == 1)) { // 변경이 필요한 경우에만 처리해줌.

                            if (savedWrapViewScaleX != 0 && savedWrapViewScaleY != 0) {

                                RectF layoutViewRect = new RectF(controller.view.getLeft() + (int) controller.view.getX(),
                                        controller.view.getTop() + (int) controller.view.getY(),
                                        controller.view.getRight() + (int) controller.view.getX(),
                                        controller.view.getBottom() + (int) controller.view.getY());

                                Rect editAreaRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {

                                    // Both rects hold whole-pixel values; the smaller ratio is
                                    // used for both axes so the layout keeps its aspect ratio, for
                                    // example 0.8 against 0.9 scales both to 0.8.
                                    float wRatio = editAreaRect.width() / layoutViewRect.width();
                                    float hRatio = editAreaRect.height() / layoutViewRect.height();
                                    if (wRatio < hRatio) {
                                        hRatio = wRatio;
                                    }

                                    controller.wrapView.setScaleX(hRatio);
                                    controller.wrapView.setScaleY(hRatio);

                                }
                            } else {

                                controller.wrapView.setScaleX(0);
                                controller.wrapView.setScaleY(0);

                            }
                        }
                    }
                }

                if (type == Layout.LayoutType.Stitch) { // stitch 타입일 경우에는 stitch의 relative offset만 조절해 준다.
                    controller.view.setStitchRelativeOffsetY(stitchRelativeOffset);

                    // 그리고 하단 지우개 크롭 (stitch 에서만 필요함)  처리를 위해서 하단 지울 영역도 조절해 줌.
                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    // DecoLayout keeps this offset statically for the bottom eraser crop, which
                    // only stitch layouts need.
                    DecoLayout.stitchOffset.set(offset.x, offset.y);

                    controller.view.invalidate();
                } else if (type == Layout.LayoutType.Collage) {
                    // Clearing the slot bitmap caches makes the collage slots recompute their
                    // distances at the new size.
                    SlotManager.sharedInstance().setSlotDrawingCache(false); //slot들 distance를 다시 계산하도록, bitmap cache 삭제

                }

                // 줌 슬롯의 위치와 크기 조절
                refreshZoomedSlotPosition();

                // decolayout 의 사이즈와 cliparea 도 조절
                ViewTreeObserver decoVTO = deco_layout.deco_layout.getViewTreeObserver();
                // The deco layout is sized in a separate layout pass, so its clip area can only be
                // recalculated once that pass has run.
                decoVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        OSVersionException.removeOnGlobalLayoutListener(deco_layout.deco_layout, this);

                        controller.refreshDecoLayoutClipArea();

                        deco_layout.setConfigurationChange();

                    }
                });

                // blur image view 조절
                subviewController.refreshBlurImageViewPosition(EditActivity.this, controller);

                // collage tutorial
                Rect displayRect = Util.getBaseArea(EditActivity.this);
                // The tutorial uses the display's short side as its width, so it keeps the same
                // width in both orientations.
                collage_tutorial_layout.getLayoutParams().width = Math.min(displayRect.width(), displayRect.height());
                collage_tutorial_layout.getLayoutParams().height = controller.view.getHeight();

            }
        });


        // Tap here 보여주기
        if (!saveMenuController.isSaveLayoutShown() && !saveMenuController.isSaveSizeShown() && bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Main)
            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);

        // config 변경 시 컨트롤러들의 action을 trigger 시키는 곳
        filterListController.setConfigurationChange();
        bottomMenuController.setConfigurationChange();
        saveMenuController.setConfigurationChange();

        // 줌 형태에서 바로 orientation change를 했을 경우에 깜빡임 처리
        if (controller.wrapView != null) {
            // Fades the layout back in so a rotation while zoomed does not flash the unscaled
            // layout.
            ViewAlphaAnimation viewAlphaAnimation = new ViewAlphaAnimation(controller.wrapView, 1);
            viewAlphaAnimation.setDuration(200);
            controller.wrapView.startAnimation(viewAlphaAnimation);
        }

        // 슬롯이 터치되어있는 상태에서 회전을 할경우 터치 처리 해제
        if (SlotManager.sharedInstance().isSlotTouched()) {
            // A touch in progress during rotation would keep coordinates from the old layout, so
            // it is ended here.
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        // touch block 해제
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    // zoom된 슬롯들 위치 재조정을 위한 full global layout counter
    private int refreshZoomedSlotPositionCounter;

    /**
     * Slot positions are only finalized on every second call: the counter is reset to 0 in
     * refreshOrientationChangedAction and incremented here, so the first global-layout pass
     * (zoomed slot or layout view, whichever fires first) only counts and the second does the
     * work. Calling this from a third place would shift which pass applies the layout.
     */
    private void refreshZoomedSlotPosition() {

        /*
         * 이 함수는 두번의 global layout 콜을 거쳐야 한다.
         * 첫번째 global layout 에서는, 오리엔테이션 체인지 애니메이션 타입에 적용된 뷰 (ZoomedSlotBaseView) 와 자식 슬롯의 frame에 맞춰서 이미지뷰와 슬롯뷰 자신의 절대좌표를 재조정해준다.
         * 저장해 놓은 슬롯의 원래위치와 사이즈 정보에 맞춰서 졸이거나, 확대해주고 위치조정을 해준다.
         * 두번째 global layout 콜에서는, 위에서 이미지뷰와 슬롯뷰의 좌표값이 바뀌었으므로, 그에 맞게 zoom scale / translation 값을 다시 설정해 줘야함.
         * 첫번째에서는 전체화면에 지나치게 줌인된 상태로 보이지만, 두번째에서 다시 적절하게 사이즈를 재조정해 줌.
         */

        refreshZoomedSlotPositionCounter++;

        final SlotView zoomedSV = SlotManager.sharedInstance().getZoomedSlotView();
        // Reaching 2 resets the counter, so a later orientation change again needs two passes;
        // when no slot is zoomed the counter keeps growing until the next reset.
        if (refreshZoomedSlotPositionCounter >= 2
                && zoomedSV != null) {

            refreshZoomedSlotPositionCounter = 0;

            final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

            final Rect editArea = getCurrentArea(true);
            final int layoutWidth = controller.view.getWidth();
            final int layoutHeight = controller.view.getHeight();
            final int shortSide = (layoutWidth < layoutHeight) ? layoutWidth : layoutHeight;

            final Layout.LayoutType type = controller.layout.getType();

            if (type == Layout.LayoutType.Collage) {

                final CollageControlView collageItem = zoomedSV.getCollageSlot();
                final float collageItemLoadRatio = collageItem.getItemLoadRatio();

                final float frameRatio = DecoParentLayout.savedFrameRatio;

                final float collageZoomImageRatio = collageItemLoadRatio * frameRatio;

                // collage type 의 경우는 cliparea 가 없으므로 zoombaseview 의 bgImage를 추가해 주어야 한다.
                float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

                // The 20 px slot shadow is scaled by the collage load ratio and rounded up, so
                // with a combined ratio of 0.5 the margin is 10 px and with 0.51 it is 11 px.
                int slotShadowMargin = (int) Math.ceil(20 * collageZoomImageRatio);

                final RectF collageRect = new RectF(collageItem.getItemRect());
                final float x = collageRect.left + slotShadowMargin;
                final float y = collageRect.top + slotShadowMargin;
                // With no border margin the base view is shrunk by 2 px more in each dimension; a
                // 400 px item with a 10 px shadow margin gives 378 px instead of 380 px.
                final float zoomBaseW = collageRect.width() - slotShadowMargin * 2 - (borderMargin <= 0 ? 2 : 0);
                final float zoomBaseH = collageRect.height() - slotShadowMargin * 2 - (borderMargin <= 0 ? 2 : 0);

                final RelativeLayout.LayoutParams zoomBaseParams =
                        new RelativeLayout.LayoutParams((int) zoomBaseW, (int) zoomBaseH);
                // Negative right and bottom margins equal to the size let the view keep its full
                // size inside the RelativeLayout even when it would extend past the parent's edge.
                zoomBaseParams.rightMargin = -(int) zoomBaseW;
                zoomBaseParams.bottomMargin = -(int) zoomBaseH;
                zoomBaseView.setLayoutParams(zoomBaseParams);
                zoomBaseView.setOriginalPosition(new PointF(x, y));
                zoomBaseView.setBackgroundColor(Color.WHITE);

                zoomedSV.setX((zoomBaseW - zoomedSV.getWidth()) / 2);
                zoomedSV.setY((zoomBaseH - zoomedSV.getHeight()) / 2);

                zoomedSV.setScaleX(collageZoomImageRatio * 1);
                zoomedSV.setScaleY(collageZoomImageRatio * 1);

                // Both ratios are float divisions because zoomBaseW and zoomBaseH are floats;
                // taking the smaller one fits the whole base view inside the edit area without
                // cropping.
                float slotScaleW = editArea.width() / zoomBaseW;
                float slotScaleH = editArea.height() / zoomBaseH;

                float slotScale = (slotScaleW < slotScaleH) ? slotScaleW : slotScaleH;

                float slotToX = editArea.left + (editArea.width() - zoomBaseW) / 2;
                float slotToY = editArea.top + (editArea.height() - zoomBaseH) / 2;

                zoomedSV.setScaleOfOuterView(slotScale);
                zoomBaseView.setTranslationX(slotToX);
                zoomBaseView.setTranslationY(slotToY);

                zoomBaseView.setScaleX(slotScale);
                zoomBaseView.setScaleY(slotScale);

                zoomedSV.invalidate();

            } else { // stitch, circle, magazine, movement... etc..

                // The slot view carries a 20 px shadow on every side, so 40 px is removed from
                // width and height, and 20 px is added to x and y below to reach the visible
                // slot's origin.
                final int slotW = zoomedSV.getWidth() - 40; // 그림자 여유분 빼줌
                final int slotH = zoomedSV.getHeight() - 40;

                float slotX = 0, slotY = 0;

                if (zoomedSV.getParent() != null) {
                    slotX = zoomedSV.getX() + 20;
                    slotY = zoomedSV.getY() + 20;
                    if (type == Layout.LayoutType.Stitch) {
                        // Stitch layouts scroll their content by an offset, so the slot's
                        // on-screen position must include it.
                        Point offset = ((BaseViewStitch) controller.view).getOffset();
                        slotX += offset.x;
                        slotY += offset.y;
                    }
                }

                // border margin에 따라 필요한 margin을 계산해 준다.
                float borderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();
                // Spacing is treated as a fraction of the layout's short side: spacing 0.05 on a
                // 1000 px side gives 0.05 * 0.1 * 1000 * 2 = 10 px total, 5 px per side.
                float borderMargin = borderSpacing * 0.1f * shortSide * 2;
                float halfBorderMargin = borderMargin / 2;

                // When the margin is zero or negative, one pixel is taken off each dimension of
                // the base view.
                final int zoomBaseW = (int) (slotW + borderMargin)
                        - (borderMargin <= 0 ? 1 : 0); // margin 이 0 이하면 1픽셀 빼줌.
                final int zoomBaseH = (int) (slotH + borderMargin)
                        - (borderMargin <= 0 ? 1 : 0);

                final RelativeLayout.LayoutParams zoomBaseParams =
                        new RelativeLayout.LayoutParams(zoomBaseW, zoomBaseH);
                zoomBaseParams.rightMargin = -zoomBaseW;
                zoomBaseParams.bottomMargin = -zoomBaseH;
                zoomBaseView.setLayoutParams(zoomBaseParams);
                zoomBaseView.setBGPosition(new Point((int) (slotX - halfBorderMargin), (int) (slotY - halfBorderMargin)));

                // The casts keep these divisions in float; with int operands the scale would be
                // truncated, usually to 0 or 1.
                float slotScaleW = (float) editArea.width() / zoomBaseW;
                float slotScaleH = (float) editArea.height() / zoomBaseH;

                float slotScale = (slotScaleW < slotScaleH) ? slotScaleW : slotScaleH;

                float slotToX = editArea.left + (editArea.width() - zoomBaseW) / 2.0f;
                float slotToY = editArea.top + (editArea.height() - zoomBaseH) / 2.0f;

                zoomedSV.setScaleOfOuterView(slotScale);
                zoomBaseView.setX(slotToX);
                zoomBaseView.setY(slotToY);
                zoomBaseView.setScaleX(slotScale);
                zoomBaseView.setScaleY(slotScale);

                // Moving the slot back by its 20 px shadow and forward by half the border margin
                // centres the visible slot inside the margin of the base view.
                zoomedSV.setX(halfBorderMargin - 20);
                zoomedSV.setY(halfBorderMargin - 20);

                zoomedSV.invalidate();
            }

            // Fades the base view back in; onResume set its alpha to 0 before the orientation
            // refresh.
            if (zoomBaseView != null) {
                ViewAlphaAnimation viewAlphaAnimation = new ViewAlphaAnimation(zoomBaseView, 1);
                viewAlphaAnimation.setDuration(200);
                zoomBaseView.startAnimation(viewAlphaAnimation);
            }
        }
    }

    private void refreshLoadProgressBarSize() {
        if (Common.isTablet) {
            Rect baseArea = getBaseArea();
            Rect currentEditArea = getCurrentArea(false);

            int shortSide = Math.min(baseArea.width(), baseArea.height());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (shortSide * 0.45f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subviewController.setLoadProgressParam(params);
            subviewController.setLoadProgressTranslationY(currentEditArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
        }
    }

    @Override
    public void purchaseFinish(String itemName) {
        // Each known product id routes to its own controller; any other id found in
        // Billing_sub.getAll() is treated as a stamp item. The upgrade UI is refreshed whatever
        // the id.
        if (itemName.equals("moldiv.iap003.background")) { // background 구매 완료 시
            bottomMenuController.bgPurchaseFinished();
        } else if (itemName.equals("moldiv.iap002.effect")) { // filter 구매 완료 시
            filterListController.filterPurchaseFinished();
        } else if (itemName.equals("moldiv.iap004.full")) {
            upgradePurchaseFinished();
        } else if (itemName.equals("moldiv.iap001.frame")) {
            subviewController.framePurchaseFinished();
        } else if (Billing_sub.getAll().contains(itemName)) {
            DecoLayout.stamp_layout.setUpdateItem(itemName);
        }
        bottomMenuController.updateUpgradeUI();
    }

    // 업그레이드 구매 완료 처리
    private void upgradePurchaseFinished() {
        updateUI_handler.sendEmptyMessage(0);
        // The confirmation dialog is not shown on the Amazon market.
        if (MarketValues.curMarketType != MarketValues.MarketType.AMAZON)
            createDialog(Common.DialogIndex.UpgradePack).show();
    }

    @Override
    public void purchaseError(AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR error) {
    }

    @Override
    public void onSucceedIap() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.iapManager.onStart(EditActivity.this);
    }

    // 태블릿에서는 복귀 시 화면을 다시 갱신하도록 표시해 둔다.
    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.iapManager.onPause();

        if (Common.isTablet) {
            // The flag is only set on tablets; onResume then replays the orientation refresh once
            // and clears it.
            isResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.iapManager.onResume();

        if (isResume && Common.isTablet && controller != null) {
            // Views are hidden before the refresh so they do not show stale positions; the alpha
            // animations in the refresh bring them back.
            if (controller.wrapView != null)
                controller.wrapView.setAlpha(0);

            // 줌 슬롯 - orientation change 처리
            if (SlotManager.sharedInstance().getZoomedSlotView() != null)
                SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);

            refreshOrientationChanged(true);
            isResume = false;
        }

        if (current_main_page == EditMode.Text) {
            // 텍스트 편집 중이면 잠시 후 키보드 상태 복원
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DecoLayout.text_layout.onResumeActionForKeyboardOn();
                }
            }.sendEmptyMessageDelayed(0, 500);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    private final Handler upgradeHandler;

    private void setUpgradeAd() {
        // The upgrade message is only sent while the upgrade has not been purchased.
        if (!IAPManager.upgrade_order) // 업그레이드 상태가 아닐때
        {
            upgradeHandler.sendEmptyMessage(0);
        }
    }

}
