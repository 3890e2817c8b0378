package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.FontHistoryListener;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Intent_function;
import java.util.Random;

public class EditActivity extends Activity implements 
		DecoLayoutDelegate,
		StampLayout.UpgradeStampDelegate,
		TextLayout.GetKeyboardHeightDelegate,
		SpoidIndicatorDelegate,
        BottomMenuController.BottomMenuControllerDelegate,
        EditArea,
        SaveMenuController.AppInstallCheckDelegate,
        SaveMenuController.SaveMenuDelegate,
        SubviewController.SubviewControllerDelegate,
		EmptyViewDelegate,
		TextInfoDelegate,
		FilterListView.FilterListViewDelegate,
		IAPPurchaseFinishDelegate,
		LayoutViewController.LayoutViewControllerDelegate,
		SlotManager.SlotManagerDelegate,
		WrapView.WrapViewEventDelegate
{
	/**
	 * <Constants>
	 * =====================================================================================================================================================================
	 */
    public enum EditMode { Frame, Text, Stamp }
	public enum DetailEditMode { None, Filter, Rotate }
	/**
	 * </Constants>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <Class Variables>
	 * =====================================================================================================================================================================
	 */
	public static EditActivity globalAccess = null;								// 전역으로 접근할 수 있도록 한다.
	public static int keyboard_h;
	private static Bitmap cachedScreenShot = null;
	/**
	 * Shared across instances; removing the last Stitch image sets it back to 1.
	 */
	public static int cachedStitchViewOffset = 1;
    public static boolean shouldStitchScroll = true;
    public static EditMode current_main_page = EditMode.Frame;
    /**
     * Defaults to "Empty" before any layout has been chosen.
     */
    public static String previousLayoutName = new String("Empty");
	public static SubviewController subviewController = null;

    private static LayoutViewController controllerForAutoScroll = null;         // 아이템을 잡고 있는 동안 자동으로 스크롤한다.
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;
    private static int scrollValue = 0;
    /**
     * Auto-scroll state is static and shared, so only one grabbed item can drive auto-scroll at a
     * time.
     */
    private static final Handler autoScrollHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            // The loop continues only while both conditions hold; setting finishAutoScroll or
            // clearing grabbedItem stops it after at most one more tick.
            if (!finishAutoScroll && grabbedItem != null)
            {
                // Scroll the layout by the requested amount; the controller returns the distance
                // it actually moved, which can be smaller near the ends.
                Point actualDistance = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                // Shift the grabbed item back by the actual distance so it stays under the finger
                // while the content scrolls beneath it.
                grabbedItem.scrollBy((float) -actualDistance.x, (float) -actualDistance.y);
                // Reschedule every 20 ms while an item is held and finishing has not been
                // requested, so auto-scroll runs as a self-repeating loop on this handler.
                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
            }

            else
            {
                // Once finishing is requested or the item is released, clear all shared
                // auto-scroll state so the next grab starts from zero and holds no stale
                // controller or item.
                finishAutoScroll = false;
                controllerForAutoScroll = null;
                grabbedItem = null;
                scrollValue = 0;
            }
        }
    };
	/**
	 * </Class Variables>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <Logic Variables>
	 * =====================================================================================================================================================================
	 */
	private boolean isSaveWorking;
	private boolean isPictureLoadFirst;
	private boolean isCollageFirst;
	private boolean isBackEnabled = false;
    public LayoutViewController controller = null;							// 가운데 프리뷰 뷰
	private FilterListView filterListController;
	private BottomMenuController bottomMenuController = null;				// 하단 메뉴 조작 컨트롤러
	private SaveMenuController saveMenuController = null;					// 저장 메뉴 조작 컨트롤러	
	private FontHistoryListener fontHistoryListener = null;
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;		// 현재 진행중인 편집 모드
	/**
	 * Starts on the frame menu, matching the default EditMode.Frame page.
	 */
	private int currentSubMenuID = R.id.menu_frame;
	private long startTime = -1;
	private long waitTime = -1;
	private Intent_function intent_function;
    private int remove_alpha = 255;
    private Random randomGenerator = null;
    private int layoutAreaSettingCounter = 0;
    private ImageView mainTouchBlockerView = null;
    private boolean mainTouchBlocked = false;
    int completedSlotAnimationCounter = 0;
	/**
	 * </Logic Variables>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <UI Variables>
	 * =====================================================================================================================================================================
	 */
	private RelativeLayout edit_activity_base_layout;
	private RelativeLayout layout_area;
	private RelativeLayout edit_navi_frame_layout, edit_navi_text_layout, edit_navi_stamp_layout;
	private ImageView empty_view;
	private DecoLayout deco_layout;
	private TextView text_info;
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	
	// Pro영역에 사용되는 ui객체들
	private RelativeLayout upgrade_layout;
	private ImageView upgrade_image;
	
	private RelativeLayout collage_tutorial_layout;
	private ImageView collage_tutorial_close;
	
	private ImageView iap_layout_close;
	
	private RelativeLayout zoomWrapView;
	
	private PhotoBGCropUIController photoBGCropUIController;
	/**
	 * </UI Variables>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <UI Listeners>
	 * =====================================================================================================================================================================
	 */
	private View.OnClickListener setting_close_listener;
	private View.OnClickListener upgrade_listener;
	private Handler updateUI_handler;
	private View.OnClickListener collage_tutorial_listener;
	/**
	 * </UI Listeners>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <Collage에서 사용할 Popup Menu Handler>
	 * =====================================================================================================================================================================
	 */
    private PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() 
    {
        @Override
		public void onButtonUp(PopupMenu.ButtonTag tag, int slotNumber)
        {
            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.PopUpMenu.toString(), FlurryLogEventCommon.FlurryKey.PopUpMenuButton.toString(), tag.toString());
			// Single tap on slots is re-enabled first, whichever button was pressed, so the popup
			// never leaves slots unresponsive.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
            switch (tag) 
			{
				case LOAD_PHOTO: 
				{
					if (Util.CheckSDCardState())
					{
						final int slotNum = slotNumber;
						Handler delayLoadGallery = new Handler()
						{
							@Override public void handleMessage(Message msg)
							{
								LoadGallery(slotNum);
							}
						};
						// Gallery loading is posted 100 ms later instead of running inside the
						// button-up callback.
						delayLoadGallery.sendEmptyMessageDelayed(0, 100);
					}
					
					else
					{
						createDialog(Common.DialogIndex.SDCard).show();
					}
				}
				break;
				
				case CAMERA:
				{
					if (Util.CheckSDCardState())
					{
					    // The target slot is kept in a static field so the camera result, which
					    // arrives in a separate callback, can find the slot it belongs to.
					    Intent_function.slotNumberForCameraIntent = slotNumber;
						
						Handler delayLoadGallery = new Handler()
						{
							@Override public void handleMessage(Message msg)
							{
								final Intent intent_camera = intent_function.load_camera();
								if(intent_camera != null)
								{
									// The request code 1004002 has to match the one checked when
									// the camera result comes back.
									startActivityForResult(intent_camera, 1004002);
								}
								
								else
								{
									final Toast hasNoCam = Toast.makeText(getApplicationContext(), getString(R.string.and_main_camera_hasnocamera),Toast.LENGTH_SHORT);
									hasNoCam.setGravity(Gravity.CENTER, 0, 0);
									hasNoCam.show();
								}
							}
						};
						delayLoadGallery.sendEmptyMessageDelayed(0, 100);
					}
					else
					{
						createDialog(Common.DialogIndex.SDCard).show();
					}
				}
				break;
				
				case FILTER:
				{
                    // With no selected slot the filter button does nothing, leaving the detail
                    // edit mode unchanged.
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {
                        final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        // Filter state, offset and zoom are backed up before editing so a cancel
                        // can restore them.
                        slotView.saveFilterState();									// 현재 필터 정보를 백업해둔다.
                        slotView.saveOffsetAndZoom();								// 현재 오프셋과 축척값을 백업해둔다.

                        currentDetailEditMode = DetailEditMode.Filter;

                        int imgKey = slotView.getImageKey();
                        ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
                        // Filter opacity is stored as 0.0 to 1.0 and the slider takes 0 to 100;
                        // for example 0.75 becomes 75, with the fraction cut off.
                        bottomMenuController.setFilterOpacitySliderValue((int) (imgSet.getFilterOpacity() * 100.0f));
                        zoomInSelectedSlot();
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter);
                        filterListController.refreshListView(imgSet.getFilterNumber());

                        // With no filter applied the opacity slider is hidden at once, since there
                        // is nothing to fade.
                        if (imgSet.getFilterName().equalsIgnoreCase("None")) {
                            bottomMenuController.setFilterOpacitySliderHiddenWithoutAnimation();
                        } else {
                            bottomMenuController.setFilterOpacitySliderHidden(false);
                        }
                    }
				}
				break;
				
				case ROTATE:
				{
					currentDetailEditMode = DetailEditMode.Rotate;
					// Unlike the filter case, this reads the selected slot with no null check, so
					// it expects a slot to be selected whenever Rotate is offered.
					final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
					
					// Rotation, offset and zoom are backed up so the rotate edit can be undone.
					slotView.saveRotateState();									// 현재 회전 정보를 백업해둔다.
					slotView.saveOffsetAndZoom();								// 현재 오프셋과 축척값을 백업해둔다.
					
					float innerDegree = slotView.getInnerDegree();
					bottomMenuController.setRotateInnerDegreeSliderValue(innerDegree);
					
					zoomInSelectedSlot();
					
					bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Rotate);
				}
				break;
				
				case SWITCH:
				{
					Layout.LayoutType currentType = LayoutManager.sharedInstance().getCurrentLayout().getType();
					
					// Shape Layout이면 무조건 1, 2번 이미지가 바뀐다.
					if (currentType == Layout.LayoutType.Shape)
					{
						// A Shape layout always swaps the first two slots, whatever slot was
						// tapped.
						final SlotView slotA = SlotManager.sharedInstance().getSlot(0);
						final SlotView slotB = SlotManager.sharedInstance().getSlot(1);
						SlotManager.sharedInstance().switchSlot(slotA, slotB);
					}
					
					// Shape를 제외한 레이아웃들은 이미지 교환 모드로 들어간다.
					else SlotManager.sharedInstance().setSlotSwitchMode(true, slotNumber);
				}
				break;
				
				case REMOVE: 
				{
					// 셔플 버튼을 비활성화하기 위한 Threshold를 설정한다.
					int threshold = LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout();
					// Shuffle stays enabled only while more than one slot holds an image; the
					// count is read before the removal below.
					subviewController.setShuffleButtonEnabled(threshold > 1);
					
					final SlotView sv = SlotManager.sharedInstance().getSlot(slotNumber);
                    final CollageControlView collageItem = sv.getCollageSlot();
					if (collageItem != null) {
                        // The collage item is detached from its parent view, dropped from the deco
                        // list, and unlinked from the slot, so none of the three keeps a reference
                        // to it.
                        ViewGroup parent = (ViewGroup) collageItem.getParent();

						if (parent != null) {
							parent.removeView(collageItem);
						}
						DecoLayout.removeDecoItem(collageItem);
						sv.setCollageSlot(null);
						
						// Selected indices in the stamp and text layouts are updated because
						// removing an item can shift their positions.
						DecoLayout.stamp_layout.updateSelectedItemIndex(true);
						DecoLayout.text_layout.updateSelectedItemIndex(true);
					}

					Layout.LayoutType currentType = LayoutManager.sharedInstance().getCurrentLayout().getType();
					
					// Stitch에서 마지막 이미지를 지우게 되면 메인 메뉴로 돌아간다.
					if (currentType == Layout.LayoutType.Stitch && (SlotManager.sharedInstance().countImageFilledSlot() == 1))
					{
						controller.wrapView.setVisibility(View.INVISIBLE);
						SlotManager.sharedInstance().removeImageFromSlot(slotNumber);
						SlotManager.sharedInstance().removeEmptySlots();
						cachedStitchViewOffset = 1;
						MainActivity.currentFramePagePosition = 0;
                        MainActivity.selectedFramePagePosition = 0;
                        MainActivity.selectedFrameItemPosition = -99;
                        MainActivity.cachedFrameItemPosition = -1;
						
						// Layout and image managers are reset after the return call, so anything
						// running during backToMainActivity still sees the old data.
						backToMainActivity();
						
						LayoutManager.sharedInstance().reset();
						ImageManager.sharedInstance().reset();
					}
					
					else
					{
						// The clip height is taken before removal so the stitch view can be
						// scrolled in proportion to how much it shrank.
						final float prevBottom = DecoParentLayout.clipRect.height();
						
						SlotManager.sharedInstance().removeImageFromSlot(slotNumber);
						sv.invalidate();

						if (currentType == Layout.LayoutType.Stitch)
						{
							// In a Stitch the slot view is removed and empty slots are dropped
							// before refreshing, so offsets and the deco clip area are recomputed
							// from the shorter strip.
							controller.view.stitchRemoveSlot(sv);
							SlotManager.sharedInstance().removeEmptySlots();
						
							controller.refreshView();
							controller.view.refreshOffset();
							controller.refreshDecoLayoutClipArea();

							// The clip height is read again only after refreshDecoLayoutClipArea,
							// because that call is what updates it.
							final float curBottom = DecoParentLayout.clipRect.height();
							deco_layout.stitchScrollToLast(prevBottom, curBottom);
						}

						else if (currentType == Layout.LayoutType.Collage)
						{
							// A Collage drops its empty slots outright; other layout types keep
							// the now-empty slot in place.
							SlotManager.sharedInstance().removeEmptySlots();
							controller.refreshView();
						}

						// Tap Here를 업데이트 해준다.
						subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
						subviewController.showShuffleTapHere();
					}
				}
				break;
				
				case PUSH:
				{
					deco_layout.pushCollageItem();
				}
				break;

				default:
				break;
			}
        }

		// Popup window의 상태를 리셋하고 현재 작업을 취소한다.
		@Override public void cancelled()
		{
			// Cancelling re-enables single tap and clears the selection, so the slot tapped to
			// open the popup is no longer selected.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
			SlotManager.sharedInstance().cancelSelection();
			
			// Tap Here를 업데이트 해준다.
			subviewController.showShuffleTapHere();
			subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
		}
    };
	/**
	 * </Collage에서 사용할 Popup Menu Handler>
	 * =====================================================================================================================================================================
	 */

    private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;
    private boolean keyboardHeightListenerCalled = false;
    private final int LIMIT_GET_KEYBOARD_SIZE_COUNT;
    private int chanceGetKeyboardH;
    private boolean isFilterCompareOn;
    private final Handler fadeout_text_handler;
    private boolean isResume;
    private int refreshZoomedSlotPositionCounter;
    private final Handler upgradeHandler;

    private int curID;
}
