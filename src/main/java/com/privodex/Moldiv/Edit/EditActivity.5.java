package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.PhotoStampActivity;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.SlotShuffleAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.OSVersionException;

import java.util.ArrayList;
import java.util.Random;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate, EmptyViewDelegate, TextInfoDelegate, FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate {

    public enum TouchBlockArea {
        ALL, BottomMenu
    }

    public static EditMode current_main_page = EditMode.Frame;

    public static SubviewController subviewController = null;

    private DecoLayout deco_layout;
    private RelativeLayout layout_area;
    private boolean isBackEnabled = false;

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;
    private Random randomGenerator = null;
    int completedSlotAnimationCounter = 0;

    @Override
    public void shuffleButtonOn(int shuffleCount, Executor completion) {

        // 선택 레이아웃 선정
        boolean isPremiumFrameAvailable = (IAPManager.upgrade_order || IAPManager.frame_order);

        // 섞기에서 불러올 카테고리 설정
        // 구매하지 않은 경우 셔플 횟수에 따라 Basic / Premium 카테고리를 선택
        LayoutManager.LayoutShuffleType shuffleType = LayoutManager.LayoutShuffleType.ALL;

        if (!isPremiumFrameAvailable) {

            // frame mode in
            if (MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE) {

                // Without a frame purchase, frame mode alternates by shuffle count: even counts
                // draw from Basic, odd counts from Premium, so every second shuffle offers a
                // premium layout.
                if (shuffleCount % 2 == 0) {
                    shuffleType = LayoutManager.LayoutShuffleType.Basic;
                }
                else {
                    shuffleType = LayoutManager.LayoutShuffleType.Premium;
                }
            }

            // magazine mode in
            else if (MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE) {

                // 이미지가 채워진 슬롯이 6개 이상이면 현재 레이아웃과 다른 카테고리 선택
                if (SlotManager.sharedInstance().getImageFilledSlotList().size() >= 6) {

                    Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

                    if (currentLayout.getCategory() == Layout.LayoutCategory.Basic) {
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;
                    }
                    else {
                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                        subviewController.resetShuffleCount();
                    }
                }
                else {
                    // default division shuffle
                    if (shuffleCount % 5 == 0) {
                        shuffleType = LayoutManager.LayoutShuffleType.Basic;
                    }
                    else {
                        shuffleType = LayoutManager.LayoutShuffleType.Premium;
                    }
                }

            }
        }

        ArrayList<Layout> shufflePool = LayoutManager.sharedInstance().getShufflePool(LayoutManager.sharedInstance().getCurrentLayout(), shuffleType);

        // An empty pool means nothing can be shuffled to, so the completion still runs to let the
        // caller finish its flow.
        if (shufflePool.size() <= 0) {
            if (completion != null) {
                completion.execute();
            }
            return;
        }

        // This first draw is always overwritten below; it only needs a non-empty pool, which the
        // early return above guarantees.
        int rand = randomGenerator.nextInt(shufflePool.size());
        int currentLayoutNumber = -1;

        if (MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE) {

            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString()   , FlurryLogEventCommon.FlurryKey.Shuffle.toString()   , FlurryLogEventCommon.FlurryKey.Shuffle.toString());
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
        }
        else if (MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE) {

            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString()   , FlurryLogEventCommon.FlurryKey.ShuffleMagazine.toString()   , FlurryLogEventCommon.FlurryKey.ShuffleMagazine.toString());
            currentLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
        }

        Layout nextLayout;

        // With two or more candidates, redraw until the pick differs from the current layout
        // number; with a single candidate this loop could never end if that one matched, so it is
        // taken as is.
        if (shufflePool.size() >= 2) {
            do {
                rand = randomGenerator.nextInt(shufflePool.size());
                nextLayout = shufflePool.get(rand);
            } while (nextLayout.getNumber() == currentLayoutNumber);
        } else {
            rand = randomGenerator.nextInt(shufflePool.size());
            nextLayout = shufflePool.get(rand);
        }

        // A premium result for a user without the purchase still changes the layout, but blocks
        // further shuffle touches and shows (or bounces, if already visible) the upgrade banner
        // with the bottom menu hidden.
        if (!isPremiumFrameAvailable && nextLayout.getCategory() == Layout.LayoutCategory.Premium) {

            subviewController.setShuffleTouchBlockOn(true);

            if (subviewController.isPremiumFrameBannerShown()) {
                subviewController.bouncePremiumFrameBanner(getApplicationContext());
            } else {
                subviewController.showPremiumFrameBanner();
                subviewController.setMainBottomMenuHidden(true, true);
            }

        } else {

            // A non-premium result, or a purchased user, clears any banner left from an earlier
            // premium pick and restores touches and the bottom menu.
            if (subviewController.isPremiumFrameBannerShown()) {

                subviewController.setShuffleTouchBlockOn(false);
                subviewController.hidePremiumFrameBanner();
                subviewController.setMainBottomMenuHidden(false, true);
            }
        }

        changeLayoutWithAnimation(nextLayout, true, true, true, true, completion);
        subviewController.setAdjustResetButtonEnabled(true);
    }

    @Override
    public void adjustResetButtonOn(final Executor completion) {

        String msg;
        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

        if (layoutType == Layout.LayoutType.Magazine) {
            msg = getString(R.string.adjust_reset_magazine_confirm_text);
        }
        else {
            msg = getString(R.string.adjust_reset_frame_confirm_text);
        }

        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(msg)

                .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

                        if (layoutType == Layout.LayoutType.Magazine) {
                            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString() , FlurryLogEventCommon.FlurryKey.ResetMagazine.toString(), "OK");
                        }
                        else {
                            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString() , FlurryLogEventCommon.FlurryKey.Reset.toString(), "OK");

                        }
                        doAdjustmentReset(completion);
                    }
                })

                .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
                        if (layoutType == Layout.LayoutType.Magazine) {
                            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString() , FlurryLogEventCommon.FlurryKey.ResetMagazine.toString(), "Cancel");
                        }
                        else {
                            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.ShuffleLayout.toString() , FlurryLogEventCommon.FlurryKey.Reset.toString(), "Cancel");
                        }

                        if (completion != null) {
                            completion.execute();
                        }

                        dialog.dismiss();
                    }
                }).create();

        // Dismissing the dialog without a button (back or outside tap) still runs the completion,
        // so the caller is released on every path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (completion != null) {
                    completion.execute();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void frameBannerButton() {

        MainActivity.iapManager.buyIAPItem(this, 4, -1);
    }

    private void doAdjustmentReset(Executor completion) {

        Layout prevLayout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout nextLayout = null;

        if (prevLayout.getType() == Layout.LayoutType.Magazine) {

            // -1 means no reset target was recorded, so the current layout is kept. Magazine
            // numbers go to selectMagazineLayout as is, while frame numbers are shifted down by
            // one for selectLayout.
            int resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();

            if (resetLayoutNumber == -1) {
                resetLayoutNumber = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();
            }
            nextLayout = LayoutManager.sharedInstance().selectMagazineLayout(resetLayoutNumber, false);

        } else {

            int resetLayoutNumber = LayoutManager.sharedInstance().getResetTargetLayoutNumber();

            if (resetLayoutNumber == -1) {
                resetLayoutNumber = LayoutManager.sharedInstance().getCurrentLayout().getNumber() - 1;
            }
            nextLayout = LayoutManager.sharedInstance().selectLayout(resetLayoutNumber, false);
        }

        // Slots return to their original position with filter and rotation reset before the layout
        // change, so the new layout starts from unedited slots.
        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();

        // A reset never applies a variation, shuffles or copies values; magazine attachments are
        // rebuilt only when the target is a magazine.
        changeLayoutWithAnimation(nextLayout, false, false, false, nextLayout.getType() == Layout.LayoutType.Magazine, completion);
        bottomMenuController.resetBGListAdapter();

        if (subviewController.isPremiumFrameBannerShown()) {

            subviewController.setShuffleTouchBlockOn(false);
            subviewController.hidePremiumFrameBanner();
            subviewController.setMainBottomMenuHidden(false, true);
        }

        subviewController.resetShuffleCount();
        subviewController.setAdjustResetButtonEnabled(false);
    }

    /**
     * Rebuilds the layout view for the given layout and animates each slot from its old rectangle.
     * Touches and back stay blocked until the first global layout of the new view has attached the
     * deco items and started the animations.
     */
    private void changeLayoutWithAnimation(Layout layout, boolean isVariation, boolean isShuffle, boolean isCopyValue, final boolean resetMagazine, final Executor completion) {

        subviewController.hideTapHere();
        mainTouchBlock(true, TouchBlockArea.ALL);
        isBackEnabled = false;

        // 셔플 애니메이션 전 기존 슬롯 위치
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        // Rectangles are recorded by slot index before shuffling, so index i later animates the
        // new slot i from where old slot i stood. Null slots are skipped, so indices after a gap
        // shift.
        final ArrayList<RectF> oldSlotRects = new ArrayList<>();

        // 슬롯 번호 순서대로 기존 위치 저장
        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {

            SlotView slotView = SlotManager.sharedInstance().getSlot(i);

            if (slotView != null) {

                float oldX = slotView.getTranslationX();
                float oldY = slotView.getTranslationY();

                RectF oldSlotRect = new RectF(oldX, oldY, oldX + slotView.getWidth(), oldY + slotView.getHeight());
                oldSlotRects.add(oldSlotRect);
            }
        }

        if (isShuffle) {
            SlotManager.sharedInstance().shuffleSlot();
        }else {
            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        // The deco layer is detached from the old wrap view before that view leaves the area; it
        // is reattached to the new controller in the layout callback.
        controller.wrapView.removeView(deco_layout.deco_layout);
        layout_area.removeView(controller.wrapView);

        SlotManager.sharedInstance().setSlotDrawingCache(false);

        if (layout.getType() == Layout.LayoutType.Magazine) {

            currentLayout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), isCopyValue);
        } else {
            // Frame layout numbers are one higher than the index selectLayout takes; magazine
            // numbers are passed unchanged.
            currentLayout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, isCopyValue);
        }

        controller = LayoutViewControllerCreator.createLayoutView(this, currentLayout);

        controller.setDelegate(this);
        controller.setEditArea(this);

        // Index 0 keeps the layout view beneath the other children of the area.
        layout_area.addView(controller.wrapView, 0);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(rp);

        controller.refreshViewSize();

        bottomMenuController.setLayoutViewController(controller);

        if (isVariation && currentLayout.getNumberOfVariations() > 0) {
            LayoutManager.sharedInstance().applyRandomVariation(currentLayout);
        }

        controller.setExecutorForSlotRefreshFinish(new Executor() {

            @Override
            public void execute() {

                SlotManager.sharedInstance().allSlotZoomReset();
            }
        });

        controller.refreshBackground();
        controller.refreshView();
        controller.wrapView.setEventDelegate(this);

       final ViewTreeObserver vto = controller.view.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself at once, so the deco and animation setup runs only
                // for the first layout pass after the rebuild.
                OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

                deco_layout.changeController(controller);
                deco_layout.addDecoItems(controller);


                final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

                if (resetMagazine) {
                    // reset 마가진 첨부 제거
                    DecoLayout.stamp_layout.removeAllMagazineAttachments();

                    if ( currentLayout.getType() == Layout.LayoutType.Magazine) {
                        DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                    }
                }

                AnimationSet animationSet = new AnimationSet(false);

                // The counter is already full once this loop ends, before any animation finishes,
                // so the first animation to end satisfies the check in onAnimationEnd.
                completedSlotAnimationCounter = 0;
                final int numberOfSlots = currentLayout.getNumberOfSlots();

                for (int i = 0; i < numberOfSlots; i++) {

                    final SlotView slotView = SlotManager.sharedInstance().getSlot(i);

                    if (slotView != null) {

                        slotView.setVisibility(View.VISIBLE);

                        final int oldSlotNum = i;
                        completedSlotAnimationCounter++;

                        // A slot with no recorded old rectangle (the new layout has more slots) is
                        // not animated and runs the completion directly. The completion is not
                        // null-checked here, so callers reaching this path must pass one.
                        if (oldSlotNum >= oldSlotRects.size()) {

                            subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                            completion.execute();
                        }
                        else {

                            final RectF oldSlotRect = oldSlotRects.get(oldSlotNum);
                            SlotShuffleAnimation shuffleAnimation = new SlotShuffleAnimation(slotView, oldSlotRect);
                            shuffleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            shuffleAnimation.setDuration(500);
                            shuffleAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // This check is met by every ending animation, so the tap hint
                                    // and the completion can run once per animated slot rather
                                    // than once in total.
                                    if (completedSlotAnimationCounter >= numberOfSlots) {

                                        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
                                        completion.execute();
                                    }

                                    Rect newVisibleRect = new Rect();
                                    slotView.getGlobalVisibleRect(newVisibleRect);
                                }
                            });

                            slotView.setAnimation(shuffleAnimation);

                            animationSet.addAnimation(shuffleAnimation);
                        }
                    }
                }

                animationSet.start();
                // Touches and back are re-enabled as soon as the animations start, not when they
                // end.
                mainTouchBlock(false, TouchBlockArea.ALL);
                DecoLayout.setInteractionEnabled(true);

                isBackEnabled = true;
            }
        });
    }

    public void sub_menu_listener(View v) {
        sub_menu_action(v.getId());
    }

    public void sub_menu_action(int id) {

        // Sub-menu taps are ignored while an animation runs or while a layout change has back
        // disabled.
        if (Common.isAnimationWorking || !isBackEnabled) {
            return;
        }

        Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // 태블릿 팝업형일때
        if (Common.isTablet) {

            // 스티커 상점 팝업
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }

            // 저장 팝업
            if (saveMenuController.isSaveLayoutShown()) {
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveLayout(false);

            } else if (saveMenuController.isSaveSizeShown()) {
                setToggleEmptyView(false, 0.0f, null);
                bottomMenuController.toggleBottomMenu(true);
                subviewController.hideBlurImageView(controller);
                saveMenuController.toggleSaveSizeLayout(false);

            } else {
                bottomMenuController.closeFrameSubMenu();
            }
        }

        switch (id) {

            // 프레임 관련

            case R.id.mainSub_Frame_frame_text:
                bottomMenuController.frameSubOn(id);
                break;
            case R.id.mainSub_Frame_bg_text:
                bottomMenuController.frameSubOn(id);
                break;

            // 스탬프 관련

            case R.id.mainSub_Stamp_stamp:
                if (!PopupMenu.isPopupMenuShowing) DecoLayout.stamp_layout.setStampSubMenu();
                break;

            case R.id.mainSub_Stamp_photoStamp:
                Intent user_stamp = new Intent(getApplicationContext(), PhotoStampActivity.class);

                user_stamp.putExtra("PreviewW", controller.view.getWidth());
                user_stamp.putExtra("PreviewH", controller.view.getHeight());

                startActivity(user_stamp);

                // This activity is cleaned up and finished once the photo stamp screen is started,
                // so returning does not land on this editor.
                cleanUp();
                finish();

                break;
            case R.id.mainSub_Stamp_copy:
                // Stitch layouts go through auto scroll for copy, remove and straighten instead of
                // acting on the selected item directly.
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.stamp_layout.itemCopyButton();

                }
                break;

            case R.id.mainSub_Stamp_erase:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    // After removing a stamp the text layer's selected index is refreshed as well,
                    // and the text case below does the reverse, so both layers stay consistent.
                    DecoLayout.stamp_layout.itemRemoveButton();
                    DecoLayout.text_layout.updateSelectedItemIndex(true);
                }
                break;

            // 텍스트 관련

            case R.id.mainSub_Text_text:
                DecoLayout.text_layout.textAddButton(false);
                getKeyboardHeight();
                break;
            case R.id.mainSub_Text_straighten:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.STRAIGHTEN);
                }
                else {
                    DecoLayout.text_layout.itemHorizontalButton();
                }
                break;
            case R.id.mainSub_Text_copy:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.COPY);
                }
                else {
                    DecoLayout.text_layout.itemCopyButton();
                }
                break;
            case R.id.mainSub_Text_erase:
                if (layoutType == Layout.LayoutType.Stitch) {
                    startAutoScroll(current_main_page, DecoLayout.DecoItemMode.REMOVE);
                }
                else {
                    DecoLayout.text_layout.itemRemoveButton();
                    DecoLayout.stamp_layout.updateSelectedItemIndex(true);
                }
                break;
        }

    }

    @Override
    public void onFrameSubMenuClick(int id) {

        sub_menu_action(id);
    }

}
