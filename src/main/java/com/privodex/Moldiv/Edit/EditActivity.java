/*
 * Runs the photo-layout editor screen. After six sub-menu views have been measured, it builds the
 * layout view controller, the bottom and save menu controllers and the deco layer, then routes
 * slot popup actions, filter and rotate editing, shuffles and resets, deco item scrolling and
 * saving through them. Much state is static and outlives one instance: globalAccess,
 * current_main_page, subviewController, the cached screenshot and the stitch offset, alongside the
 * SlotManager, LayoutManager and ImageManager singletons that hold slots and images. Touch is
 * gated by a blocker view and by isBackEnabled, which are raised before each animation or layout
 * swap and lowered in its completion. Every exit calls cleanUp before finish, and cleanUp releases
 * views, delegates and preview images.
 */
package com.privodex.Moldiv.Edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.PhotoStampActivity;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampInfo;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextInfo;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.Edit.sub.BgIndexList;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.FontHistoryListener;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Filter.FilterUtil;
import com.privodex.Moldiv.Filter.HorizontalFXAdapter;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.IAP.amazon.AmazonPurchasingListener;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.BaseViewStitch;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.Layout.MagazineElement;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Save.ProgressChangeExecutor;
import com.privodex.Moldiv.Save.SaveActivity;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.SlotShuffleAnimation;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.Animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Animation.ViewTranslateThenScaleAnimation;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.ScaleViewSizeForTablet;
import com.privodex.Util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Implements the delegate interfaces of the deco, stamp, text, spoid, menu, save, subview, filter,
 * purchase, layout-view, slot-manager and wrap-view components, so all of them call back into this
 * one activity instance.
 */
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
	/**
	 * None is the normal editing state. Filter and Rotate are set while one slot is zoomed in, and
	 * getArea subtracts their extra panels from the edit area for as long as they are set.
	 */
	public enum DetailEditMode { None, Filter, Rotate }
	
    //********************************************************************
    // Enable & Disable Touch
    //********************************************************************
	public enum TouchBlockArea {
		/**
		 * ALL makes the blocker view cover the whole base layout. BottomMenu (next line) sizes the
		 * blocker to the strip below the current edit rectangle, so the layout stays touchable
		 * while the menus are blocked.
		 */
		ALL,
		BottomMenu
	}
	/**
	 * </Constants>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <Class Variables>
	 * =====================================================================================================================================================================
	 */
	// Edit view of current working
	public static EditActivity globalAccess = null;								// 전역으로 접근할 수 있도록 한다.
	/**
	 * Measured soft-keyboard height in pixels. It stays zero until getKeyboardHeight measures it,
	 * and because it is static a later instance reuses the value and skips measuring.
	 */
	public static int keyboard_h;
	// Save data after process for reusing
	private static Bitmap cachedScreenShot = null;
	/**
	 * Stitch scroll offset that cleanUp stores for the next instance. It is 1 for non-stitch
	 * layouts and after the last stitch image has been removed.
	 */
	public static int cachedStitchViewOffset = 1;
    /**
     * Static flag that cleanUp sets back to true.
     */
    public static boolean shouldStitchScroll = true;
    /**
     * Static page (frame, text or stamp) that survives between instances. refreshBottomSubMenu
     * brings the bottom menu in line with it, and backToMainActivity resets it to Frame.
     */
    public static EditMode current_main_page = EditMode.Frame;
    /**
     * Name of the layout shown by the previous instance, recorded by cleanUp. setLayoutArea
     * compares it with the current name to decide whether to reset zoom, replace magazine
     * attachments and play the appear animation.
     */
    public static String previousLayoutName = new String("Empty");
	/**
	 * Created in onCreate and set to null by cleanUp. Handlers that run late test it for null.
	 */
	public static SubviewController subviewController = null;

    /**
     * Shared state of the auto-scroll loop. onDecoItemDragging fills in the controller, the
     * grabbed item and the step; onDecoItemTouchEnd sets finishAutoScroll so the loop stops.
     */
    private static LayoutViewController controllerForAutoScroll = null;         // 아이템을 잡고 있는 동안 자동으로 스크롤한다.
    private static DecoControlView grabbedItem = null;
    private static boolean finishAutoScroll = false;
    private static int scrollValue = 0;
    /**
     * Runs every 20 ms while an item is dragged near the top or bottom of the stitch view. Each
     * tick scrolls the controller by scrollValue and moves the grabbed item back by the distance
     * actually scrolled, so the item stays under the finger. When the loop finishes, or no item is
     * grabbed, all four fields are cleared so the next drag starts a new loop.
     */
    private static final Handler autoScrollHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            if (!finishAutoScroll && grabbedItem != null)
            {
                // requestScrollBy returns the distance it really applied, which can be less than
                // asked near the ends of the content. Moving the item by that returned amount
                // keeps item and content in step.
                Point actualDistance = controllerForAutoScroll.requestScrollBy(new Point(0, scrollValue));
                grabbedItem.scrollBy((float) -actualDistance.x, (float) -actualDistance.y);
                autoScrollHandler.sendEmptyMessageDelayed(0, 20);
            }

            else
            {
                // Clearing here is what lets onDecoItemDragging start the loop again, because it
                // only starts the loop when no message is queued.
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
	/**
	 * True only when the full upgrade is not owned, the isPictureLoadFirst preference is still
	 * true and a new photo was loaded from the gallery. afterViewAppear then runs the first-load
	 * path and clears the preference.
	 */
	private boolean isPictureLoadFirst;
    // if this is true, it means upgrade_layout appears at collage mode first
	private boolean isCollageFirst;
	/**
	 * False until the first layout pass in setLayoutArea completes, and again while
	 * changeLayoutWithAnimation swaps layouts. cleanUp uses it as a run-once guard, and menu and
	 * back handling ignore input while it is false.
	 */
	private boolean isBackEnabled = false;
    // Layout view controller instance.
    public LayoutViewController controller = null;							// 가운데 프리뷰 뷰
	private FilterListView filterListController;
    // Bottom menu controller instance.
    //Layout/Slot Editing을 위한 Layout ViewController
	private BottomMenuController bottomMenuController = null;				// 하단 메뉴 조작 컨트롤러
    // Save menu controller instance.
	private SaveMenuController saveMenuController = null;					// 저장 메뉴 조작 컨트롤러	
	/**
	 * Passed to the text layout as both its font-history saver and its font-history getter.
	 */
	private FontHistoryListener fontHistoryListener = null;
    // Detailed edit mode.
	private DetailEditMode currentDetailEditMode = DetailEditMode.None;		// 현재 진행중인 편집 모드
	/**
	 * Id of the selected main-menu button. It must stay in step with current_main_page;
	 * refreshBottomSubMenu and onMainMenuButtonClick update the two together.
	 */
	private int currentSubMenuID = R.id.menu_frame;
    // Timing shared by all filter tasks so the progress waits are computed once
	private long startTime = -1;
	/**
	 * A value of -1 means unset. onFilterEffectTypeButtonClick resets both before each
	 * apply-to-all batch.
	 */
	private long waitTime = -1;
	private Intent_function intent_function;
    /**
     * Current alpha of text_info during a fade, from 0 to 255. fadeInTextView sets it back to 255.
     */
    private int remove_alpha = 255;
    /**
     * Seeded in onCreate from the current time in milliseconds. Used only to pick shuffle layouts.
     */
    private Random randomGenerator = null;
    /**
     * Counts the first-layout callbacks of the six sub views registered in onCreate.
     */
    private int layoutAreaSettingCounter = 0;
	// Touch Blocker View
    private ImageView mainTouchBlockerView = null;
    /**
     * Last state set by mainTouchBlock. onBackPressed ignores the back key while it is true.
     */
    private boolean mainTouchBlocked = false;
    /**
     * Number of finished slot animations in the current changeLayoutWithAnimation. It is reset to
     * zero before each run.
     */
    int completedSlotAnimationCounter = 0;
	/**
	 * </Logic Variables>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <UI Variables>
	 * =====================================================================================================================================================================
	 */
    // Base view of all control views.
	private RelativeLayout edit_activity_base_layout;
	/**
	 * Container for controller.wrapView and for the zoom views made by zoomInSelectedSlot. Its
	 * height is set to the edit area of the frame page's main menu.
	 */
	private RelativeLayout layout_area;
	/**
	 * Navigation overlays that naviToggle fades in and out. edit_navi_frame_layout's tag also
	 * records which page's overlay was shown last.
	 */
	private RelativeLayout edit_navi_frame_layout, edit_navi_text_layout, edit_navi_stamp_layout;
    // Transparent view for get tap events when other views are on screen.
	private ImageView empty_view;
	/**
	 * Created in layoutAreaSetting and set to null in cleanUp. It owns the stamp, text and collage
	 * item layers.
	 */
	private DecoLayout deco_layout;
	/**
	 * Shared message label that setTextInfo positions and fadeout_text_handler fades out.
	 */
	private TextView text_info;
	/**
	 * Indicator drawn above a spoid seek bar, showing the color that is picked.
	 */
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	
	// Pro영역에 사용되는 ui객체들
    // upgrade view
	private RelativeLayout upgrade_layout;
	private ImageView upgrade_image;
	
	/**
	 * Collage tutorial panel. It is shown over the dim view while isCollageFirst is true.
	 */
	private RelativeLayout collage_tutorial_layout;
	private ImageView collage_tutorial_close;
	
    // close button view for upgrade_layout
	private ImageView iap_layout_close;
	
    // layout View zoom in/out animation.
    private RelativeLayout zoomWrapView = null;
	
    // Photo BG crop UI controller
    private PhotoBGCropUIController photoBGCropUIController = null;
	/**
	 * </UI Variables>
	 * =====================================================================================================================================================================
	 */
	
	
	/**
	 * <UI Listeners>
	 * =====================================================================================================================================================================
	 */
	private View.OnClickListener setting_close_listener = new View.OnClickListener() {
		// Closes the upgrade panel. After that it either moves on to the collage tutorial, keeping
		// the dim view, or removes the dim view.
		@Override
		public void onClick(View v) {
			if (upgrade_layout.isShown()) {
				Animation push_down = AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out);
				push_down.setAnimationListener(Util.basic_listener);
				upgrade_layout.startAnimation(push_down);
				upgrade_layout.setVisibility(View.INVISIBLE);

				if (isCollageFirst) {
					// The dim view stays up, at 0.7 alpha, behind the tutorial panel.
					empty_view.setAlpha(0.7f);
					toggleCollageTutorialAnimation(true);
				} else {
					setToggleEmptyView(false, 0, null);
				}

				toggleCloseButton(false);
			}
		}
	};
	private View.OnClickListener upgrade_listener = new View.OnClickListener() {
		// Does nothing while an animation runs. Otherwise it asks the purchase manager to buy item
		// 2.
		@Override
		public void onClick(View v) {
			if (!Common.isAnimationWorking) {
				MainActivity.iapManager.buyIAPItem(EditActivity.this, 2, -1);
			}
		}
	};
	/**
	 * Runs on the main thread after the full upgrade is bought. It marks all items as owned, hides
	 * the upgrade panel, rechecks other purchases and refreshes the stamp shop and the bottom
	 * menu's upgrade UI.
	 */
	private Handler updateUI_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IAPManager.setFullItemUpdate();
			toggleUpgradePushUpAnimation(false);
			IAPManager.checkPurchasedAllItemExceptUpgrade();
			DecoLayout.stamp_layout.updateUiForStampShop();
			bottomMenuController.updateUpgradeUI();
		}
	};
	private View.OnClickListener collage_tutorial_listener = new View.OnClickListener() {
		// Hides the tutorial and stores the preference right away, so later collage sessions do
		// not show it again.
		@Override
		public void onClick(View v) {
			toggleCollageTutorialAnimation(false);
			Common.editor.putBoolean("isCollageMenuFirst", false);
			Common.editor.commit();
			isCollageFirst = false;
		}
	};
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
        // Handles the button tapped on a slot's popup menu. Single tap on slots is switched back
        // on first, because showPopupMenuAtSlot switched it off while the menu was open.
        @Override
		public void onButtonUp(PopupMenu.ButtonTag tag, int slotNumber)
        {
            // Records an analytics event named after the tapped button.
            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.PopUpMenu.toString(), FlurryLogEventCommon.FlurryKey.PopUpMenuButton.toString(), tag.toString());
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
            switch (tag) 
			{
				case LOAD_PHOTO: 
				{
					if (Util.CheckSDCardState())
					{
						// Copied into a final local so the delayed handler can read it.
						final int slotNum = slotNumber;
						// LoadGallery runs 100 ms after the tap rather than inside this callback.
						// LoadGallery cleans up and finishes this activity.
						Handler delayLoadGallery = new Handler()
						{
							@Override public void handleMessage(Message msg)
							{
								LoadGallery(slotNum);
							}
						};
						delayLoadGallery.sendEmptyMessageDelayed(0, 100);
					}
					
					else
					{
						// The SD-card dialog's OK button cleans up and ends the process.
						createDialog(Common.DialogIndex.SDCard).show();
					}
				}
				break;
				
				case CAMERA:
				{
					if (Util.CheckSDCardState())
					{
					    // Stored statically so setPreviewBitmapFromCamera knows which slot the
					    // photo belongs to when the camera result returns.
					    Intent_function.slotNumberForCameraIntent = slotNumber;
						
						Handler delayLoadGallery = new Handler()
						{
							@Override public void handleMessage(Message msg)
							{
								// load_camera returns null when there is no camera intent to
								// start, and a centered toast is shown instead.
								final Intent intent_camera = intent_function.load_camera();
								if(intent_camera != null)
								{
									// The request code has to match the one checked when the
									// camera result comes back.
									startActivityForResult(intent_camera, Constants.REQ_TAKE_PICTURE);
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
                    // Filter state and offset/zoom are backed up first so onFilterCancel can
                    // restore the slot exactly as it was.
                    if (SlotManager.sharedInstance().getCurrentSelectedSlot() != null) {
                        final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

                        slotView.saveFilterState();									// 현재 필터 정보를 백업해둔다.
                        slotView.saveOffsetAndZoom();								// 현재 오프셋과 축척값을 백업해둔다.

                        // Set before zoomInSelectedSlot, because the zoom target is computed from
                        // getCurrentArea, which then subtracts the filter list and slider heights.
                        currentDetailEditMode = DetailEditMode.Filter;

                        int imgKey = slotView.getImageKey();
                        ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
                        // Filter opacity runs from 0 to 1 and the slider from 0 to 100, so 0.35
                        // becomes 35.
                        bottomMenuController.setFilterOpacitySliderValue((int) (imgSet.getFilterOpacity() * 100.0f));
                        zoomInSelectedSlot();
                        bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.Filter);
                        // Marks the image's current filter number in the list.
                        filterListController.refreshListView(imgSet.getFilterNumber());

                        // The name "None" means no filter is applied, so the opacity slider is
                        // hidden without animation.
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
					// Set before zooming for the same reason as the filter case: getArea subtracts
					// the straighten slider in Rotate mode.
					currentDetailEditMode = DetailEditMode.Rotate;
					final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
					
					// Rotation state and offset/zoom are backed up so onRotateCancel can restore
					// them.
					slotView.saveRotateState();									// 현재 회전 정보를 백업해둔다.
					slotView.saveOffsetAndZoom();								// 현재 오프셋과 축척값을 백업해둔다.
					
					// The straighten slider starts from the slot's current inner degree.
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
						// Shape layouts swap slots 0 and 1 directly, without entering switch mode.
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
					subviewController.setShuffleButtonEnabled(threshold > 1);
					
					// A collage item attached to the slot is detached from its parent and from the
					// deco list first. Both layers then update their selected-item index.
					final SlotView sv = SlotManager.sharedInstance().getSlot(slotNumber);
                    final CollageControlView collageItem = sv.getCollageSlot();
					if (collageItem != null) {
                        ViewGroup parent = (ViewGroup) collageItem.getParent();

						if (parent != null) {
							parent.removeView(collageItem);
						}
						DecoLayout.removeDecoItem(collageItem);
						sv.setCollageSlot(null);
						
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
						
						backToMainActivity();
						
						// The managers are reset after backToMainActivity, because that method
						// reads the current layout number to set the main screen's page.
						LayoutManager.sharedInstance().reset();
						ImageManager.sharedInstance().reset();
					}
					
					else
					{
						// The clip height before removal is kept so stitchScrollToLast can compare
						// it with the height after the slot is gone.
						final float prevBottom = DecoParentLayout.clipRect.height();
						
						SlotManager.sharedInstance().removeImageFromSlot(slotNumber);
						sv.invalidate();

						if (currentType == Layout.LayoutType.Stitch)
						{
							// For a stitch layout the slot view is removed and empty slots are
							// compacted. The view, offset and clip area are refreshed before the
							// new clip height is read.
							controller.view.stitchRemoveSlot(sv);
							SlotManager.sharedInstance().removeEmptySlots();
						
							controller.refreshView();
							controller.view.refreshOffset();
							controller.refreshDecoLayoutClipArea();

							final float curBottom = DecoParentLayout.clipRect.height();
							deco_layout.stitchScrollToLast(prevBottom, curBottom);
						}

						else if (currentType == Layout.LayoutType.Collage)
						{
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
					// Passed straight to the deco layer.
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
			// Cancelling restores single tap, clears the slot selection and shows the guides
			// again.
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
    /**
     * Set when the keyboard listener removes itself. cleanUp removes the listener only when this
     * is still false.
     */
    private boolean keyboardHeightListenerCalled = false;
	private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
	/**
	 * Counts layout passes whose covered height exceeded 70% of the root view. Reset to zero on
	 * each getKeyboardHeight call.
	 */
	private int chanceGetKeyboardH = 0;
	/**
	 * True while the compare button is held. Orientation refresh clears it and restores the slot's
	 * filtered drawing.
	 */
	private boolean isFilterCompareOn = false;
	// Fades the info text out step by step, then hides it.
 	// Fade-out stamp text at the center
	private final Handler fadeout_text_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (remove_alpha > 0) {
				remove_alpha -= 10;
				if (remove_alpha < 0) {
					remove_alpha = 0;
					text_info.setText("");
				}

				// Before Honeycomb the fade uses the text color's alpha instead of view alpha.
				if (Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
					text_info.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
				} else {
					text_info.setAlpha(remove_alpha / 255.0f);
				}
				text_info.invalidate();

				EditActivity.this.fadeout_text_handler.sendEmptyMessage(0);
			} else {
				text_info.setVisibility(View.INVISIBLE);
			}
		}
	};
    // Resume handle
	private boolean isResume = false;
    // zoom된 슬롯들 위치 재조정을 위한 full global layout counter
	private int refreshZoomedSlotPositionCounter = 0;
	/**
	 * Dims the screen at once, then shows the upgrade panel and its close button 500 ms later.
	 */
	private final Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setToggleEmptyView(true, 0.9f, Util.none_listener);
			upgrade_layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					toggleUpgradePushUpAnimation(true);
					toggleCloseButton(true);
				}
			}, 500);
		}
	};

    // 상단 메뉴 토글
    private int curID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so other components can reach this instance through the static
		// field during setup.
		globalAccess = this;
		
		// The flag is static and could still be true from an earlier instance, so it is cleared
		// here.
		PopupMenu.isPopupMenuShowing = false;

		super.onCreate(savedInstanceState);

        // Tablets use the tablet layout and may rotate. Phones are locked to portrait.
        if(Common.isTablet){
            setContentView(R.layout.edit_activity_tablet);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        // Previews are loaded again because the previous instance's cleanUp disposed of all of
        // them.
        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());

        MainActivity.iapManager.setIAPFinishListener(this);
        MainActivity.iapManager.setIAPManager(this, false);

        // Fills Common.DEVICE_OPENGL_TEXTURE_SIZE before any image work in this activity.
        getMaximumTextureSize();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);

		empty_view = (ImageView) findViewById(R.id.empty_view);
		empty_view.setOnTouchListener(Util.none_listener);
		// Starts half-dimmed. The end of layoutAreaSetting removes the dim unless the activity was
		// opened on return from SaveActivity.
		empty_view.setAlpha(0.5f);

		subviewController = new SubviewController(this, this);

		// The screenshot cached by the previous instance covers the screen until afterViewAppear
		// hides and recycles it.
		if (getIntent().hasExtra("ShouldShowScreenShotCover")) {
			empty_view.setVisibility(View.INVISIBLE);
			if (getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
				coverWithScreenShot(true);
			}
		}

		// When opened from the main screen, the current layout becomes the target that
		// doAdjustmentReset returns to.
		if (getIntent().hasExtra("MainActivity") && getIntent().getExtras().getBoolean("MainActivity")) {
			LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
        }
        
		mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
		mainTouchBlockerView.setBackgroundColor(Color.TRANSPARENT);
		// Returns true for every event, so nothing under the blocker receives touches while it is
		// visible.
		mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// SlotManager calls back into this activity and asks it for the edit area.
		SlotManager.sharedInstance().setDelegate(this);
		SlotManager.sharedInstance().setEditArea(this);

		// The six filter and rotate panels are measured once while visible. Each listener removes
		// itself, hides its panel and counts one call to layoutAreaSetting, and the sixth call
		// builds the rest of the screen.
		for (int subViewID : new int[]{
                R.id.filter_bottom_menu, R.id.filter_sub_opacity_slider_container, R.id.filter_list_view,
                R.id.rotate_bottom_menu, R.id.rotate_sub_straigten_slider_container, R.id.rotate_sub_menu_layout})
		{
			ViewTreeObserver subVto = findViewById(subViewID).getViewTreeObserver();
			subVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
                public void onGlobalLayout()
				{
                    OSVersionException.removeOnGlobalLayoutListener(findViewById(subViewID), this);
					findViewById(subViewID).setVisibility(View.GONE);
					
					layoutAreaSetting();
				}
			});
		}
		
		intent_function = new Intent_function(this.getApplicationContext());
		
		Time t = new Time();
		t.setToNow();
		// Seeds the shuffle randomness with the current time in milliseconds.
		randomGenerator = new Random(t.toMillis(false));
	}

	/**
	 * Takes the largest EGL_MAX_PBUFFER_WIDTH over all EGL configs of the default display as the
	 * texture size, then terminates the display. The first eglGetConfigs call passes a null array
	 * only to learn the number of configs. A result of 0 falls back to 4000, and devices with
	 * MAX_MEMORY under 120 skip EGL and use the small preset.
	 */
	public void getMaximumTextureSize() {
		if (Common.MAX_MEMORY >= 120) {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			egl.eglInitialize(display, version);
			int[] totalConfigurations = new int[1];
			egl.eglGetConfigs(display, null, 0, totalConfigurations);
			EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
			egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
			int maximumWidth = 0;
			int[] textureSize = new int[1];
			for (int i = 0; i < totalConfigurations[0]; i++) {
				egl.eglGetConfigAttrib(display, configurationsList[i],
						EGL10.EGL_MAX_PBUFFER_WIDTH,
						textureSize);
				if (maximumWidth < textureSize[0]) {
					maximumWidth = textureSize[0];
				}
			}

			egl.eglTerminate(display);

			Common.DEVICE_OPENGL_TEXTURE_SIZE = maximumWidth;

			if (Common.DEVICE_OPENGL_TEXTURE_SIZE == 0) {
				Common.DEVICE_OPENGL_TEXTURE_SIZE = 4000;
			}
		} else {
			Common.DEVICE_OPENGL_TEXTURE_SIZE = Common.DEVICE_OPENGL_TEXTURE_SIZE_SMALL;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The share chooser has returned, so the dim view shown for it is faded out.
		if(requestCode == Constants.REQ_INTENT_SHARE){
			empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			empty_view.setVisibility(View.INVISIBLE);
		}

        // A cancelled camera request shows the tap-here hint again.
        if(resultCode == Activity.RESULT_CANCELED){
            if(requestCode == Constants.REQ_TAKE_PICTURE){
                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // Request code 10001, and any result that is not RESULT_OK, goes to the purchase
            // manager. When the manager returns true, the super call is made again.
            if (requestCode == 10001) {
                if (MainActivity.iapManager.setOnActivityResult(requestCode, resultCode, data, this)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == Constants.REQ_TAKE_PICTURE) {
                // The photo was taken, so the next tap-here prompt is skipped.
                subviewController.skipNextTapHere();

                PictureInfo info;

                // camera_Exception decides which of the two builders reads the captured picture's
                // info.
                if (intent_function.camera_Exception()) {
                    info = intent_function.setCameraInfoForException();
                } else {
                    info = intent_function.setCameraInfo();
                }

                setPreviewBitmapFromCamera(info);
            } else if(requestCode == Constants.REQ_PHOTO_BG_IMAGE){
                if(data != null){
                    Uri uri = data.getData();

                    PictureInfo info;
                    if (uri.toString().startsWith("file://")) {
                        String path = uri.getPath();
                        info = new PictureInfo("", "", 0, path, 0);
                    } else {
                        info = intent_function.setGalleryInfo(uri);
                    }

                    // Returns null when the preview cannot be decoded, in which case no crop UI
                    // opens.
                    ImageSet imgSet = setPreviewBitmapForBG(info);

                    if(imgSet != null){
                        showPhotoBGCropUI(imgSet);
                    }
                }
            }
        } else {
            if (MainActivity.iapManager.setOnActivityResult(requestCode, resultCode, data, this)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
	}

	/**
	 * Called once for each sub view's first layout. Only the sixth call, when all six panels from
	 * onCreate have been measured, does any work, so later calls do nothing. It sizes the progress
	 * bar, creates the bottom menu controller and the deco layer, then posts the rest of the
	 * setup.
	 */
	private void layoutAreaSetting(){
		layoutAreaSettingCounter++;

		if(layoutAreaSettingCounter == 6){

			setTopNavigation();

			if(Common.isTablet){
				refreshLoadProgressBarSize();
			}else{
				Rect currentEditArea = getCurrentArea(false);
				// On phones the progress bar is 75% of the edit area's width and centered; a
				// 1080-pixel area gives 810. It is lowered to the area's vertical center minus 10
				// dp.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(currentEditArea.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				subviewController.setLoadProgressParam(params);
				subviewController.setLoadProgressTranslationY(currentEditArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
			}

			bottomMenuController = new BottomMenuController(this);
			bottomMenuController.setDelegate(this);
			bottomMenuController.setEditArea(this);
			bottomMenuController.setTextInfoListener(this);

			// When returning from SaveActivity on Jelly Bean or later, the bottom menu is toggled
			// here with true; afterViewAppear toggles it with false.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity")){
				bottomMenuController.toggleBottomMenu(true);
			}

			deco_layout = new DecoLayout(getApplicationContext());
			deco_layout.setDelegate(this);
            deco_layout.setStampUpgradeDelegate(this);

            refreshBottomSubMenu();

            // setLayoutArea runs from a message posted 1 ms later rather than inside this layout
            // callback. An exception there is logged and setup continues, so the filter and save
            // controllers are still created.
            new Handler(){
				@Override
				public void handleMessage(Message msg) {

					try{
						setLayoutArea();
					}catch(Exception e){
						Log.e("test","eeeeeeeeeeeeeeeeee");
						e.printStackTrace();
					}
					
					filterListController = new FilterListView(EditActivity.this);
					filterListController.setDelegate(EditActivity.this);

                    saveMenuController = new SaveMenuController(EditActivity.this, controller);
                    saveMenuController.setDelegate(EditActivity.this);
                    saveMenuController.setInstallCheckDelegate(EditActivity.this);

                    // The dim view is removed here unless this start came from SaveActivity; in
                    // that case setSaveFinishAction decides.
                    if(!getIntent().hasExtra("SaveActivity") || !getIntent().getBooleanExtra("SaveActivity", false)){
                        setToggleEmptyView(false, 0, null);
                    }
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}

	private void setTopNavigation(){
		edit_navi_frame_layout = (RelativeLayout) findViewById(R.id.edit_navi_frame_layout);
		edit_navi_text_layout = (RelativeLayout) findViewById(R.id.edit_navi_text_layout);
		edit_navi_stamp_layout = (RelativeLayout) findViewById(R.id.edit_navi_stamp_layout);
	}

    /**
     * Copies the gallery's selections in GalleryUtils.cell_list into the slots with the same
     * index. After a cancelled gallery the lists are emptied first, so the loop does nothing.
     * Image key 0 means the cell or slot holds no image. All gallery statics are cleared
     * afterwards.
     */
    private void setPreviewBitmapFromGallery(){

		if(GalleryUtils.cancelled){
			GalleryUtils.cancelled = false;

			GalleryUtils.bucket_list.clear();
			GalleryUtils.picture_list.clear();

			for(int i = 0; i < GalleryUtils.cell_list.size(); i++){
				GalleryUtils.cell_list.get(i).clear();
			}
			GalleryUtils.cell_list.clear();

			GalleryUtils.selected_folder = -1;
		}

		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		// Collage and stitch layouts drop their empty slots both before and after the transfer.
		if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch){
			SlotManager.sharedInstance().removeEmptySlots();
		}

		boolean hasPhoto = false;

		for(int i = 0; i < GalleryUtils.cell_list.size(); i ++){
			SlotView sv = SlotManager.sharedInstance().getSlot(i);

			int prevKey = sv.getImageKey();
			int key = GalleryUtils.cell_list.get(i).getImageKey();

			// The same non-zero key means the slot already shows this image, so it is kept
			// unchanged.
			if(prevKey == key && key != 0){
                 // 기존이미지 변경하지 않고 사용함

			}else{
				// A replaced image is removed from ImageManager, together with any collage item
				// built on it.
				if(0 != prevKey && prevKey != key){
					ImageManager.sharedInstance().removeImage(prevKey);
                    if(sv.getCollageSlot() != null){        // 콜라주상태일때, 콜라주 이미지를 삭제해준다.
                        DecoLayout.removeDecoItem(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
				}

				// A cell with key 0 and a picture path is new. Its preview and filter thumbnail
				// are decoded, and addImage returns the key the slot will hold.
				if(key == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()){
					Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), i);

                    PictureInfo info = GalleryUtils.cell_list.get(i).getPictureInfo();
                    Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);

                    ImageSet imgSet = new ImageSet(info, preview, thumb);

                    key = ImageManager.sharedInstance().addImage(imgSet);

					hasPhoto = true;
				}

				sv.setImageKey(key);
			}
		}

		// Marks the first photo load, which drives the first-run prompts in afterViewAppear.
		if(!IAPManager.upgrade_order && Common.pref.getBoolean("isPictureLoadFirst", true) && hasPhoto){
			isPictureLoadFirst = true;
		}
		
		GalleryUtils.bucket_list.clear();
		GalleryUtils.picture_list.clear();

		for(int i = 0; i < GalleryUtils.cell_list.size(); i++){
			GalleryUtils.cell_list.get(i).clear();
		}
		GalleryUtils.cell_list.clear();

		GalleryUtils.selected_folder = -1;
		
		if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch){
			SlotManager.sharedInstance().removeEmptySlots();
		}

		if(currentLayout.getType() == Layout.LayoutType.Collage){
			// The collage tutorial shows while this preference is still true.
			isCollageFirst =  Common.pref.getBoolean("isCollageMenuFirst", true);
		}
	}
	
	/**
	 * Puts a camera photo into a slot 500 ms after the result arrives, blocking all touch until
	 * the next global layout. A slot number of -1 means the first slot after the filled ones. The
	 * old image is released, and the slot view is then added and refreshed in the way each layout
	 * type needs.
	 */
	private void setPreviewBitmapFromCamera(final PictureInfo info) {
		
		edit_activity_base_layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				mainTouchBlock(true, TouchBlockArea.ALL);
				
				int slotNum = Intent_function.slotNumberForCameraIntent;
				// Fills the next free slot: with 3 filled slots the photo goes into slot 3.
				if(slotNum == -1)
					slotNum = SlotManager.sharedInstance().countImageFilledSlot();
				
				SlotView sv = SlotManager.sharedInstance().getSlot(slotNum);
				
				int prevKey = sv.getImageKey();
				
				final int previewSize = Common.getPreviewSize();
				final Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), previewSize, info);
				Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);
				
				ImageSet imgSet = new ImageSet(info, preview, thumb);
				imgSet.makeOld();
				
				int key = ImageManager.sharedInstance().addImage(imgSet);
	
				// a non-zero key means the slot already held an image
				if(prevKey != 0){
					ImageManager.sharedInstance().removeImage(prevKey);
					if(sv.getCollageSlot() != null){
						DecoLayout.deco_list.remove(sv.getCollageSlot());
						sv.setCollageSlot(null);
					}
				}
				
				sv.setImageKey(key);
				
				final int snum = slotNum;
				
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage){
					// Collage refreshes the slot, view and deco items only after the new slot view
					// has been added.
					controller.addNewSlotToView(snum, new Executor() {
						
						@Override
						public void execute() {
							sv.refreshImage();
							controller.refreshView();
							deco_layout.addDecoItems(controller);
							
						}
					});
					
				}else if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch){
					
					controller.addNewSlotToView(snum, null);
					controller.refreshView();
					sv.refreshImage();
					
					controller.view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// A photo in the last filled slot scrolls to the end. Otherwise the
							// view scrolls so the slot's top sits at the top, which is why -getY()
							// is passed.
							if(snum == SlotManager.sharedInstance().countImageFilledSlot() - 1){
								controller.view.stitchScrollToLast(800, null);
								
							}else
								controller.view.stitchScrollTo(-sv.getY(), 800, null);
						}
					}, 500);
					
				}else{
					controller.refreshView();	
					sv.refreshImage();
				}
				
				// A one-shot listener: on the next layout pass it refreshes the view, lifts the
				// touch block and enables shuffle if any slot holds an image.
				final ViewTreeObserver vto = edit_activity_base_layout.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            public void onGlobalLayout() { 
		            	OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
		            	
		            	if(controller != null){
		            		controller.refreshView();
		            	}
		            	mainTouchBlock(false, TouchBlockArea.ALL);
		            	subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
		            }
		        });
				
			}
		}, 500);
	}

	/**
	 * Decodes an 800-pixel preview with no filter thumbnail. Returns null when decoding fails.
	 */
	private ImageSet setPreviewBitmapForBG(PictureInfo info){
		Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);
	
		if(preview != null)
    		return new ImageSet(info, preview, null);
		else
			return null;
	}
	
	/**
	 * Second setup stage. It wires the upgrade and tutorial views, sizes layout_area, loads
	 * gallery selections into slots, creates a hidden controller for the current layout and links
	 * the bottom menu, deco and text layers to it. A one-shot listener on the controller view then
	 * finishes the layout and chooses how it appears.
	 */
	private void setLayoutArea(){
		upgrade_layout = (RelativeLayout)findViewById(R.id.upgrade_layout);
		iap_layout_close = (ImageView)findViewById(R.id.iap_layout_close);
		iap_layout_close.setOnClickListener(setting_close_listener);
		upgrade_image = (ImageView)findViewById(R.id.upgrade_image);
		upgrade_image.setOnClickListener(upgrade_listener);
		ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
		subviewController.initShuffleTapHere(this);
		
		layout_area = (RelativeLayout)findViewById(R.id.layout_area);
		// Consumes every touch on the layout area. ACTION_UP also closes the filter-apply submenu.
		layout_area.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
					
				case MotionEvent.ACTION_UP:
					if(bottomMenuController != null)
						bottomMenuController.closeFilterApplySubMenu();
					
					break;
					
				default:
					break;
				}
				
				return true;
			}
		});
		
		
		RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
		// The height is always taken for the frame page's main menu, whatever page is current.
		picLayoutParams.height = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main).height();
		layout_area.setLayoutParams(picLayoutParams);
		
		// Slot image keys are set from the gallery before the controller is created for the
		// current layout.
		setPreviewBitmapFromGallery();
		
		controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
		controller.setDelegate(this);
		controller.setEditArea(this);
		// Kept hidden until one of the appear paths below makes it visible.
		controller.view.setVisibility(View.INVISIBLE);

		// Index 0 places the wrap view beneath the other children of layout_area.
		layout_area.addView(controller.wrapView, 0);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(viewParams);
		
		controller.refreshBackground();
		controller.refreshViewSize();

		
		bottomMenuController.initSubLayout(this,controller);

		
		bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
		bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);
		
		
		// The frame submenu is shown on the frame page unless the layout is a magazine.
		if(current_main_page == EditMode.Frame && LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Magazine){
			bottomMenuController.setMainSubMenuVisibility(R.id.menu_frame, View.VISIBLE);
		}
		
		
		deco_layout.setController(this, controller);
		DecoLayout.text_layout.setTextInfoListener(this);
		DecoLayout.text_layout.setOnTouchSpoidListener(this);
		fontHistoryListener = new FontHistoryListener(getApplicationContext());
		DecoLayout.text_layout.setSaveFontHistory(fontHistoryListener);
		DecoLayout.text_layout.setGetFontHistory(fontHistoryListener);
		refreshDecoLayout();	// 디자인 레이아웃(데코, 텍스트, 스티커)의 각종 초기 설정 진행
		
		LinearLayout main_menu_layout = (LinearLayout)findViewById(R.id.main_menu_layout);
		// The text view gets the base layout's height minus the main menu's height.
		int size = edit_activity_base_layout.getHeight() - main_menu_layout.getHeight();
		DecoLayout.text_layout.setTextViewHeight(size);
		

		spoid_indicator = (TextSeekbarSpoidView_Indicator)findViewById(R.id.spoid_indicator);

		text_info = (TextView)findViewById(R.id.text_info);
		
		
		collage_tutorial_layout  = (RelativeLayout)findViewById(R.id.collage_tutorial_layout);
		collage_tutorial_close = (ImageView)findViewById(R.id.collage_tutorial_close);
		collage_tutorial_close.setOnClickListener(collage_tutorial_listener);
		
		// Runs on the controller view's first layout. It blocks touch, sets the deco clip area,
		// updates magazine scale and attachments, and registers what happens once the slots have
		// refreshed.
		final ViewTreeObserver vto = controller.view.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        public void onGlobalLayout() {
	        	OSVersionException.removeOnGlobalLayoutListener(controller.view, this);
	        	
	        	mainTouchBlock(true, TouchBlockArea.ALL);
	        	controller.refreshDecoLayoutClipArea();
	        	
	        	final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
	        	
	        	if(currentLayout.getType() == Layout.LayoutType.Magazine){

	        		bottomMenuController.refreshLayoutViewScale(false, 0, false);
	        	}
	        	
                // Magazine attachments are replaced only when the layout differs from the one the
                // previous instance showed.
                if(!previousLayoutName.equalsIgnoreCase(currentLayout.getName())){
                	DecoLayout.stamp_layout.removeAllMagazineAttachments();
	                if(currentLayout.getType() == Layout.LayoutType.Magazine)
	                	DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                }
                // Runs when the controller finishes refreshing its slots. It puts slots back at
                // their original positions and hides slots holding new images, except in collage
                // and stitch, so afterViewAppear can animate them in.
                controller.setExecutorForSlotRefreshFinish(new Executor() {
					@Override
					public void execute() {
						
                        SlotManager.sharedInstance().allSlotSetOriginalPosition();
                        SlotManager.sharedInstance().setSlotDrawingCache(false);
						final Layout.LayoutType currentLayoutType = currentLayout.getType();
						String currentLayoutName = currentLayout.getName();
                        SlotManager.sharedInstance().refreshSlotsWithNewImage();
                        if(currentLayoutType != Layout.LayoutType.Collage && currentLayoutType != Layout.LayoutType.Stitch){

                        	SlotManager.sharedInstance().hideSlotsWithNewImage();
                        }
                        
                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                        subviewController.setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());
                        
                        if(current_main_page == EditMode.Frame){
                        	// The third argument is true unless this is the first photo load.
                        	subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);
                        	subviewController.setAdjustResetButtonHidden(false, true);
                        }
                        
                        // A new layout resets zoom and appears in one of three ways: magazine
                        // through its own animation after 500 ms, collage and stitch directly,
                        // other types through the scale animation. The same layout as before
                        // simply becomes visible.
                        if(!previousLayoutName.equalsIgnoreCase(currentLayoutName)){
                        	

                        	SlotManager.sharedInstance().allSlotZoomReset();
                        	if(currentLayout.getType() == Layout.LayoutType.Magazine){
		                        controller.view.setVisibility(View.VISIBLE);
		                        controller.willAnimateAppear();
		                        new Handler(){
		                        	public void handleMessage(Message msg) {
		                        		controller.animateAppear(new Executor() {
		                        			@Override
		                        			public void execute() {
		                        				afterViewAppear(currentLayout);
		                        			}
		                        		});
		                        	};
		                        }.sendEmptyMessageDelayed(0, 500);
                        	}else if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch){
                        		// A stitch view is not made visible on this path.
                        		if(currentLayout.getType() != Layout.LayoutType.Stitch)
                        			controller.view.setVisibility(View.VISIBLE);
                        		afterViewAppear(currentLayout);
                        	}else{
                        		viewScaleAppearAnimation(currentLayout);
                        	}
                        }else{
                        	if(currentLayout.getType() != Layout.LayoutType.Stitch)
                        		controller.view.setVisibility(View.VISIBLE);
                        	afterViewAppear(currentLayout);
                        }
					}
				});
                
                controller.refreshView();
                controller.wrapView.setEventDelegate(EditActivity.this);
                
                
                
                // Plays the frame navigation overlay when the intent asks for it.
                if(getIntent().hasExtra("ShouldShowNavi") && getIntent().getExtras().getBoolean("ShouldShowNavi")){
            		naviToggle(R.id.menu_frame);
            	}
                
                // Setup is complete: deco interaction and back handling are switched on, then any
                // actions left over from a save are run.
                DecoLayout.setInteractionEnabled(true);
                isBackEnabled = true;
                setSaveFinishAction();
                
                
	        }
	    });	
	}
	
	/**
	 * Grows the layout view from 0.7 to full scale over 500 ms, then calls afterViewAppear. On
	 * KitKat and later it starts 200 ms later with an animation that keeps the view's position;
	 * older versions scale about the center. isAnimationWorking is true while it runs.
	 */
	private void viewScaleAppearAnimation(final Layout currentLayout){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			controller.view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					controller.view.setVisibility(View.VISIBLE);
					
			        controller.view.setScaleX(0.7f);
			        controller.view.setScaleY(0.7f);
			        
			        Animation appearAnimation = new ViewScaleTranslateAnimation(controller.view, 1.0f, 1.0f, controller.view.getX(), controller.view.getY());
					appearAnimation.setDuration(500);
					appearAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							Common.isAnimationWorking = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							afterViewAppear(currentLayout);
							Common.isAnimationWorking = false;
						}
					});
					controller.view.startAnimation(appearAnimation);
				}
			}, 200);
		else{
			controller.view.setVisibility(View.VISIBLE);
			ScaleAnimation appearAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			appearAnimation.setDuration(500);
			appearAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					Common.isAnimationWorking = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					afterViewAppear(currentLayout);
					Common.isAnimationWorking = false;
				}
			});
			controller.view.startAnimation(appearAnimation);
		}
	}

	/**
	 * Finishes the appearance: it hides the screenshot cover, frees the cached screenshot and
	 * animates the slots holding new images while showing load progress. The completion it passes
	 * differs for the first photo load. Deco items are added straight away except for stitch,
	 * where the completion adds them.
	 */
	private void afterViewAppear(Layout currentLayout) {
		subviewController.setScreenShotViewVisibility(View.INVISIBLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getIntent().hasExtra("SaveActivity")
				&& getIntent().getExtras().getBoolean("SaveActivity"))
			bottomMenuController.toggleBottomMenu(false);

		// The image view's bitmap is cleared before the bitmap is recycled, so the view never
		// draws a recycled bitmap.
		if (cachedScreenShot != null) {
			subviewController.setScreenShotViewImage(null);

			cachedScreenShot.recycle();
			cachedScreenShot = null;
		}

		// Add deco items to the layout
		Executor addDecoItem = new Executor() {
			@Override
			public void execute() {
				deco_layout.addDecoItems(controller);
			}
		};

		Executor completion = null;

		// First photo load: the completion opens the popup menu on the first filled slot with
		// touch disabled, shows the upgrade panel after 800 ms when not upgraded, and clears the
		// first-load preference.
		if (isPictureLoadFirst) {
			final Layout currentLayout_copy = currentLayout;
			final Layout.LayoutType layoutType = currentLayout_copy.getType();

			completion = new Executor() {
				@Override
				public void execute() {
					// Add deco if stich
					if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
						addDecoItem.execute();
					}

					// Pop up menu at the first filled slot if not a stitch or collage
					if (layoutType != Layout.LayoutType.Stitch && layoutType != Layout.LayoutType.Collage) {
						showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());

						PopupMenu.currentPopupMenu.setTouchEnabled(false);
						mainTouchBlock(true, TouchBlockArea.ALL);
					}

					// Show upgrade view after load picture if not upgraded
					if(IAPManager.upgrade_order == false){
						upgrade_layout.postDelayed(new Runnable() {

							@Override
							public void run() {
								setToggleEmptyView(true, 0.9f, null);
								toggleUpgradePushUpAnimation(true);
								toggleCloseButton(true);
								mainTouchBlock(false, TouchBlockArea.ALL);
								if (PopupMenu.currentPopupMenu != null) {
									PopupMenu.currentPopupMenu.setTouchEnabled(true);
								}
							}
						}, 800);
					} else {
						mainTouchBlock(false, TouchBlockArea.ALL);
						if (PopupMenu.currentPopupMenu != null) {
							PopupMenu.currentPopupMenu.setTouchEnabled(true);
						}
						if(isCollageFirst){
							setToggleEmptyView(true, 0.7f, Util.none_listener);
							toggleCollageTutorialAnimation(true);
						}
					}

					// Remember that pictures have been loaded once
					Common.editor.putBoolean("isPictureLoadFirst", false);
					Common.editor.commit();

					// Show tap here guide
					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled,
							current_main_page);
				}
			};
		}
		else {
			final Layout.LayoutType layoutType = currentLayout.getType();

			completion = new Executor() {
				@Override
				public void execute() {
					// Unblocking touch is posted to the UI thread before the tap-here guide is
					// shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});
					subviewController.showTapHere(getApplicationContext(), controller, true, current_main_page);

					if (layoutType == Layout.LayoutType.Stitch) {
						addDecoItem.execute();
					}
				}
			};
			if(isCollageFirst){
				setToggleEmptyView(true, 0.7f, Util.none_listener);
				toggleCollageTutorialAnimation(true);
			}
		}
		// Animate slot's appearance after appeared
		SlotManager.sharedInstance().animateAppearSlotsWithNewImage(currentLayout, controller,
				new ProgressChangeExecutor() {
					// Progress 0 shows the bar, every value updates it, and 100 hides it 500 ms
					// later.
					@Override
					public void execute(final int progress) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progress == 0)
									subviewController.setLoadProgressVisibility(View.VISIBLE);

								subviewController.setLoadProgressValue(progress);

								if (progress == 100) {
									new Handler() {

										@Override
										public void handleMessage(Message msg) {
											// Checked because cleanUp sets the static controller
											// to null, and that can happen inside the 500 ms
											// delay.
											if (subviewController != null)
												subviewController.setLoadProgressVisibility(View.INVISIBLE);
										}

									}.sendEmptyMessageDelayed(0, 500);
								}
							}
						});
					}
				}, completion);

		// Read again from LayoutManager after the slot animation has been started.
		currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		Layout.LayoutType currentLayoutType = currentLayout.getType();

		if (currentLayoutType != Layout.LayoutType.Stitch) {
			addDecoItem.execute();
		}
	}

	/**
	 * Runs only when the activity was reopened from SaveActivity, and removes the extra so it runs
	 * once. It then shares to a chosen SNS package, shows the share chooser, asks for a rating on
	 * the second save on eligible markets, or shows the upgrade offer. The saved URI is cleared in
	 * every case.
	 */
	private void setSaveFinishAction() {

		if (getIntent().hasExtra("SaveActivity") && getIntent().getBooleanExtra("SaveActivity", false)) {
			getIntent().removeExtra("SaveActivity");

			// SaveCount defaults to 1. With 2 stored on an eligible market the rating dialog shows
			// and 3 is stored, so it appears once.
			int saveCount = Common.pref.getInt("SaveCount", 1);

			if (SaveMenuController.shareSNSPackageName != null && !SaveMenuController.shareSNSPackageName.equals("")) {
				try {
					setToggleEmptyView(false, 0.0f, null);

					String packageName = SaveMenuController.shareSNSPackageName;
					SaveMenuController.shareSNSPackageName = null;

					// getPackageInfo throws NameNotFoundException when the package is not
					// installed, which leads to the install dialog below.
					PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

					final Intent intent_share_list = new Intent(android.content.Intent.ACTION_SEND);
					intent_share_list.setType("image/*");
					intent_share_list.putExtra(Intent.EXTRA_TEXT, getString(R.string.and_sns_app_link_hashtag));
					intent_share_list.putExtra(Intent.EXTRA_STREAM, LayoutSaveImageCreator.savedUri);
					intent_share_list.setPackage(info.applicationInfo.packageName);

					// Two SNS targets receive the intent at once. The others first get a dialog
					// whose button copies a hashtag to the clipboard and then sends.
					if (SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Twitter
							|| SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Instagram) {
						startActivity(intent_share_list);
					} else {
						createDialog(Common.DialogIndex.Save_ShareSNSPost, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String tagText = "#Moldiv ";
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Copied Text", tagText);
								clipboard.setPrimaryClip(clip);

								startActivity(intent_share_list);
								dialog.dismiss();
							}
						}).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					createDialog(Common.DialogIndex.Save_ShareSNS).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (SaveMenuController.isSendToOutherApps) {
				// Send the saved picture to other apps
				setToggleEmptyView(true, 0.9f, Util.none_listener);
				SaveMenuController.isSendToOutherApps = false;

				getShareAppList();

			} else if (saveCount == 2 && MarketValues.curMarketType != MarketValues.MarketType.AppFree
					&& MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
				// Ask for a review after the second save
				setToggleEmptyView(false, 0.0f, null);
				saveCount++;

				createDialog(Common.DialogIndex.Save_RateReview).show();

			} else {

				// Stamp upgrade
				if(IAPManager.upgrade_order == false){
					setUpgradeAd();
					saveCount++;
				} else {
					setToggleEmptyView(false, 0.0f, null);
					saveCount++;
				}
			}

			Common.editor.putInt("SaveCount", saveCount);
			Common.editor.commit();
		}

		// Reset the static saved uri
		LayoutSaveImageCreator.savedUri = null;
	}

	/**
	 * Builds one ACTION_SEND intent for each resolved share activity, skipping five hard-coded
	 * packages. Each intent is an image/png send of the saved URI, limited to its own package.
	 */
	private void getShareAppList() {
		Intent intent_share = new Intent(android.content.Intent.ACTION_SEND);
		intent_share.setType("image/*");

		List<Intent> intent_share_target = new ArrayList<Intent>();
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent_share,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : list) {
			if (!info.activityInfo.packageName.equals("com.instagram.android")
					&& !info.activityInfo.packageName.equals("com.facebook.katana")
					&& !info.activityInfo.packageName.equals("com.tumblr")
					&& !info.activityInfo.packageName.equals("com.twitter.android")
					&& !info.activityInfo.packageName.equals("com.yahoo.mobile.client.android.flickr")) {
				final Intent intent_share_list = new Intent(android.content.Intent.ACTION_SEND);
				intent_share_list.setType("image/png");
				intent_share_list.putExtra(Intent.EXTRA_STREAM, LayoutSaveImageCreator.savedUri);
				intent_share_list.setPackage(info.activityInfo.packageName);

				intent_share_target.add(intent_share_list);
			}
		}

		// When every resolved share target is in the excluded list there is nothing to offer, so
		// the cover is removed and no chooser is shown. The first remaining intent becomes the
		// chooser's base target and the rest go in as EXTRA_INITIAL_INTENTS.
		if (intent_share_target.isEmpty()) {
			setToggleEmptyView(false, 0.0f, null);
			return;
		}
		Intent chooserIntent = Intent.createChooser(intent_share_target.remove(0),
				getString(R.string.and_main_save_share_title));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intent_share_target.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, Constants.REQ_INTENT_SHARE);
	}

	/**
	 * Maps current_main_page to its menu button id. When that differs from currentSubMenuID, it
	 * moves the button selection, applies the matching bottom menu and records the id and page.
	 */
	private void refreshBottomSubMenu() {

		int id = 0;

		if (current_main_page == EditMode.Frame)
			id = R.id.menu_frame;
		else if (current_main_page == EditMode.Text)
			id = R.id.menu_text;
		else if (current_main_page == EditMode.Stamp)
			id = R.id.menu_stamp;

		// Switch the bottom sub menu if the page changed
		if (currentSubMenuID != id) {
			EditMode modeToLoad = EditMode.Frame;
			switch (id) {
				case R.id.menu_frame:
					modeToLoad = EditMode.Frame;
					break;

				case R.id.menu_text:
					modeToLoad = EditMode.Text;
					break;
				case R.id.menu_stamp:
					modeToLoad = EditMode.Stamp;
					break;
			}
			// Undo select previous selected bottom menu
			((ImageView) findViewById(currentSubMenuID)).setSelected(false);
			((ImageView) findViewById(id)).setSelected(true);

			// Apply bottom menu
			bottomMenuController.setMainSubMenu(id);

			currentSubMenuID = id;
			current_main_page = modeToLoad;
		}
	}

	/**
	 * Only the text and stamp pages change anything. Stamp sub buttons are active only when at
	 * least one stamp item exists.
	 */
	private void refreshDecoLayout() {
		int id = 0;

		if (current_main_page == EditMode.Frame) {
			id = R.id.menu_frame;
		} else if (current_main_page == EditMode.Text)
			id = R.id.menu_text;
		else if (current_main_page == EditMode.Stamp)
			id = R.id.menu_stamp;

		// Refresh sub buttons of the current deco menu
		switch (id) {
			case R.id.menu_text:
				DecoLayout.text_layout.setInactiveSubButtons();

				break;
			case R.id.menu_stamp:
				if (!DecoLayout.stamp_layout.checkHasStampItem()) {
					DecoLayout.stamp_layout.setInactiveSubButtons();
				} else {
					DecoLayout.stamp_layout.setActiveSubButtons();
				}
				break;
			default:
				break;
		}
	}

	private void cleanUp() {
		cleanUp(false);
	}

	/**
	 * Runs only while isBackEnabled is true and clears it first, so it runs once per instance and
	 * does nothing before setup finishes or during a layout swap. It caches state for the next
	 * instance, tears down views and delegates and disposes of the previews. toSaveActivity keeps
	 * the ratio values that SaveActivity still needs.
	 */
	private void cleanUp(boolean toSaveActivity) {

		if (isBackEnabled) {
			isBackEnabled = false;

			MemCache.memCache.recycleAll();

			// Magazine views are made again on the next load
			final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
			if (currentLayout != null && currentLayout.getType() == Layout.LayoutType.Magazine) {
				for (MagazineElement element : currentLayout.getMagazineElements()) {
					element.setIsViewMade(false); // load again
				}
			}
			DecoParentLayout.setPrevClipRectHeight();

			// Removes the keyboard listener if it never removed itself.
			if (!keyboardHeightListenerCalled)
				OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout,
						getKeyboardHeightListener);

			shouldStitchScroll = true;

			// A stitch layout's scroll offset is kept for the next instance; other layouts store
			// 1.
			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				cachedStitchViewOffset = controller.view.getStitchOffsetY();
			} else {
				cachedStitchViewOffset = 1;
			}

			if (PopupMenu.isPopupMenuShowing) {
				ViewGroup parent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();
				if (parent != null)
					parent.removeView(PopupMenu.currentPopupMenu);
			}

			subviewController.hideTapHere();

			// The screenshot is taken before deco items and controller views are removed, so the
			// cached image shows the finished screen for the next instance's cover.
			coverWithScreenShot(false);

			if (PopupMenu.isPopupMenuShowing)
				PopupMenu.currentPopupMenu.hide();

			DecoLayout.deco_item_layout.removeAllViews();
			spoid_indicator.removeAllBitmap();

			mainTouchBlock(true, TouchBlockArea.ALL);

			SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

			controller.cleanUp();

			controller.view.removeAllViews();
			controller.wrapView.removeAllViews();

			// Cleared so code that reaches this activity through the static field sees no
			// instance.
			globalAccess = null;

			if (LayoutManager.sharedInstance().getCurrentLayout() != null) {
				previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();
			} else
				previousLayoutName = String.format("empty");

			mainTouchBlockerView = null;

			SlotManager.sharedInstance().setDelegate(null);
			SlotManager.sharedInstance().setEditArea(null);
			deco_layout.cleanUp(controller);
			deco_layout = null;

			layout_area.removeView(controller.wrapView);
			layout_area = null;

			controller.setDelegate(null);
			controller.setEditArea(null);
			controller.wrapView.setEventDelegate(null);
			controller.wrapView = null;
			controller.view = null;
			controller = null;

			// onCreate of the next instance reloads the previews.
			ImageManager.sharedInstance().disposeAllPreviewImage();

			// Release subview controller
			subviewController.cleanUp();
			subviewController = null;

			MainActivity.iapManager.setIAPFinishListener(null);

			// Clean up ratio values only when not going to save activity
			if (toSaveActivity == false) {
				DecoParentLayout.cleanRatioValues();
			}
		}
	}

	/**
	 * With true, the screenshot cached by the previous instance is shown. With false, a live
	 * screenshot is shown and a second one, taken with the blur view hidden, replaces the cache.
	 */
	private void coverWithScreenShot(boolean useCachedImage) {
		Bitmap screenShot = null;

		if (useCachedImage) {
			screenShot = cachedScreenShot;
		} else {
			screenShot = takeScreenShot();

			if (cachedScreenShot != null) {
				cachedScreenShot.recycle();
				cachedScreenShot = null;
			}

			subviewController.setBlurImageViewVisibility(View.INVISIBLE);

			cachedScreenShot = takeScreenShot();

			subviewController.setBlurImageViewVisibility(View.VISIBLE);
		}

		if (screenShot != null) {
			subviewController.setScreenShotViewImage(screenShot);
			subviewController.setScreenShotViewVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws the base layout into a new ARGB_8888 bitmap of the same size. A 1080 by 1920 layout
	 * needs 1080 × 1920 × 4 = 8,294,400 bytes.
	 */
	private Bitmap takeScreenShot() {
		// Deselect the save button on tablets
		if (Common.isTablet) {
			((ImageView) findViewById(R.id.menu_save)).setSelected(false);
		}

		Bitmap baseImage = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
				edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas baseCanvas = new Canvas(baseImage);

		edit_activity_base_layout.draw(baseCanvas);

		return baseImage;
	}

	/**
	 * Shows or hides the blocker. ALL covers the whole screen. BottomMenu covers the strip below
	 * the edit area: with a 1920-pixel base and a 1500-pixel edit area, the blocker is 420 pixels
	 * tall with a 1500-pixel top margin.
	 */
	public void mainTouchBlock(boolean isBlock, TouchBlockArea area) {
		if (mainTouchBlockerView == null)
			Log.i("mainBottomMenuTouchBlock", "mainTouchBlockerView null");
		else {
			RelativeLayout.LayoutParams blockerViewParams = null;
			if (area == TouchBlockArea.ALL) {
				blockerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				blockerViewParams.topMargin = 0;
			} else {
				Rect editRect = getCurrentArea(false);
				int height = edit_activity_base_layout.getHeight() - editRect.height();
				blockerViewParams = new RelativeLayout.LayoutParams(editRect.width(), height);
				blockerViewParams.topMargin = editRect.height();
			}

			mainTouchBlocked = isBlock;

			mainTouchBlockerView.setVisibility((isBlock) ? View.VISIBLE : View.INVISIBLE);
			mainTouchBlockerView.setLayoutParams(blockerViewParams);

			if (!isBlock) {

				if (area == TouchBlockArea.BottomMenu) {
					blockerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}
			}
		}
	}

    /**
     * Picks a random different layout from a shuffle pool and swaps to it with animation. Without
     * the frame or full purchase, frame mode alternates Basic on even counts and Premium on odd
     * ones. Magazine mode with 6 or more filled slots picks the other category; otherwise Basic is
     * picked when the count is a multiple of 5, so counts 5 and 10 are Basic and 6 to 9 Premium.
     */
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

        // An empty pool changes nothing; only the completion runs.
        if (shufflePool.size() <= 0) {
            if (completion != null) {
                completion.execute();
            }
            return;
        }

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

        // With two or more candidates it draws again until the layout number differs from the
        // current one. A single candidate is taken as it is.
        if (shufflePool.size() >= 2) {
            do {
                rand = randomGenerator.nextInt(shufflePool.size());
                nextLayout = shufflePool.get(rand);
            } while (nextLayout.getNumber() == currentLayoutNumber);
        } else {
            rand = randomGenerator.nextInt(shufflePool.size());
            nextLayout = shufflePool.get(rand);
        }

        // A premium layout picked without the purchase is still applied, but shuffling is blocked
        // and the premium banner is shown or bounced.
        if (!isPremiumFrameAvailable && nextLayout.getCategory() == Layout.LayoutCategory.Premium) {

            subviewController.setShuffleTouchBlockOn(true);

            if (subviewController.isPremiumFrameBannerShown()) {
                subviewController.bouncePremiumFrameBanner(getApplicationContext());
            } else {
                subviewController.showPremiumFrameBanner();
                subviewController.setMainBottomMenuHidden(true, true);
            }

        } else {

            if (subviewController.isPremiumFrameBannerShown()) {

                subviewController.setShuffleTouchBlockOn(false);
                subviewController.hidePremiumFrameBanner();
                subviewController.setMainBottomMenuHidden(false, true);
            }
        }

        changeLayoutWithAnimation(nextLayout, true, true, true, true, completion);
        subviewController.setAdjustResetButtonEnabled(true);
    }

    /**
     * Asks for confirmation before resetting. OK runs doAdjustmentReset with the completion. The
     * cancel button or a dialog cancel only runs the completion, so the completion runs once
     * whichever way the dialog closes.
     */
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

        // Asks the purchase manager to buy item 4.
        MainActivity.iapManager.buyIAPItem(this, 4, -1);
    }

    /**
     * Returns to the reset target layout, or to the current layout when there is no target (-1).
     * Slot positions, filters and rotations are reset first, then the layout is swapped without
     * variation, shuffle or copying, and the shuffle state is cleared.
     */
    private void doAdjustmentReset(Executor completion) {

        Layout prevLayout = LayoutManager.sharedInstance().getCurrentLayout();
        Layout nextLayout = null;

        if (prevLayout.getType() == Layout.LayoutType.Magazine) {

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

        SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        SlotManager.sharedInstance().allSlotFilterReset();
        SlotManager.sharedInstance().allSlotRotateReset();

        // Magazine attachments are reset only when the target is a magazine layout.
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
     * Swaps in a new layout controller and animates each slot from where it was. Old slot
     * rectangles are recorded by slot number before the slots are shuffled or returned. The old
     * wrap view is then detached and a new controller is built; on its first layout the deco items
     * are reattached and every slot animates from its old rectangle. isBackEnabled stays false
     * until that point.
     */
    private void changeLayoutWithAnimation(Layout layout, boolean isVariation, boolean isShuffle, boolean isCopyValue, final boolean resetMagazine, final Executor completion) {

        subviewController.hideTapHere();
        mainTouchBlock(true, TouchBlockArea.ALL);
        isBackEnabled = false;

        // 셔플 애니메이션 전 기존 슬롯 위치
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        final ArrayList<RectF> oldSlotRects = new ArrayList<>();

        // 슬롯 번호 순서대로 기존 위치 저장
        for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {

            SlotView slotView = SlotManager.sharedInstance().getSlot(i);

            if (slotView != null) {

                float oldX = slotView.getTranslationX();
                float oldY = slotView.getTranslationY();

                // The rectangle is the slot's translation plus its size, the same frame
                // SlotShuffleAnimation starts from.
                RectF oldSlotRect = new RectF(oldX, oldY, oldX + slotView.getWidth(), oldY + slotView.getHeight());
                oldSlotRects.add(oldSlotRect);
            }
        }

        if (isShuffle) {
            SlotManager.sharedInstance().shuffleSlot();
        }else {
            SlotManager.sharedInstance().allSlotReturnToOriginalPosition();
        }

        controller.wrapView.removeView(deco_layout.deco_layout);
        layout_area.removeView(controller.wrapView);

        SlotManager.sharedInstance().setSlotDrawingCache(false);

        if (layout.getType() == Layout.LayoutType.Magazine) {

            currentLayout = LayoutManager.sharedInstance().selectMagazineLayout(layout.getNumber(), isCopyValue);
        } else {
            // selectLayout is passed the number minus one, while selectMagazineLayout takes the
            // number as it is.
            currentLayout = LayoutManager.sharedInstance().selectLayout(layout.getNumber() - 1, isCopyValue);
        }

        controller = LayoutViewControllerCreator.createLayoutView(this, currentLayout);

        controller.setDelegate(this);
        controller.setEditArea(this);

        layout_area.addView(controller.wrapView, 0);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controller.wrapView.setLayoutParams(rp);

        controller.refreshViewSize();

        bottomMenuController.setLayoutViewController(controller);

        // A random variation is applied only when asked for and the layout has variations.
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

                final AnimationSet animationSet = new AnimationSet(false);

                // The counter is raised as each slot animation ends, so the check in
                // onAnimationEnd is met only by the last one.
                completedSlotAnimationCounter = 0;
                final int numberOfSlots = currentLayout.getNumberOfSlots();

                for (int i = 0; i < numberOfSlots; i++) {

                    final SlotView slotView = SlotManager.sharedInstance().getSlot(i);

                    if (slotView != null) {

                        slotView.setVisibility(View.VISIBLE);

                        final int oldSlotNum = i;

                        // A slot whose index has no stored old rectangle gets no animation; the
                        // tap guide and the completion are invoked here for it.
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

                                    // The tap hint and the completion run once, after the last
                                    // animated slot has finished.
                                    completedSlotAnimationCounter++;
                                    // The counter is compared with the number of animations added
                                    // to the set, so only the last slot to finish runs the guide
                                    // and the completion.
                                    if (completedSlotAnimationCounter >= animationSet.getAnimations().size()) {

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

                // Touch is unblocked as soon as the animations start, not when they end.
                animationSet.start();
                mainTouchBlock(false, TouchBlockArea.ALL);
                DecoLayout.setInteractionEnabled(true);

                isBackEnabled = true;
            }
        });
    }

    /**
     * Click handler that receives a view and forwards its id.
     */
    public void sub_menu_listener(View v) {
        sub_menu_action(v.getId());
    }

    /**
     * Ignored while an animation runs or before setup completes. It leaves slot switch mode, and
     * on tablets it closes the stamp shop or save popups first. On stitch layouts copy, erase and
     * straighten first scroll the selected item into view through startAutoScroll.
     */
    public void sub_menu_action(int id) {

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
                // The photo stamp screen gets the layout view's size, and this activity cleans up
                // and finishes.
                Intent user_stamp = new Intent(getApplicationContext(), PhotoStampActivity.class);

                user_stamp.putExtra("PreviewW", controller.view.getWidth());
                user_stamp.putExtra("PreviewH", controller.view.getHeight());

                startActivity(user_stamp);

                cleanUp();
                finish();

                break;
            case R.id.mainSub_Stamp_copy:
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
                    DecoLayout.stamp_layout.itemRemoveButton();
                    DecoLayout.text_layout.updateSelectedItemIndex(true);
                }
                break;

            // 텍스트 관련

            case R.id.mainSub_Text_text:
                DecoLayout.text_layout.textAddButton(false);
                // The keyboard height is measured after the new text item opens the keyboard.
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

	/**
	 * When the selected deco item's Y lies outside the stitch view's visible rectangle, scrolls
	 * for 600 ms so the item sits half the deco layer's height below the top, then runs the
	 * action; otherwise the action runs at once. For an item at 2400 with a 1000-pixel layer, it
	 * scrolls to -(2400 - 500) = -1900.
	 */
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
		
		if (!DecoLayout.deco_list.isEmpty() && index > -1) {
			Rect view_rect = controller.view.getStitchShowingRect();
			if(curMode == EditMode.Stamp) {
				float stampY = DecoLayout.deco_list.get(index).getStampY();
				if(!view_rect.contains(view_rect.centerX(), (int) stampY)) {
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
		
		if(!scrollAnimate) scrollCompletion.execute();		
	}

	/**
	 * Opens the gallery for one slot, naming this activity as both the return and the apply
	 * target, then cleans up and finishes.
	 */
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

	/**
	 * Opens the popup menu at the center of a slot, unless a menu or the stamp shop is already
	 * showing. The center is moved into screen coordinates by adding the wrap view, layout view
	 * and slot offsets. The menu's bounds are the layout view's visible rectangle shrunk to 90%
	 * about its center, so 1000 by 1400 becomes 900 by 1260.
	 */
	@Override
	public void showPopupMenuAtSlot(int slotNumber) {
		if (PopupMenu.isPopupMenuShowing || deco_layout.isShownStampShop()) {
			return;
		}

		subviewController.hideShuffleTapHere();
		subviewController.hideTapHere();
		SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

		Rect viewRect;

		View wrapView = controller.wrapView;
		SlotView sv = SlotManager.sharedInstance().getSlot(slotNumber);

		PointF svCenter = sv.getCenterPoint();
		svCenter.set(svCenter.x + wrapView.getX() + controller.view.getX() + sv.getX(),
				svCenter.y + wrapView.getY() + controller.view.getY() + sv.getY());

		// wrap view scale 값 처리
		if (wrapView.getScaleX() != 1.0f || wrapView.getScaleY() != 1.0f) {

			Matrix mtx = new Matrix();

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

		scaleMatrix.postScale(0.9f, 0.9f, viewRect.centerX(), viewRect.centerY());

		scaleMatrix.mapRect(viewRectF);
		viewRect.set((int) viewRectF.left, (int) viewRectF.top, (int) viewRectF.right, (int) viewRectF.bottom);

		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		// The last argument is true when the slot holds no image.
		menu.setMenuType(EditActivity.this, layout.getType(), layout.getNumberOfSlots(), sv.getImageKey() == 0);

		// The menu is anchored to a 20 by 20 square around the slot center.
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

	@Override
	public LayoutViewController getLayoutViewController() {
		return controller;
	}

	/**
	 * Opens the popup at a touch point. Slot -1 builds a menu with no slot using the filled-slot
	 * count; otherwise the slot is selected and stitch and collage count filled slots while other
	 * layouts use the slot count.
	 */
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
		// Stops the auto-scroll loop at its next tick.
		finishAutoScroll = true;
	}

	@Override
	public void onDecoItemDragging(DecoControlView item, Point currentPoint, int dx, int dy) {
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch)
			return;

		boolean triggerAutoScroll = true;
		Rect editAreaRect = getCurrentArea(false);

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

		// Starts the loop only when no tick is queued; the handler then keeps posting itself.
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

		if (item.item_type != DecoControlView.COLLAGE_ITEM) {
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

		if(!mainTouchBlocked && isBackEnabled && !Common.isAnimationWorking && !collage_tutorial_layout.isShown() &&
				!SubviewController.getShuffleInProgress() && !SubviewController.getResetInProgress()) {
			if (subviewController.isPremiumFrameBannerShown()) {
				subviewController.bouncePremiumFrameBanner(getApplicationContext());
			} else if (photoBGCropUIController != null) {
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

	/**
	 * Closes whichever save popup is open and brings back the bottom menu.
	 */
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
	
	/**
	 * Places the indicator at the spoid's x minus 38% of its width and half its height above the
	 * bar. It is limited to between half its width left of the bar and one width right of it. For
	 * the background spoid the picked color becomes the background, named by its low 24 bits:
	 * 0xFF3366CC gives "#3366CC ".
	 */
	private void setIndicatorPosition(View v) {
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		float x = rect.left + ((TextSeekbarSpoidView) v).spoideX - spoid_indicator.getWidth() * 0.38f;
		float y = rect.top - spoid_indicator.getHeight() / 2;
		
		if(x < rect.left - spoid_indicator.getWidth()/2)
			x = rect.left - spoid_indicator.getWidth()/2;
		else if(x > rect.right + spoid_indicator.getWidth())
			x = rect.right + spoid_indicator.getWidth();
		
		// API Level 11 미만에서는 margin으로 위치 지정
		if(Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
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

	/**
	 * A stored height is sent to the text layout at once. Otherwise a layout listener measures the
	 * covered height and treats it as the keyboard when it is at least a quarter of the screen.
	 * Covers of 70% or more of the root are ignored until their fifth occurrence. The listener
	 * removes itself on a later pass once a height is stored.
	 */
	private void getKeyboardHeight() {
		chanceGetKeyboardH = 0;
		
		if(keyboard_h != 0) {
			DecoLayout.text_layout.keyboard_size_handler.sendEmptyMessage(0);
		} else {
			getKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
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

		if(currentSubMenuID != buttonID && isBackEnabled) {
			SlotManager.sharedInstance().setSlotSwitchMode(false, 0);
			setOffSubLayoutForTablet(buttonID);

			// 새로 로드될 메뉴
			EditMode modeToLoad = EditMode.Frame;
			
			Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
			
			switch(buttonID) {
				// Going to the main screen is refused while an animation runs.
				case R.id.menu_toMain:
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
				
				// naviToggle reads currentSubMenuID's button state, so it runs before the new id
				// is stored.
				naviToggle(buttonID);

				int prevMainLayoutMenuID = currentSubMenuID;
				
				currentSubMenuID = buttonID;

				current_main_page = modeToLoad;

				// 매거진 레이아웃 ( 에디터 하단메뉴 애니메이션 )
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
					
					// On magazine layouts the frame page passes 0 as the target, and the layout
					// view is rescaled over 250 ms.
					if(buttonID == R.id.menu_frame) {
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

	/**
	 * On tablets, a different main button closes the stamp shop and any save popup unless that
	 * button opens the same thing.
	 */
	private void setOffSubLayoutForTablet(int buttonID) {
		//태블릿인 경우, 다른 서브메뉴 버튼을 눌렀을 때 save menu 또는 스탬프 상점을 off 시킨다.
		if(Common.isTablet){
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

	/**
	 * Before leaving, stores where the main screen should open. In frame mode pages hold 20
	 * layouts, so layout number 45 gives page 2, position 5. In magazine mode it stores the
	 * magazine layout number.
	 */
	private void backToMainActivity() {
	
		// 메인액티비티로 돌아가기 전에 조작해야 하는 변수들
		if ( MainActivity.currentFunctionMode == MainActivity.MAIN_FUNCTION_MODE.FRAME_MODE ) {
			
			int layoutNumber = LayoutManager.sharedInstance().getCurrentLayoutNumber();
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
					
					if(imageFilledSlotCount == 1) {
						onFilterEffectTypeButtonClick(R.id.filter_effect_type_single);
					} else {
						bottomMenuController.changeBottomMenu(BottomMenuController.BottomMenuMode.FilterApply);
					}
					
					subviewController.setAdjustResetButtonEnabled( true );
					
				} else {
					
					MainActivity.iapManager.buyIAPItem(this, 3, -1);
				}
				
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Leaves filter mode. Single zooms out with shadows back on. All hides shadows, zooms out,
	 * then runs one FilterEffectTask for each other filled slot, numbered 1 to filled minus 1.
	 * With 4 filled slots three tasks report 33, 66 and 100 percent.
	 */
	@Override
	public void onFilterEffectTypeButtonClick(int buttonID) {
	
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
					
					subviewController.setLoadProgressValue(0);
					subviewController.setLoadProgressVisibility(View.VISIBLE);
					
					startTime = -1;
					waitTime = -1;
					
					int count = 1;
					
					for(int i = 0; i < slotCount; i++) {
						SlotView slot = slotManager.getSlot(i);
						int curImgKey = slot.getImageKey();
						ImageSet curImgSet = ImageManager.sharedInstance().getImage(curImgKey);

						if((selectedSlot != slot) && (curImgSet != null)) {
							// Opacity is copied only for a real filter; -1 means none.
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
		
		// Does nothing while the filter list is still processing.
		if(!filterListController.isFinishProcessing()) {
			return;
		}
		
		mainTouchBlock(true, TouchBlockArea.ALL);

		SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();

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
		// Re-centers the zoomed slot when the slider appears or disappears, since that changes the
		// edit area. The slot is fitted by the smaller of the two scale ratios and left alone when
		// it is already in place.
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
	
			if ( slotScaleW < slotScaleH ) slotScaleH = slotScaleW;
			else slotScaleW = slotScaleH;
		
			float slotToX = editArea.left + (editArea.width() - zoomBaseW) / 2f;
			float slotToY = editArea.top + (editArea.height() - zoomBaseH) / 2f;
			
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
		// Only user drags change opacity: progress 40 stores 0.4.
		if(fromUser) {
			SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
			
			int imgKey = sv.getImageKey();
			ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
			
			imgSet.setFilterOpacity((float) progress / 100f);
			sv.invalidate();
		}
	}
	
	@Override
	public void onFilterCompareTouched(boolean isDown) {
		// While held, the slot draws without its filter and a label says so. Releasing hides the
		// label and redraws the filtered slot.
		if(isDown) {
			isFilterCompareOn = true;
			
			setTextInfo(getString(R.string.filter_compare_original), TextInfoDelegate.TextPosition.Bottom);
			fadeInTextView();
		} else {
			isFilterCompareOn = false;
			
			text_info.setText("");
			
			if ( Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB )
				text_info.setTextColor(Color.argb(0, 255, 255, 255));
			else
				text_info.setAlpha(0);
			
			text_info.invalidate();
		}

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
				// Apply keeps the rotation and zooms out with touch blocked until the animation
				// ends.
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
		
		if(!applyOrCancel) {
			bottomMenuController.setRotateInnerDegreeSliderValue(0);
			sv.resetZoomScale();
			sv.invalidate();
		}
	}

	/**
	 * Restores the backed-up rotation and offset/zoom, then zooms out.
	 */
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
		// The slider's 0 to 100 maps linearly to -45 to 45 degrees: 50 gives 0 and 75 gives 22.5.
		float degree = ((float)(progress - 50) / 50f) * 45f;
		
		SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
		sv.toCenter();
		sv.setInnerDegree(degree);
		// The slot is invalidated here only when fitToBoundary returns false.
		boolean fit = sv.fitToBoundary(false);
		if(!fit) {
			sv.invalidate();
		}
	}

	@Override
	public void onTextRemoveButtonLongClick(int buttonID) {
		// A long press on erase asks before clearing, and only when an item is selected.
		if ( buttonID == R.id.mainSub_Text_erase ) {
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
		int item_position = single_page_count * page + position;
		if ( menu == 100 ) {
			Bitmap pattern = BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[item_position].intValue());
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, pattern, -1, "Pattern " + item_position);
		} else {
			Bitmap pattern = BitmapResourceManager.loadBitmapNonScale(BgIndexList.premium_bg_pattern_list[item_position].intValue());
			controller.changeLayoutBackground(Layout.LayoutBGType.Pattern, pattern, item_position, "Pattern " + (BgIndexList.basic_bg_pattern_list.length + item_position));
		}
		controller.refreshBackground();
		subviewController.setAdjustResetButtonEnabled( true );
	}

	@Override
	public void onPhotoBGButtonClick() {
		bottomMenuController.toggleIAPLayout(false);

		Intent intent_gallery = intent_function.load_gallery();
		startActivityForResult(intent_gallery, Constants.REQ_PHOTO_BG_IMAGE);
	}

    @Override // WrapViewEventDelegate
    public void onWrapViewTouchDown(MotionEvent event) {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override // WrapViewEventDelegate
    public void onWrapViewTouchUp(MotionEvent event) {
        mainTouchBlock(false, TouchBlockArea.ALL);
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        if (Common.isTablet) {
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }

        if (saveMenuController.isSaveLayoutShown()) {

            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveLayout(false);
        }
        else if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);

            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }

        bottomMenuController.closeFrameSubMenu();
    }
    /**
     * The tag on edit_navi_frame_layout records the page whose overlay was shown last, and the
     * same page returns early. The overlay fades in and out over 400 ms and is hidden when the
     * animation ends.
     */
    private void naviToggle(int _id){
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        switch (_id) {
            case R.id.menu_frame:
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_frame))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_frame);

                if(layout_type == Layout.LayoutType.Collage) {
                    deco_layout.changeMenuAnimation(300);
                }

                break;

            case R.id.menu_text:
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_text))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_text);
                // Stitch layouts skip the deco menu animation for text and stamp.
                if(layout_type == Layout.LayoutType.Stitch);
                else {
                    deco_layout.changeMenuAnimation(100);
                }
                break;

            case R.id.menu_stamp:
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_stamp))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_stamp);
                if(layout_type == Layout.LayoutType.Stitch);
                else {
                    deco_layout.changeMenuAnimation(200);
                }
                break;
        }

        final View view = getSelectedNaviView(_id);

        if(view!=null) {
            curID = view.getId();
            Animation push_in = AnimationUtils.loadAnimation(EditActivity.this, R.anim.mainnavi_toggle);
            push_in.setDuration(400);
            push_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                    // Repeats lengthen only the animation of the view that is still current.
                    if(curID == view.getId()) {
                        animation.setStartOffset(800);
                        animation.setDuration(800);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });


            view.setVisibility(View.VISIBLE);
            view.startAnimation(push_in);
        }
    }

    /**
     * Returns the overlay for the frame, text or stamp button, or null for any other id.
     */
    private View getSelectedNaviView(int _id){
        switch (_id){
            case R.id.menu_frame:
                return edit_navi_frame_layout;

            case R.id.menu_text:
                return edit_navi_text_layout;

            case R.id.menu_stamp:
                return edit_navi_stamp_layout;
        }

        return null;
    }

    //********************************************************************
    //	Zoom In Slot
    //********************************************************************

	// 슬롯 줌인
	private void zoomInSelectedSlot() {

		// Block all touch area.
		mainTouchBlock(true, TouchBlockArea.ALL);

		// Hidden buttons.
		subviewController.setShuffleButtonHidden(true, true);
		// Moves the selected slot out of the layout into a zoom base view and animates it to fill
		// the edit area while the layout shrinks away. The slot's parent index and base view are
		// stored in SlotManager so zoom out can put it back.
		subviewController.setAdjustResetButtonHidden(true, true);

		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		final Layout.LayoutType currentLayoutType = currentLayout.getType();

		int layoutViewWidth  = controller.view.getWidth();
		int layoutViewHeight = controller.view.getHeight();

		// The border spacing is scaled by the shorter side of the layout view.
		int layoutShortSide = (layoutViewWidth < layoutViewHeight) ?
                layoutViewWidth : layoutViewHeight;

		// Width of the collage shadow before scaling, in pixels.
		final float shadowSizeMagCollage = 20f;

		SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
		SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

		final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
		slotView.setShadowOn(false);
		slotView.setInteractionEnabled(false);
		slotView.setDrawingCache(false);

		int zoomInSlotIndex = 0;

		float baseParentX = 0; float baseParentY = 0;
		float baseParentW = 0; float baseParentH = 0;
        float slotX = 0f; float slotY = 0f;

		// The slot leaves its parent; its index is kept so zoom out reinserts it in the same
		// drawing order.
		RelativeLayout slotViewParent = (RelativeLayout)slotView.getParent();
		if (slotView.getParent() != null) {

			baseParentX = slotViewParent.getX();
			baseParentY = slotViewParent.getY();

			baseParentW = slotViewParent.getWidth();
			baseParentH = slotViewParent.getHeight();

			// Slot views carry a 20-pixel shadow inset on each side, so the image starts 20 pixels
			// in.
			slotX = slotView.getX() + 20;
			slotY = slotView.getY() + 20;

			// Stitch slots add the scroll offset.
			if (currentLayoutType == Layout.LayoutType.Stitch) {
                Point scrollPoint = ((BaseViewStitch)controller.view).getOffset();
                slotX += scrollPoint.x;
                slotY += scrollPoint.y;
			}

			zoomInSlotIndex = slotViewParent.indexOfChild(slotView);
			slotViewParent.removeView(slotView);
		}

		// Add zoom in base view.
		final ZoomInSlotBaseView zoomInSlotBaseView = new ZoomInSlotBaseView(getApplicationContext());
		SlotManager.sharedInstance().setZoomedSlotView(slotView);
		SlotManager.sharedInstance().setZoomedSlotBaseView(zoomInSlotBaseView);
		SlotManager.sharedInstance().setZoomedSlotIndex(zoomInSlotIndex);

		// Collage: the base view starts at the item's position, scale and angle, and is sized to
		// the item rectangle minus the scaled shadow on each side.
		if (currentLayoutType == Layout.LayoutType.Collage) {
			final CollageControlView collageSlot = slotView.getCollageSlot();

			float loadRatio = collageSlot.getItemLoadRatio();
			float decoZoomRatio = loadRatio * DecoParentLayout.savedFrameRatio;

			// With a decoration ratio of 0.5, the offset is ceil(20 × 0.5) = 10 pixels on each
			// side.
			int zoomShadowOffset = (int) Math.ceil(shadowSizeMagCollage * decoZoomRatio);

			float currentBorderMag = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

			RectF collageItemRect = new RectF(collageSlot.getItemRect());

			float zoomPosX = collageItemRect.left + zoomShadowOffset;
			float zoomPosY = collageItemRect.top  + zoomShadowOffset;

			// Without a border margin, 2 more pixels come off each size.
			final float zoomBaseW = collageItemRect.width()  - zoomShadowOffset*2 -
                (currentBorderMag <= 0 ? 2 : 0);
			final float zoomBaseH = collageItemRect.height() - zoomShadowOffset*2 -
                (currentBorderMag <= 0 ? 2 : 0);

			float baseScale = collageSlot.getScale();
			if (Common.isTablet) baseScale = baseScale * DecoParentLayout.getCurrentConfigurationRatio();

			float baseDegree = collageSlot.getAngle();

			slotView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams slotBaseViewParam = new RelativeLayout.LayoutParams((int)zoomBaseW, (int)zoomBaseH);
			slotBaseViewParam.rightMargin  = (int)-zoomBaseW;
			slotBaseViewParam.bottomMargin = (int)-zoomBaseH;
			zoomInSlotBaseView.setLayoutParams(slotBaseViewParam);
			zoomInSlotBaseView.setOriginalPosition(new PointF(zoomPosX, zoomPosY));
			zoomInSlotBaseView.setBackgroundColor(Color.WHITE);

			layout_area.addView(zoomInSlotBaseView);

			zoomInSlotBaseView.setX(zoomPosX);
			zoomInSlotBaseView.setY(zoomPosY);
			zoomInSlotBaseView.setScaleX(baseScale);
			zoomInSlotBaseView.setScaleY(baseScale);
			zoomInSlotBaseView.setRotation(baseDegree);
			zoomInSlotBaseView.setCollageZoomInPrevStatus(
                    (int)zoomPosX, (int)zoomPosY, baseScale, baseDegree);


			zoomInSlotBaseView.addView(slotView);
			slotView.setX((zoomBaseW - slotView.getWidth()) / 2f);
			slotView.setY((zoomBaseH - slotView.getHeight()) / 2f);
			slotView.setScaleX(decoZoomRatio);
			slotView.setScaleY(decoZoomRatio);

			// Shrinking the wrap view to zero scale takes 900 ms. Its start launches the 1350 ms
			// base-view animation; its end hides the wrap view.
			ViewScaleTranslateAnimation mainZoomInFrameAnimation =
					new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
			mainZoomInFrameAnimation.setDuration(900);

			mainZoomInFrameAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
					collageSlot.setVisibility(View.INVISIBLE);

					Rect viewRect = getCurrentArea(true);   // Get edit area

					int editAreaW = viewRect.width();
					int editAreaH = viewRect.height();

					// The base view is scaled by the smaller ratio and centered: a 500 by 400 base
					// in a 1000 by 1400 area scales by min(2, 3.5) = 2.
					float fixScaleW = editAreaW / zoomBaseW;
					float fixScaleH = editAreaH / zoomBaseH;
					float fixScale, fixTX, fixTY;

					if (fixScaleW < fixScaleH) {
						fixScale = fixScaleW;
					}
					else {
						fixScale = fixScaleH;
					}

					fixTX = viewRect.left + ((editAreaW - zoomBaseW) / 2f);
					fixTY = viewRect.top + ((editAreaH - zoomBaseH) / 2f);

					slotView.setScaleOfOuterView(fixScale);
					ViewRotateTranslateThenScaleAnimation frameZoomInAnimation =
							new ViewRotateTranslateThenScaleAnimation(zoomInSlotBaseView, 0,
                                    fixTX, fixTY, fixScale, fixScale);
					frameZoomInAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
					frameZoomInAnimation.setDuration(1350);

					frameZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							slotView.setInteractionEnabled(true);
							slotView.invalidate();
							mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});

					zoomInSlotBaseView.startAnimation(frameZoomInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					controller.wrapView.setVisibility(View.INVISIBLE);
                    Common.isAnimationWorking = false;
				}
			});

			controller.wrapView.startAnimation(mainZoomInFrameAnimation);
		}

		else {
			// Other layouts: the slot size minus the 40-pixel shadow, grown by twice the scaled
			// border spacing. Spacing 0.5 on a 1000-pixel short side gives 100, so the base starts
			// 50 pixels up and left of the slot and is 100 pixels larger.
			int zoomSlotW = slotView.getWidth() - 40;
			int zoomSlotH = slotView.getHeight() - 40;

			float zoomBorderMag = currentLayout.getBorderSpacing() * 0.1f * layoutShortSide;
            zoomBorderMag *= 2;
			float gappedZoomX   = slotX - ( zoomBorderMag / 2f );
			float gappedZoomY   = slotY - ( zoomBorderMag / 2f );
			int gappedZoomSlotW = (int)( (float)zoomSlotW + zoomBorderMag );
			int gappedZoomSlotH = (int)( (float)zoomSlotH + zoomBorderMag );
            int zoomBaseWidth   = gappedZoomSlotW - (zoomBorderMag <= 0 ? 2 : 0);
            int zoomBaseHeight  = gappedZoomSlotH - (zoomBorderMag <= 0 ? 2 : 0);

			// Add mask to clipping image.
            if(currentLayout.getType() == Layout.LayoutType.Magazine) {
                zoomBaseWidth+=2;
                zoomBaseHeight+=2;
                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance()
                        .getCurrentLayout().getMagazineElements();
                int slotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();
                for (MagazineElement element : magazineElements) {
                    if (element.getSlotNumber() != slotNumber) continue;

                    slotView.setSlotBackgroundColor(element.getBGColorForZoomIn());
                    break;
                }
            }

			else {
				float baseImageX = gappedZoomX;
				float baseImageY = gappedZoomY;

				// Other types draw the layout view as the background, offset to the base's
				// position.
				zoomInSlotBaseView.setBGView(controller.view);
				zoomInSlotBaseView.setBGPosition(new Point((int) baseImageX, (int) baseImageY));

				// With outside clipping, the outer path is filled to the view size and shrunk by
				// half the frame margin, which is the border margin times 0.15 times the longer
				// side, doubled.
				if (currentLayout.isOutsideClipped()) {

					Rect viewRect = controller.getViewRect();
					float layoutLongLength = (viewRect.width() > viewRect.height()) ?
                            viewRect.width() : viewRect.height();

					// Set for frame ratio
					float zoomFrameMag = (int) (currentLayout.getBorderMargin() * 0.15f * layoutLongLength);
					zoomFrameMag       = zoomFrameMag * 2;
					float frameOffset  = zoomFrameMag / 2;

					SmartPath outerClippingPath = new SmartPath(currentLayout.getOutsideClippingPath());
					outerClippingPath.fillInRect(new RectF(0, 0, viewRect.width(), viewRect.height()));
					outerClippingPath = outerClippingPath.createOffsetPath(-frameOffset,
                            SmartPath.PathJoinType.Round, SmartPath.PathEndType.Round, 2);
					outerClippingPath.move(-frameOffset, -frameOffset);

					zoomInSlotBaseView.setClippingPath(outerClippingPath);
					zoomInSlotBaseView.setClippingPathOffset(frameOffset);
				}
			}

			final int zoomBaseW = zoomBaseWidth;
			final int zoomBaseH = zoomBaseHeight;

			// A zoom wrap view left from an earlier zoom is removed first.
			if (zoomWrapView != null) {
				ViewGroup parent = (ViewGroup)zoomWrapView.getParent();
				if (parent != null)
					parent.removeView(zoomWrapView);

				zoomWrapView = null;
			}

			zoomWrapView = new RelativeLayout(this);
			// Software layer, with bitmap filtering in its paint.
			zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
			RelativeLayout.LayoutParams wrapViewParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			wrapViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			zoomWrapView.setLayoutParams(wrapViewParam);
			// Starts with the wrap view's translation and scale so the base appears where the slot
			// was.
			zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
			zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
			zoomWrapView.setScaleX(controller.wrapView.getScaleX());
			zoomWrapView.setScaleY(controller.wrapView.getScaleY());

			layout_area.addView(zoomWrapView);

			RelativeLayout.LayoutParams zoomBaseParam = new RelativeLayout.LayoutParams(zoomBaseW, zoomBaseH);
			zoomBaseParam.rightMargin = -zoomBaseW;
			zoomBaseParam.bottomMargin = -zoomBaseH;

			zoomInSlotBaseView.setLayoutParams(zoomBaseParam);

			zoomWrapView.addView(zoomInSlotBaseView);

			zoomInSlotBaseView.setX((int) (gappedZoomX + baseParentX));
			zoomInSlotBaseView.setY((int) (gappedZoomY + baseParentY));

			// Position as fractions of the parent's size: a slot at x 300 in a 1000-pixel parent
			// gives 0.3, which zoom out multiplies back by the layout width.
			PointF originPos = new PointF(slotX / baseParentW, slotY / baseParentH);

			// Stitch fractions are taken against the content rectangle after removing the scroll
			// offset.
			if (currentLayoutType == Layout.LayoutType.Stitch) {
				slotView.setImageScrollingEnabled(false);
				controller.view.setStitchLocationIndicatorVisible(false);
				Point stitchOffset = ((BaseViewStitch)controller.view).getOffset();
                Rect stitchRect = ((BaseViewStitch)controller.view).getContentRect();
				slotX -= stitchOffset.x;
				slotY -= stitchOffset.y;
                slotX -= stitchRect.left;
                slotY -= stitchRect.top;
				originPos.set(slotX / stitchRect.width(), slotY / stitchRect.height());
			}

			zoomInSlotBaseView.setOriginalPosition(originPos);

			zoomInSlotBaseView.addView(slotView);
			// Inside the base the slot is placed at half the border, minus its 20-pixel shadow.
			slotView.setX(zoomBorderMag / 2f - 20);
			slotView.setY(zoomBorderMag / 2f - 20);

			ViewScaleTranslateAnimation mainZoomInFrameAnimation =
					new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
			mainZoomInFrameAnimation.setDuration(450);
			mainZoomInFrameAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
					Rect viewRect = getCurrentArea(true);   // Get edit area

					float editAreaW = viewRect.width();
					float editAreaH = viewRect.height();

					float fixScaleW = editAreaW / zoomBaseW;
					float fixScaleH = editAreaH / zoomBaseH;
					float fixScale, fixTX, fixTY;

					if (fixScaleW < fixScaleH) {
						fixScale = fixScaleW;
					}
					else {
						fixScale = fixScaleH;
					}

					fixTX = viewRect.left + ((editAreaW - zoomBaseW) / 2f);
					fixTY = viewRect.top + ((editAreaH - zoomBaseH) / 2f);

					slotView.setScaleOfOuterView(fixScale);
					slotView.setRotation(0);
					// A scaled or moved zoom wrap view returns to identity while the base zooms,
					// except for stitch.
					if (currentLayoutType != Layout.LayoutType.Stitch) {
						if (zoomWrapView.getScaleX() != 1 || zoomWrapView.getScaleY() != 1 ||
								zoomWrapView.getTranslationX() != 0 || zoomWrapView.getTranslationY() != 0) {
							ViewScaleTranslateAnimation wrapViewAnimation =
									new ViewScaleTranslateAnimation(zoomWrapView, 1f, 1f, 0f, 0f);
							wrapViewAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
							wrapViewAnimation.setDuration(900);
							zoomWrapView.startAnimation(wrapViewAnimation);
						}

					}

					ViewTranslateThenScaleAnimation frameZoomInAnimation =
							new ViewTranslateThenScaleAnimation(zoomInSlotBaseView,
                                    fixTX, fixTY, fixScale, fixScale);
					frameZoomInAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
					frameZoomInAnimation.setDuration(900);
					frameZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (currentLayoutType == Layout.LayoutType.Stitch)
								slotView.setImageScrollingEnabled(true);
							slotView.setInteractionEnabled(true);
							slotView.invalidate();
							Common.isAnimationWorking = false;

                            mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});

					zoomInSlotBaseView.startAnimation(frameZoomInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					controller.wrapView.setVisibility(View.INVISIBLE);
				}
			});

			controller.wrapView.startAnimation(mainZoomInFrameAnimation);
		}
	}

    // zoom out the selected slot
    private void zoomOutSelectedSlot()
    {
        zoomOutSelectedSlot(null);
    }

    private void zoomOutSelectedSlot(final Executor completion)
    {
        zoomOutSelectedSlot(true, completion);
    }

    /**
     * Animates the zoomed slot back to its place and reinserts it into the layout view at its
     * saved index. Collage returns to the item's position, angle and scale; other types return to
     * the stored fractions minus half the border. SlotManager's zoom fields are cleared at the end
     * of this method, while the animation keeps its own references.
     */
    private void zoomOutSelectedSlot(final boolean shadowOn, final Executor completion)
    {
        int layoutWidth = controller.view.getWidth();
        int layoutHeight = controller.view.getHeight();

        int shortSide = (layoutWidth < layoutHeight) ? layoutWidth : layoutHeight;

        // Half of twice the scaled border spacing, which equals the border offset used at zoom in.
        float halfBorderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * shortSide * 2 / 2;

        // Slot interaction stays off until the animation ends.
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);
        SlotManager.sharedInstance().setSlotLongTouchEnabled(true);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

        final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

        if (zoomBaseView != null) {
            final SlotView slotView = SlotManager.sharedInstance().getZoomedSlotView();

            // Animation for collage.
            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {

                CollageControlView collageItem = slotView.getCollageSlot();

                float collageItemLoadRatio = collageItem.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;

                int slotShadowMargin = (int) Math.ceil(20 * collageItemLoadRatio);

                RectF collageRect = new RectF(collageItem.getItemRect());

                float x = collageRect.left + slotShadowMargin;
                float y = collageRect.top + slotShadowMargin;
                float scale = collageItem.getScale();

                if (Common.isTablet) {
                    scale = collageItem.getScale() * DecoParentLayout.getCurrentConfigurationRatio();
                }

                float degree = collageItem.getAngle();

                ViewRotateTranslateThenScaleAnimation slotAnimation = new ViewRotateTranslateThenScaleAnimation(zoomBaseView, degree, x, y, scale, scale);

                slotAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                slotAnimation.setDuration(1350);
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

                        zoomBaseView.removeView(slotView);

                        slotView.setDrawingCache(false);

                        slotView.setVisibility(View.INVISIBLE);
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
                // Target is the layout view's position plus the stored fraction of its size, minus
                // half the border.
                float x = controller.view.getX() + originalPos.x * layoutWidth - halfBorderSpacing;
                float y = controller.view.getY() + originalPos.y * layoutHeight - halfBorderSpacing;

                Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();

                if (type == Layout.LayoutType.Stitch) {
                    slotView.setImageScrollingEnabled(false);
                    Point stitchOffset = ((BaseViewStitch)controller.view).getOffset();
                    Rect contentBounds = ((BaseViewStitch)controller.view).getContentRect();
                    scaleX = 1;
                    scaleY = 1;
                    x = stitchOffset.x + originalPos.x * contentBounds.width() - halfBorderSpacing + contentBounds.left;
                    y = stitchOffset.y + originalPos.y * contentBounds.height() - halfBorderSpacing + contentBounds.top;
                }

                // Bring the zoom wrap view to the layout view scale.
                RectF expected = bottomMenuController.getLayoutViewScale(false);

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

                        // After cleanUp has run, isBackEnabled is false and the end callback does
                        // nothing.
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

                // Magazine layouts rescale through the bottom menu controller; others scale the
                // wrap view back over 950 ms.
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

        SlotManager.sharedInstance().setZoomedSlotView(null);
        SlotManager.sharedInstance().setZoomedSlotBaseView(null);
        SlotManager.sharedInstance().setZoomedSlotIndex(-1);
    }

    // show background image crop view
    private void showPhotoBGCropUI(ImageSet imgSet) {

        // Shows the crop UI at the layout's ratio. A confirmed crop becomes an image background
        // and closes the background submenu; cancel only closes the UI.
        photoBGCropUIController = new PhotoBGCropUIController(EditActivity.this, edit_activity_base_layout, controller.layout.getRatio(), imgSet);

        photoBGCropUIController.setDelegate(new PhotoBGCropUIController.PhotoBGCropDelegate() {

            @Override
            public void onButtonClicked(final boolean isCancel, final Bitmap result) {

                if (!isCancel) {

                    controller.changeLayoutBackground(Layout.LayoutBGType.Image, result, -1, null);
                    controller.refreshBackground();

                    subviewController.setAdjustResetButtonEnabled(true);
                }

                photoBGCropUIController.diappear(new Executor() {

                    @Override
                    public void execute() {

                        if (!isCancel) bottomMenuController.frameSubOff(R.id.mainSub_Frame_bg_layout);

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
        // Uses the current page and back state.
        subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
    }

    public void hideTapHere() {
        subviewController.hideTapHere();
    }

    // turn on/off close button on upgrade_layout
    private void toggleCloseButton(boolean isTurnOn) {
        // Fades the close button in or out over 300 ms.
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
        iap_layout_close.setVisibility(visibility);
    }

    // turn on/off upgrade_layout
    private void toggleUpgradePushUpAnimation(boolean isTurnOn) {
        // Showing is skipped if the panel is already visible and hides the collage tutorial.
        // Hiding moves on to the tutorial when it is due, or removes the dim view after 500 ms.
        Animation push_up;
        Animation push_down;

        if (isTurnOn) {
            if (!upgrade_layout.isShown()) {
                push_up = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                push_up.setDuration(600);
                push_up.setAnimationListener(Util.basic_listener);
                upgrade_layout.startAnimation(push_up);
                upgrade_layout.setVisibility(View.VISIBLE);

                // turn on close button
                toggleCloseButton(true);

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
        // Fades the tutorial over 600 ms. Hiding also removes the dim view after 500 ms.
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

        // Until the bottom menu controller exists, the menu mode is None.
        BottomMenuController.BottomMenuMode bottomMenuMode = BottomMenuController.BottomMenuMode.None;

        if (bottomMenuController != null) {
            bottomMenuMode = bottomMenuController.getCurrentMode();
        }

        return getArea(includeMargin, current_main_page, currentDetailEditMode, bottomMenuMode);
    }

    @Override
    public Rect getArea(boolean includeMargin, EditMode editMode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomModeEdit) {

        return getArea(false, includeMargin, editMode, detailEditMode, bottomModeEdit);

    }

    /**
     * Starts from the whole base layout and subtracts the panels the state shows. On the frame
     * page: the frame or background submenu, or the main bar plus the sub bar except on magazine
     * layouts unless option is true. Text and stamp subtract both bars, Filter the main bar, list
     * and slider when a filter is set, Rotate both bars and the straighten slider. With a
     * 1920-pixel base, a 200 bar and a 150 sub bar, the frame main area ends at 1570.
     */
    @Override
    public Rect getArea(boolean option, boolean includeMargin, EditMode editMode, DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomModeEdit) {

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

            int imgKey = SlotManager.sharedInstance().getCurrentSelectedSlot().getImageKey();

            // If a filter is applied to the selected image
            if (!ImageManager.sharedInstance().getImage(imgKey).getFilterName().equalsIgnoreCase("None")) {

                result.bottom -= findViewById(R.id.filter_sub_opacity_slider_container).getHeight();
            }
        } else if (detailEditMode == DetailEditMode.Rotate) {

            result.bottom -= bottomBarHeight + subBottomBarHeight;

            result.bottom -= findViewById(R.id.rotate_sub_straigten_slider_container).getHeight();
        }

        // The layout-view margin comes off all four sides.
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

        // The display size, plus the navigation bar height when the system defines that dimension.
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

        // Runs only once while a save is in progress. It logs analytics, drops empty slots,
        // prepares the save, takes a screenshot and thumbnail, and hands them through
        // SaveActivity's static fields before starting it. cleanUp(true) keeps the ratio values
        // SaveActivity needs.
        if (!isSaveWorking) {

            isSaveWorking = true;

            // Flurry event for save size.
            setSaveFlurryEvent(quality);

            // Final view corrections with save menu controller.
            if (controller.layout.getType() == Layout.LayoutType.Collage || controller.layout.getType() == Layout.LayoutType.Stitch) {
                SlotManager.sharedInstance().removeEmptySlots();
            }

            saveMenuController.prepareSave();

            Bitmap baseImage = takeScreenShot();

            Size<Integer> viewSize = controller.getViewSizeForSave();

            // Thumbnail image shown in SaveActivity.
            Bitmap thumbnailImage = LayoutSaveImageCreator.createSaveImage(controller.layout, SaveQuality.Thumbnail, viewSize, this, null);

            SaveActivity.thumbnail = thumbnailImage;
            SaveActivity.bgImage = baseImage;
            SaveActivity.controller = controller;
            SaveActivity.quality = quality;
            SaveActivity.viewSize = viewSize;
            Intent saveIntent = new Intent(getApplicationContext(), SaveActivity.class);

            saveIntent.putExtra("ReturnActivity", EditActivity.class.getName());
            startActivity(saveIntent);

            cleanUp(true);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * App install delegate implement
     */
    @Override
    public void onAppNotInstalled() {
        // Tells the user the chosen SNS app is not installed.
        createDialog(Common.DialogIndex.Save_ShareSNS).show();
    }
 	
 	@Override
	public void setTextInfo(String msg, TextInfoDelegate.TextPosition position) {
 		float positionY;
 		
 		Rect viewRect = getCurrentArea(false);
 		
 		if( position.equals(TextInfoDelegate.TextPosition.Top) ){
 			positionY = viewRect.centerY()*0.4f;
		} else if( position.equals(TextInfoDelegate.TextPosition.Bottom) ){
			positionY = viewRect.bottom*0.9f;
		} else {
			positionY = viewRect.centerY();
		}

		text_info.setY(positionY);
		text_info.setText( msg+" " );
	}

	@Override
	public void onClickStampUpgrade() {
		setToggleEmptyView(true, 0.9f, null);
		toggleUpgradePushUpAnimation(true);
		toggleCloseButton(true);
	}

	@Override
	public void fadeInTextView() {
		if (fadeout_text_handler.hasMessages(0))
			fadeout_text_handler.removeMessages(0);
	
		remove_alpha = 255;
		if(Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
			text_info.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			text_info.setAlpha(1.0f);
		}
		
		text_info.invalidate();
		text_info.setVisibility(TextView.VISIBLE);
	}

	@Override
	public void fadeOutTextView(int delay) {
		if (fadeout_text_handler.hasMessages(0))
			fadeout_text_handler.removeMessages(0);
		
		fadeout_text_handler.sendEmptyMessageDelayed(0, delay);
	}

	@Override
	public void onGetKeyboardHeightListener() {
		getKeyboardHeight();
	}

	@SuppressLint("NewApi")
	@Override
	public void setToggleEmptyView(boolean isTurnOn, float alpha, View.OnTouchListener listener) {

		if(isTurnOn) {
			empty_view.setAlpha(alpha);

			if(!empty_view.isShown()) {
				empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_in));
				empty_view.setVisibility(ImageView.VISIBLE);
			}

			empty_view.invalidate();
			empty_view.setOnTouchListener(listener);
		} else {
			if(empty_view.isShown()) {
				empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out));
				empty_view.setVisibility(ImageView.INVISIBLE);
			}
		}

	}
    
    
    private Dialog createDialog(Common.DialogIndex index) {
    	return this.createDialog(index, null);
    }
    
    /**
     * Builds the dialog for the index. Indexes without a case return null.
     */
    private Dialog createDialog(Common.DialogIndex index, DialogInterface.OnClickListener listener) {
        Dialog dialog = null;
        switch (index) {
        	case SDCard:
        		// The OK button dismisses, cleans up, finishes and kills the process.
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.and_main_sdcard_title))
        		.setMessage(getString(R.string.and_main_sdcard_msg))
        		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				
        				cleanUp();

        				finish();
        				android.os.Process.killProcess(android.os.Process.myPid());
        			}
        		})
        		.create();
        		break;
        	case FilterPack:
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.jbiap_s_complete_service))
        		.setMessage(getString(R.string.jbiap_l_complete_service))
        		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }  
		        })
        		.create();
        		break;
        	case UpgradePack:
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.jbiap_s_complete_service))
        		.setMessage(getString(R.string.jbiap_l_complete_service))
        		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }  
		        })
        		.create();
        		break;
        		
        	case NETWORK_DISCONNECTED:
	    		dialog = new AlertDialog.Builder(this)
	    		.setMessage(getString(R.string.ps_l_error_service))
	    		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
	    		.create();
        		break;
            
            case Save_ShareSNS:
            dialog = new AlertDialog.Builder(this)
    		.setTitle(String.format(getString(R.string.and_main_sns_install_title), SaveMenuController.snsName))
    		.setMessage(String.format(getString(R.string.and_main_sns_install_text), SaveMenuController.snsName))
    		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		})
    		.create();
            	break;
            
            case Save_ShareSNSPost:
            // Uses the caller's listener for its only button.
            dialog = new AlertDialog.Builder(this)
    		.setTitle(getString(R.string.and_instagram_title))
    		.setMessage(getString(R.string.and_instagram_msg))
    		.setPositiveButton(String.format(getString(R.string.and_instagram_button), SaveMenuController.snsName), listener)
    		.create();
            	break;
		case Save_RateReview:
			// Cancel and the negative button log the same choice; the negative button also offers
			// the upgrade.
			dialog = new AlertDialog.Builder(this)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.AskRating.toString(),
									FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
						}
					})
					.setMessage(getString(R.string.jbrn_message))
					.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.AskRating.toString(),
									FlurryLogEventCommon.FlurryKey.Choice.toString(), "OK");
							Uri marketUri = Uri.parse(MarketValues.getRateReviewLink());
							Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
							startActivity(i);
							dialog.dismiss();
						}
					})
					.setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.AskRating.toString(),
									FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
							setUpgradeAd();
							dialog.dismiss();
						}
					}).create();
			break;
        }
        
        return dialog;
    }
	
	//FLURRY
	private void setSaveFlurryEvent(LayoutSaveImageCreator.SaveQuality quality) {

		Map<String, String> articleParams = new HashMap<String, String>();
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		
		// LAYOUT
		articleParams.put(FlurryLogEventCommon.FlurryKey.LayoutName.toString(), layout.getFlurryName());
		
		if (layout.getType() == Layout.LayoutType.Magazine) {
			articleParams.put(FlurryLogEventCommon.FlurryKey.MagazineName.toString(), layout.getFlurryName());
			articleParams.put(FlurryLogEventCommon.FlurryKey.MagazineRatio.toString(), layout.getRatio()+"");
		} else {
			articleParams.put(FlurryLogEventCommon.FlurryKey.FrameName.toString(), layout.getFlurryName());
			articleParams.put(FlurryLogEventCommon.FlurryKey.Ratio.toString(), layout.getRatio()+"");
		}
		
		FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Layout.toString(), articleParams);
		articleParams.clear();
		
		// FILTER
		for (int i = 0; i < layout.getNumberOfSlots(); i++) {
			SlotView slot = SlotManager.sharedInstance().getSlot(i);
			int key = slot.getImageKey();
			ImageSet image = ImageManager.sharedInstance().getImage(key);
			
			if (image != null) {
				FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Filter.toString(), FlurryLogEventCommon.FlurryKey.FilterName.toString(), image.getFilterName());
			}
		}
		articleParams.clear();
		

		// BACKGROUND
		if (layout.getBackgroundType() == Layout.LayoutBGType.Pattern && layout.getBackgroundDetail() != null) {
			articleParams.put(FlurryLogEventCommon.FlurryKey.BackgroundType.toString(), "Pattern");
			articleParams.put(FlurryLogEventCommon.FlurryKey.BackgroundPattern.toString(), layout.getBackgroundDetail());
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Background.toString(), articleParams);
		} else if (layout.getBackgroundType() == Layout.LayoutBGType.Color && layout.getBackgroundDetail() != null) {
			articleParams.put(FlurryLogEventCommon.FlurryKey.BackgroundType.toString(), "Color");
			articleParams.put(FlurryLogEventCommon.FlurryKey.BackgroundColor.toString(), layout.getBackgroundDetail());
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Background.toString(), articleParams);
		} else if(layout.getBackgroundType() == Layout.LayoutBGType.Image) {
			articleParams.put(FlurryLogEventCommon.FlurryKey.BackgroundType.toString(), "Image");
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Background.toString(), articleParams);
		}
		
		// TEXT
		int text_count = 0;
		for (int i=0; i<DecoLayout.deco_list.size(); i++) {
			articleParams.clear();
			// text_count indexes only the text previews, so it advances on text items alone.
			// Reordering deco_list against the preview list would pair the wrong TextInfo.
			if (DecoLayout.deco_list.get(i).item_type == DecoControlView.TEXT_ITEM) {
				
				TextInfo info = DecoLayout.text_layout.editText_preview.getTextInfo(text_count);
				
				text_count++;

				articleParams.put(FlurryLogEventCommon.FlurryKey.FontName.toString(), info.getFontName());
				articleParams.put(FlurryLogEventCommon.FlurryKey.FontSpacing2.toString(), info.getSpacingState()+"");
				articleParams.put(FlurryLogEventCommon.FlurryKey.Fill.toString(), info.getColor());
				articleParams.put(FlurryLogEventCommon.FlurryKey.Style.toString(), info.getStyle());
				articleParams.put(FlurryLogEventCommon.FlurryKey.Label.toString(), info.getLabel());
				
				FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Text.toString(), articleParams);
			} else if (DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				
				StampControlView item = (StampControlView)DecoLayout.deco_list.get(i);
				StampInfo info = item.getStampInfo();
				// Magazine stamps are not logged.
				if(!info.isMagazineItem()) {
					String infoCategoryName = info.getCategoryEnName();
					
					if(info.getPhotoStampState()) {
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampCategoryName.toString(), "PhotoStamp");
					} else {
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampCategoryName.toString(), infoCategoryName);
						
						articleParams.put(FlurryLogEventCommon.FlurryKey.Stamp+infoCategoryName+FlurryLogEventCommon.FlurryKey.FileName, info.getFileName());
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampFileName.toString(), info.getFileName());
					}
					
					FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.StampModule.toString(), articleParams);
				}
			}
		}
		articleParams.clear();
		
		
		
		if (Common.MAX_MEMORY < 256) {
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.SaveQuality2.toString(), FlurryLogEventCommon.FlurryKey.Quality.toString(), quality.toString()+" 256");
		} else {
			FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.SaveQuality1.toString(), FlurryLogEventCommon.FlurryKey.Quality.toString(), quality.toString());
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(Common.isTablet && controller != null) {
			SlotManager.sharedInstance().endSlotGrab();

			if(!isResume) {
				if(controller.wrapView != null) controller.wrapView.setAlpha(0);
				if(SlotManager.sharedInstance().getZoomedSlotView() != null) SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);

				Handler changeOrientationHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						refreshOrientationChanged(false);
					}
				};
				changeOrientationHandler.sendEmptyMessageDelayed(0, 500);
			}

			ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
		}
	}
	
	/**
	 * Ends filter compare and sets the wrap view's scale to 1 after saving it. It also saves the
	 * stitch relative offset, each slot's relative offset and zoom, and the crop UI state. Then it
	 * runs the action now or 200 ms later.
	 */
	private void refreshOrientationChanged(boolean isDelay) {
		
		if(Common.isTablet) {
			Log.i("test", "REFRESH ORIENTATION CHANGE !!!");
			if (controller == null || controller.wrapView == null || controller.view == null) return;

			DecoLayout.deco_item_layout.isFrameRatioChange = true;

			if(PopupMenu.isPopupMenuShowing) PopupMenu.currentPopupMenu.hide();
			
			if (isFilterCompareOn) {
				isFilterCompareOn = false;

				text_info.setText("");
				if(Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
					text_info.setTextColor(Color.argb(0, 255, 255, 255));
				} else {
					text_info.setAlpha(0);
				}
				
				text_info.invalidate();
	
				SlotView sv = SlotManager.sharedInstance().getCurrentSelectedSlot();
				sv.setCompare(false);
				sv.redraw();
				
				ImageView filterCompare = (ImageView)findViewById(R.id.filter_compare);
				filterCompare.setSelected(false);
				filterCompare.setPressed(false);
			}

			final float savedWrapViewScaleX = controller.wrapView.getScaleX();
			final float savedWrapViewScaleY = controller.wrapView.getScaleY();

			if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {
				controller.wrapView.setScaleX(1.0f);
				controller.wrapView.setScaleY(1.0f);
			}

			float tempStitchRelativeOffset = 0.0f;

			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				tempStitchRelativeOffset = controller.view.getStitchRelativeOffsetY();
			}
			final float stitchRelativeOffset = tempStitchRelativeOffset;

			// Save slot values.
			SlotManager.sharedInstance().saveEachSlotRelativeOffsetAndZoom();
			if(photoBGCropUIController != null) photoBGCropUIController.saveCropImageViewStatus();

			final Handler orientationChangedHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset);
				}
			};

			if (isDelay) {
				orientationChangedHandler.sendEmptyMessageDelayed(0, 200);
			} else {
				refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset);
			}
		}
	}

    /**
     * Resizes the layout area, progress bar and layout view, and restores each slot's offset and
     * zoom. Two layout callbacks, one on the zoomed slot and one on the layout view, each call
     * refreshZoomedSlotPosition, which acts on the second. The second callback also restores the
     * wrap scale, the stitch offset, the deco clip and the tutorial size.
     */
    private void refreshOrientationChangedAction(final float savedWrapViewScaleX, final float savedWrapViewScaleY, final float stitchRelativeOffset) {

        Rect editArea = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);
        RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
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

                    // While a slot is zoomed the layout wrap view stays at zero scale.
                    controller.wrapView.setScaleX(0);
                    controller.wrapView.setScaleY(0);

                } else {
                    if (type == Layout.LayoutType.Magazine) {
                        bottomMenuController.refreshLayoutViewScale(false, 0L, false);

                    } else {
                        // 원래 wrapview 사이즈 유지하도록 다시 세팅.
                        if (!(savedWrapViewScaleX == 1 && savedWrapViewScaleY == 1)) { // 변경이 필요한 경우에만 처리해줌.

                            // A saved scale of 0 means the wrap view had collapsed for a zoom, so
                            // it stays at 0.
                            if (savedWrapViewScaleX != 0 && savedWrapViewScaleY != 0) {

                                RectF layoutViewRect = new RectF(controller.view.getLeft() + (int) controller.view.getX(),
                                        controller.view.getTop() + (int) controller.view.getY(),
                                        controller.view.getRight() + (int) controller.view.getX(),
                                        controller.view.getBottom() + (int) controller.view.getY());

                                Rect editAreaRect = getArea(true, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.None);

                                if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {

                                    // Fitted by the smaller ratio: a 1000 by 1400 area over an 800
                                    // by 800 view gives min(1.25, 1.75) = 1.25.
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

                // Stitch restores the relative scroll offset and copies the new offset to the deco
                // layer's stitch offset.
                if (type == Layout.LayoutType.Stitch) { // stitch 타입일 경우에는 stitch의 relative offset만 조절해 준다.
                    controller.view.setStitchRelativeOffsetY(stitchRelativeOffset);

                    // 그리고 하단 지우개 크롭 (stitch 에서만 필요함)  처리를 위해서 하단 지울 영역도 조절해 줌.
                    Point offset = ((BaseViewStitch) controller.view).getOffset();
                    DecoLayout.stitchOffset.set(offset.x, offset.y);

                    controller.view.invalidate();
                } else if (type == Layout.LayoutType.Collage) {
                    // Collage slot drawing caches are dropped so distances are recomputed.
                    SlotManager.sharedInstance().setSlotDrawingCache(false); //slot들 distance를 다시 계산하도록, bitmap cache 삭제

                }

                // 줌 슬롯의 위치와 크기 조절
                refreshZoomedSlotPosition();

                // decolayout 의 사이즈와 cliparea 도 조절
                ViewTreeObserver decoVTO = deco_layout.deco_layout.getViewTreeObserver();
                // The deco clip area is updated on the deco layer's next layout.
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
            // The wrap view fades back from alpha 0 over 200 ms.
            ViewAlphaAnimation viewAlphaAnimation = new ViewAlphaAnimation(controller.wrapView, 1);
            viewAlphaAnimation.setDuration(200);
            controller.wrapView.startAnimation(viewAlphaAnimation);
        }

        // 슬롯이 터치되어있는 상태에서 회전을 할경우 터치 처리 해제
        if (SlotManager.sharedInstance().isSlotTouched()) {
            SlotManager.sharedInstance().forceFinishSlotTouch();
        }

        // touch block 해제
        mainTouchBlock(false, TouchBlockArea.ALL);
    }

    /**
     * Acts only on the second call after the counter reset, once both layout callbacks have run,
     * and only while a slot is zoomed. It rebuilds the base view's size and position for the new
     * screen and refits it to the edit area.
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
        if (refreshZoomedSlotPositionCounter >= 2
                && zoomedSV != null) {

            refreshZoomedSlotPositionCounter = 0;

            final ZoomInSlotBaseView zoomBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

            final Rect editArea = getCurrentArea(true);
            final int layoutWidth = controller.view.getWidth();
            final int layoutHeight = controller.view.getHeight();
            final int shortSide = (layoutWidth < layoutHeight) ? layoutWidth : layoutHeight;

            final Layout.LayoutType type = controller.layout.getType();

            // Collage sizes the base from the item rectangle minus the scaled shadow and centers
            // the slot inside it at the item's scale.
            if (type == Layout.LayoutType.Collage) {

                final CollageControlView collageItem = zoomedSV.getCollageSlot();
                final float collageItemLoadRatio = collageItem.getItemLoadRatio();

                final float frameRatio = DecoParentLayout.savedFrameRatio;

                final float collageZoomImageRatio = collageItemLoadRatio * frameRatio;

                // collage type 의 경우는 cliparea 가 없으므로 zoombaseview 의 bgImage를 추가해 주어야 한다.
                float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

                int slotShadowMargin = (int) Math.ceil(20 * collageZoomImageRatio);

                final RectF collageRect = new RectF(collageItem.getItemRect());
                final float x = collageRect.left + slotShadowMargin;
                final float y = collageRect.top + slotShadowMargin;
                final float zoomBaseW = collageRect.width() - slotShadowMargin * 2 - (borderMargin <= 0 ? 2 : 0);
                final float zoomBaseH = collageRect.height() - slotShadowMargin * 2 - (borderMargin <= 0 ? 2 : 0);

                final RelativeLayout.LayoutParams zoomBaseParams =
                        new RelativeLayout.LayoutParams((int) zoomBaseW, (int) zoomBaseH);
                zoomBaseParams.rightMargin = -(int) zoomBaseW;
                zoomBaseParams.bottomMargin = -(int) zoomBaseH;
                zoomBaseView.setLayoutParams(zoomBaseParams);
                zoomBaseView.setOriginalPosition(new PointF(x, y));
                zoomBaseView.setBackgroundColor(Color.WHITE);

                zoomedSV.setX((zoomBaseW - zoomedSV.getWidth()) / 2);
                zoomedSV.setY((zoomBaseH - zoomedSV.getHeight()) / 2);

                zoomedSV.setScaleX(collageZoomImageRatio * 1);
                zoomedSV.setScaleY(collageZoomImageRatio * 1);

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

                // Other types remove the 40-pixel shadow and add twice the scaled border spacing:
                // spacing 0.5 on a 1000-pixel side gives 100, with 1 pixel less when the border is
                // zero or below.
                final int slotW = zoomedSV.getWidth() - 40; // 그림자 여유분 빼줌
                final int slotH = zoomedSV.getHeight() - 40;

                float slotX = 0, slotY = 0;

                if (zoomedSV.getParent() != null) {
                    slotX = zoomedSV.getX() + 20;
                    slotY = zoomedSV.getY() + 20;
                    if (type == Layout.LayoutType.Stitch) {
                        Point offset = ((BaseViewStitch) controller.view).getOffset();
                        slotX += offset.x;
                        slotY += offset.y;
                    }
                }

                // border margin에 따라 필요한 margin을 계산해 준다.
                float borderSpacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing();
                float borderMargin = borderSpacing * 0.1f * shortSide * 2;
                float halfBorderMargin = borderMargin / 2;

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

                zoomedSV.setX(halfBorderMargin - 20);
                zoomedSV.setY(halfBorderMargin - 20);

                zoomedSV.invalidate();
            }

            if (zoomBaseView != null) {
                ViewAlphaAnimation viewAlphaAnimation = new ViewAlphaAnimation(zoomBaseView, 1);
                viewAlphaAnimation.setDuration(200);
                zoomBaseView.startAnimation(viewAlphaAnimation);
            }
        }
    }

    /**
     * On tablets the progress bar is 45% of the screen's short side, so 1600 gives 720, centered
     * on the edit area.
     */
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
        // The confirmation dialog is skipped for one market type.
        updateUI_handler.sendEmptyMessage(0);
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
        // Forwards lifecycle calls to the purchase manager.
        MainActivity.iapManager.onStart(EditActivity.this);
    }

    // 태블릿에서는 복귀 시 화면을 다시 갱신하도록 표시해 둔다.
    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.iapManager.onPause();

        if (Common.isTablet) {
            // Marks that onResume must refresh the tablet layout.
            isResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.iapManager.onResume();

        // On tablets the views go transparent and refresh 200 ms later.
        if (isResume && Common.isTablet && controller != null) {
            if (controller.wrapView != null)
                controller.wrapView.setAlpha(0);

            // 줌 슬롯 - orientation change 처리
            if (SlotManager.sharedInstance().getZoomedSlotView() != null)
                SlotManager.sharedInstance().getZoomedSlotBaseView().setAlpha(0);

            refreshOrientationChanged(true);
            isResume = false;
        }

        // On the text page the keyboard state is restored 500 ms after resume.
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

    private void setUpgradeAd() {
        // Shows the upgrade offer only when the full upgrade is not owned.
        if (!IAPManager.upgrade_order) // 업그레이드 상태가 아닐때
        {
            upgradeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Filters one slot's preview in the background for an apply-to-all batch. The first task to
     * start sets startTime. The first to finish filtering sets waitTime to whatever remains of 250
     * ms, or 600 ms for stitch, and every task then waits that long. Filtering in 100 ms on a
     * non-stitch layout gives a 150 ms wait.
     */
    private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private int slotCount;
        private int filterNumber;
        private ImageSet imgSet;
        private SlotView slot;

        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
            super();

            this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
            this.filterNumber = filterNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object ... params) {

            Bitmap filteredPreview = null;

            int maxProgressWaitingMillisecond;
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                maxProgressWaitingMillisecond = 600;
            }
            else {
                maxProgressWaitingMillisecond = 250;
            }

            try {
                if (imgSet == null) {
                    return null;
                }

                if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                }

                Bitmap preview = imgSet.getPreview();

                // Filter -1 produces no filtered preview and a 200 ms wait.
                if (this.filterNumber >= 0) {
                    filteredPreview = FilterUtil.setFilterEffect(preview,
                            this.filterNumber,
                            imgSet.getPreviewSize());
                }

                // FEATURE: 필터 시간 차 없이 시간 계산 위한 부분
                if (waitTime < 0 && imgSet != null) {
                    if (this.filterNumber == -1) {
                        waitTime = 200;
                    }
                    else {

                        long progressingTime = System.currentTimeMillis() - startTime;

                        if (progressingTime < maxProgressWaitingMillisecond) {
                            waitTime = maxProgressWaitingMillisecond - progressingTime;
                        }
                        else {
                            waitTime = 0;
                        }

                    }
                }

                if (waitTime > 0) {

                    synchronized (this) {
                        try {
                            wait(waitTime);
                        } catch (InterruptedException e1) {
                        }
                    }
                }

                // Any exception returns null.
                return filteredPreview;

            } catch (Exception e) {

            }

            return null;

        }

        @Override
        protected void onPostExecute(Bitmap filteredPreview) {

            // On the UI thread: sets the filter name, stores the preview and redraws the slot.
            // Progress is position × 100 / slotCount. Only the task with the last position ends
            // the batch: it hides the bar after 400 ms, restores shadows and unblocks touch 450 ms
            // later. Stitch first scrolls to the slot over 400 ms.
            if(imgSet != null) {

                if (imgSet.getFilterNumber() == -1) {
                    imgSet.setFilterName("None");
                }
                else {
                    imgSet.setFilterName(FilterListView.filterAdapter.total.get(filterNumber).filterName);
                }

                imgSet.setFilteredPreview(filteredPreview);

                // 5. SlotView 새로고침
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    slot.setDrawingCache(false);
                    controller.refreshView();
                } else {
                    slot.invalidate();
                }

                final float loadProgressValue = ((position * 100.0f) / slotCount);

                subviewController.setLoadProgressValue((int) (loadProgressValue));

                Executor completionExecutor = new Executor() {
                    @Override
                    public void execute() {
                        // 모든 progress 가 실행되어야 한다
                        if (position >= slotCount) {

                            subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);

                            // 적용이 끝난 후에 그림자를 보여준다.
                            SlotManager.sharedInstance().setSlotShadowVisible(true);

                            SlotManager.sharedInstance().allSlotInvalidate();

                            // View refresh
                            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                                slot.setDrawingCache(false);
                                controller.refreshView();
                            }

                            mainTouchBlockerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainTouchBlock(false, TouchBlockArea.ALL);
                                }
                            }, 450);
                        }
                    }
                };

                // 5. stitch 모드일 경우는 Slot 을 찾아 stich view 의 스크롤을 변경
                if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                    controller.view.stitchScrollTo(-slot.getY(), 400, completionExecutor, false);
                } else {
                    completionExecutor.execute();
                }
            }

        }

    }
}
