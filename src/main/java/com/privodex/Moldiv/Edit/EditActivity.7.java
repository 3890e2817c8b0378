package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.Edit.sub.BgIndexList;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Filter.HorizontalFXAdapter;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Intent_function;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate,
	TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea,
	SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate, EmptyViewDelegate,
	TextInfoDelegate, FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate,
	SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate {

	public static EditMode current_main_page = EditMode.Frame;

	private Intent_function intent_function;

	private boolean isFilterCompareOn;

	private boolean isBackEnabled = false;

	private DecoLayout deco_layout;
	
	public LayoutViewController controller = null;

	private BottomMenuController bottomMenuController = null;
	private SaveMenuController saveMenuController = null;
	
	public static SubviewController subviewController = null;

	private FilterListView filterListController;
	
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;

	private int currentSubMenuID = R.id.menu_frame;
	private TextView text_info;
	
	private long startTime = -1, waitTime = -1;

	public enum EditMode {
		Frame,
		Text,
		Stamp
	}

	public enum DetailEditMode {
		None,
		Filter,
		Rotate
	}
	
	public enum TouchBlockArea {
		ALL,

		BottomMenu
	}

	@Override
	public void onMainMenuButtonClick(int buttonID) {

		// 태블릿에서 세이브 레이아웃이 열려 있으면 하단 메인 메뉴로 되돌린다
		if ( Common.isTablet ) {
			if(saveMenuController.isSaveLayoutShown() || saveMenuController.isSaveSizeShown()){
				bottomMenuController.toggleBottomMenu(true);
				subviewController.hideBlurImageView(controller);
				saveMenuController.toggleSaveLayout(false);
				saveMenuController.toggleSaveSizeLayout(false);
			}
		}

		// Taps on the menu that is already shown, or taps while back is disabled, do nothing.
		if(currentSubMenuID != buttonID && isBackEnabled) {
			SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
			setOffSubLayoutForTablet(buttonID);

			// 새로 로드될 메뉴
			EditMode modeToLoad = EditMode.Frame;
			
			Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
			
			switch(buttonID) {
				case R.id.menu_toMain:
					// Leaving for the main screen is ignored while an animation runs.
					if(Common.isAnimationWorking)
						return;
					backToMainActivity();
					
					break;
				case R.id.menu_save:
					bottomMenuController.toggleBottomMenu(false);
					subviewController.showBlurImageView(this, controller);
					saveMenuController.toggleSaveLayout(true);

					break;
				case R.id.menu_frame:
					modeToLoad = EditMode.Frame;

					break;
				case R.id.menu_text:
					modeToLoad = EditMode.Text;
					
					DecoLayout.text_layout.setInactiveSubButtons();
					if(currentLayout.getType() == Layout.LayoutType.Stitch)
						startAutoScroll(EditMode.Text, DecoLayout.DecoItemMode.SCROLL);

					break;
				case R.id.menu_stamp:
					modeToLoad = EditMode.Stamp;
					
					if(DecoLayout.stamp_layout.checkHasStampItem())
						DecoLayout.stamp_layout.setActiveSubButtons();
					else
						DecoLayout.stamp_layout.setInactiveSubButtons();

					if(currentLayout.getType() == Layout.LayoutType.Stitch)
						startAutoScroll(EditMode.Stamp, DecoLayout.DecoItemMode.SCROLL);

					break;
				case R.id.menu_upgrade:
					setToggleEmptyView(true, 0.9f, Util.none_listener);
					toggleUpgradePushUpAnimation(true);
					toggleCloseButton(true);

					break;

				default:
					break;
			}

			// Only the frame, text and stamp buttons change the selected tab; save, upgrade and
			// back leave the selection as it is.
			if(buttonID == R.id.menu_frame || buttonID == R.id.menu_text || buttonID == R.id.menu_stamp) {
				
				// 프레임 메뉴에서 다른 메뉴로 넘어갈 때 셔플버튼과 리셋버튼을 숨긴다.
				if ( currentSubMenuID == R.id.menu_frame && buttonID != R.id.menu_frame ) {
					subviewController.setShuffleButtonHidden(true, true);
					subviewController.setAdjustResetButtonHidden(true, true);
				}
				else if ( buttonID == R.id.menu_frame ){
					subviewController.setShuffleButtonHidden(false, true);
					subviewController.setAdjustResetButtonHidden(false, true);
				}
				
				ImageView prevButton = (ImageView)findViewById(currentSubMenuID);
				prevButton.setSelected(false);
				
				ImageView currentButton = (ImageView)findViewById(buttonID);
				currentButton.setSelected(true);
				
				naviToggle(buttonID);

				// The previous menu id is kept so the bottom menu can animate from the old sub
				// menu to the new one.
				int prevMainLayoutMenuID = currentSubMenuID;
				
				currentSubMenuID = buttonID;

				current_main_page = modeToLoad;

				// 매거진 레이아웃 ( 에디터 하단메뉴 애니메이션 )
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
					
					if(buttonID == R.id.menu_frame) {
						// In a magazine layout, going back to frame animates to sub menu 0.
						bottomMenuController.startAnimationMainSubMenu(prevMainLayoutMenuID, 0);
					} else {
						bottomMenuController.startAnimationMainSubMenu(prevMainLayoutMenuID, buttonID);
					}
					
					bottomMenuController.refreshLayoutViewScale(false, 250, true);
					
				} else {
					// Magazine layout이 아닌 경우
					bottomMenuController.startAnimationMainSubMenu(prevMainLayoutMenuID, buttonID);
				}
				
				subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
			}
		}
	}

	private void setOffSubLayoutForTablet(int buttonID) {
		//태블릿인 경우, 다른 서브메뉴 버튼을 눌렀을 때 save menu 또는 스탬프 상점을 off 시킨다.
		if(Common.isTablet){
			// On tablets, the stamp shop stays open only when the stamp tab is tapped, and the
			// save panels stay open only when the save button is tapped.
			if(deco_layout.isShownStampShop()){
				if(buttonID != R.id.menu_stamp){
					deco_layout.setOffStampShop();
				}
			}

			if( saveMenuController.isSaveLayoutShown() || saveMenuController.isSaveSizeShown()){
				if(buttonID != R.id.menu_save){
					bottomMenuController.toggleBottomMenu(true);
					subviewController.hideBlurImageView(controller);
					saveMenuController.toggleSaveLayout(false);
					saveMenuController.toggleSaveSizeLayout(false);
				}
			}
		}
	}

	private void backToMainActivity() {
	
		// 메인액티비티로 돌아가기 전에 조작해야 하는 변수들
		if ( MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE ) {
			
			int layoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
			// The layout number is split into a page and a position on a 20-item grid, so layout
			// 47 opens on page 2 at position 7.
			int page = layoutNumber / 20;
			int position = layoutNumber % 20;

			MainActivity.currentFramePagePosition = page;
			MainActivity.selectedFramePagePosition = page;
			MainActivity.selectedFrameItemPosition = position;
		}
		else if ( MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.MAGAZINE_MODE ) {

			MainActivity.shuffledMagazineItemPosition = LayoutManager.sharedInstance().getCurrentMagazineLayoutNumber();

		}

		current_main_page = EditMode.Frame;

		// Clean-up runs before the main activity is started and this one is finished.
		cleanUp();

		// 메인액티비티 실행
		Intent MainActivity = new Intent( getApplicationContext(), MainActivity.class);
		startActivity(MainActivity);
		
		finish();
		overridePendingTransition(R.anim.push_up_in , R.anim.hold_activity);
	}

	@Override
	public void onFilterMenuButtonClick(int buttonID) {
		switch(buttonID) {
			case R.id.filter_menu_cancel: {
				onFilterCancel();
				break;
			}
			case R.id.filter_menu_apply: {
				if(filterListController.isUseableFilter()) {
					
					int imageFilledSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
					
					// With only one filled slot there is nothing to choose between, so the
					// single-slot apply runs at once and the scope menu is skipped.
					if(imageFilledSlotCount == 1) {
						onFilterEffectTypeButtonClick(R.id.filter_effect_type_single);
					} else {
						bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.FilterApply);
					}
					
					subviewController.setAdjustResetButtonEnabled( true );
					
				} else {
					
					// A filter that cannot be used yet leads to the in-app purchase flow instead
					// of being applied.
					MainActivity.iapManager.buyIAPItem(this, 3, -1);
				}
				
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onFilterEffectTypeButtonClick(int buttonID) {
	
		// Touch stays blocked until the zoom-out finishes; each branch below unblocks it in its
		// zoom-out callback.
		mainTouchBlock(true, TouchBlockArea.ALL);
		
		filterListController.thumnailMemClear();
		
		currentDetailEditMode = DetailEditMode.None;
		
		switch(buttonID) {
		case R.id.filter_effect_type_single: {
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Filter.toString(),FlurryLogEventCommon.FlurryKey.FilterApply.toString(),"One");
			
			zoomOutSelectedSlot(true, new Executor() {
				@Override
				public void execute() {
					mainTouchBlock(false, TouchBlockArea.ALL);
				}
			});
				
			break;
		}
		case R.id.filter_effect_type_all: {
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Filter.toString(),FlurryLogEventCommon.FlurryKey.FilterApply.toString(),"All");
			
			// Slot shadows are turned off and every slot is redrawn before the zoom-out, so all
			// slots are refreshed before the batch is applied.
			SlotManager.sharedInstance().setSlotShadowVisible(false);
			SlotManager.sharedInstance().allSlotInvalidate();
			
			zoomOutSelectedSlot(false, new Executor() {
				@Override
				public void execute() {
					Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
					SlotManager slotManager = SlotManager.sharedInstance();
					int slotCount = layout.getNumberOfSlots();

					int imageFilledSlotCount = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
					
					SlotView selectedSlot = slotManager.getCurrentSelectedSlot();
					
					int imgKey = selectedSlot.getImageKey();
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
					
					int filterNumber = imgSet.getFilterNumber();
					float filterOpacity = imgSet.getFilterOpacity();
					
					// The progress bar is reset to 0 and shown before any task is queued.
					subviewController.setLoadProgressValue(0);
					subviewController.setLoadProgressVisibility(View.VISIBLE);
					
					// These timing fields are reset before a new batch of tasks starts.
					startTime = -1;
					waitTime = -1;
					
					// The count starts at 1 and goes up only for slots that get a task, so each
					// FilterEffectTask gets a 1-based index out of imageFilledSlotCount - 1, which
					// is every filled slot except the selected one.
					int count = 1;
					
					for(int i = 0; i < slotCount; i++) {
						SlotView slot = slotManager.getSlot(i);
						int curImgKey = slot.getImageKey();
						ImageSet curImgSet = ImageManager.sharedInstance().getImage(curImgKey);

						// The selected slot already shows the chosen filter, and empty slots have
						// no ImageSet to filter, so both are skipped.
						if((selectedSlot != slot) && (curImgSet != null)) {
							// A negative filter number leaves the other slots' opacity as it was;
							// the filter number itself is still copied.
							if(filterNumber >= 0) {
								curImgSet.setFilterOpacity(filterOpacity);
							}
							
							curImgSet.setFilterNumber(filterNumber);
							new FilterEffectTask(count, imageFilledSlotCount - 1, slot, curImgSet, filterNumber).execute("");
							
							count++;
						}
					}
					
				}
			});
			
			break;
		}
		default:
			break;
		}

		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
	}

	// 필터 적용이 안된 오리지널 상태로 복귀해야 함
	private void onFilterCancel() {
		
		// A cancel is ignored while the filter list is still processing.
		if(!filterListController.isFinishProcessing()) {
			return;
		}
		
		mainTouchBlock(true, TouchBlockArea.ALL);

		SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

		// Filter state is restored before offset and zoom so the redraw shows the original image
		// at its original framing.
		slotView.restoreFilterState();
		slotView.restoreOffsetAndZoom();
		slotView.invalidate();
		
		filterListController.toggleIAPLayout(false, true);

		((HorizontalFXAdapter) filterListController.filter_listview.getAdapter()).isTaskCancel = true;
		
		filterListController.thumnailMemClear();
		
		currentDetailEditMode = DetailEditMode.None;
		
		zoomOutSelectedSlot(true, new Executor() {
			@Override
			public void execute() {
				mainTouchBlock(false, TouchBlockArea.ALL);
			}
		});
		
		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
		
	}

	/* ============================================================================== */
	// Filter Delegate Methods

	@Override
	public void onFilterItemTouch(String filterName) {
		ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();
		if(zoomBaseView != null) {
			
			if(filterName.equalsIgnoreCase("None")) {
				bottomMenuController.setFilterOpacitySliderHidden(true);
			} else {
				bottomMenuController.setFilterOpacitySliderHidden(false);
			}
			
			float zoomBaseW = zoomBaseView.getWidth();
			float zoomBaseH = zoomBaseView.getHeight();
	
			Rect editArea = getCurrentArea(true);
			float slotScaleW = editArea.width() / zoomBaseW;
			float slotScaleH = editArea.height() / zoomBaseH;
	
			// Both axes take the smaller of the two ratios so the zoomed slot keeps its aspect
			// ratio while it fits the edit area.
			if ( slotScaleW < slotScaleH ) slotScaleH = slotScaleW;
			else slotScaleW = slotScaleH;
		
			float slotToX = editArea.left + (editArea.width() - zoomBaseW) / 2f;
			float slotToY = editArea.top + (editArea.height() - zoomBaseH) / 2f;
			
			// Skips the animation when the view already sits at the target translation and scale,
			// so a repeated tap on a filter item does not replay it.
			if(slotToX == zoomBaseView.getTranslationX() && slotToY == zoomBaseView.getTranslationY() && slotScaleW == zoomBaseView.getScaleX()) {
				return;
			}
			
			ViewScaleTranslateAnimation slotAnimation = new ViewScaleTranslateAnimation(zoomBaseView, slotScaleW, slotScaleW, slotToX, slotToY);
			slotAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
			slotAnimation.setDuration(400);
			zoomBaseView.startAnimation(slotAnimation);
		}
	}

	@Override
	public void onFilterPurchaseFinished() {
		createDialog(Common.DialogIndex.FilterPack).show();
	}

	/* ============================================================================== */
	
	@Override
	public void onFilterOpacitySliderBegin(SeekBar seekBar) {
		mainTouchBlock(true, TouchBlockArea.ALL);
	}
	
	@Override
	public void onFilterOpacitySliderEnd(SeekBar seekBar) {
		mainTouchBlock(false, TouchBlockArea.ALL);
	}
	
	@Override
	public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only changes made by the user edit the image; changes made in code are ignored here.
		if(fromUser) {
			SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
			
			int imgKey = sv.getImageKey();
			ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
			
			// Slider progress 0..100 becomes an opacity of 0.0..1.0, so 40 gives 0.4.
			imgSet.setFilterOpacity((float) progress / 100f);
			sv.invalidate();
		}
	}
	
	@Override
	public void onFilterCompareTouched(boolean isDown) {
		if(isDown) {
			isFilterCompareOn = true;
			
			setTextInfo(getString(R.string.filter_compare_original), TextInfoDelegate.TextPosition.Bottom);
			fadeInTextView();
		} else {
			isFilterCompareOn = false;
			
			text_info.setText("");
			
			// Older platforms hide the text by making its colour transparent, because setAlpha
			// needs API level 11.
			if ( Common.API_VERSION < 11 )
				text_info.setTextColor(Color.argb(0, 255, 255, 255));
			else
				text_info.setAlpha(0);
			
			text_info.invalidate();
		}

		// Touch stays blocked while the compare button is held down and is released when it comes
		// up.
		mainTouchBlock(isDown, TouchBlockArea.ALL);
		
		SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
		sv.setCompare(isDown);
		sv.redraw();
	}

	@Override
	public void onRotateMenuButtonClick(int buttonID) {
		SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
		
		boolean applyOrCancel = false;
		
		switch(buttonID) {
			case R.id.rotate_sub_menu_flip_h:
				// Every flip or 90-degree turn clears the fine straighten angle first.
				sv.setInnerDegree(0);
				sv.toggleHorizontalFlipped();
				
				break;
			case R.id.rotate_sub_menu_flip_v:
				sv.setInnerDegree(0);
				sv.toggleVerticalFlipped();
				
				break;
			case R.id.rotate_sub_menu_ccw:
				sv.setInnerDegree(0);
				sv.addOuterDegree(-90);
				
				break;
			case R.id.rotate_sub_menu_cw:
				sv.setInnerDegree(0);
				sv.addOuterDegree(90);
				
				break;
			case R.id.rotate_sub_menu_reset:
				sv.resetFlip();
				sv.setInnerDegree(0);
				sv.resetOuterDegree();
				
				break;
			case R.id.rotate_menu_cancel:
				onRotateCancel();
				
				applyOrCancel = true;
				
				break;
			case R.id.rotate_menu_apply:
				mainTouchBlock(true, TouchBlockArea.ALL);
				
				currentDetailEditMode = DetailEditMode.None;
				zoomOutSelectedSlot(true, new Executor() {
					@Override
					public void execute() {
						mainTouchBlock(false, TouchBlockArea.ALL);
					}
				});
				
				bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
				applyOrCancel = true;
				
				subviewController.setAdjustResetButtonEnabled( true );
				break;
			default:
				break;
		}
		
		// Each flip or rotate button also resets the straighten slider and the zoom scale; apply
		// and cancel leave the bottom menu instead.
		if(!applyOrCancel) {
			bottomMenuController.setRotateInnerDegreeSliderValue(0);
			sv.resetZoomScale();
			sv.invalidate();
		}
	}

	private void onRotateCancel() {
		mainTouchBlock(true, TouchBlockArea.ALL);

		SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

		slotView.restoreRotateState();
		slotView.restoreOffsetAndZoom();
		slotView.invalidate();

		currentDetailEditMode = DetailEditMode.None;

		zoomOutSelectedSlot(true, new Executor() {
			@Override
			public void execute() {
				mainTouchBlock(false, TouchBlockArea.ALL);
			}
		});

		bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Main);
	}
	
	/* ============================================================================== */
	
	@Override
	public void onRotateStraigtenSliderBegin(SeekBar seekBar) {
		mainTouchBlock(true, TouchBlockArea.ALL);
	}
	
	@Override
	public void onRotateStraigtenSliderEnd(SeekBar seekBar) {
		mainTouchBlock(false, TouchBlockArea.ALL);
	}
	
	@Override
	public void onRotateStraigtenSliderChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps slider progress 0..100 to a straighten angle of -45..+45 degrees around a centre of
		// 50, so progress 25 gives ((25-50)/50)*45 = -22.5 degrees and progress 100 gives +45.
		float degree = ((float)(progress - 50) / 50f) * 45f;
		
		SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
		sv.toCenter();
		sv.setInnerDegree(degree);
		// When fitToBoundary returns true the slot was already adjusted, so only the false case
		// needs its own invalidate.
		boolean fit = sv.fitToBoundary(false);
		if(!fit) {
			sv.invalidate();
		}
	}

	@Override
	public void onTextRemoveButtonLongClick(int buttonID) {
		if ( buttonID == R.id.mainSub_Text_erase ) {
			// A clear dialog is shown only when an item is selected; -1 means no item is selected.
			int index = deco_layout.getSelectedItemIndex(EditMode.Text);
			
			if(index != -1)
				DecoLayout.text_layout.createDialog(DecoControlView.TouchStatus.CLEAR).show();
		} else if ( buttonID == R.id.mainSub_Stamp_erase ) {
			int index = deco_layout.getSelectedItemIndex(EditMode.Stamp);
			
			if(index != -1)
				DecoLayout.stamp_layout.createDialog(DecoControlView.TouchStatus.CLEAR).show();
		}
	}

	@Override
	public void onPatternCategoryClick(int menu) {

	}

	@Override
	public void onPatternItemClick(int menu, int page, int position) {
		int single_page_count = 0;
		if ( Common.isTablet ) single_page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET;
		else single_page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT;
		// Turns the page and the position on that page into a flat list index, so on a phone with
		// SINGLE_PAGE_COUNT items per page, page 1 position 3 becomes SINGLE_PAGE_COUNT + 3.
		int item_position = single_page_count * page + position;
		// Menu 100 picks from the basic pattern list and any other menu picks from the premium
		// list, so item_position must be within the bounds of the list it indexes.
		if ( menu == 100 ) {
			Bitmap pattern = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[item_position].intValue());
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, pattern, -1, "Pattern " + item_position);
		} else {
			Bitmap pattern = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[item_position].intValue());
			// Premium patterns are named after the basic ones, so premium index 0 gets the name
			// "Pattern " followed by the basic list length.
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, pattern, item_position, "Pattern " + (BgIndexList.basic_bg_pattern_list.length + item_position));
		}
		controller.refreshBackground();
		subviewController.setAdjustResetButtonEnabled( true );
	}

	@Override
	public void onPhotoBGButtonClick() {
		bottomMenuController.toggleIAPLayout(false);

		Intent intent_gallery = intent_function.load_gallery();
		// The gallery result comes back to onActivityResult under this request code.
		startActivityForResult(intent_gallery, 1004003);
	}
}
