package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.R;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate,
                                                       TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate,
													   BottomMenuController.BottomMenuControllerDelegate,
													   EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate,
													   SubviewController.SubviewControllerDelegate,
													   EmptyViewDelegate, TextInfoDelegate, FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate {
	
	// public enum
	
	public enum EditMode {
		Frame,
		Text,
		Stamp
	}
	
	public enum TouchBlockArea {
		ALL,
		BottomMenu
	}

	private void startAutoScroll(EditMode curMode, final DecoLayout.DecoItemMode decoMode) {
		int index = deco_layout.getSelectedItemIndex(curMode);
		boolean scrollAnimate = false;
		
		Executor scrollCompletion = new Executor (){
			@Override
			public void execute() {
				if(decoMode == DecoLayout.DecoItemMode.REMOVE) { 		// 삭제
					if(current_main_page == EditMode.Stamp)	DecoLayout.stamp_layout.itemRemoveButton();
					else if (current_main_page == EditMode.Text) DecoLayout.text_layout.itemRemoveButton();
				} else if(decoMode == DecoLayout.DecoItemMode.COPY) {	// 복사
					if(current_main_page == EditMode.Stamp)	DecoLayout.stamp_layout.itemCopyButton();
					else if (current_main_page == EditMode.Text) DecoLayout.text_layout.itemCopyButton();
				} else if(decoMode == DecoLayout.DecoItemMode.STRAIGHTEN) {	// 정렬
					if (current_main_page == EditMode.Text) DecoLayout.text_layout.itemHorizontalButton();
				} else if (decoMode == DecoLayout.DecoItemMode.SCROLL) {// 위 3가지와 상관없이 순수 스크롤만 일어날 때
					if(curMode == EditMode.Stamp) {
						deco_layout.changeMenuAnimation(200);
					}
					if (curMode == EditMode.Text) {
						deco_layout.changeMenuAnimation(100);
					}
				}
			}
						
		};
		
		// An index of -1 means nothing is selected in this mode. The list-empty check also guards
		// the get() below.
		if (!DecoLayout.deco_list.isEmpty() && index > -1) {
			Rect view_rect = controller.view.getStitchShowingRect();
			if(curMode == EditMode.Stamp) {
				float stampY = DecoLayout.deco_list.get(index).getStampY();
				// Scroll only when the selected item's Y lies outside the visible stitch rect.
				// Otherwise the completion runs at once further down, so the remove, copy or
				// straighten action always happens exactly once.
				if(!view_rect.contains(view_rect.centerX(), (int) stampY)) {
					// Subtract half the item layout's height so the item ends up offset from the
					// top rather than at its edge. The negated value is passed because
					// stitchScrollTo takes the opposite sign of the content Y.
					stampY = stampY - DecoLayout.deco_item_layout.getHeight() / 2;
					controller.view.stitchScrollTo(-stampY, 600, scrollCompletion);
					scrollAnimate = true;
				}
			} else if (curMode == EditMode.Text) {
				float textY = DecoLayout.deco_list.get(index).getStampY();
				if(!view_rect.contains(view_rect.centerX(), (int) textY)) {
					textY = textY - DecoLayout.deco_item_layout.getHeight() / 2;
					controller.view.stitchScrollTo(-textY, 600, scrollCompletion);
					scrollAnimate = true;
				}
			}
		}
		
		// When no scroll was started, the pending action still has to run. Without this line a
		// visible item could never be removed or copied.
		if(!scrollAnimate) scrollCompletion.execute();		
	}

	private void LoadGallery(int slotNumber) {
		Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);

		galleryIntent.putExtra("ReturnActivity", EditActivity.class.getName());
		galleryIntent.putExtra("ApplyActivity",  EditActivity.class.getName());
		galleryIntent.putExtra("SelectedSlot", slotNumber);

		startActivity(galleryIntent);

		cleanUp();
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
	}

	@Override
	public void showPopupMenuAtSlot(int slotNumber) {
		// Only one popup may exist at a time, and none may open while the stamp shop covers the
		// layout.
		if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
			return;
		}

		subviewController.hideShuffleTapHere();
		subviewController.hideTapHere();
		// Slot single taps are turned off while the popup is up, so a second tap cannot start
		// another action.
		SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

		Rect viewRect;

		View wrapView = controller.wrapView;
		SlotView sv = SlotManager.sharedInstance().getSlot(slotNumber);

		PointF svCenter = sv.getCenterPoint();
		// Convert the slot centre into screen coordinates by adding the offsets of the slot, the
		// layout view and the wrap view.
		svCenter.set(svCenter.x + wrapView.getX() + controller.view.getX() + sv.getX(),
				svCenter.y + wrapView.getY() + controller.view.getY() + sv.getY());

		// wrap view scale 값 처리
		if (wrapView.getScaleX() != 1.0f || wrapView.getScaleY() != 1.0f) {

			Matrix mtx = new Matrix();

			// The wrap view may be zoomed around its own centre. Applying the same scale about
			// that pivot maps the unscaled centre to where it is actually drawn.
			mtx.postScale(wrapView.getScaleX(), wrapView.getScaleY(),
					wrapView.getX() + wrapView.getWidth()/2.0f,
					wrapView.getY() + wrapView.getHeight()/2.0f);

			float[] pts = new float[] { svCenter.x, svCenter.y};

			mtx.mapPoints(pts);

			svCenter.set(pts[0], pts[1]);
		}

		PopupMenu menu = new PopupMenu(getApplicationContext());

		viewRect = new Rect();
		controller.view.getGlobalVisibleRect(viewRect);

		RectF viewRectF = new RectF(viewRect);
		Matrix scaleMatrix = new Matrix();

		// Shrink the allowed area to 90% around its centre, so the popup keeps a margin inside the
		// visible layout view.
		scaleMatrix.postScale(0.9f, 0.9f, viewRect.centerX(), viewRect.centerY());

		scaleMatrix.mapRect(viewRectF);
		viewRect.set((int) viewRectF.left, (int) viewRectF.top, (int) viewRectF.right, (int) viewRectF.bottom);

		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		menu.setMenuType(EditActivity.this, layout.getType(), layout.getNumberOfSlots(), sv.getImageKey() == 0);

		// This is a 20 px box around the touch point, used as the anchor the popup menu is
		// positioned against.
		Rect showRect = new Rect((int) svCenter.x - 10,
				(int) svCenter.y - 10,
				(int) svCenter.x + 10,
				(int) svCenter.y + 10);

		menu.setShowRect(showRect, viewRect);
		menu.setDelegate(popupMenuActionHandler);
		menu.setSlotNumber(slotNumber);

		subviewController.addViewOnPopupMenuLayer(menu);
		menu.showAnimate();
	}
	
	// public variable
	public static int keyboard_h;
	public static EditMode current_main_page 	= EditMode.Frame;
	public static SubviewController subviewController = null;
	
	// private variable
	private boolean isBackEnabled = false;
	
	// private objects
	private RelativeLayout edit_activity_base_layout;
	
	// private uis
	private DecoLayout deco_layout;
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	private RelativeLayout upgrade_layout;
	private RelativeLayout collage_tutorial_layout;

	public LayoutViewController controller = 								null;
	private BottomMenuController bottomMenuController = 					null;
	private SaveMenuController saveMenuController = 						null;
	private boolean mainTouchBlocked = false;
	private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = 			null;
	private boolean keyboardHeightListenerCalled = false;
	private int chanceGetKeyboardH;
	
	private PhotoBGCropUIController photoBGCropUIController;

	@Override
	public LayoutViewController getLayoutViewController() {
		return controller;
	}

	@Override
	public void requestShowPopupMenuAt(Point point, int slotNum) {

        if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
            return;
        }

        subviewController.hideTapHere();
        Rect viewRect = null;
        Rect showRect = null;

        viewRect = new Rect();
        controller.view.getGlobalVisibleRect(viewRect);

        RectF viewRectF = new RectF(viewRect);
        Matrix scaleMatrix = new Matrix();

        scaleMatrix.postScale(0.9f, 0.9f, viewRect.centerX(), viewRect.centerY());

        scaleMatrix.mapRect(viewRectF);
        viewRect.set((int) viewRectF.left, (int) viewRectF.top, (int) viewRectF.right, (int) viewRectF.bottom);

        Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        // A slot number of -1 means the press was not on a slot. The menu is then built for the
        // whole layout, counting only the slots that are filled with images.
        if (slotNum == -1) {
            PopupMenu menu = new PopupMenu(getApplicationContext());
            menu.setMenuType(EditActivity.this, layout.getType(), SlotManager.sharedInstance().countImageFilledSlot(),true, true);

            showRect = new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10);

            menu.setShowRect(showRect, viewRect);
            menu.setDelegate(popupMenuActionHandler);
            menu.setSlotNumber(slotNum);

            subviewController.addViewOnPopupMenuLayer(menu);
            menu.showAnimate();

        } else {
            SlotView sv = SlotManager.sharedInstance().getSlot(slotNum);
            SlotManager.sharedInstance().selectSlot(slotNum);

            int numberOfSlots;

            // Stitch and Collage layouts size the menu by the number of filled slots. Other
            // layouts use their fixed slot count.
            if (layout.getType() == Layout.LayoutType.Stitch || layout.getType() == Layout.LayoutType.Collage)
                numberOfSlots = SlotManager.sharedInstance().countImageFilledSlot();
            else
                numberOfSlots = layout.getNumberOfSlots();

            PopupMenu menu = new PopupMenu(getApplicationContext());
            menu.setMenuType(getApplicationContext(), layout.getType(), numberOfSlots, sv.getImageKey() == 0);

            showRect = new Rect(point.x - 10, point.y - 10, point.x + 10, point.y + 10);

            menu.setShowRect(showRect, viewRect);

            menu.setDelegate(popupMenuActionHandler);
            menu.setSlotNumber(slotNum);

            subviewController.addViewOnPopupMenuLayer(menu);
            menu.showAnimate();
        }
	}
	
	@Override
	public void requestLayoutBaseViewInvalidate() {
		controller.view.invalidate();
	}
	
	@Override
	public void requestLayoutRefresh() {
		controller.refreshView();
	}
	
	@Override
	public void requestLayoutRefresh(Executor completion) {
		controller.refreshView(completion);
	}
	
	@Override
	public void onLayoutBaseTouchDown() {
		mainTouchBlock(true, TouchBlockArea.ALL);
	}

	@Override
	public void onLayoutBaseTouchUp() {
		mainTouchBlock(false, TouchBlockArea.ALL);
		SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        // On tablets, touching the layout also closes the stamp shop.
        if(Common.isTablet) {
            if(deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }

		if(saveMenuController.isSaveLayoutShown()) {
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveLayout(false);
		}
		else if(saveMenuController.isSaveSizeShown()) {
			setToggleEmptyView(false,0,null);
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveSizeLayout(false);
		}

		bottomMenuController.closeFrameSubMenu();
	}

	@Override
	public void onCollageDoubleTap(int selectedCollageNumber) {
		controller.onCollageDoubleTap(selectedCollageNumber);
	}

	@Override
	public void onDecoItemTouchBegin(int type) {
		mainTouchBlock(true, TouchBlockArea.BottomMenu);
	}
	
	@Override
	public void onDecoItemTouchEnd(int type) {
		mainTouchBlock(false, TouchBlockArea.BottomMenu);
		// This tells the auto-scroll loop to stop once the dragged item is released.
		finishAutoScroll = true;
	}
	
	private static int scrollValue = 0;
	private static DecoControlView grabbedItem = null;
	private static LayoutViewController controllerForAutoScroll = null;
	private static boolean finishAutoScroll = false;

	@Override
	public void onDecoItemDragging(DecoControlView item, Point currentPoint, int dx, int dy) {
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch)
			return;

		boolean triggerAutoScroll = true;
		Rect editAreaRect = getCurrentArea(false);

		// The nearer the finger is to an edge of the edit area, the faster it scrolls: within 50
		// px it moves 80 per step, within 150 px it moves 30 per step. A positive value scrolls
		// toward the top. The outer bands are tested first so they take precedence.
		if (currentPoint.y < editAreaRect.top + 50) {
			scrollValue = 80;

		} else if (currentPoint.y > editAreaRect.bottom - 50) {
			scrollValue = -80;

		} else if (currentPoint.y < editAreaRect.top + 150) {
			scrollValue = 30;

		} else if (currentPoint.y > editAreaRect.bottom - 150) {
			scrollValue = -30;

		} else {
			scrollValue = 0;
			triggerAutoScroll = false;
		}

		// Only one auto-scroll message is queued at a time. The statics hand the current
		// controller and dragged item to the handler, and scrollValue keeps being updated while a
		// message is pending.
		if (triggerAutoScroll && !autoScrollHandler.hasMessages(0)) {
			controllerForAutoScroll = controller;
			grabbedItem = item;

			autoScrollHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public boolean isRemovePosition(int itemNum){
		boolean isRemoved = false;
		DecoControlView item = DecoLayout.deco_list.get(itemNum);

		// Items of type 300 are never removed by being dragged out. Every other item counts as
		// removed once its centre passes below the edit area.
		if (item.item_type != 300) {
			Rect editArea = getCurrentArea(false);

			if ((editArea.bottom < item.getCenterY())) {
				isRemoved = true;
			}
        }

        return isRemoved;
	}

    @Override
    public void slotTouchBegin() {
        mainTouchBlock(true, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(false);
    }

    @Override
    public void slotTouchEnded() {
        mainTouchBlock(false, TouchBlockArea.BottomMenu);
        DecoLayout.setInteractionEnabled(true);
    }

    @Override
    public void onBackPressed() {

		// Back is ignored while touches are blocked, animations run, the tutorial is visible, or a
		// shuffle or reset is in progress. After that, only the topmost open layer is closed per
		// press, in the order given here.
		if(!mainTouchBlocked && isBackEnabled && !Common.isAnimationWorking && !collage_tutorial_layout.isShown() &&
				!SubviewController.getShuffleInProgress() && !SubviewController.getResetInProgress()) {
			if (subviewController.isPremiumFrameBannerShown()) {
				subviewController.bouncePremiumFrameBanner(getApplicationContext());
			} else if (photoBGCropUIController != null) {
				// The reference is cleared only after the disappear animation finishes. Until
				// then, further back presses go to the same crop controller.
				photoBGCropUIController.diappear(new Executor() {
					@Override
					public void execute() {
						photoBGCropUIController = null;
					}
				});
			} else if (upgrade_layout.isShown()) {
				toggleUpgradePushUpAnimation(false);
			} else if (PopupMenu.isPopupMenuShowing) {
                PopupMenu.currentPopupMenu.hide();
			} else if(bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Filter) {
				onFilterCancel();
            } else if(bottomMenuController.isSubMenuOn()){
                if(bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.BG) bottomMenuController.frameSubOff(R.id.mainSub_Frame_bg_layout);
                else bottomMenuController.frameSubOff(R.id.mainSub_Frame_frame_layout);
            } else if(bottomMenuController.isFilterApplyMenuOn()) {
					bottomMenuController.closeFilterApplySubMenu();
			}
			
			else if(bottomMenuController.getCurrentMode() == BottomMenuController.BottomMenuMode.Rotate) {
				onRotateCancel();
			} else if(deco_layout.isShownStampShop()) {
				deco_layout.setOffStampShop();
			} else if(deco_layout.isShownTextSubMenu()) { } 
			else {
				if(saveMenuController.isSaveLayoutShown()) {
					bottomMenuController.toggleBottomMenu(true);
					subviewController.hideBlurImageView(controller);
					saveMenuController.toggleSaveLayout(false);
				} else if(saveMenuController.isSaveSizeShown()){
					setToggleEmptyView(false,0,null);
					bottomMenuController.toggleBottomMenu(true);
					subviewController.hideBlurImageView(controller);
					saveMenuController.toggleSaveSizeLayout(false);
				} else {
					ImageView menu_toMain = (ImageView) findViewById(R.id.menu_toMain);
					menu_toMain.setPressed(true);
					backToMainActivity();
				}
			}
		}
	}

	public void saveMenuBackClicked() {
		if(saveMenuController.isSaveLayoutShown()) {
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveLayout(false);
		} else if(saveMenuController.isSaveSizeShown()){
			setToggleEmptyView(false,0,null);
			bottomMenuController.toggleBottomMenu(true);
			subviewController.hideBlurImageView(controller);
			saveMenuController.toggleSaveSizeLayout(false);
		}
	}
	
	@Override
	public void onChangeIndicatorPosition(View v) {
		bottomMenuController.toggleIAPLayout(false);
		setIndicatorPosition(v);	
	}
	
	private void setIndicatorPosition(View v) {
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		// Centre the indicator roughly over the picker position, then clamp it to half its width
		// left of the bar or one width right of it.
		float x = rect.left + ((TextSeekbarSpoidView) v).spoideX - spoid_indicator.getWidth() * 0.38f;
		float y = rect.top - spoid_indicator.getHeight() / 2;
		
		if(x < rect.left - spoid_indicator.getWidth()/2)
			x = rect.left - spoid_indicator.getWidth()/2;
		else if(x > rect.right + spoid_indicator.getWidth())
			x = rect.right + spoid_indicator.getWidth();
		
		// API Level 11 미만에서는 margin으로 위치 지정
		if(Common.API_VERSION < 11) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spoid_indicator.getLayoutParams();
			params.leftMargin = (int) x;
			params.topMargin  = (int) y;
			spoid_indicator.setLayoutParams(params);
		} else {
			spoid_indicator.setX(x);
			spoid_indicator.setY(y);
		}
		spoid_indicator.setCurrentColor(( (TextSeekbarSpoidView) v).pixel_cur);
		spoid_indicator.invalidate();
		

		if(v.getId() == R.id.bg_spoidview) {
			controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(((TextSeekbarSpoidView) v).pixel_cur),-1,
					"#" + String.format("%06X", (0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur)) + " ");
			controller.refreshBackground();
			subviewController.setAdjustResetButtonEnabled(true);
		}
	}
	
	@Override
	 public void onChangeIndicatorState(boolean isTurnOn) {
		setIndicatorShownState(isTurnOn);
	}
	
	private void setIndicatorShownState(boolean isTurnOn) {
		if(isTurnOn)spoid_indicator.setVisibility(View.VISIBLE);
		else spoid_indicator.setVisibility(View.GONE);
	}

	private void getKeyboardHeight() {
		// The counter is reset on each request, so every new measurement again needs five
		// oversized readings before accepting one.
		chanceGetKeyboardH = 0;
		
		// A height measured earlier is reused straight away. Being static, it also survives a new
		// EditActivity, so the listener is only installed when nothing has been measured yet.
		if(keyboard_h != 0) {
			DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
		} else {
			getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself once a height has been stored. Because the
					// measuring below still runs on this pass, a later larger gap can still
					// overwrite keyboard_h once more.
					if(keyboard_h != 0) {
						OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
						keyboardHeightListenerCalled = true;
					}
					
					Rect r = new Rect();
					edit_activity_base_layout.getRootView().getWindowVisibleDisplayFrame(r);
					int rootHeight = edit_activity_base_layout.getRootView().getHeight();
					int heightDiff = rootHeight - r.height();
		
					// 화면 높이의 1/4 이상 가려지면 키보드로 판단
					if (heightDiff >= getResources().getDisplayMetrics().heightPixels / 4) {
						// 7割以上も小さかったら
						if(heightDiff >= rootHeight * 0.7f) {
							// 지나치게 큰 값은 5번째부터 사용
							chanceGetKeyboardH ++;
							if(chanceGetKeyboardH < 5) return;
						}
						
						keyboard_h = heightDiff;
						DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
					}
				}
			};
						
			edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(getKeyboardHeightListener);
		}		
	}

}
