/*
 * Runs the app's home screen. It shows a paged grid of frame layouts and, above it, a staggered
 * list of magazine layouts, sliding between the two modes, and it opens the gallery or the editor
 * when a layout is picked. On the first load in a process, layout XML is parsed on a background
 * task, the adapters are attached, and a cover animation plays. On the SAMSUNG market type that
 * animation also waits for IAP loading. After it, a welcome or promotion popup, banner
 * auto-scrolling and notification alarms start. On later loads, static fields (mode, page,
 * selected items, magazine scroll) let the recreated activity return to where the user left off.
 * Common.isAnimationWorking works as a shared input lock: most handlers ignore taps while it is
 * true, and animation listeners set and clear it. Purchases arrive through purchaseFinish and
 * reach the grids through updateUI_handler after a delay.
 */
package com.privodex.Moldiv.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Common.DialogIndex;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.SubviewController;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.IAP.amazon.AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.JNICanvas;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.Layout.LayoutCategory;
import com.privodex.Moldiv.Layout.Layout.LayoutType;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Main.sub.FrameListAdapter;
import com.privodex.Moldiv.Main.sub.FrameMenuLayout;
import com.privodex.Moldiv.Main.sub.FrameMenuLayout.MenuName;
import com.privodex.Moldiv.Main.sub.HorizontialIndicatorListAdapter;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.Main.sub.HorizontialMagazineBannerListAdapter;
import com.privodex.Moldiv.Main.sub.MagazineListAdapter;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.AnimationCreator;
import com.privodex.Util.CheckUpdate;
import com.privodex.Util.CoverBgImageView;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.FlurryLogEventCommon.FlurryCategory;
import com.privodex.Util.NotificationUtils.AlarmTriggerManager;
import com.privodex.Util.NotificationUtils.NotificationDateInfo;
import com.privodex.Util.NotificationUtils.NotificationService;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.ScaleViewSizeForTablet;
import com.privodex.Util.StaggeredGridView.StaggeredGridView;
import com.privodex.Util.SystemStringSize;
import com.privodex.Util.XmlParser.XmlParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.cache.CacheBridge;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.bridge.PluginInitializer;

public class MainActivity extends Activity implements IAPPurchaseFinishDelegate, CheckUpdate.Delegate {

    /**
     * Static so it outlives the activity. magazineButtonOn copies myLastScrollY here before
     * opening the editor, and the non-first layout pass copies it back. Leaving magazine mode or a
     * full reset sets it to 0.
     */
    public static int cachedMagazineScrollY = 0;
    /**
     * The last magazine scroll offset that refreshMagazineScroll acted on. New offsets must differ
     * from it by more than 3 px before the title and bottom bars are shown or hidden again.
     */
    private int myLastScrollY = 0;

    /**
     * Number of frame grid pages built in setFramePagerViewSize. Item clicks turn a page and cell
     * into a layout index as page * 20 + cell, so each page addresses a block of 20 layout
     * numbers.
     */
    public static final int PAGE_COUNT = 9;

    /**
     * Page currently shown in the ViewPager, kept in a static so a recreated activity opens on the
     * same page. frame_page_listener also uses it to detect the move between pages 3 and 4.
     */
    public static int currentFramePagePosition = 0;
    /**
     * One GridView per page. It is filled only while empty and later only resized.
     * FramePagerAdapter hands these exact views to the pager, so the list index equals the page
     * index.
     */
    private ArrayList<GridView> frame_list = new ArrayList<GridView>();

    private View frameModeView;
    private HorizontialListView frameModeButton;
    private View magazineModeView;
    private ImageView magazineModeButton;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd. A show or hide request that arrives
     * while the bottom bar is still animating is dropped instead of stacked.
     */
    private boolean isMagazineButtonAnimationWorking = false;
    /**
     * Same guard as the button flag, but for the magazine title bar animation.
     */
    private boolean isMagazineTitleAnimationWorking = false;
    /**
     * Read from preferences in onCreate. First launch gets the welcome image and second launch
     * gets the promotion image. Each flag is written back as false once its popup is tapped or
     * closed, and checkVersionForUpdate re-arms the second-launch flag when the version changes.
     */
    public boolean isAppFirstLaunch, isAppSecondLaunch;

    private FramePagerAdapter mainFramePagerAdapter;
    private ViewPager mainFrameViewPager;
    private FrameListAdapter mainFrameListAdapter;

    private TextView main_info_text;

    /**
     * Pixel height of the magazine title bar. It is used as the grid's top padding and as the
     * scroll offset below which the title is always shown.
     */
    private int magazineTitleSize = 0;
    private RelativeLayout magazineModeTitleLayout, magazineModeButtonLayout;
    private ImageView magazineModeTitleColumButton;
    private TextView magazineModeTitle;

    private StaggeredGridView staggered_gridview;
    private MagazineListAdapter staggered_adapter;
    /**
     * Static snapshot of whether the title and bottom bars were visible. stopScrolling records it,
     * startInspiration forces it true, and setMainModeMagazine replays it when a recreated
     * activity restores magazine mode.
     */
    private static boolean isMagazineTitleOn = false;
    private static boolean isMagazineBotOn = false;

    /**
     * Static, so the mode survives recreation. It decides which mode view setCurrentModeUI shows,
     * what back press does and whether the sliding menu takes full-screen swipes.
     */
    public static MAIN_FUNCTION_MODE currentFunctionMode = MAIN_FUNCTION_MODE.FRAME_MODE;

    public static int selectedFramePagePosition = 0;
    /**
     * -99 marks "nothing selected" for the frame and magazine selections. resetAllValues restores
     * these sentinels, and cachedFrameItemPosition uses -1 for "nothing cached".
     */
    public static int selectedFrameItemPosition = -99;
    public static int cachedFrameItemPosition = -1;
    public static int selectedMagazineItemPosition = -99;
    /**
     * The last magazine item opened. A recreated activity copies it back into
     * selectedMagazineItemPosition and uses it to scroll the magazine list back to that item.
     */
    public static int shuffledMagazineItemPosition = -99;

    private RelativeLayout main_cover_layout, main_buy_layout;
    private RelativeLayout upgrade_layout, mainModeLayout;
    private HorizontialIndicatorListAdapter main_indicator_adapter;
    private HorizontialListView main_indicator_list;
    private ImageView main_buy_button, upgrade_image, empty_view;
    private ImageView event_layout, setting_close;
    private FrameMenuLayout frame_menu;

    private CoverBgImageView main_cover_img_top;
    private CoverBgImageView main_cover_img_bot;
    private ImageView cover_icon_outter, cover_icon_inner;

    private LayoutAnimationController gridAnimation;

    /**
     * Static and true only until the first global layout of mainModeLayout in this process. It
     * chooses between the parse-and-cover-animation path and the quick restore path in onCreate
     * and init.
     */
    private static boolean isFirstLoad = true;

    /**
     * One static IAP manager shared by every instance of this activity. Each onCreate sets its
     * listener to the current instance, and cleanUp clears it.
     */
    public static IAPManager iapManager = new IAPManager();

    /**
     * Timer and task that drive the banner auto-scroll. They are non-null only while scrolling
     * runs, and stopScrolling cancels and nulls both.
     */
    private TimerTask scrollerSchedule;
    private Timer scrollTimer = null;
    /**
     * verticalPaddingTop is the gap above the frame pager, used both as pager translation and
     * indicator height. scrollMax is the banner translation at which scrolling wraps to 0, and
     * scrollPos is the last translation applied.
     */
    private int verticalPaddingTop, scrollMax, scrollPos = 0;

    /**
     * Indicator list height captured after its first layout. getFrameItemSize subtracts it on
     * tablets and square-resolution screens.
     */
    private int indicatorDefaultSize = 0;

    private SlidingMenu hidden_menu;
    /**
     * Amount of the main content that stays visible when the sliding menu is open, computed in
     * resetHiddenMenu.
     */
    private int hidden_offset;

    /**
     * Readiness flags for jobs that finish in either order. xmlParsingState and
     * samsungIapLoadState gate the cover animation on the SAMSUNG market type. updateCheckState
     * and coverAniamtionState gate the update dialog, and showUpdateAlertDialog is called from
     * both completions so whichever finishes second shows it.
     */
    private boolean xmlParsingState = false, samsungIapLoadState = false,
            updateCheckState = false, coverAniamtionState = false;

    // ############################## Body Override ##############################
    // ###########################################################################

    @Override
    public void onBackPressed() {
        // Back is ignored during any animation. Otherwise it closes, in order of priority, the
        // sliding menu, a popup, magazine mode and the buy banner, and only when none applies does
        // it exit.
        if (!Common.isAnimationWorking) {
            if (hidden_menu.isMenuShowing()) {
                hidden_menu.toggle();
            } else if (event_layout.isShown() || upgrade_layout.isShown()){
                startCloseButtonAction();
            } else {
                if (currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                    modeToFrameAction();
                } else {
                    if (main_buy_layout.isShown()) {
                        toggleIAPLayout(false);
                    } else {
                        // Exit path: it ends the analytics session, detaches and releases the
                        // magazine adapter, drops decoration items and the IAP helper, and clears
                        // all shared state. Killing the process afterwards means statics such as
                        // isFirstLoad start fresh on the next launch.
                        FlurryLogEventCommon.endFlurrySession(getApplicationContext());
                        staggered_gridview.setAdapter(null);
                        staggered_adapter.release();
                        DecoLayout.cleanAllDecoItems(this);
                        iapManager.removeIapHelper(this, true);
                        resetAllValues(true);
                        System.gc();
                        finish();
                        Process.killProcess(Process.myPid());

                    }
                }
            }
        }
    }

    /**
     * Returns editor-related statics in other classes to their defaults and clears the shared
     * slot, layout and image managers. isClearAll also forgets the frame page, cached item and
     * magazine scroll. The reset dialog and exit pass true, and the mode-switch dialogs pass false
     * so the current frame page is kept.
     */
    private void resetAllValues(boolean isClearAll) {
        BottomMenuController.selectedBgPagePosition = 0;
        BottomMenuController.isPremiumPage = false;
        BottomMenuController.free_item_position = -1;
        BottomMenuController.premium_item_position = -1;
        BottomMenuController.free_page_position = 0;
        BottomMenuController.premium_page_position = 0;
        BottomMenuController.free_page_selected_position = 0;
        BottomMenuController.premium_page_selected_position = 0;

        EditActivity.cachedStitchViewOffset = 1;
        EditActivity.previousLayoutName = new String("Empty");
        SubviewController.setShuffleButtonEnableStatus(false);
        SubviewController.setResetButtonEnableStatus(false);

        // The current page's grid is notified before selectedFramePagePosition is reset below, so
        // it is the page that held the old selection that is asked to redraw.
        refreshIndicator();
        ((FrameListAdapter)frame_list.get(selectedFramePagePosition).getAdapter()).notifyDataSetChanged();

        DecoParentLayout.cleanRatioValues();

        // Only a full reset returns the pager page and the cached positions to the start.
        if (isClearAll) {
            currentFramePagePosition = 0;
            cachedFrameItemPosition = -1;
            cachedMagazineScrollY = 0;
            selectedFramePagePosition = 0;
        }

        staggered_adapter.notifyDataSetChanged();
        selectedFrameItemPosition = -99;
        selectedMagazineItemPosition = -99;
        shuffledMagazineItemPosition = -99;

        // Clears the photo background held on the native canvas side, along with the Java-side
        // managers reset below.
        JNICanvas.nativeClearPhotoBGImage();

        DecoLayout.cleanAllDecoItems(getApplicationContext());

        SlotManager.sharedInstance().reset();
        LayoutManager.sharedInstance().reset();
        ImageManager.sharedInstance().reset();
    }

    // ############################# On Activity Result ##########################
    // ###########################################################################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 10001 and 2 are handed to the IAP manager. Any other result is
        // handled by the first super call alone.
        if (requestCode == 10001 || requestCode == 2) {
            if (iapManager.setOnActivityResult(requestCode, resultCode, data, this))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ############################# On Create ###################################
    // ###########################################################################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PluginInitializer.initialize(this);

        CacheBridge.pause();

        // #################################### Base ##################################
        // ############################################################################

        Common.collageThumbText = getString(R.string.layout_thumb_collage);
        // The thumbnail labels are stored in static Common fields before any layout grid is built.
        Common.stitchThumbText = getString(R.string.layout_thumb_stitch);

        // On tablets this pins orientation to the current rotation during startup.
        // toggleOrientation(false) releases it to the sensor once the cover animation or restore
        // finishes.
        toggleOrientation(true);

        isAppFirstLaunch = Common.pref.getBoolean("AppFirstLaunch", true);
        isAppSecondLaunch = Common.pref.getBoolean("AppSecondLaunch", true);

        // Tablets use their own layout and may rotate, while phones are fixed to portrait before
        // the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Common.isTablet) {
            setContentView(R.layout.main_activity_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.main_activity);
        }

        empty_view = (ImageView) findViewById(R.id.empty_view);
        // empty_view is the blocker shown behind the welcome, promotion and upgrade popups and
        // hidden when they close.
        empty_view.setOnTouchListener(Util.none_listener);

        // ############################## Cover Layout ################################
        // ############################################################################

        main_cover_layout = (RelativeLayout) findViewById(R.id.main_cover_layout);
        main_cover_layout.setOnTouchListener(Util.none_listener);

        cover_icon_outter = (ImageView) findViewById(R.id.cover_icon_outter);
        cover_icon_inner = (ImageView) findViewById(R.id.cover_icon_inner);
        cover_icon_glow = (ImageView) findViewById(R.id.cover_icon_glow);

        main_cover_img_top = (CoverBgImageView) findViewById(R.id.main_cover_img_top);
        main_cover_img_bot = (CoverBgImageView) findViewById(R.id.main_cover_img_bot);

        // The top cover half starts with a solid background. The cover sequence sets it to
        // transparent just before the halves slide apart.
        main_cover_img_top.setBackgroundColor(Color.parseColor("#f3efe5"));

        ViewTreeObserver coverVto = main_cover_img_top.getViewTreeObserver();
        // One-shot listener: it removes itself first so it runs once, then sizes the three cover
        // icons from the shorter screen side so the result does not depend on rotation.
        coverVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(main_cover_img_top, this);

                DisplayMetrics display = getResources().getDisplayMetrics();
                int minSize = Math.min(display.widthPixels, display.heightPixels);
                ScaleViewSizeForTablet.setScaleMainCoverView(cover_icon_outter, minSize, Common.isTablet);
                ScaleViewSizeForTablet.setScaleMainCoverView(cover_icon_inner, minSize, Common.isTablet);
                ScaleViewSizeForTablet.setScaleMainCoverView(cover_icon_glow, minSize, Common.isTablet);
            }
        });

        // ############################# Frame & Magazine #############################
        // ############################################################################

        LayoutInflater mInflater = LayoutInflater.from(this);

        // Both mode views are inflated without a parent. init adds them to mainModeLayout, frame
        // view first, so the magazine view sits on top.
        if (Common.isTablet) {
            frameModeView = mInflater.inflate(R.layout.main_mode_frame_layout_tablet, null);
            magazineModeView = mInflater.inflate(R.layout.main_mode_magazine_layout_tablet, null);
        } else {
            frameModeView = mInflater.inflate(R.layout.main_mode_frame_layout, null);
            magazineModeView = mInflater.inflate(R.layout.main_mode_magazine_layout, null);
        }

        // The magazine view fills the mode layout, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        magazineModeView.setLayoutParams(params);
        magazineModeView.setOnTouchListener(Util.none_listener);

        main_indicator_list = (HorizontialListView) frameModeView.findViewById(R.id.main_indicator_list);
        main_indicator_list.setOnTouchListener(indicator_listener);

        main_indicator_adapter = new HorizontialIndicatorListAdapter(this);
        main_indicator_list.setAdapter(main_indicator_adapter);

        // The indicator height is read only after the first layout, when it is measured. Later
        // resizes overwrite the height in setFramePagerViewSize but not this saved default.
        ViewTreeObserver indicatorVto = main_indicator_list.getViewTreeObserver();
        indicatorVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(main_indicator_list, this);

                indicatorDefaultSize = main_indicator_list.getHeight();
            }
        });

        // ############################# IAP Manager ##################################
        // ############################################################################

        iapManager.setIAPFinishListener(this);
        // The listener is registered so that purchaseFinish, purchaseError and onSucceedIap reach
        // this instance.
        iapManager.setIAPManager(this, isFirstLoad);


        // ############################# Gallery Data #################################
        // ############################################################################

        if (GalleryUtils.cancelled) {

            GalleryUtils.cancelled = false;

            GalleryUtils.bucket_list.clear();
            GalleryUtils.picture_list.clear();

            for (int i=0; i<GalleryUtils.cell_list.size(); i++) {
                GalleryUtils.cell_list.get(i).clear();
            }
            GalleryUtils.cell_list.clear();

            GalleryUtils.selected_folder = -1;
        }

        // ############################# Grid View ####################################
        // ############################################################################

        gridAnimation =	AnimationUtils.loadLayoutAnimation(this, R.anim.layout_wave_scale);

        // First load: init wires the views, and the adapters are attached only in
        // LayoutXmlParsingTask.onPostExecute, because the layouts do not exist until parsing ends.
        // Otherwise the layout manager already holds parsed data from an earlier instance, so the
        // adapters are attached at once.
        if (isFirstLoad) {

            // ##################### Parse Layout XML #################################
            // ########################################################################

            SlotManager.sharedInstance().setContext(getApplicationContext());

            init();
            FlurryLogEventCommon.startFlurrySession(getApplicationContext());

            new LayoutXmlParsingTask().execute();

        } else {
            init();
            setFrameMagazineAdapter(false);
        }

        CacheBridge.pause();
    }

    /**
     * Looks up and wires every view and listener. It runs once from onCreate before any adapter is
     * attached. resetHiddenMenu must run before the menu content and listeners are set because it
     * creates hidden_menu.
     */
    private void init()
    {
        main_info_text = (TextView) findViewById(R.id.main_info_text);

        main_buy_layout = (RelativeLayout) findViewById(R.id.main_buy_layout);
        main_buy_button = (ImageView) findViewById(R.id.main_buy_button);
        main_buy_layout.setOnTouchListener(buy_listener);

        // ############################# Setting Layout ###############################
        // ############################################################################

        resetHiddenMenu();

        frame_menu = new FrameMenuLayout(this);
        frame_menu.setMenuListener(menu_listener);
        hidden_menu.setMenu(frame_menu);

        hidden_menu.setOnOpenListener(open_listener);
        hidden_menu.setOnCloseListener(close_listener);

        // ############################# Mode Layout ##################################
        // ############################################################################

        frameModeButton = (HorizontialListView) frameModeView.findViewById(R.id.frameModeButton);
        magazineModeButtonLayout = (RelativeLayout) findViewById(R.id.magazineModeButtonLayout);
        magazineModeButton = (ImageView) findViewById(R.id.magazineModeButton);

        // Tapping the bottom magazine bar returns to frame mode. Releasing a touch on the
        // scrolling banner strip switches to magazine mode.
        magazineModeButton.setOnClickListener(modeToFrameButton_listener);
        frameModeButton.setOnTouchListener(modeToMagazineButton_listener);

        ViewTreeObserver magazineBannerVto = frameModeButton.getViewTreeObserver();
        // After the banner strip's first layout, getScrollMaxAmount widens the strip and sets
        // scrollMax, so the auto-scroll started later has a wrap point.
        magazineBannerVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(frameModeButton, this);

                getScrollMaxAmount(); // Set list auto scroll scale.
            }
        });

        frameModeButton.setAdapter(new HorizontialMagazineBannerListAdapter(this));

        mainFrameViewPager = (ViewPager) frameModeView.findViewById(R.id.mainFrameViewPager);
        mainFrameViewPager.addOnPageChangeListener(frame_page_listener);

        // The column count is stored under "MagazineColumnCount", defaults to 2 and is toggled
        // between 2 and 3 by the title button.
        int savedColumnCount = Common.pref.getInt("MagazineColumnCount", 2);

        magazineModeTitleLayout = (RelativeLayout) findViewById(R.id.magazineModeTitleLayout);
        magazineModeTitle = (TextView) findViewById(R.id.magazineModeTitle);
        magazineModeTitleColumButton = (ImageView) findViewById(R.id.magazineModeTitleColumButton);
        magazineModeTitleColumButton.setOnTouchListener(magazineTitleColumnListener);

        // Tablets hide the column button, and its touch listener returns false there.
        if (Common.isTablet) magazineModeTitleColumButton.setVisibility(View.GONE);

        toggleTitleColumnButton(savedColumnCount);

        ViewTreeObserver magazineTitleVto = magazineModeTitle.getViewTreeObserver();
        magazineTitleVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(magazineModeTitle, this);

                // 매거진 타이틀 텍스트 사이즈 설정.
                SystemStringSize.setMainMagazineTitleSize(magazineModeTitle, MainActivity.this);
            }
        });

        // Magazine Grid List Init..
        staggered_gridview = (StaggeredGridView) magazineModeView.findViewById(R.id.staggered_grieview);
        staggered_gridview.setOnScrollListener(magazineScrollListener);
        staggered_gridview.setOnItemClickListener(magazineItemClickListener);
        staggered_gridview.setClipToPadding(false);

        magazineTitleSize = (int) getResources().getDimension(R.dimen.magazine_title_size);
        // The grid's top padding equals the title bar height, so the first row starts below the
        // overlaid title. With clipping to padding off, rows can still scroll underneath it.
        staggered_gridview.setPadding(staggered_gridview.getPaddingLeft(), magazineTitleSize, staggered_gridview.getPaddingRight(), staggered_gridview.getPaddingBottom());

        // Column width is the usable width divided by the column count. For example, a base area
        // of 1080 with 20 px padding on each side and 2 columns gives (1080 - 40) / 2 = 520 px.
        final int magazineSingleSize = (staggered_gridview.getBaseArea()
                        - staggered_gridview.getPaddingLeft() - staggered_gridview.getPaddingRight()) / savedColumnCount;
        staggered_gridview.setColumnWidth(magazineSingleSize);

        staggered_adapter = new MagazineListAdapter(getApplicationContext(), magazineSingleSize);
        staggered_adapter.setColumnCount(savedColumnCount);

        // Restores magazine mode after returning from the editor. The work is posted so it runs
        // once the grid is measured. It reselects the last opened item, shifts the grid so that
        // item is near the top, and hides the title when the user was scrolled past it. For
        // example, an offset of 900 with a 120 px title gives 780, which is over 120, so the title
        // is hidden and the grid shifted by -780.
        if (!isFirstLoad) {
            if (currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                staggered_gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedMagazineItemPosition = shuffledMagazineItemPosition;
                        int offset = staggered_adapter.getMagazineOffsetAt(magazineSingleSize, selectedMagazineItemPosition);

                        offset = offset - magazineTitleSize;

                        if (offset > magazineTitleSize) {
                            isMagazineTitleOn = false;
                            magazineModeTitleLayout.setVisibility(View.INVISIBLE);
                        }

                        staggered_gridview.setChildrenWithOffset(-offset);
                        staggered_adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        // The frame view is added first and the magazine view second, so the magazine view draws
        // above the frame pager.
        mainModeLayout = (RelativeLayout) findViewById(R.id.mainModeLayout);
        mainModeLayout.addView(frameModeView);
        mainModeLayout.addView(magazineModeView);

        ViewTreeObserver magazineVto = mainModeLayout.getViewTreeObserver();
        // First load: it takes the input lock, hides the pager, disables menu swipes and shows the
        // cover until the cover animation runs. Otherwise the views are measured by now, so it
        // sizes the pager, starts banner scrolling after 500 ms, and shows the pager on the next
        // frame before releasing the lock and orientation.
        magazineVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(mainModeLayout, this);

                if (isFirstLoad) {
                    isFirstLoad = false;

                    Common.isAnimationWorking = true;
                    mainFrameViewPager.setVisibility(View.INVISIBLE);
                    hidden_menu.setSlidingEnabled(false);
                    main_cover_layout.setVisibility(View.VISIBLE);
                } else {
                    setFramePagerViewSize();
                    frameModeButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAutoScrolling();
                        }
                    }, 500);

                    // Putting the saved offset back means the next magazine scroll is compared
                    // against the position from before the editor opened.
                    myLastScrollY = cachedMagazineScrollY;
                    mainFrameViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            main_indicator_list.setVisibility(View.VISIBLE);
                            mainFrameViewPager.setVisibility(View.VISIBLE);
                            toggleOrientation(false);

                            if (currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                                setMainModeMagazine();
                            }

                            Common.isAnimationWorking = false;
                        }
                    });
                }

            }
        });

        // ############################ Popup Layout ##################################
        // ############################################################################

        upgrade_layout = (RelativeLayout) findViewById(R.id.upgrade_layout);
        upgrade_image = (ImageView) findViewById(R.id.upgrade_image);
        upgrade_image.setOnClickListener(upgrade_listener);

        event_layout = (ImageView) findViewById(R.id.event_layout);
        event_layout.setOnClickListener(event_image_listener);

        setting_close = (ImageView) findViewById(R.id.setting_close);
        setting_close.setOnClickListener(setting_close_listener);

        ViewTreeObserver eventLayoutVto = event_layout.getViewTreeObserver();
        eventLayoutVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(event_layout, this);

                // The tag records which drawable the popup will show, set before the popup views
                // are resized for the screen.
                if (isAppFirstLaunch) {
                    event_layout.setTag(R.drawable.welcome_image);
                } else if (!isAppFirstLaunch && isAppSecondLaunch) {
                    event_layout.setTag(R.drawable.cross_promotion);
                }

                ScaleViewSizeForTablet.resizeEventView(getApplicationContext(), event_layout);
                ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
            }
        });

        // On first load this does nothing, because the cover hides everything until its animation
        // finishes.
        setCurrentModeUI();
    }

    /**
     * The parameter shadows the static isFirstLoad. Only the parsing task passes true, which also
     * builds the frame pages. The title shows the magazine count upper-cased; with 24 layouts it
     * reads "<magazine label> (24)" in capitals.
     */
    private void setFrameMagazineAdapter(boolean isFirstLoad) {
        if (isFirstLoad) {
            setFramePagerViewSize();
        }

        staggered_gridview.setAdapter(staggered_adapter);

        int magazineCount = staggered_adapter.getCount();
        magazineModeTitle.setText( (getString(R.string.magazine) + " (" + magazineCount + ")").toUpperCase() );
    }

    /**
     * Updates the button icon, the adapter and the grid column count, relayouts the grid, then
     * saves the choice and logs it as "2Line" or "3Line".
     */
    private void setMagazineColumnCount(int columnCount) {
        toggleTitleColumnButton(columnCount);

        staggered_adapter.changeColumnCount(columnCount);
        staggered_gridview.setColumnCount(columnCount);
        staggered_gridview.requestLayout();

        Common.editor.putInt("MagazineColumnCount", columnCount);
        Common.editor.commit();

        FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Layout.toString(), FlurryLogEventCommon.FlurryKey.MagazineListView.toString(), columnCount + "Line");
    }

    private void toggleTitleColumnButton(int columnCount) {
        // The icon offers the other choice: 2 columns shows the 3-view icon, and any other count
        // shows the 2-view icon.
        if (columnCount == 2) {
            magazineModeTitleColumButton.setImageResource(R.drawable.magazine_3view_off);
        } else {
            magazineModeTitleColumButton.setImageResource(R.drawable.magazine_2view_off);
        }
    }

    /**
     * Shows only the view for the current mode. It applies only to a recreated activity, since on
     * first load the cover is still up.
     */
    private void setCurrentModeUI() {
        if (!isFirstLoad) {
            main_cover_layout.setVisibility(View.INVISIBLE);

            if (currentFunctionMode == MAIN_FUNCTION_MODE.FRAME_MODE) {
                mainFrameViewPager.setVisibility(View.VISIBLE);
                magazineModeView.setVisibility(View.INVISIBLE);
            } else {
                mainFrameViewPager.setVisibility(View.INVISIBLE);
                magazineModeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sizes the frame pager around a 5-row grid. With itemSize 100: height = 500 + 80 = 580,
     * spacing = (580 - 500) / 6 = 13. Phones pad 100 / 3 = 33 px per side, while tablets and
     * square screens centre 5 items across the width. The leftover vertical space, halved, becomes
     * both the pager's downward shift and the indicator's height, so the indicator fills the gap
     * above the pager.
     */
    private void setFramePagerViewSize() {

        float itemSize = getFrameItemSize();
        int adapterHeight = (int) ((itemSize * 5) + ((itemSize / 5) * 4 ));
        int itemSpacing = (int) (((adapterHeight) - (itemSize * 5)) / 6);

        int horizontal_padding;
        if (!Common.isTablet && !Common.isViewSquareResolution){
            horizontal_padding = (int) (itemSize / 3);
        }
        else{
            horizontal_padding = getHorizontalPadding(5, itemSize);
        }

        DisplayMetrics display = getResources().getDisplayMetrics();
        // For example, a screen height of 1920 with a 160 px banner and a 580 px pager gives (1920
        // - 160 - 580) * 0.5 = 590 px.
        verticalPaddingTop = (int) ( (display.heightPixels - frameModeButton.getHeight() - adapterHeight) * 0.5f);

        // The first call builds PAGE_COUNT grids of 4 columns, each with its own adapter for page
        // i, and creates the pager adapter once. Later calls, such as after rotation, only push
        // the new size into the existing grids.
        if (frame_list != null && frame_list.isEmpty()) {
            for (int i = 0; i < PAGE_COUNT; i++) {
                GridView gridview = new GridView(getApplicationContext());
                gridview.setNumColumns(4);
                gridview.setPadding(horizontal_padding, 0, horizontal_padding, 0);

                gridview.setSelector(android.R.color.transparent);
                gridview.setCacheColorHint(Color.TRANSPARENT);

                gridview.setVerticalScrollBarEnabled(false);
                gridview.setHorizontalScrollBarEnabled(false);

                gridview.setGravity(Gravity.CENTER);

                // This field is overwritten on each pass, so after the loop it refers to the last
                // page's adapter.
                mainFrameListAdapter = new FrameListAdapter(this, i);
                mainFrameListAdapter.setItemSize((int) itemSize, itemSpacing);
                gridview.setAdapter(mainFrameListAdapter);

                gridview.setOnItemClickListener(item_listener);
                frame_list.add(gridview);
            }

            mainFramePagerAdapter = new FramePagerAdapter();
            mainFrameViewPager.setAdapter(mainFramePagerAdapter);
        } else {
            for (int i = 0; i < frame_list.size(); i++) {
                GridView gridview = frame_list.get(i);
                gridview.setNumColumns(4);
                gridview.setPadding(horizontal_padding, 0, horizontal_padding, 0);

                ((FrameListAdapter) gridview.getAdapter()).setItemSize((int) itemSize, itemSpacing);
                ((FrameListAdapter) gridview.getAdapter()).notifyDataSetChanged();
            }
        }

        // The jump is not animated, so a restored pager lands directly on the saved page.
        mainFrameViewPager.setCurrentItem(currentFramePagePosition, false);
        mainFrameViewPager.getLayoutParams().height = adapterHeight;
        mainFrameViewPager.setTranslationY(verticalPaddingTop);
        main_indicator_list.resizeWidthWrapContent();
        main_indicator_list.getLayoutParams().height = verticalPaddingTop;
    }

    // ################## Event View Variables ###################

    private ViewPager.OnPageChangeListener frame_page_listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // While the input lock is set, page changes are ignored entirely, including the stored
            // position and the indicator refresh.
            if (!Common.isAnimationWorking) {
                // Crossing between pages 3 and 4 flashes a label for 700 ms: moving 3 to 4 shows
                // the premium text, and moving 4 to 3 shows the basic text and hides the buy
                // banner.
                if (position == 4 && currentFramePagePosition == 3) {
                    main_info_text.setText(getString(R.string.cm_premium));
                    fadeInText();
                    fadeOutText(700);
                } else if (position == 3 && currentFramePagePosition == 4) {
                    main_info_text.setText(getString(R.string.cm_basic));
                    main_info_text.setVisibility(View.VISIBLE);
                    fadeInText();
                    fadeOutText(700);
                    toggleIAPLayout(false);
                }

                currentFramePagePosition = position;

                // The sliding menu takes full-screen swipes only on the first page or in magazine
                // mode. Elsewhere, horizontal swipes belong to the pager.
                if (position == 0 || currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                    hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                } else {
                    hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }

                refreshIndicator();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    private OnItemClickListener item_listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!Common.isAnimationWorking) {
                int page_position = mainFrameViewPager.getCurrentItem();
                int item = position;
                // The layout index comes from page and cell. For example, page 2, cell 5 gives 2 *
                // 20 + 5 = 45.
                int pos = page_position * 20 + item;

                Layout clickedLayout = LayoutManager.sharedInstance().layoutAt(pos);

                // Premium layouts are locked unless the upgrade or the frame pack is owned. A
                // first tap raises the buy banner, and further taps while it is up make it bounce.
                if (!IAPManager.upgrade_order && !IAPManager.frame_order
                        && clickedLayout.getCategory() == LayoutCategory.Premium) {

                    if (main_buy_layout.isShown()) {
                        startBounceAnimation();
                    } else {
                        toggleIAPLayout(true);
                    }
                } else {
                    itemClickAction(parent, clickedLayout, page_position, item, pos);
                }
            }
        }
    };

    private OnScrollListener magazineScrollListener =
            new OnScrollListener() {
                // isInTouch makes onScroll react only while a finger drags the list. When the list
                // settles to idle, one last refresh uses the final offset.
                private boolean isInTouch = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!Common.isAnimationWorking) {
                        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            isInTouch = true;
                        } else if (scrollState == SCROLL_STATE_IDLE) {
                            // The negated distance to top is passed as the scroll offset that
                            // refreshMagazineScroll compares with the title height.
                            refreshMagazineScroll(-staggered_gridview.getDistanceToTop());
                            isInTouch = false;
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (isInTouch) refreshMagazineScroll(-staggered_gridview.getDistanceToTop());
                }
            };

    private OnItemClickListener magazineItemClickListener =
            new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!Common.isAnimationWorking) {
                        if (currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                            staggered_adapter.addFakeItemsToEmptyChild();
                            // The clicked list position is mapped to a magazine layout index
                            // before the item is opened.
                            int location = staggered_adapter.getMagazineIndexByListPosition(position);
                            magazineButtonOn(location);
                        }
                    }
                }
            };
    private View.OnTouchListener magazineTitleColumnListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On tablets the listener returns false, so the events are not consumed here.
                    if (Common.isTablet) return false;

                    int eventX = (int) event.getRawX();
                    int eventY = (int) event.getRawY();
                    Rect rect = new Rect();

                    v.getGlobalVisibleRect(rect);
                    // The button dims to 0.7 alpha while the finger is inside its visible bounds.
                    // Only a release inside those bounds toggles the column count.
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_DOWN:
                            if (rect.contains(eventX, eventY))
                                v.setAlpha(0.7f);
                            else
                                v.setAlpha(1.0f);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getGlobalVisibleRect(rect);
                            v.setAlpha(1.0f);
                            if (rect.contains(eventX, eventY)) {
                                // The saved preference, not a field, decides the current count, so
                                // 2 becomes 3 and any other value becomes 2.
                                int savedColumnCount = Common.pref.getInt("MagazineColumnCount", 2);
                                if (savedColumnCount == 2) {
                                    setMagazineColumnCount(3);
                                } else {
                                    setMagazineColumnCount(2);
                                }
                            }
                            break;
                    }
                    return true;
                }
            };

    private ImageView cover_icon_glow;

    /**
     * Plays the cover sequence. The outer icon spins for 1300 ms; when it ends, the glow fades in
     * over 500 ms. 650 ms later the halves slide apart by 80% of their height over 700 ms while
     * the icon layout fades over 750 ms, and finishCoverAnimation handles the fade's end. 500 ms
     * after the halves start, the pager and indicator fade in.
     */
    private Handler cover_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            main_cover_img_top.setClipPath(true);
            main_cover_img_bot.setClipPath(false);

            RotateAnimation rotateAnim = new RotateAnimation(
                    0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setFillAfter(true);
            rotateAnim.setDuration(1300);
            rotateAnim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The magazine view stays hidden behind the frame pager until the user
                    // switches modes.
                    magazineModeView.setVisibility(View.INVISIBLE);

                    AlphaAnimation push_in = new AlphaAnimation(0.0f, 1.0f);
                    push_in.setFillAfter(true);
                    push_in.setDuration(500);
                    cover_icon_glow.startAnimation(push_in);

                    main_cover_img_top.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_cover_img_top.setBackgroundColor(Color.TRANSPARENT);
                            TranslateAnimation push_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.80f);
                            TranslateAnimation push_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.80f);
                            push_up.setFillAfter(true);
                            push_down.setFillAfter(true);

                            push_up.setDuration(700);
                            push_down.setDuration(700);

                            push_up.setInterpolator(MainActivity.this, android.R.interpolator.accelerate_quint);
                            push_down.setInterpolator(MainActivity.this, android.R.interpolator.accelerate_quint);

                            main_cover_img_top.startAnimation(push_up);
                            main_cover_img_bot.startAnimation(push_down);

                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setDuration(750);
                            fadeOut.setFillAfter(true);
                            fadeOut.setAnimationListener(finishCoverAnimation);

                            RelativeLayout cover_icon_layout = (RelativeLayout) findViewById(R.id.cover_icon_layout);
                            cover_icon_layout.startAnimation(fadeOut);

                            mainFrameViewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainFrameViewPager.setVisibility(View.VISIBLE);
                                    main_indicator_list.setVisibility(View.VISIBLE);

                                    Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                    fadeIn.setAnimationListener(new AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {}
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Once the pager has faded in, the hidden menu is
                                            // toggled once to reveal it.
                                            hidden_menu.toggleFirstAniFlag();
                                            hidden_menu.toggle();

                                            // The update dialog is armed only when the storage
                                            // check passes. Otherwise a dialog appears whose OK
                                            // closes the app.
                                            if (Util.CheckSDCardState()) {
                                                coverAniamtionState = true;
                                                showUpdateAlertDialog();
                                            } else {
                                                createDialog(Common.DialogIndex.SDCard).show();
                                            }
                                        }
                                    });

                                    mainFrameViewPager.startAnimation(fadeIn);
                                    main_indicator_list.startAnimation(fadeIn);
                                }
                            }, 500);
                        }
                    }, 650);


                }
            });
            // The input lock is released as soon as the spin starts, not when the whole sequence
            // ends.
            cover_icon_outter.startAnimation(rotateAnim);
            Common.isAnimationWorking = false;
        }
    };

    /**
     * Runs when the cover icon fade ends. It removes the cover and picks a popup: the welcome
     * image on first launch, or on second launch the promotion, unless either of two packages is
     * already installed. With no popup, it hides the blocker and releases the lock.
     */
    private AnimationListener finishCoverAnimation = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            main_cover_layout.setVisibility(View.GONE);

            if (isAppFirstLaunch) {
                event_layout.setImageResource(R.drawable.welcome_image);
                setFirstPopUpLayout();
            } else if (!isAppFirstLaunch && isAppSecondLaunch) {
                final PackageManager pm = getPackageManager();

                boolean isInstallFreeVersion = true;
                boolean isInstallProVersion = true;

                // getPackageInfo throws NameNotFoundException when the package is absent, which is
                // how each install check becomes false.
                try {
                    String strAppPackage = "com.privodex.fxfree";
                    pm.getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    isInstallFreeVersion = false;
                }

                try {
                    String strAppPackage = "com.privodex.fx";
                    pm.getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    isInstallProVersion = false;
                }

                if (isInstallFreeVersion || isInstallProVersion) {
                    // Already installed FX version.
                } else {
                    event_layout.setImageResource(R.drawable.cross_promotion);
                    setFirstPopUpLayout();
                }
            } else {
                empty_view.setVisibility(View.INVISIBLE);
                Common.isAnimationWorking = false;
            }

            // After any popup choice, it re-enables menu swipes, logs the market type and applies
            // stored purchases to the grid. Banner scrolling starts after 900 ms and the tablet
            // orientation lock is released.
            hidden_menu.setSlidingEnabled(true);
            FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Market.toString(), FlurryCategory.Market.toString(), MarketValues.curMarketType.toString());

            setPurchasedState();

            frameModeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAutoScrolling();
                }
            }, 900);

            toggleOrientation(false);

            // Notification XML parsing and alarm scheduling run on a plain thread, off the UI
            // thread.
            new Thread(new Runnable(){ // handleNotification
                @Override
                public void run(){
                    XmlParser parser = new XmlParser();
                    parser.parseNotificationXML(MainActivity.this.getApplicationContext());
                    handleNotification();
                }
            }).start();
        }
    };

    // #################### Hidden Menu Event Variables ######################

    private SlidingMenu.OnOpenListener open_listener = new SlidingMenu.OnOpenListener() {
        @Override
        public void onOpen() {
            // The indicator adapter switches its menu icon when the sliding menu opens or closes.
            main_indicator_adapter.setMenuIconToggle(true);
        }
    };

    private SlidingMenu.OnCloseListener close_listener = new SlidingMenu.OnCloseListener() {
        @Override
        public void onClose() {
            main_indicator_adapter.setMenuIconToggle(false);
        }
    };

    private FrameMenuLayout.MenuDelegate menu_listener = new FrameMenuLayout.MenuDelegate() {
        @Override
        public void onMenuAction(MenuName name) {
            // Null names and taps during an animation are ignored. After any handled action, the
            // menu name is logged.
            if (name != null &&!Common.isAnimationWorking) {
                switch (name) {
                    case TUTORIAL:
                        linkToTutorialVideo();
                        break;
                    case INSPIRATION:
                        startInspiration();
                        break;
                    // The menu is closed and the blocker shown first, and the upgrade popup opens
                    // 500 ms later.
                    case UPGRADE:
                        hidden_menu.toggle();
                        empty_view.setVisibility(View.VISIBLE);
                        upgrade_layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toggleUpgradePushUpAnimation(true);
                            }
                        }, 500);
                        break;
                    case RESET_DATA:
                        createDialog(Common.DialogIndex.AllReset).show();
                        break;
                    case LINK_PICSPLAY:
                        linkToPhotoEditorPromotion();
                        break;
                    case RATE_REVIEW:
                        // The rate link comes from MarketValues, so each store build opens its own
                        // listing.
                        Uri marketUri = Uri.parse(MarketValues.getRateReviewLink());
                        Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(i);
                        break;
                    case LINK_FACEBOOK:
                        Intent facebook_intent = null;
                        // The deep link form depends on the installed app's version code. If the
                        // package is missing, getPackageInfo throws and the catch opens the web
                        // page instead.
                        try{
                            String packageName = "com.facebook.katana";
                            if (getPackageManager().getPackageInfo(packageName, 0).versionCode >= 3002850 ) {
                                facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://touch.facebook.com/samplepage"));
                            }
                            else{
                                String strAppPackage = "com.facebook.katana";
                                getPackageManager().getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
                                facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                            }
                        }
                        catch (Exception e) {
                            facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/samplepage"));
                        }
                        startActivity(facebook_intent);
                        break;
                    case MENU_OFF:
                        hidden_menu.toggle();
                        break;
                    default:
                        break;
                }
                FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.HiddenMenu.toString(), FlurryLogEventCommon.FlurryKey.HiddenMenuButton.toString(), name.toString());
            }
        }
    };

    // ########################## Event Listener ############################
    // ######################################################################

    private OnClickListener setting_close_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startCloseButtonAction();
        }
    };

    private OnTouchListener modeToMagazineButton_listener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on a release inside the banner strip in frame mode. If the current layout
            // is not a magazine layout, a dialog confirms the switch, and its OK also calls
            // resetAllValues(false); otherwise it switches directly. Returning true keeps the
            // gesture routed here so the release arrives.
            if (!Common.isAnimationWorking) {
                if (currentFunctionMode == MAIN_FUNCTION_MODE.FRAME_MODE) {
                    int eventX = (int) event.getRawX();
                    int eventY = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            Rect viewRect = new Rect();
                            v.getGlobalVisibleRect(viewRect);

                            if (viewRect.contains(eventX, eventY)) {
                                boolean showDialog = false;

                                Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
                                if (currentLayout != null && currentLayout.getType() != Layout.LayoutType.Magazine) {
                                    showDialog = true;
                                }

                                if (showDialog) {
                                    createDialog(Common.DialogIndex.ToMagazine).show();
                                } else {
                                    toMagazineMode();
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    };

    private OnClickListener modeToFrameButton_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through modeToFrameAction, which asks for confirmation when a magazine layout
            // is in use.
            if (!Common.isAnimationWorking)
                modeToFrameAction();
        }
    };

    private OnTouchListener indicator_listener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Maps the finger's x to a page index, skipping one cell-width at the left. With left
            // 0, a 40 px cell and raw x 130: event_x = 90, so page 2. Negative values clamp to 0,
            // and ViewPager clamps indexes past the last page.
            float main_item_height = main_indicator_list.single_size;
            float main_start_x = v.getLeft() + main_item_height;
            float main_end_x = v.getRight();
            float event_x = event.getRawX() - main_start_x;

            if (event_x > main_end_x) event_x = main_end_x;
            else if (event_x < 0.0f) event_x = 0.0f;
            int position = (int) (event_x / main_item_height);

            switch (event.getAction()) {
                // Menu swipes are disabled while the finger is down so dragging across the
                // indicator only changes pages. They are restored on release.
                case MotionEvent.ACTION_DOWN:
                    hidden_menu.setSlidingEnabled(false);
                    toggleIAPLayout(false);
                    mainFrameViewPager.setCurrentItem(position);
                    break;
                case MotionEvent.ACTION_UP:
                    hidden_menu.setSlidingEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mainFrameViewPager.setCurrentItem(position);
                    break;
            }
            return true;
        }
    };

    private OnClickListener upgrade_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Common.isAnimationWorking) {
                // Starts the purchase flow for item index 2 with -1 as the third argument.
                // purchaseFinish receives the result.
                iapManager.buyIAPItem(MainActivity.this, 2, -1);
            }
        }
    };

    private OnClickListener event_image_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Common.isAnimationWorking) {
                // Tapping the popup answers it. The welcome image saves the first-launch flag as
                // false and opens the tutorial. The promotion saves the second-launch flag as
                // false and opens its store link. Either way the popup fades out and the close
                // button is hidden, which re-enables menu swipes.
                if (isAppFirstLaunch) {
                    FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.WelcomeTutorial.toString(), FlurryLogEventCommon.FlurryKey.EntryFrequency.toString(), "True");
                    isAppFirstLaunch = false;
                    Common.editor.putBoolean("AppFirstLaunch", false);
                    Common.editor.commit();
                    linkToTutorialVideo();
                } else if (!isAppFirstLaunch && isAppSecondLaunch) {
                    FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Promotion.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "OK");
                    isAppSecondLaunch = false;
                    Common.editor.putBoolean("AppSecondLaunch", false);
                    Common.editor.commit();
                    linkToPhotoEditorPromotion();
                }

                Animation fade_out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                empty_view.startAnimation(fade_out);
                empty_view.setVisibility(View.INVISIBLE);
                event_layout.startAnimation(fade_out);
                event_layout.setVisibility(View.INVISIBLE);

                toggleCloseButton(false);
            }
        }
    };

    /**
     * Current alpha of the info label during its fade. fadeInText resets it to 0xff.
     */
    private int remove_alpha = 0xff;

    /**
     * Each message lowers the alpha by 10 and posts the next message at once, until the alpha
     * reaches 0 and the label is hidden. From 255 that is 25 steps down to 5, then a clamp to 0,
     * then the hiding pass.
     */
    private final Handler fadeout_text_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (remove_alpha > 0) {
                remove_alpha -= 10;
                if (remove_alpha < 0) {
                    remove_alpha = 0;
                }
                // Older releases fade through the text colour's alpha, and newer ones through view
                // alpha. For example, 128 becomes 128 / 255 ≈ 0.50.
                if (Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB)
                    main_info_text.setTextColor(Color.argb(remove_alpha, 0xff, 0xff, 0xff));
                else
                    main_info_text.setAlpha(remove_alpha / (float) 0xff);

                main_info_text.invalidate();
                fadeout_text_handler.sendEmptyMessage(0);
            } else {
                main_info_text.setVisibility(View.INVISIBLE);
            }
        }
    };

    private OnTouchListener buy_listener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The buy button shows a pressed state while touched. Item 4 is bought only if the
            // release lands inside the banner.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    main_buy_button.setSelected(true);
                    break;
                case MotionEvent.ACTION_UP:
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);

                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        iapManager.buyIAPItem(MainActivity.this, 4, -1);
                    }
                    main_buy_button.setSelected(false);
                    break;
                default:
                    return true;
            }
            return true;
        }
    };

    /**
     * Applies a finished purchase. msg.obj is a DialogIndex: UpgradePack closes the upgrade popup
     * and unlocks all items; anything else marks the frame pack owned, replays the wave animation
     * on the current page and hides the buy banner.
     */
    private Handler updateUI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.equals(DialogIndex.UpgradePack)) {
                if (upgrade_layout.isShown()) {
                    toggleUpgradePushUpAnimation(false);
                }
                IAPManager.setFullItemUpdate();
            } else {
                IAPManager.frame_order = true;
                ((FrameListAdapter) frame_list.get(currentFramePagePosition).getAdapter()).notifyDataSetChanged();

                frame_list.get(currentFramePagePosition).setLayoutAnimation(gridAnimation);
                frame_list.get(currentFramePagePosition).startLayoutAnimation();

                toggleIAPLayout(false);
            }

            IAPManager.checkPurchasedAllItemExceptUpgrade();

            if (IAPManager.upgrade_order) {
                frame_menu.updateMenuLayout();
            }

            // The pages next to the current one are redrawn too, the previous one only from index
            // 4 up. Current 5 refreshes 4 and 6, while current 4 skips page 3.
            int previous = currentFramePagePosition - 1;
            int next = currentFramePagePosition + 1;

            if (previous >= 4) ((FrameListAdapter) frame_list.get(previous).getAdapter()).notifyDataSetChanged();
            if (next < frame_list.size()) ((FrameListAdapter) frame_list.get(next).getAdapter()).notifyDataSetChanged();

            if (staggered_adapter != null) {
                staggered_adapter.notifyDataSetChanged();
            }

        }
    };

    // ########################## Inner Methods #############################
    // ######################################################################

    private class CheckUpdateTask extends AsyncTask<Object, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The version bookkeeping runs on every market type. The update check is configured
            // and run only for GOOGLE.
            checkVersionForUpdate();

            if (MarketValues.curMarketType == MarketValues.MarketType.GOOGLE) {
                CheckUpdate.setDelegate(MainActivity.this);
                CheckUpdate.setContextWrapper(MainActivity.this);
                CheckUpdate.setStrings(getString(R.string.update_alert_title), getString(R.string.update_alert_message),
                        getString(R.string.jb_m_ok), getString(R.string.jb_m_cancel));

                CheckUpdate.checkUpdateAndShowUpdateAlertDialog();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Marks the update check done. The dialog appears only once the cover animation has
            // also set its flag.
            updateCheckState = true;
            showUpdateAlertDialog();
        }
    }

    /**
     * Serves the prebuilt grids from frame_list. Each grid is added on instantiate and removed on
     * destroy. The returned object is the view itself, so views match by identity, and no state is
     * saved.
     */
    public class FramePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(frame_list.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return frame_list.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(frame_list.get(position));
            return frame_list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Parses the frame, variation and magazine layout XML assets in the background. Afterwards it
     * marks parsing done, attaches the adapters and builds the pages, tries to start the cover
     * animation and starts the update check, in that order.
     */
    private class LayoutXmlParsingTask extends AsyncTask<Object, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            LayoutManager manager = LayoutManager.sharedInstance();
            manager.parseLayoutXML(getApplicationContext(), "xml/layout.xml");
            manager.parseLayoutVariationXML(getApplicationContext(), "xml/layoutVariations.xml");
            manager.parseMagezineLayoutXML(getApplicationContext(), "xml/layoutMagazine.xml");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            xmlParsingState = true;
            setFrameMagazineAdapter(true);
            startCoverAnimation();
            new CheckUpdateTask().execute();
        }
    }

    private void startBounceAnimation() {
        if (main_buy_layout.isShown()) {
            Animation bounce = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce_scale);
            main_buy_layout.startAnimation(bounce);
        }
    }

    /**
     * Opens the inspiration screen and closes this one. The strings and drawables are placed at
     * fixed positions with add(index, value). The title and bar flags are set true so a later
     * magazine restore shows both bars. cleanUp runs before the new activity starts, so the
     * screenshot overlay hides the teardown.
     */
    private void startInspiration() {
        Intent intent = new Intent(MainActivity.this,
                InstagramInspirationActivity.class);

        isMagazineTitleOn = true;
        isMagazineBotOn = true;
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<Integer> drawables = new ArrayList<Integer>();
        strings.add(0, getString(R.string.social_error));
        strings.add(1, getString(R.string.social_error_message));
        strings.add(2, getString(R.string.jb_m_ok));
        strings.add(3, "MoldivApp");
        strings.add(4, "Moldiv");
        strings.add(5, "Moldiv");
        strings.add(6, getString(R.string.hidden_inspiration));
        drawables.add(0, R.drawable.magazine_bar_shadow_1);
        drawables.add(1, R.drawable.magazine_bar_shadow_2);
        drawables.add(2, R.drawable.magazine_close);
        intent.putStringArrayListExtra("INSPIRATION_STRING_ARRAY", strings);
        intent.putIntegerArrayListExtra("INSPIRATION_DRAWABLE_ARRAY", drawables);
        intent.putExtra("INSPIRATION_IS_TABLET", Common.isTablet);

        cleanUp();
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
        finish();
    }

    /**
     * After 900 ms: shows the blocker, fades the popup in over 400 ms, shows the close button
     * (which disables menu swipes) and releases the input lock.
     */
    private void setFirstPopUpLayout() {
        event_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                empty_view.setVisibility(View.VISIBLE);

                Animation fade_in = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                fade_in.setDuration(400);
                event_layout.startAnimation(fade_in);
                event_layout.setVisibility(View.VISIBLE);

                toggleCloseButton(true);
                Common.isAnimationWorking = false;
            }
        }, 900);
    }
    /**
     * Applies purchases already owned at startup. The upgrade unlocks all items and updates the
     * menu, and either pack refreshes the current page.
     */
    private void setPurchasedState() {
        if (IAPManager.upgrade_order) {
            IAPManager.setFullItemUpdate();
            frame_menu.updateMenuLayout();
            ((FrameListAdapter)frame_list.get(currentFramePagePosition).getAdapter()).notifyDataSetChanged();
        } else if (IAPManager.frame_order) {
            ((FrameListAdapter)frame_list.get(currentFramePagePosition).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The close button's visibility and menu swiping are tied together, so the sliding menu cannot
     * open over a popup.
     */
    private void toggleCloseButton(boolean isTurnOn) {
        Animation animation;
        int visible;
        if (isTurnOn) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            visible = View.VISIBLE;
            hidden_menu.setSlidingEnabled(false);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            visible = View.INVISIBLE;
            hidden_menu.setSlidingEnabled(true);
        }

        animation.setDuration(300);
        setting_close.startAnimation(animation);
        setting_close.setVisibility(visible);
    }

    /**
     * Closes whichever popup is up, checking the upgrade popup first. Closing the welcome popup
     * logs "False" and closing the promotion logs "Cancel", and each saves its flag as false so it
     * is not shown again.
     */
    private void startCloseButtonAction() {
        if (upgrade_layout.isShown()) {
            upgrade_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            upgrade_layout.setVisibility(View.INVISIBLE);
            empty_view.setVisibility(View.INVISIBLE);

            toggleCloseButton(false);
        } else if (event_layout.isShown() && isAppFirstLaunch) {
            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.WelcomeTutorial.toString(), FlurryLogEventCommon.FlurryKey.EntryFrequency.toString(), "False");
            isAppFirstLaunch = false;
            Common.editor.putBoolean("AppFirstLaunch", false);
            Common.editor.commit();

            Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            empty_view.startAnimation(fade_out);
            empty_view.setVisibility(View.INVISIBLE);
            event_layout.startAnimation(fade_out);
            event_layout.setVisibility(View.INVISIBLE);
            toggleCloseButton(false);

        } else if (event_layout.isShown() && !isAppFirstLaunch && isAppSecondLaunch) {
            FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Promotion.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
            isAppSecondLaunch = false;
            Common.editor.putBoolean("AppSecondLaunch", false);
            Common.editor.commit();

            Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            empty_view.startAnimation(fade_out);
            empty_view.setVisibility(View.INVISIBLE);
            event_layout.startAnimation(fade_out);
            event_layout.setVisibility(View.INVISIBLE);
            toggleCloseButton(false);
        }
    }

    /**
     * Asks before leaving magazine mode only when the current layout is a magazine layout. Its OK
     * also calls resetAllValues(false).
     */
    private void modeToFrameAction() {
        boolean showDialog = false;

        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
        if (currentLayout != null && currentLayout.getType() == Layout.LayoutType.Magazine) {
            showDialog = true;
        }

        if (showDialog) {
            createDialog(DialogIndex.ToFrame).show();
        } else {
            toFrameMode();
        }
    }

    // ################## Toggle, Toggle, Toggle, Toggle #####################
    // ######################################################################

    private void setMainModeChange() {
        // Flips the mode and slides the magazine view: up from its own height into place when
        // entering, down out of view when leaving. Leaving also hides both bars and clears the
        // scroll memory. The input lock is held from the animation's start to its end.
        if (main_buy_layout.isShown()) { setOffBannerLayout(); }

        Animation change_mode_anim;
        final int visibility;

        if (currentFunctionMode == MAIN_FUNCTION_MODE.FRAME_MODE) {
            currentFunctionMode = MAIN_FUNCTION_MODE.MAGAZINE_MODE;
            visibility = View.VISIBLE;
            change_mode_anim = new TranslateAnimation(0, 0, staggered_gridview.getHeight(), 0);
        } else {
            myLastScrollY = 0;
            cachedMagazineScrollY = 0;
            currentFunctionMode = MAIN_FUNCTION_MODE.FRAME_MODE;
            visibility = View.INVISIBLE;
            change_mode_anim = new TranslateAnimation(0, 0, 0, staggered_gridview.getHeight());
            magazineModeTitleLayout.setVisibility(View.INVISIBLE);
            magazineModeButtonLayout.setVisibility(View.INVISIBLE);
            // Resetting the list to the top waits 1000 ms, past the 500 ms slide, so the list does
            // not jump while it is still visible.
            staggered_gridview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    staggered_gridview.resetToTop();
                    if (staggered_adapter != null) {
                        staggered_adapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
        }
        AnimationListener change_anim_listener = new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                magazineModeView.setVisibility(visibility);

                if (visibility == View.VISIBLE) {
                    setToggleMagazineModeLayout(true, true);
                } else {
                    setToggleFrameModeLayout();
                }
                Common.isAnimationWorking = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }
        };

        change_mode_anim.setDuration(500);
        change_mode_anim.setAnimationListener(change_anim_listener);

        magazineModeView.clearAnimation();
        magazineModeView.startAnimation(change_mode_anim);

        // The touch-mode rule is the same as in frame_page_listener, applied after the mode has
        // flipped.
        if (currentFramePagePosition == 0 || currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
            hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Used only when restoring magazine mode. It hides the banner strip and shows each bar again
     * only if the saved static flag says it was visible.
     */
    private void setMainModeMagazine() {
        frameModeButton.setVisibility(View.INVISIBLE);
        currentFunctionMode = MAIN_FUNCTION_MODE.MAGAZINE_MODE;

        if (isMagazineTitleOn) magazineModeTitleLayout.setVisibility(View.VISIBLE);
        if (isMagazineBotOn) magazineModeButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On a mode change, the title is shown only when the list is within a title height of the top,
     * and the bottom bar is always shown. Scrolling up hides the buy banner and shows the bottom
     * bar, and scrolling down hides both bars.
     */
    private void setToggleMagazineModeLayout(boolean isModeChage, boolean isScrollUp) {
        if (isModeChage) { // Change Mode
            if (myLastScrollY <= magazineTitleSize) {
                setMagazineTitleAnimation(true);
            }
            setMagazineButtonAnimation(true);
        } else {
            if (isScrollUp) {
                if (main_buy_layout.isShown()) {
                    TranslateAnimation button_push_down = new TranslateAnimation(0, 0, 0, main_buy_layout.getHeight());
                    button_push_down.setDuration(300);
                    main_buy_layout.startAnimation(button_push_down);
                    main_buy_layout.setVisibility(View.INVISIBLE);
                }
                setMagazineButtonAnimation(true);
            } else {
                setMagazineTitleAnimation(false);
                setMagazineButtonAnimation(false);
            }
        }
    }

    private void setToggleFrameModeLayout() {
        setMagazineTitleAnimation(false);
        setMagazineButtonAnimation(false);
        // The banner strip slides back up from one strip height below its place over 300 ms.
        TranslateAnimation frameButtonPushUp = new TranslateAnimation(0, 0, frameModeButton.getHeight(), 0);
        frameButtonPushUp.setDuration(300);
        frameModeButton.startAnimation(frameButtonPushUp);
        frameModeButton.setVisibility(View.VISIBLE);
    }

    /**
     * It returns early if the title is already in the requested state or an animation is running.
     * Visibility is set only when the animation ends.
     */
    private void setMagazineTitleAnimation(final boolean isTitleOn) {
        if (!isMagazineTitleAnimationWorking) {
            Animation animation;

            if (isTitleOn) {
                if (magazineModeTitleLayout.isShown()) return;
                animation = AnimationUtils.loadAnimation(this, R.anim.grid_push_down_in);
            } else {
                if (!magazineModeTitleLayout.isShown()) return;
                animation = AnimationUtils.loadAnimation(this, R.anim.grid_push_down_out);
            }

            animation.setDuration(300);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isMagazineTitleAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    isMagazineTitleAnimationWorking = false;
                    if (isTitleOn) magazineModeTitleLayout.setVisibility(View.VISIBLE);
                    else magazineModeTitleLayout.setVisibility(View.INVISIBLE);
                }
            });
            magazineModeTitleLayout.startAnimation(animation);
        }
    }

    /**
     * It skips the request if the bar is already in the requested state or an animation is
     * running. The duration set after creation means the animation runs 300 ms whatever length was
     * passed to the creator.
     */
    private void setMagazineButtonAnimation(final boolean isButtonOn) {
        if (!isMagazineButtonAnimationWorking) {
            AnimationListener listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isMagazineButtonAnimationWorking = true;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    isMagazineButtonAnimationWorking = false;
                    if (isButtonOn) magazineModeButtonLayout.setVisibility(View.VISIBLE);
                    else magazineModeButtonLayout.setVisibility(View.INVISIBLE);
                }
            };

            Animation animation;
            if (isButtonOn) {
                if (magazineModeButtonLayout.isShown()) return;
                animation = AnimationCreator.createMenuAreaShowAnimation(600, listener);
            } else {
                if (!magazineModeButtonLayout.isShown()) return;
                animation = AnimationCreator.createMenuAreaHideAnimation(600, listener);
            }

            animation.setDuration(300);
            magazineModeButtonLayout.startAnimation(animation);
        }
    }

    /**
     * Tablets only. Locking turns the current configuration and display rotation into a fixed
     * orientation, so portrait at ROTATION_180 locks reverse portrait and landscape at
     * ROTATION_270 locks reverse landscape. Unlocking hands orientation back to the sensor. Phones
     * stay portrait from onCreate.
     */
    private void toggleOrientation(boolean isLock) {
        if (Common.isTablet) {
            if (isLock) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                int tempOrientation = getResources().getConfiguration().orientation;
                int orientation = 0;
                switch(tempOrientation)
                {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        else
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;

                    case Configuration.ORIENTATION_LANDSCAPE:
                        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        else
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                }

                setRequestedOrientation(orientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * The strip is made twice the width of its thumbnails, and scrollMax is one thumbnail run. For
     * example, a 76 dp thumb at density 2 gives 152 px; with 10 thumbs the width is 3040 and
     * scrollMax is 1520.
     */
    public void getScrollMaxAmount() {

        int childSingleSize;

        if (Common.isTablet)
            childSingleSize = (int) Util.changeDipToPixels(this, 106);
        else
            childSingleSize = (int) Util.changeDipToPixels(this, 76);

        int childCount = ((HorizontialMagazineBannerListAdapter) frameModeButton.getAdapter()).getBannerThumbCount();
        frameModeButton.getLayoutParams().width = childSingleSize * childCount * 2;

        scrollMax = childSingleSize * childCount;
    }

    /**
     * Starting is a no-op while a timer exists. The task fires every 25 ms and posts
     * moveScrollView to the UI thread, moving the strip 1 px per tick, which is 40 px per second.
     */
    public void startAutoScrolling() {
        if (scrollTimer == null) {
            scrollTimer = new Timer();

            final Runnable Timer_Tick = new Runnable() {
                public void run() {
                    moveScrollView();
                }
            };

            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(Timer_Tick);
                }
            };

            scrollTimer.schedule(scrollerSchedule, 25, 25);
        }
    }

    /**
     * Moves the strip left by 1 px. With scrollMax 1520 the translation runs from 0 to -1519, then
     * -1520 reaches the limit and snaps back to 0.
     */
    public void moveScrollView() {
        scrollPos = (int) (frameModeButton.getTranslationX() - 1);

        if (Math.abs(scrollPos) >= scrollMax) {
            scrollPos = 0;
        }
        frameModeButton.setTranslationX(scrollPos);
        frameModeButton.invalidate();
    }

    /**
     * Cancels the timer and its task so startAutoScrolling can start afresh. It also saves whether
     * the magazine title and bottom bar were showing, for the next restore.
     */
    public void stopScrolling() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollerSchedule != null) {
            scrollerSchedule.cancel();
            scrollerSchedule = null;
        }

        isMagazineTitleOn = magazineModeTitle.isShown();
        isMagazineBotOn = magazineModeButtonLayout.isShown();
    }

    /**
     * Acts only in magazine mode, with the grid visible and no animation running. Within a title
     * height of the top, both bars show. Otherwise a change of more than 3 px counts: with a last
     * offset of 500, 498 is ignored, 496 counts as up and 504 counts as down. myLastScrollY is
     * updated only when a branch fires.
     */
    private void refreshMagazineScroll(int scrollY) {
        if (currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE && staggered_gridview.isShown() && !Common.isAnimationWorking) {

            if (scrollY <= magazineTitleSize) {
                setToggleMagazineModeLayout(true, true);
                myLastScrollY = scrollY;
            } else if (scrollY < myLastScrollY - 3) {
                setToggleMagazineModeLayout(false, true);
                myLastScrollY = scrollY;
            } else if (scrollY > myLastScrollY + 3) {
                setToggleMagazineModeLayout(false, false);
                myLastScrollY = scrollY;
            }
        }
    }

    public void refreshIndicator() {
        ((HorizontialIndicatorListAdapter) main_indicator_list.getAdapter()).notifyDataSetChanged();
    }

    /**
     * A Collage or Stitch layout whose type differs from the current layout, or with no current
     * layout, goes to the gallery to pick photos first, remembering the layout number. The same
     * type, or any other type, opens the editor directly with that layout selected. Either way the
     * grid is refreshed and the activity closes through activity_change_handler.
     */
    private void itemClickAction(AdapterView<?> parent, Layout clickedLayout, int page, int position, int pos) {
        Layout.LayoutType type = clickedLayout.getType();
        boolean isDifferentTypeLayoutLayout = false;
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (currentLayout == null) {
            isDifferentTypeLayoutLayout = true;
        } else if (currentLayout.getType() != type) {
            isDifferentTypeLayoutLayout = true;
        }

        // Picking a Stitch layout while a Stitch layout is already current sets the editor's
        // stitch-scroll flag to false.
        if (!isDifferentTypeLayoutLayout && currentLayout.getType() == Layout.LayoutType.Stitch) {
            EditActivity.shouldStitchScroll = false;
        }

        if (type == LayoutType.Collage || type == LayoutType.Stitch) {
            if (isDifferentTypeLayoutLayout) {
                cachedFrameItemPosition = position;

                LayoutManager.sharedInstance().setCachedLayoutNumber(pos);

                Intent gallery_intent = new Intent(getApplicationContext(), GalleryActivity.class);
                gallery_intent.putExtra("ReturnActivity", MainActivity.class.getName());
                gallery_intent.putExtra("ApplyActivity", EditActivity.class.getName());
                gallery_intent.putExtra("SelectedSlot", -1);
                startActivity(gallery_intent);

                overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
            } else {
                cachedFrameItemPosition = -1;
                selectedFrameItemPosition = position;
                selectedFramePagePosition = currentFramePagePosition;

                LayoutManager.sharedInstance().selectLayout(pos);

                Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                intent.putExtra("ShouldShowNavi", true);
                intent.putExtra("MainActivity", true);
                startActivity(intent);

                overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            }
        } else {
            cachedFrameItemPosition = -1;
            selectedFrameItemPosition = position;
            selectedFramePagePosition = currentFramePagePosition;

            LayoutManager.sharedInstance().selectLayout(pos);

            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            intent.putExtra("ShouldShowNavi", true);
            intent.putExtra("MainActivity", true);
            startActivity(intent);

            overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        ((FrameListAdapter) parent.getAdapter()).notifyDataSetChanged();
        // Finishing is posted as a message, so it runs after this click handler returns.
        activity_change_handler.sendEmptyMessage(0);
    }

    /**
     * Takes the screenshot overlay, detaches adapters and finishes, once another activity has been
     * started.
     */
    Handler activity_change_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cleanUp();
            finish();
        }
    };

    /**
     * Opens a magazine layout in the editor. Premium layouts are gated the same way as frame
     * items. Before leaving, it saves the scroll offset and the selected item so the recreated
     * activity can scroll back to it.
     */
    private void magazineButtonOn(int location) {

        if (!Common.isAnimationWorking){

            Layout clickedLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(location);

            if (!IAPManager.upgrade_order && !IAPManager.frame_order && clickedLayout.getCategory() == LayoutCategory.Premium)
            {
                if (main_buy_layout.isShown()) {
                    startBounceAnimation();
                } else {
                    toggleIAPLayout(true);
                }
            }
            else
            {
                cachedFrameItemPosition = -1;	// Reset this item position.
                cachedMagazineScrollY = myLastScrollY;
                selectedMagazineItemPosition = location;
                shuffledMagazineItemPosition = location;

                LayoutManager.sharedInstance().selectMagazineLayout(location);

                staggered_adapter.notifyDataSetChanged();

                Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                intent.putExtra("ShouldShowNavi", true);
                intent.putExtra("MainActivity", true);


                startActivity(intent);

                overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
                activity_change_handler.sendEmptyMessage(0);
            }

        }

    }

    // ############################## Animation ##############################
    // #######################################################################

    public void fadeInText() {
        // A fade already in progress is cancelled so it cannot keep dimming the newly shown text.
        if (this.fadeout_text_handler.hasMessages(0)) {
            this.fadeout_text_handler.removeMessages(0);
        }

        remove_alpha = 0xff;

        if (Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB)
            main_info_text.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        else
            main_info_text.setAlpha(1.0F);

        main_info_text.invalidate();
        main_info_text.setVisibility(View.VISIBLE);
    }

    /**
     * Only one fade is ever pending: a new request replaces the one already queued.
     */
    public void fadeOutText(int delay) {
        if (this.fadeout_text_handler.hasMessages(0)) {
            this.fadeout_text_handler.removeMessages(0);
        }

        this.fadeout_text_handler.sendEmptyMessageDelayed(0, (long) delay);
    }

    /**
     * Showing: the buy banner slides up from below after 100 ms while the banner strip slides down
     * and is hidden at the end, with the input lock held during the strip's slide. Hiding reverses
     * both. Each direction does nothing if the banner is already in that state.
     */
    private void toggleIAPLayout(boolean isTurnOn) {
        TranslateAnimation bannerPushDown, bannerPushUp;
        if (isTurnOn) {
            if (!main_buy_layout.isShown()) {
                bannerPushUp = new TranslateAnimation(0, 0, main_buy_layout.getHeight(), 0);
                bannerPushDown = new TranslateAnimation(0, 0, 0, frameModeButton.getHeight());

                bannerPushUp.setStartOffset(100);
                bannerPushUp.setDuration(300);

                main_buy_layout.startAnimation(bannerPushUp);
                main_buy_layout.setVisibility(View.VISIBLE);

                bannerPushDown.setDuration(300);
                bannerPushDown.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Common.isAnimationWorking = false;
                        frameModeButton.setVisibility(View.INVISIBLE);
                    }
                });
                frameModeButton.startAnimation(bannerPushDown);
            }
        } else {
            if (main_buy_layout.isShown()) {
                bannerPushUp = new TranslateAnimation(0, 0, frameModeButton.getHeight(), 0);
                bannerPushDown = new TranslateAnimation(0, 0, 0, main_buy_layout.getHeight());

                bannerPushDown.setDuration(300);
                main_buy_layout.startAnimation(bannerPushDown);
                main_buy_layout.setVisibility(View.INVISIBLE);

                bannerPushUp.setStartOffset(100);
                bannerPushUp.setDuration(300);
                frameModeButton.startAnimation(bannerPushUp);
                frameModeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the buy banner without bringing the banner strip back, for use when switching modes.
     */
    private void setOffBannerLayout() {
        TranslateAnimation banner_push_down = new TranslateAnimation(0, 0, 0, main_buy_layout.getHeight());
        banner_push_down.setDuration(300);
        main_buy_layout.startAnimation(banner_push_down);
        main_buy_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the upgrade popup and toggles the close button. When closing, the blocker is hidden
     * 500 ms later, after the fade.
     */
    private void toggleUpgradePushUpAnimation(boolean isTurnOn) {
        if (isTurnOn) {
            if (!upgrade_layout.isShown()) {
                Animation push_up = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                upgrade_layout.startAnimation(push_up);
                upgrade_layout.setVisibility(View.VISIBLE);
                toggleCloseButton(true);
            }
        } else {
            if (upgrade_layout.isShown()) {
                Animation push_down = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                upgrade_layout.startAnimation(push_down);
                upgrade_layout.setVisibility(View.INVISIBLE);
                toggleCloseButton(false);

                empty_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        empty_view.setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }
        }
    }

    /**
     * Tries the video app's URI first. If startActivity throws, for example because no app handles
     * it, the web URL is opened instead.
     */
    private void linkToTutorialVideo() {
        empty_view.setVisibility(View.INVISIBLE);

        try {
            Intent tuto = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:sampleVideo"));
            startActivity(tuto);
        } catch (Exception e) {
            Intent tuto = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/sampleVideo"));
            startActivity(tuto);
        }
    }

    private void linkToPhotoEditorPromotion() {
        empty_view.setVisibility(View.INVISIBLE);

        Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketValues.getPicsPlayLink()));
        startActivity(market_intent);
    }

    // ############################## DIALOG ##############################
    // ####################################################################

    private Dialog createDialog(DialogIndex index) {
        // Builds one dialog per index and returns null for any index without a case here.
        AlertDialog alertDialog = null;

        switch (index) {
            case SDCard:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.and_main_sdcard_title))
                        .setMessage(getString(R.string.and_main_sdcard_msg))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                                cleanUp();
                                finish();

                                // The SD card dialog's OK tears down the views and ends the
                                // process.
                                Process.killProcess(Process.myPid());
                            }
                        })
                        .create();

                break;
            case UpgradePack:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.jbiap_s_complete_service))
                        .setMessage(getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                break;
            case FramePack:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.jbiap_s_complete_service))
                        .setMessage(getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                break;
            case AllReset:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.hidden_clear))
                        .setMessage(getString(R.string.cm_clear_message))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK clears all state, including the frame page and scroll, then
                                // closes the sliding menu.
                                resetAllValues(true);
                                hidden_menu.toggle();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();


                break;
            case ToFrame:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.move_frame_title))
                        .setMessage(getString(R.string.move_frame_message))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                toFrameMode();
                                resetAllValues(false);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                break;
            case ToMagazine:
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.move_magazine_title))
                        .setMessage(getString(R.string.move_magazine_message))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                toMagazineMode();
                                resetAllValues(false);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                break;
            case AmazonNetworkError:
                alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.ps_l_no_login_net_error))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK goes on as if IAP loading had succeeded. onSucceedIap acts
                                // only on the SAMSUNG market type, where it releases the cover
                                // animation.
                                MainActivity.this.onSucceedIap();
                                dialog.dismiss();
                            }
                        })
                        .create();


                break;
            case NETWORK_DISCONNECTED:
                alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.ps_l_error_service))
                        .setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();


                break;
        }
        return alertDialog;
    }

    /**
     * If called in frame mode, the banner strip slides down before the mode flips. In magazine
     * mode the mode flips at once.
     */
    private void toFrameMode() {
        if (currentFunctionMode == MAIN_FUNCTION_MODE.FRAME_MODE) {
            TranslateAnimation button_push_down = new TranslateAnimation(0, 0, 0, frameModeButton.getHeight());
            button_push_down.setDuration(300);
            button_push_down.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    frameModeButton.setVisibility(View.INVISIBLE);
                    setMainModeChange();
                }
            });
            frameModeButton.startAnimation(button_push_down);
        } else {
            setMainModeChange();
        }
    }

    /**
     * Always slides the banner strip down first and flips the mode when that slide ends.
     */
    private void toMagazineMode() {
        TranslateAnimation button_push_down = new TranslateAnimation(0, 0, 0, frameModeButton.getHeight());
        button_push_down.setDuration(300);
        button_push_down.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameModeButton.setVisibility(View.INVISIBLE);
                setMainModeChange();
            }
        });
        frameModeButton.startAnimation(button_push_down);
    }

    /**
     * A screenshot of the current screen is laid over everything so the display keeps its look
     * while adapters are detached. After that it clears the IAP listener, stops banner scrolling,
     * recycles the memory cache and empties every grid's state list.
     */
    private void cleanUp() {
        ImageView screenShotView = new ImageView( this );
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        screenShotView.setLayoutParams(params);

        Bitmap screenShot = takeScreenShot();
        screenShotView.setImageBitmap(screenShot);

        RelativeLayout baseLayout = (RelativeLayout) findViewById( R.id.main_full_layout );
        baseLayout.addView(screenShotView);

        iapManager.setIAPFinishListener(null);
        stopScrolling();

        MemCache.memCache.recycleAll();

        mainFrameViewPager.removeOnPageChangeListener(frame_page_listener);
        mainFrameViewPager.setAdapter(null);
        main_indicator_list.setAdapter(null);
        main_indicator_adapter = null;
        frameModeButton.setAdapter(null);

        staggered_gridview.setAdapter(null);
        staggered_adapter = null;

        for (int i = 0; i < frame_list.size(); i++) {
            if (((FrameListAdapter)frame_list.get(i).getAdapter()) != null) {
                ((FrameListAdapter)frame_list.get(i).getAdapter()).clearStateList();
            }
            frame_list.get(i).setAdapter(null);
        }
    }

    private Bitmap takeScreenShot() {

        RelativeLayout baseLayout = (RelativeLayout) findViewById( R.id.main_full_layout );

        // Uses a full-size ARGB_8888 bitmap at 4 bytes per pixel, so 1080 x 1920 takes 8,294,400
        // bytes. The root layout must already be laid out, since createBitmap rejects a zero width
        // or height.
        Bitmap baseImage = Bitmap.createBitmap(baseLayout.getWidth(), baseLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas baseCanvas = new Canvas(baseImage);
        baseLayout.draw(baseCanvas);

        return baseImage;
    }

    // ## Get Content View Item Size.. ##

    private int getHorizontalPadding(int item_count, float itemSize) {
        // Centres item_count items across the screen. For example, width 1200 with 5 items of 150
        // gives (1200 - 750) / 2 = 225 px per side.
        DisplayMetrics display = getResources().getDisplayMetrics();
        return (int) (display.widthPixels - (item_count * itemSize)) / 2;
    }

    private float getFrameItemSize() {
        float itemSize;

        // Tablets and square screens divide the shorter of width and available height by 7 in
        // landscape or 6 in portrait. Because the operands are ints, the division truncates:
        // portrait 1600 x 2560 with a 200 px strip and a 100 px indicator gives min(1600, 2260) /
        // 6 = 266. Phones divide the pager's measured size, so that path needs the pager laid out
        // first.
        if (Common.isTablet || Common.isViewSquareResolution) {
            int orientation = getResources().getConfiguration().orientation;

            int fullW = getResources().getDisplayMetrics().widthPixels;
            int fullH = getResources().getDisplayMetrics().heightPixels - frameModeButton.getHeight();

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemSize = Math.min(fullW, fullH - indicatorDefaultSize) / 7;
            } else {
                itemSize = Math.min(fullW, fullH - indicatorDefaultSize) / 6;
            }
        } else {
            itemSize = (Math.min(mainFrameViewPager.getWidth(), mainFrameViewPager.getHeight()) - main_indicator_list.getHeight()) / 5;
        }

        return itemSize;
    }

    // ##################### In App Billing ######################

    @Override
    public void purchaseFinish(String item_token) {
        toggleUpgradePushUpAnimation(false);

        // The full-upgrade and frame-pack tokens each queue a UI update 500 ms later and show a
        // confirmation, except on the AMAZON market type. Any other token only closes the upgrade
        // popup.
        if (item_token.equals("moldiv.iap004.full")) {
            Message message = new Message();
            message.obj = DialogIndex.UpgradePack;
            updateUI_handler.sendMessageDelayed(message, 500);
            if (MarketValues.curMarketType != MarketValues.MarketType.AMAZON)
                createDialog(DialogIndex.UpgradePack).show();
        } else if (item_token.equals("moldiv.iap001.frame")) {
            Message message = new Message();
            message.obj = DialogIndex.FramePack;
            updateUI_handler.sendMessageDelayed(message, 500);
            if (MarketValues.curMarketType != MarketValues.MarketType.AMAZON)
                createDialog(DialogIndex.FramePack).show();
        }
    }
    @Override
    public void purchaseError(PURCHASE_RESPONSE_ERROR error) {
        // Errors count only before the cover animation has finished. PRODUCT_DATA_FAIL is treated
        // as a successful load, and any other error shows the network dialog.
        if (!iapManager.isCoverAnimationFin()) { // Amazon initialization error IAP.
            if (error == PURCHASE_RESPONSE_ERROR.PRODUCT_DATA_FAIL) {
                onSucceedIap();
            } else {
                createDialog(DialogIndex.AmazonNetworkError).show();
            }
        }
    }
    @Override
    public void onSucceedIap() {
        // Only the SAMSUNG market type waits on IAP loading, so only there does success mark it
        // ready and try the cover again.
        if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG) {
            samsungIapLoadState = true;
            startCoverAnimation();
        }
    }

    private void startCoverAnimation() {
        // On SAMSUNG both the parsing task and IAP success call this, and the animation starts
        // only once both flags are set. Other market types start as soon as parsing calls it.
        if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG) {
            if (xmlParsingState && samsungIapLoadState) {
                cover_handler.sendEmptyMessage(0);
            }
        } else {
            cover_handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets rotate, so only they recompute the menu offset and touch mode, the pager
        // and grid sizes, the magazine layout and the popup sizes.
        if (Common.isTablet) {
            resetHiddenMenu();

            if (currentFramePagePosition == 0 || currentFunctionMode == MAIN_FUNCTION_MODE.MAGAZINE_MODE) {
                hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            }

            setFramePagerViewSize();
            staggered_gridview.requestLayout();

            ScaleViewSizeForTablet.resizeEventView(getApplicationContext(), event_layout);
            ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
        }
    }

    /**
     * Sets how much main content stays visible beside the open sliding menu. On a 2560 x 1600
     * tablet that is 2560 - 1600 * 0.4 = 1920 px. A 1080 px-wide phone in portrait keeps 432 px.
     * The menu is created and attached only once, and later calls only update its settings.
     */
    private void resetHiddenMenu() {
        DisplayMetrics display = getResources().getDisplayMetrics();

        if (Common.isTablet) {
            hidden_offset = (int) (display.widthPixels - Math.min(display.widthPixels, display.heightPixels) * 0.4f);
        } else {
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    hidden_offset = (int) (display.widthPixels * 0.4f);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    hidden_offset = (int) (Math.min(display.widthPixels, display.heightPixels) * 0.4f);
                    break;
                default:
                    hidden_offset = (int) (display.widthPixels * 0.4f);
                    break;
            }
        }

        if (hidden_menu == null) {
            hidden_menu = new SlidingMenu(getApplicationContext());
            hidden_menu.attachToActivity(this, 1);
        }

        hidden_menu.setMode(0);
        hidden_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        hidden_menu.setBehindOffset(hidden_offset);
        hidden_menu.setBehindScrollScale(0.0f);
    }

    /**
     * If launched from a notification, it logs that notification's name. It then clears all shown
     * notifications and the badge count and schedules one alarm per parsed notification entry.
     */
    private void handleNotification() {
        if (getIntent().hasExtra("_extra_notification_info")) {
            String name = getIntent().getStringExtra("_extra_notification_info");
            AlarmTriggerManager.sendFlurryDateInfo(getApplicationContext(), name);
        }

        resetNotiOptions();

        for (int i = 0; i < NotificationDateInfo.notiDateInfo.size(); i++) {
            AlarmTriggerManager.setAlarm(getApplicationContext(), i);
        }
    }

    private void resetNotiOptions() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        // Starts the notification service with a badge count of 0.
        Intent badgeIntent = new Intent(getApplicationContext(), NotificationService.class);
        badgeIntent.putExtra("pref_badge_count", 0);
        getApplicationContext().startService(badgeIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lifecycle is forwarded to the shared IAP manager for start, resume and pause.
        iapManager.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iapManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        iapManager.onPause();
    }

    @Override
    public void checkUpdateCompleted() {
        FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "OK");

        // It opens the store page from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because that context is not an activity.
        Uri marketUri = Uri.parse("market://details?id=com.privodex.Moldiv");
        Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
    }

    @Override
    public void checkUpdateCancelled() {
        FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
    }

    /**
     * Compares the installed versionName with the saved one. On any change, including the first
     * run when nothing is saved yet, it re-arms the second-launch popup, sets SaveCount to 1 and
     * sets isPictureLoadFirst. It always saves the current version. If the lookup fails, the
     * version stays "null" and matches the default of an empty preference.
     */
    private void checkVersionForUpdate() {
        String version = "null";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String savedVersion = Common.pref.getString("SaveVersion", "null");
        if (!version.equals(savedVersion)) {
            Common.editor.putBoolean("AppSecondLaunch", true);
            Common.editor.putInt("SaveCount", 1);
            Common.editor.putBoolean("isPictureLoadFirst", true);
        }
        Common.editor.putString("SaveVersion", version);
        Common.editor.commit();
    }

    private void showUpdateAlertDialog() {
        // Shown only once both the update check and the cover animation have finished, whichever
        // comes last.
        if (updateCheckState && coverAniamtionState) {
            CheckUpdate.showUpdateAlertDialog(this);
        }
    }

    /**
     * The two main screens. The static currentFunctionMode holds the active one across activity
     * instances.
     */
    public enum MAIN_FUNCTION_MODE {
        FRAME_MODE,
        MAGAZINE_MODE
    }
}
