package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.FontHistoryListener;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.ScaleViewSizeForTablet;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate, EmptyViewDelegate, TextInfoDelegate, FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate {
	
	public enum DetailEditMode {
		None,
		Filter,
		Rotate
	}
	
	public enum EditMode {
		Frame,
		Text,
		Stamp
	}
	
	public enum TouchBlockArea {
		ALL,
		BottomMenu
	}
	
	private boolean isBackEnabled = false;

	private RelativeLayout edit_activity_base_layout; 
	
	/**
	 * Static, so this value and the other static fields outlive a single activity instance.
	 */
	public static EditMode current_main_page = EditMode.Frame;
	
	private RelativeLayout layout_area;
	private RelativeLayout collage_tutorial_layout;

	public static SubviewController subviewController = null;
	public LayoutViewController controller = null;
	
	private DecoLayout deco_layout;
	
	private RelativeLayout upgrade_layout;
	
	private ImageView upgrade_image;
	private ImageView iap_layout_close;
	private ImageView collage_tutorial_close;
	
	private boolean isPictureLoadFirst;
	/**
	 * Starts as "Empty", so a layout with any other name is treated as a changed layout and takes
	 * the zoom-reset and appear-animation path.
	 */
	public static String previousLayoutName = new String("Empty");
	
	private TextSeekbarSpoidView_Indicator spoid_indicator;
	private TextView text_info;
	
	private FontHistoryListener fontHistoryListener = null;
	
	private BottomMenuController bottomMenuController = null;
	
	private View.OnClickListener setting_close_listener;
	private View.OnClickListener upgrade_listener;
	private View.OnClickListener collage_tutorial_listener;
	
	private void setPreviewBitmapFromCamera(final PictureInfo info) {
		
		// Runs 500 ms after the call rather than at once.
		edit_activity_base_layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Touches stay blocked from here until the next global layout of the base layout
				// has refreshed the controller.
				mainTouchBlock(true, TouchBlockArea.ALL);
				
				// Intent_function.slotNumberForCameraIntent is -1 when the camera result names no
				// slot. The number of filled slots is then used as the slot index, so with 3
				// filled slots the picture goes to slot 3.
				int slotNum = Intent_function.slotNumberForCameraIntent;
				if(slotNum == -1)
					slotNum = SlotManager.sharedInstance().countImageFilledSlot();
				
				SlotView sv = SlotManager.sharedInstance().getSlot(slotNum);
				
				// Read the old key before setImageKey below overwrites it; it is needed to release
				// the replaced image.
				int prevKey = sv.getImageKey();
				
				final int previewSize = Common.getPreviewSize();
				final Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), previewSize, info);
				Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);
				
				ImageSet imgSet = new ImageSet(info, preview, thumb);
				imgSet.makeOld();
				
				// The new image is registered before the old one is removed, so the slot never
				// points at a key that ImageManager no longer holds.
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
					
					// The 500 ms delay lets the stitch view lay out the newly added slot before
					// its Y is read.
					controller.view.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// If the slot is the last filled one, scroll to the end. Otherwise
							// scroll by the slot's negative Y so that its top comes into view.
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
				
				final ViewTreeObserver vto = edit_activity_base_layout.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            public void onGlobalLayout() { 
		            	// Unregister first so this handler runs only once. Global layout fires on
		            	// every later layout pass too.
		            	OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);
		            	
		            	if(controller != null){
		            		controller.refreshView();
		            	}
		            	mainTouchBlock(false, TouchBlockArea.ALL);
		            	// Shuffle is enabled only while the current layout has at least one filled
		            	// slot.
		            	subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
		            }
		        });
				
			}
		}, 500);
	}

	private ImageSet setPreviewBitmapForBG(PictureInfo info){
		Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);
	
		// A null result means no preview could be built, and callers must handle it. No thumbnail
		// is made for backgrounds.
		if(preview != null)
    		return new ImageSet(info, preview, null);
		else
			return null;
	}
	
	private void setLayoutArea(){
		upgrade_layout = (RelativeLayout)findViewById(R.id.upgrade_layout);
		iap_layout_close = (ImageView)findViewById(R.id.iap_layout_close);
		iap_layout_close.setOnClickListener(setting_close_listener);
		upgrade_image = (ImageView)findViewById(R.id.upgrade_image);
		upgrade_image.setOnClickListener(upgrade_listener);
		ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
		subviewController.initShuffleTapHere(this);
		
		layout_area = (RelativeLayout)findViewById(R.id.layout_area);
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
				
				// Returning true consumes every touch on the layout area. Only ACTION_UP has an
				// effect: it closes the filter-apply submenu.
				return true;
			}
		});
		
		
		RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) layout_area.getLayoutParams();
		// The area is sized for the plain main Frame menu state, not for whatever mode is active.
		picLayoutParams.height = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main).height();
		layout_area.setLayoutParams(picLayoutParams);
		
		setPreviewBitmapFromGallery();
		
		controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
		controller.setDelegate(this);
		controller.setEditArea(this);
		// The view stays hidden until one of the appear paths below makes it visible.
		controller.view.setVisibility(View.INVISIBLE);

		// Index 0 places the layout view behind any other children of layout_area.
		layout_area.addView(controller.wrapView, 0);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(viewParams);
		
		controller.refreshBackground();
		controller.refreshViewSize();

		
		bottomMenuController.initSubLayout(this,controller);

		
		bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
		bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);
		
		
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
		int size = edit_activity_base_layout.getHeight() - main_menu_layout.getHeight();
		DecoLayout.text_layout.setTextViewHeight(size);
		

		spoid_indicator = (TextSeekbarSpoidView_Indicator)findViewById(R.id.spoid_indicator);

		text_info = (TextView)findViewById(R.id.text_info);
		
		
		collage_tutorial_layout  = (RelativeLayout)findViewById(R.id.collage_tutorial_layout);
		collage_tutorial_close = (ImageView)findViewById(R.id.collage_tutorial_close);
		collage_tutorial_close.setOnClickListener(collage_tutorial_listener);
		
		// Slot and deco setup waits for the first layout of the controller's view, so sizes and
		// clip areas are measured. Touches are blocked while it runs.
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
	        	
                // Magazine attachments are rebuilt only when the layout name changed, compared
                // case-insensitively. An unchanged magazine layout keeps the attachments it
                // already has.
                if(!previousLayoutName.equalsIgnoreCase(currentLayout.getName())){
                	DecoLayout.stamp_layout.removeAllMagazineAttachments();
	                if(currentLayout.getType() == Layout.LayoutType.Magazine)
	                	DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
                }
                controller.setExecutorForSlotRefreshFinish(new Executor() {
					@Override
					public void execute() {
						
                        SlotManager.sharedInstance().allSlotSetOriginalPosition();
                        SlotManager.sharedInstance().setSlotDrawingCache(false);
						final Layout.LayoutType currentLayoutType = currentLayout.getType();
						String currentLayoutName = currentLayout.getName();
                        SlotManager.sharedInstance().refreshSlotsWithNewImage();
                        // Collage and stitch layouts keep newly filled slots visible. Other
                        // layouts hide them, presumably until their appear animation.
                        if(currentLayoutType != Layout.LayoutType.Collage && currentLayoutType != Layout.LayoutType.Stitch){

                        	SlotManager.sharedInstance().hideSlotsWithNewImage();
                        }
                        
                        subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
                        subviewController.setAdjustResetButtonEnabled(SubviewController.getAdjustResetButtonEnableStatus());
                        
                        if(current_main_page == EditMode.Frame){
                        	// !isPictureLoadFirst is passed as the third argument when showing the
                        	// shuffle button.
                        	subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);
                        	subviewController.setAdjustResetButtonHidden(false, true);
                        }
                        
                        // For a new layout, zoom is reset and the view appears in one of three
                        // ways. Magazine uses a 500 ms delayed appear animation. Collage and
                        // stitch appear immediately. All other types use the scale animation.
                        if(!previousLayoutName.equalsIgnoreCase(currentLayoutName)){
                        	

                        	SlotManager.sharedInstance().allSlotZoomReset();
                        	if(currentLayout.getType() == Layout.LayoutType.Magazine){
		                        controller.view.setVisibility(View.VISIBLE);
		                        controller.willAnimateAppear();
		                        // This Handler is created inside onGlobalLayout, so it is bound to
		                        // the UI thread's looper and handleMessage runs there.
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
                        		// A stitch view is never made visible here, neither in this branch
                        		// nor the unchanged-layout branch below.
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
                
                // Runs after the slot-refresh executor has been installed, so the executor is in
                // place for this refresh.
                controller.refreshView();
                controller.wrapView.setEventDelegate(EditActivity.this);
                
                
                
                // The frame navigation toggle opens only when the intent carries ShouldShowNavi
                // set to true.
                if(getIntent().hasExtra("ShouldShowNavi") && getIntent().getExtras().getBoolean("ShouldShowNavi")){
            		naviToggle(R.id.menu_frame);
            	}
                
                DecoLayout.setInteractionEnabled(true);
                // Back and save-finish actions are enabled only after the layout view has been set
                // up.
                isBackEnabled = true;
                setSaveFinishAction();
                
                
	        }
	    });	
	}
	
	private void viewScaleAppearAnimation(final Layout currentLayout){
		// From KitKat on, the view starts at 0.7 scale and is animated to 1.0 at its current X/Y,
		// after a 200 ms post. Older versions use a ScaleAnimation from 0.7 to 1.0 about the
		// view's centre.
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
							// Common.isAnimationWorking is true for the 500 ms the appear
							// animation runs.
							Common.isAnimationWorking = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// afterViewAppear runs before the flag is cleared, so during that call
							// isAnimationWorking still reads true.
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
					// Same ordering as the KitKat branch: afterViewAppear runs first, then the
					// flag is cleared.
					afterViewAppear(currentLayout);
					Common.isAnimationWorking = false;
				}
			});
			controller.view.startAnimation(appearAnimation);
		}
	}
}
