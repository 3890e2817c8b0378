package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.IAP.IAPManager;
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
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EditActivity extends Activity implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate,
		TextLayout.GetKeyboardHeightDelegate,	SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.AppInstallCheckDelegate,
		SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate, EmptyViewDelegate, TextInfoDelegate, FilterListView.FilterListViewDelegate,
        IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate{

	public static EditActivity globalAccess = null;

	public static EditMode current_main_page = EditMode.Frame;

	public static SubviewController subviewController = null;

    private Intent_function intent_function;

	private boolean isBackEnabled = false;

    public LayoutViewController controller = null;
    private BottomMenuController bottomMenuController = null;

    private SaveMenuController saveMenuController = null;

    private RelativeLayout edit_navi_frame_layout;
    private RelativeLayout edit_navi_text_layout;
    private RelativeLayout edit_navi_stamp_layout;
    private ImageView empty_view;

    private TextView text_info;
    private int remove_alpha = 255;

	private RelativeLayout edit_activity_base_layout;

	private RelativeLayout upgrade_layout;

	private Random randomGenerator = null;
	
	private FilterListView filterListController;

	private DecoLayout deco_layout;
	
	private int layoutAreaSettingCounter = 0;

	private ImageView mainTouchBlockerView = null;

	private final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
	private int chanceGetKeyboardH = 0;

	private boolean isFilterCompareOn = false;
	
	private boolean isPictureLoadFirst;
	private boolean isCollageFirst;

    private RelativeLayout zoomWrapView = null;

    private PhotoBGCropUIController photoBGCropUIController = null;

	private View.OnClickListener setting_close_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (upgrade_layout.isShown()) {
				Animation push_down = AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out);
				push_down.setAnimationListener(Util.basic_listener);
				upgrade_layout.startAnimation(push_down);
				upgrade_layout.setVisibility(View.INVISIBLE);

				// On first collage use, closing the upgrade panel leaves the dimmed cover up and
				// starts the collage tutorial instead of removing it.
				if (isCollageFirst) {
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
		@Override
		public void onClick(View v) {
			// Purchase taps are ignored while an animation is running.
			if (!Common.isAnimationWorking) {
				MainActivity.iapManager.buyIAPItem(EditActivity.this, 2, -1);
			}
		}
	};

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
		@Override
		public void onClick(View v) {
			// Stores the flag so the tutorial is not shown again on later launches.
			toggleCollageTutorialAnimation(false);
			Common.editor.putBoolean("isCollageMenuFirst", false);
			Common.editor.commit();
			isCollageFirst = false;
		}
	};

	// Fades the info text out step by step, then hides it.
	private final Handler fadeout_text_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message lowers the alpha by 10 and posts the next step at once, so a full 255
			// fades in 26 steps (250, 240, ... 10, then clamped to 0) before the text is hidden.
			if (remove_alpha > 0) {
				remove_alpha -= 10;
				// Clears the text at the point the alpha is clamped from a negative value to 0.
				if (remove_alpha < 0) {
					remove_alpha = 0;
					text_info.setText("");
				}

				// Below API 11 View.setAlpha is not available, so the fade goes into the text
				// color instead.
				if (Common.API_VERSION < 11) {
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

	private boolean isResume = false;

	private int refreshZoomedSlotPositionCounter = 0;

	private final Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setToggleEmptyView(true, 0.9f, Util.none_listener);
			// The upgrade panel and close button appear 500 ms after the cover is shown.
			upgrade_layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					toggleUpgradePushUpAnimation(true);
					toggleCloseButton(true);
				}
			}, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so static callers can reach this instance during setup.
		globalAccess = this;
		
		PopupMenu.isPopupMenuShowing = false;

		super.onCreate(savedInstanceState);

        if(Common.isTablet){
            setContentView(R.layout.edit_activity_tablet);
        }else{
            // Phones stay in portrait; tablets follow the device rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.edit_activity);
        }

        ImageManager.sharedInstance().reloadAllPreviewImage(getApplicationContext());

        MainActivity.iapManager.setIAPFinishListener(this);
        MainActivity.iapManager.setIAPManager(this, false);

        getMaximumTextureSize();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		edit_activity_base_layout = (RelativeLayout) findViewById(R.id.edit_activity_base_layout);

		empty_view = (ImageView) findViewById(R.id.empty_view);
		empty_view.setOnTouchListener(Util.none_listener);
		empty_view.setAlpha(0.5f);

		subviewController = new SubviewController(this, this);

		if (getIntent().hasExtra("ShouldShowScreenShotCover")) {
			empty_view.setVisibility(View.INVISIBLE);
			if (getIntent().getExtras().getBoolean("ShouldShowScreenShotCover")) {
				coverWithScreenShot(true);
			}
		}

		if (getIntent().hasExtra("MainActivity") && getIntent().getExtras().getBoolean("MainActivity")) {
			LayoutManager.sharedInstance().setCurrentLayoutAsResetTarget();
        }
        
		mainTouchBlockerView = (ImageView) findViewById(R.id.main_touch_blocker);
		mainTouchBlockerView.setBackgroundColor(Color.TRANSPARENT);
		// Always consumes the touch, so views below this one get no input while it is shown.
		mainTouchBlockerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		SlotManager.sharedInstance().setDelegate(this);
		SlotManager.sharedInstance().setEditArea(this);

		// Each view is measured once and then hidden with GONE; layoutAreaSetting counts these
		// callbacks to know when all six have laid out.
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
                    // Removes the listener before hiding the view, since setting GONE triggers
                    // another layout pass that would call it again and add to the counter twice.
                    OSVersionException.removeOnGlobalLayoutListener(findViewById(subViewID), this);
					findViewById(subViewID).setVisibility(View.GONE);
					
					layoutAreaSetting();
				}
			});
		}
		
		intent_function = new Intent_function(this.getApplicationContext());
		
		Time t = new Time();
		t.setToNow();
		// Seeds the generator with the current time in milliseconds.
		randomGenerator = new Random(t.toMillis(false));
	}

	public void getMaximumTextureSize() {
		// Only devices reporting at least 120 memory probe EGL for the largest pbuffer width;
		// others use the small default size.
		if (Common.MAX_MEMORY >= 120) {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			egl.eglInitialize(display, version);
			int[] totalConfigurations = new int[1];
			egl.eglGetConfigs(display, null, 0, totalConfigurations);
			// The first eglGetConfigs call only reports the count, used here to size the array for
			// the second call.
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

			// Falls back to 4000 when no config reported a width above zero.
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

		// On this result code the cover view fades out whatever the result code was.
		if(requestCode == 1004004){
			empty_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			empty_view.setVisibility(View.INVISIBLE);
		}

        // Result code 0 equals RESULT_CANCELED. A cancelled camera request shows the tap-here hint
        // again.
        if(resultCode == 0){
            if(requestCode == 1004002){
                subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled, current_main_page);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                if (MainActivity.iapManager.setOnActivityResult(requestCode, resultCode, data, this)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 1004002) {
                // A successful camera result suppresses the next tap-here hint before the photo is
                // placed.
                subviewController.skipNextTapHere();

                PictureInfo info;

                if (intent_function.camera_Exception()) {
                    info = intent_function.setCameraInfoForException();
                } else {
                    info = intent_function.setCameraInfo();
                }

                setPreviewBitmapFromCamera(info);
            } else if(requestCode == 1004003){
                if(data != null){
                    Uri uri = data.getData();

                    PictureInfo info;
                    // A file URI is read straight from its path; other URIs are resolved through
                    // the gallery helper.
                    if (uri.toString().startsWith("file://")) {
                        String path = uri.getPath();
                        info = new PictureInfo("", "", 0, path, 0);
                    } else {
                        info = intent_function.setGalleryInfo(uri);
                    }

                    ImageSet imgSet = setPreviewBitmapForBG(info);

                    // The crop UI opens only when a bitmap set was built.
                    if(imgSet != null){
                        showPhotoBGCropUI(imgSet);
                    }
                }
            }
        } else {
            // Every result that is not OK is handed to the IAP manager; super is called again only
            // when it returns true.
            if (MainActivity.iapManager.setOnActivityResult(requestCode, resultCode, data, this)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
	}

	private void layoutAreaSetting(){
		layoutAreaSettingCounter++;

		// Runs its body only on the sixth call, one per sub view in the onCreate list (filter
		// menu, opacity slider, filter list, rotate menu, straighten slider, rotate sub menu).
		// Each listener removes itself, so every view counts once; adding or removing a view from
		// that list means changing this number too, or the setup never runs.
		if(layoutAreaSettingCounter == 6){

			setTopNavigation();

			if(Common.isTablet){
				refreshLoadProgressBarSize();
			}else{
				Rect currentEditArea = getCurrentArea(false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(currentEditArea.width() * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				subviewController.setLoadProgressParam(params);
				subviewController.setLoadProgressTranslationY(currentEditArea.centerY() - Util.changeDipToPixels(getApplicationContext(), 10));
			}

			bottomMenuController = new BottomMenuController(this);
			bottomMenuController.setDelegate(this);
			bottomMenuController.setEditArea(this);
			bottomMenuController.setTextInfoListener(this);

			// The bottom menu opens at start only from SaveActivity on API 16 and above.
			if(Build.VERSION.SDK_INT >= 16 && getIntent().hasExtra("SaveActivity") && getIntent().getExtras().getBoolean("SaveActivity")){
				bottomMenuController.toggleBottomMenu(true);
			}

			deco_layout = new DecoLayout(getApplicationContext());
			deco_layout.setDelegate(this);
            deco_layout.setStampUpgradeDelegate(this);

            refreshBottomSubMenu();

            // Posts the remaining setup with a one millisecond delay so it runs on a later pass of
            // the main loop, after the current layout pass ends. SaveMenuController is built with
            // controller, so setLayoutArea must run before it.
            new Handler(){
				@Override
				public void handleMessage(Message msg) {

					// An exception from setLayoutArea is logged and swallowed so the filter list
					// and save menu are still created.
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

                    // The empty cover is removed unless the activity was opened from SaveActivity.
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

    private void setPreviewBitmapFromGallery(){

		// A cancelled pick discards all gallery selections before the slots are matched, so the
		// loop below finds no cells and keeps the current images.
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
		if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch){
			SlotManager.sharedInstance().removeEmptySlots();
		}

		boolean hasPhoto = false;

		for(int i = 0; i < GalleryUtils.cell_list.size(); i ++){
			SlotView sv = SlotManager.sharedInstance().getSlot(i);

			int prevKey = sv.getImageKey();
			int key = GalleryUtils.cell_list.get(i).getImageKey();

			// A slot whose key equals the cell's nonzero key keeps its loaded image unchanged.
			if(prevKey == key && key != 0){
                 // 기존이미지 변경하지 않고 사용함

			}else{
				// The old image is removed only when the slot held one (nonzero key) and it is
				// being replaced by a different key.
				if(0 != prevKey && prevKey != key){
					ImageManager.sharedInstance().removeImage(prevKey);
                    if(sv.getCollageSlot() != null){        // 콜라주상태일때, 콜라주 이미지를 삭제해준다.
                        DecoLayout.removeDecoItem(sv.getCollageSlot());
                        sv.setCollageSlot(null);
                    }
				}

				// A zero key with a picture path means the cell holds a newly picked picture that
				// still needs loading; it gets a preview and a filter thumbnail and is registered
				// with ImageManager for a new key.
				if(key == 0 && GalleryUtils.cell_list.get(i).hasPicturePath()){
					Bitmap preview = GalleryUtils.getPreviewFromPath(getApplicationContext(), i);

                    PictureInfo info = GalleryUtils.cell_list.get(i).getPictureInfo();
                    Bitmap thumb = GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), info);

                    ImageSet imgSet = new ImageSet(info, preview, thumb);

                    key = ImageManager.sharedInstance().addImage(imgSet);

					hasPhoto = true;
				}

				// Also runs when the cell key is zero with no path, so the slot ends up with key
				// 0.
				sv.setImageKey(key);
			}
		}

		// The first-load flag is set only when a new picture was loaded, no upgrade order is set,
		// and the stored preference has never been cleared.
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
		
		// Runs a second time, after the cells are applied, so collage and stitch layouts drop
		// slots that stayed empty.
		if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch){
			SlotManager.sharedInstance().removeEmptySlots();
		}

		if(currentLayout.getType() == Layout.LayoutType.Collage){
			isCollageFirst =  Common.pref.getBoolean("isCollageMenuFirst", true);
		}
	}


}
