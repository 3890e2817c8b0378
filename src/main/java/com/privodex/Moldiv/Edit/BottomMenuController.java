/*
 * Runs the edit screen's bottom menus. It finds the menu views in the activity's layout, wires
 * their touch, click and slider listeners, and passes button presses and slider moves to a
 * BottomMenuControllerDelegate rather than changing the image itself. Mode changes go through
 * setMenuHidden, which slides the current bar out and the next one in; currentMode and the shared
 * Common.isAnimationWorking flag block input while an animation runs. frameSubOn and frameSubOff
 * open and close the frame and background sub menu, and scale the layout view to fit the area left
 * over. Background patterns appear as pages of GridViews in a ViewPager that switches between a
 * free and a premium adapter, with page and item selections kept in static fields.
 */
package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.Edit.sub.BgIndexList;
import com.privodex.Moldiv.Edit.sub.EditSubLayoutBG;
import com.privodex.Moldiv.Edit.sub.EditSubLayoutFrame;
import com.privodex.Moldiv.Edit.sub.HorizontialIndicatorBgListAdapter;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.AnimationCreator;
import com.privodex.Util.Animation.MenuAppearAnimation;
import com.privodex.Util.Animation.MenuDisappearAnimation;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.SystemStringSize;

import java.util.ArrayList;

/**
 * The two EditSubLayoutBG interfaces let the background sub layout report page icon taps and spoid
 * touch-downs back here. initSubLayout registers this object for both.
 */
public class BottomMenuController implements EditSubLayoutBG.PageIconListener, EditSubLayoutBG.TouchDownSpoidListener {

	
	
	//MARK: - Delegate
	
	public static interface BottomMenuControllerDelegate {
		
		/**
		 * Every int passed as menuID is the R.id of the view that was touched, so implementations
		 * tell buttons apart by comparing against layout ids.
		 */
		public void onMainMenuButtonClick(int menuID);
		public void onFrameSubMenuClick(int menuID);
		public void onTextRemoveButtonLongClick(int menuID);
		public void onPatternCategoryClick(int category);
		/**
		 * category is the same number the grid adapter for that list was built with in getBgList,
		 * categoryPosition is the page index, and itemPosition is the cell within that page's
		 * grid.
		 */
		public void onPatternItemClick(int category, int categoryPosition, int itemPosition);
		public void onPhotoBGButtonClick();
		public void onFilterMenuButtonClick(int menuID);
		public void onFilterEffectTypeButtonClick(int menuID);
		public void onFilterCompareTouched(boolean flag);
		public void onFilterOpacitySliderBegin(SeekBar seekBar);
		public void onFilterOpacitySliderEnd(SeekBar seekBar);
		public void onFilterOpacitySliderChanged(SeekBar seekBar, int progress, boolean fromUser);
		public void onRotateMenuButtonClick(int menuID);
		public void onRotateStraigtenSliderBegin(SeekBar seekBar);
		public void onRotateStraigtenSliderEnd(SeekBar seekBar);
		public void onRotateStraigtenSliderChanged(SeekBar seekBar, int progress, boolean fromUser);
		
		/**
		 * frameSubOn, frameSubOff, refreshLayoutViewScale and getLayoutViewScale dereference the
		 * returned controller and its view and wrapView without a null check, so it must be ready
		 * before those run.
		 */
		public LayoutViewController getLayoutViewController();
		
	}
	
	
	
    //MARK: - Enum & Property
	
	public static enum BottomMenuMode { None, Main, Frame, BG, Filter, FilterApply, Rotate, Save }
	
	/**
	 * Set by bgItemListener to record whether the last pattern picked came from the premium list.
	 * frameSubOff reads it to decide whether to revert the background.
	 */
	private boolean isSetPremiumItem;
    /**
     * Index of the page shown in whichever adapter is active. Because it is static it outlives
     * this instance, and setSubLayout uses it to reopen the pager on the same page.
     */
    public static int selectedBgPagePosition = 0;

	/**
	 * Starts at Main. changeBottomMenu, frameSubOn and frameSubOff update it, and
	 * closeFrameSubMenu reads it to pick which sub menu to close.
	 */
	BottomMenuMode currentMode = BottomMenuMode.Main;
	
	private Activity activity = null;
	private BottomMenuControllerDelegate delegate = null;
	
	private EditArea editArea = null;

	private ViewPager bg_viewPager;
	private HorizontialIndicatorBgListAdapter bg_indicator_adapter;
	private HorizontialListView bg_indicator_list;
	private MyPagerAdapter free_adapter;
	private MyPagerAdapter premium_adapter;
	/**
	 * One GridView per background page, filled once by getBgList. The list index equals the page
	 * index that MyPagerAdapter and the listeners use.
	 */
	private ArrayList<GridView> free_bg_list = new ArrayList<GridView>();
	private ArrayList<GridView> premium_bg_list = new ArrayList<GridView>();

	public EditSubLayoutFrame editSubLayoutFrame = null;
    public EditSubLayoutBG editSubLayoutBG = null;

	/**
	 * Cell index of the selected item in each list, or -1 for none. A click in one list resets the
	 * other to -1, and onTouchSpoidDown and resetBGListAdapter reset them too.
	 */
	public static int free_item_position = -1;
	public static int premium_item_position = -1;

	/**
	 * Last page viewed in each list. onPageIconClick saves the page being left and restores the
	 * page being returned to, so switching lists keeps each list's place.
	 */
	public static int free_page_position = 0;
	public static int premium_page_position = 0;
	/**
	 * Page on which the last item was clicked in each list, written by bgItemListener.
	 */
	public static int free_page_selected_position = 0;
	public static int premium_page_selected_position = 0;

	/**
	 * Picks which adapter setSubLayout attaches first. onPageIconClick flips it when the user
	 * switches lists.
	 */
	public static boolean isPremiumPage = false;

	
	
    //MARK: - Constructor & Initializer
	
	public BottomMenuController(EditActivity act) {
		
		// The activity must be set first, and its content view must already be inflated, because
		// every setup call below looks up views through it.
		this.activity = act;
		
		setMainMenuButton();
		setMainSubButton();
		
		setFilterMenuButton();
		setRotateMenuButton();
		setSaveMenuButton();
		
        // The buy banner is found here, not in initSubLayout, because setSubLayout later reads its
        // layout params and this object's touch listener handles its presses.
        edit_bg_buy_layout = (RelativeLayout) activity.findViewById(R.id.edit_bg_buy_layout);
        edit_buy_bg = (ImageView) activity.findViewById(R.id.edit_buy_bg);
    	edit_bg_buy_layout.setOnTouchListener(buy_listener);
	}
	
	public BottomMenuMode getCurrentMode() { return this.currentMode; }
	
	
	public void setActivity(Activity act) { this.activity = act; }
	public void setDelegate(BottomMenuControllerDelegate del) { this.delegate = del; }
	public void setEditArea(EditArea area) { this.editArea = area; }

	
	/**
	 * Both sub layouts are created before the pager setup because the tablet path reads
	 * editSubLayoutBG.getSubMenuPadding to size its grid.
	 */
	public void initSubLayout(EditActivity act, LayoutViewController viewController) {
		this.editSubLayoutFrame = new EditSubLayoutFrame(act, viewController);
		this.editSubLayoutBG = new EditSubLayoutBG(act, viewController);
		
		this.editSubLayoutBG.setPageIconListener(this);
        this.editSubLayoutBG.setOnTouchSpoidListener(act);
        this.editSubLayoutBG.setOnTouchDownSpoidListener(this);

        if(Common.isTablet)
            setSubLayoutForTablet();
        else
            setSubLayout();
	}
	
	/**
	 * Must run after initSubLayout, since it uses bg_viewPager and both sub layouts. It removes
	 * the pager listener and clears the frame sub layout's context and controller.
	 */
	public void cleanUp() {
		bg_viewPager.removeOnPageChangeListener(bgPagerListener);
		this.editSubLayoutFrame.setContext(null);
		this.editSubLayoutFrame.setController(null);
		this.editSubLayoutBG.setOnTouchSpoidListener(null);
	}
	
	/**
	 * Only the frame sub layout receives the new controller. The background sub layout keeps the
	 * one given to initSubLayout.
	 */
	public void setLayoutViewController(LayoutViewController viewController) {
		editSubLayoutFrame.setController(viewController);
	}
	
	
	
	//MARK: - Button
	
	private void setMainMenuButton() {
		
        menu_toMain = (ImageView) activity.findViewById(R.id.menu_toMain);
        menu_frame = (ImageView) activity.findViewById(R.id.menu_frame);
        menu_text = (ImageView) activity.findViewById(R.id.menu_text);
        menu_stamp = (ImageView) activity.findViewById(R.id.menu_stamp);
        menu_save = (ImageView) activity.findViewById(R.id.menu_save);

        // On tablets the button spacing is worked out from the screen width and then the frame row
        // is sized. Phones only size the frame row.
        if(Common.isTablet){
            setMainMenuButtonPosition();
            setStampSubMenuButtonPosition();
            setTextSubMenuButtonPosition();
        }
        else {
            setFrameSubMenuPosition();
        }

		// One listener serves all main buttons, so the delegate receives the view id and branches
		// on it.
		View.OnClickListener main_menu_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (delegate != null)
					delegate.onMainMenuButtonClick(v.getId());
			}
		};
		
		menu_toMain.setOnClickListener(main_menu_listener);
		menu_frame.setOnClickListener(main_menu_listener);
		menu_text.setOnClickListener(main_menu_listener);
		menu_stamp.setOnClickListener(main_menu_listener);
		menu_save.setOnClickListener(main_menu_listener);
		
		// The frame button starts in the selected state.
		menu_frame.setSelected(true);

        if(Common.isTablet) {
            menu_upgrade = (ImageView) activity.findViewById(R.id.menu_upgrade);
            menu_upgrade.setOnClickListener(main_menu_listener);

            // When the upgrade has already been bought, the upgrade button is removed from layout.
            if(IAPManager.upgrade_order)
                menu_upgrade.setVisibility(View.GONE);
        }

	}
	
	private ImageView menu_toMain;
	private ImageView menu_frame;
	private ImageView menu_text;
	private ImageView menu_stamp;
	private ImageView menu_save;
    private ImageView menu_upgrade;
	
	private void setMainSubButton() {
		
		menu_sub_layout = (RelativeLayout) activity.findViewById(R.id.menu_sub_layout);
		
		edit_mainSub_frame_layout = (RelativeLayout) activity.findViewById(R.id.edit_mainSub_frame_layout);
		
		edit_mainSub_frame = (LinearLayout) activity.findViewById(R.id.edit_mainSub_frame);
		edit_mainSub_text = (LinearLayout) activity.findViewById(R.id.edit_mainSub_text);
		edit_mainSub_stamp = (LinearLayout) activity.findViewById(R.id.edit_mainSub_stamp);
		
		// The frame row uses its own listener that hit-tests its two halves, because a single
		// touch target covers both the frame and background choices.
		edit_mainSub_frame.setOnTouchListener(frameMenu_listener);
		edit_mainSub_text.setOnTouchListener(Util.none_listener);
		edit_mainSub_stamp.setOnTouchListener(Util.none_listener);
		
        ImageView mainSub_Text_erase = (ImageView) activity.findViewById(R.id.mainSub_Text_erase);
        ImageView mainSub_Stamp_erase = (ImageView) activity.findViewById(R.id.mainSub_Stamp_erase);
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // to the erase button.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (delegate != null)
					delegate.onTextRemoveButtonLongClick(v.getId());
				
				return true;
			}
		};
		
		mainSub_Text_erase.setOnLongClickListener(longClickListener);
		mainSub_Stamp_erase.setOnLongClickListener(longClickListener);

	}

	private RelativeLayout menu_sub_layout;
	private RelativeLayout edit_mainSub_frame_layout;
	
	private LinearLayout edit_mainSub_frame;
	private LinearLayout edit_mainSub_text;
	private LinearLayout edit_mainSub_stamp;
	

    private void setSubLayout() {

		sub_layout = (RelativeLayout) activity.findViewById(R.id.sub_layout);

		edit_sub_frame_frame = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_frame);
    	edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);

    	mainSub_Frame_frame_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_frame_layout);
    	mainSub_Frame_bg_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_bg_layout);

        mainSub_Frame_frame_text = (TextView) activity.findViewById(R.id.mainSub_Frame_frame_text);
        mainSub_Frame_bg_text = (TextView) activity.findViewById(R.id.mainSub_Frame_bg_text);
		
        // Phones use a fixed 16sp label size, while the tablet path reads a dimension resource in
        // pixels.
        mainSub_Frame_frame_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mainSub_Frame_bg_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
        // Places the buy banner directly above the sub menu area so it appears on top of the
        // background grids.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)edit_bg_buy_layout.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, sub_layout.getId());
        edit_bg_buy_layout.setLayoutParams(params);

        bg_viewPager = (ViewPager) activity.findViewById(R.id.bg_viewPager);
        // The grid cell sizes depend on these values, and getWidth and getHeight return 0 until
        // the pager has been through a layout pass, so this needs a laid-out pager.
        final int PAGER_W = bg_viewPager.getWidth();
        final int PAGER_H = bg_viewPager.getHeight();

    	bg_indicator_list = (HorizontialListView) activity.findViewById(R.id.bg_indicator_list);
    	bg_indicator_list.setAlign(HorizontialListView.LIST_ALIGN.CENTER_SELF);
    	// On phones the indicator is built with 5, the same value used below as the grid column
    	// count. A refresh is posted half a second later to redraw it.
    	bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 5);
    	bg_indicator_list.setAdapter(bg_indicator_adapter);
    	bg_indicator_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                bg_indicator_adapter.notifyDataSetChanged();
            }
        }, 500);

		final int CHILD_SIZE_W = Util.getLayoutThumbnailSize(activity, PAGER_W, 5, 0, 10);
		final int CHILD_SIZE_H = Util.getLayoutThumbnailSize(activity, PAGER_H, 2, 0, 10);
		final int SPACING = (int)Util.changeDipToPixels(activity, 2);
        final int CHILD_SIZE = Math.min(CHILD_SIZE_W, CHILD_SIZE_H);
        // Example: indicator height 40, pager height 400, cell 180 and spacing 4 give (40 + 400 −
        // 184 × 2) × 0.4 = 28.8, which is cut to 28.
        final int top_padding = (int) ((bg_indicator_list.getHeight() + PAGER_H - (CHILD_SIZE + SPACING) * 2) * 0.4f);
        // Centers five columns. Example: width 1000, cell 180 and spacing 4 give (1000 − 184 × 5)
        // / 2 = 40 on each side.
        final int left_padding = (PAGER_W - (CHILD_SIZE + SPACING) * 5) / 2;

        // Both lists are built with the same sizes, so switching adapters later does not change
        // the grid geometry.
        getBgList(BgIndexList.FREE_BG, 5, top_padding, left_padding, CHILD_SIZE, SPACING);
        getBgList(BgIndexList.PREMIUM_BG, 5, top_padding, left_padding, CHILD_SIZE, SPACING);

        free_adapter = new MyPagerAdapter(BgIndexList.FREE_BG);
        premium_adapter = new MyPagerAdapter(BgIndexList.PREMIUM_BG);

        // Restores the list and page that were open last, using the static state, so reopening the
        // editor returns to the same place.
        if (isPremiumPage)
            bg_viewPager.setAdapter(premium_adapter);
        else
            bg_viewPager.setAdapter(free_adapter);

        bg_viewPager.setCurrentItem(selectedBgPagePosition);
        bg_viewPager.addOnPageChangeListener(bgPagerListener);

        ImageView photoBgButton = (ImageView) activity.findViewById(R.id.bg_photo_bg_button);
        photoBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.onPhotoBGButtonClick();
            }
        });
    }

	/**
	 * Same steps as setSubLayout, but with 10 columns and a width taken from the sub layout's
	 * padding instead of the pager width.
	 */
	private void setSubLayoutForTablet() {
        sub_layout = (RelativeLayout) activity.findViewById(R.id.sub_layout);

        edit_sub_frame_frame = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_frame);
        edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);

        mainSub_Frame_frame_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_frame_layout);
        mainSub_Frame_bg_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_bg_layout);

        mainSub_Frame_frame_text = (TextView) activity.findViewById(R.id.mainSub_Frame_frame_text);
        mainSub_Frame_bg_text = (TextView) activity.findViewById(R.id.mainSub_Frame_bg_text);

        float textSize = activity.getResources().getDimension(R.dimen.main_frame_borrom_text_size);
        mainSub_Frame_frame_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainSub_Frame_bg_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)edit_bg_buy_layout.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, sub_layout.getId());
        edit_bg_buy_layout.setLayoutParams(params);

        bg_viewPager = (ViewPager) activity.findViewById(R.id.bg_viewPager);
        // The usable width comes from editSubLayoutBG, so initSubLayout has to create that object
        // before calling this.
        final int PAGER_W = editSubLayoutBG.getSubMenuPadding();
        final int PAGER_H = bg_viewPager.getHeight();

        bg_indicator_list = (HorizontialListView) activity.findViewById(R.id.bg_indicator_list);
        bg_indicator_list.setAlign(HorizontialListView.LIST_ALIGN.CENTER_SELF);
        bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 10);
        bg_indicator_list.setAdapter(bg_indicator_adapter);
        bg_indicator_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                bg_indicator_adapter.notifyDataSetChanged();
            }
        }, 500);

        // The grid helpers receive different last two arguments on tablets (2 and 3) than on
        // phones (0 and 10).
        final int CHILD_SIZE_W = Util.getLayoutThumbnailSize(activity, PAGER_W, 10, 2, 3);
        final int CHILD_SIZE_H = Util.getLayoutThumbnailSize(activity, PAGER_H, 2, 2, 3);
        final int SPACING = (int)Util.changeDipToPixels(activity, 2);
        final int CHILD_SIZE = Math.min(CHILD_SIZE_W, CHILD_SIZE_H);
        final int top_padding = (int) ((bg_indicator_list.getHeight() + PAGER_H - (CHILD_SIZE + SPACING) * 2) * 0.4f);
        // Example: width 768, cell 60 and spacing 4 give (768 − 64 × 10) / 2 = 64 on each side.
        final int left_padding = (PAGER_W - (CHILD_SIZE + SPACING) * 10) / 2;

        getBgList(BgIndexList.FREE_BG, 10, top_padding, left_padding, CHILD_SIZE, SPACING);
        getBgList(BgIndexList.PREMIUM_BG, 10, top_padding, left_padding, CHILD_SIZE, SPACING);

        free_adapter = new MyPagerAdapter(BgIndexList.FREE_BG);
        premium_adapter = new MyPagerAdapter(BgIndexList.PREMIUM_BG);

        if (isPremiumPage)
            bg_viewPager.setAdapter(premium_adapter);
        else
            bg_viewPager.setAdapter(free_adapter);

        bg_viewPager.setCurrentItem(selectedBgPagePosition);
        bg_viewPager.addOnPageChangeListener(bgPagerListener);

        ImageView photoBgButton = (ImageView) activity.findViewById(R.id.bg_photo_bg_button);
        photoBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.onPhotoBGButtonClick();
            }
        });
    }
	
	private RelativeLayout sub_layout;
	
	private LinearLayout edit_sub_frame_frame;
	private LinearLayout edit_sub_frame_bg;
	
	private LinearLayout mainSub_Frame_frame_layout;
	private LinearLayout mainSub_Frame_bg_layout;
	
    private TextView mainSub_Frame_frame_text;
    private TextView mainSub_Frame_bg_text;
    
    private RelativeLayout edit_bg_buy_layout;
    
    private ImageView edit_buy_bg;
    
	/**
	 * Splits one touch target into two buttons by testing the raw screen position against each
	 * half's on-screen rectangle. Dimming to 0.6 marks the half under the finger, and only a
	 * release inside a half opens its sub menu.
	 */
	private OnTouchListener frameMenu_listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Raw coordinates are used because getGlobalVisibleRect returns screen-space
			// rectangles, while the event's local coordinates are relative to the touched view.
			int touchX = (int) event.getRawX();
			int touchY = (int) event.getRawY();

			Rect frameRect = new Rect();
			mainSub_Frame_frame_layout.getGlobalVisibleRect(frameRect);
			Rect bgRect = new Rect();
			mainSub_Frame_bg_layout.getGlobalVisibleRect(bgRect);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (frameRect.contains(touchX, touchY)) {
					// frame own layout
					mainSub_Frame_frame_layout.setAlpha(0.6f);
				} else if (bgRect.contains(touchX, touchY)) {
					// bg own layout
					mainSub_Frame_bg_layout.setAlpha(0.6f);
				}
				break;
			// Both halves are reset before the hit test, so a release outside either half just
			// clears the pressed look without opening anything.
			case MotionEvent.ACTION_UP:
				mainSub_Frame_frame_layout.setAlpha(1f);
				mainSub_Frame_bg_layout.setAlpha(1f);

				if (frameRect.contains(touchX, touchY)) {
					if (delegate != null)
						delegate.onFrameSubMenuClick(mainSub_Frame_frame_layout.getId());
					
					// The delegate hears about the choice first, then this controller opens the
					// sub menu itself. frameSubOn ignores the call if a sub menu is already open.
					frameSubOn(mainSub_Frame_frame_layout.getId());
				} else if (bgRect.contains(touchX, touchY)) {
					if (delegate != null)
						delegate.onFrameSubMenuClick(mainSub_Frame_bg_layout.getId());
					
					frameSubOn(mainSub_Frame_bg_layout.getId());
				}
				break;
			// Moving off a half restores both alphas. Moving from one half straight to the other
			// dims the new one but does not reset the old one.
			case MotionEvent.ACTION_MOVE:
				if (frameRect.contains(touchX, touchY)) {
					// frame own layout
					mainSub_Frame_frame_layout.setAlpha(0.6f);
				} else if (bgRect.contains(touchX, touchY)) {
					// bg own layout
					mainSub_Frame_bg_layout.setAlpha(0.6f);
				} else {
					// blank layout
					mainSub_Frame_frame_layout.setAlpha(1f);
					mainSub_Frame_bg_layout.setAlpha(1f);
				}
				break;
			}

			return true;
		}
	};
	
	/**
	 * Shown as its own mode (FilterApply) by setMenuHidden. Its touch listener chooses between the
	 * single-slot and all-slot labels.
	 */
	private LinearLayout filter_apply_layout;
	/**
	 * Id of the filter bar button last touched. The touch listener writes it before feeding the
	 * gesture detector, so FilterButtonListener reports the right button.
	 */
	private int filterMenuButtonID = 0;
	private int rotateMenuButtonID = 0;
	/**
	 * Reentry guard for frameSubOn and frameSubOff. It is set when opening starts, not when the
	 * animation ends, and it is separate from the isSubMenuOn() method, which checks visibility.
	 */
	private boolean isSubMenuOn = false;
	
	/**
	 * Turns a tap confirmed by the gesture detector into a delegate call. The id comes from
	 * filterMenuButtonID because the detector's callback does not get the view.
	 */
	class FilterButtonListener extends GestureDetector.SimpleOnGestureListener {
		@Override public boolean onSingleTapUp(MotionEvent e) {
			
			if (delegate != null)
				delegate.onFilterMenuButtonClick(filterMenuButtonID);
			
			return true;
		}
	}
	
	private void setFilterMenuButton() {
		
        filter_apply_layout = (LinearLayout) activity.findViewById(R.id.filter_apply_layout);
        
        ImageView filterCancel = (ImageView) activity.findViewById(R.id.filter_menu_cancel);
        ImageView filterApply = (ImageView) activity.findViewById(R.id.filter_menu_apply);
        
        final TextView filterTypeSingle = (TextView) activity.findViewById(R.id.filter_effect_type_single);
        final TextView filterTypeAll = (TextView) activity.findViewById(R.id.filter_effect_type_all);
        
        final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);

        // Labels are set in upper case from string resources before being sized to fit half the
        // apply layout's height.
        filterTypeSingle.setText(activity.getString(R.string.filter_apply_single_slot).toUpperCase());
        filterTypeAll.setText(activity.getString(R.string.filter_apply_all_slot).toUpperCase());

		SystemStringSize.setEditSaveMenuSize(filterTypeSingle, filter_apply_layout.getHeight() / 2, activity);
		SystemStringSize.setEditSaveMenuSize(filterTypeAll, filter_apply_layout.getHeight() / 2, activity);

		final SeekBar opacitySeekBar = (SeekBar) activity.findViewById(R.id.filter_sub_opacity_slider);

        // On tablets the slider is inset on both sides by the orientation-dependent padding, and
        // setConfigurationChange recomputes it on rotation.
        if(Common.isTablet){
            int padding = getSubMenuPadding();
            LinearLayout filter_sub_opacity_slider_container = (LinearLayout) activity.findViewById(R.id.filter_sub_opacity_slider_container);
            filter_sub_opacity_slider_container.setPadding(padding,0,padding,0);
        }

		final GestureDetector gestureDetector = new GestureDetector(activity, new FilterButtonListener(), null, true);
		
		// Draws the pressed state and blocks touches to the rest of the edit screen while a finger
		// is down. The decision to fire is left to the gesture detector, so only a real tap
		// reaches the delegate.
		View.OnTouchListener filter_menu_touch_listener = new View.OnTouchListener() {
			
			Rect buttonRect = new Rect();
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                	
					// Touch is blocked on down and released on up. An event stream that ends
					// without ACTION_UP leaves the block in place.
					if (EditActivity.globalAccess != null)
						EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                	
                	v.getGlobalVisibleRect(buttonRect);
                	v.setSelected(true);
                	
                    break;
                    
                case MotionEvent.ACTION_UP:

					if (EditActivity.globalAccess != null)
						EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);

                	v.setSelected(false);
                	
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	// Dragging outside the rectangle captured on down clears the selected look,
                	// but the detector still decides whether a tap happened.
                	if (!buttonRect.contains((int)event.getRawX(), (int)event.getRawY()))
                		v.setSelected(false);
                    break;
				}
				
				// The id is stored before the detector sees the event, because onSingleTapUp runs
				// inside onTouchEvent and reads this field.
				filterMenuButtonID = v.getId();
				gestureDetector.onTouchEvent(event);
				
				return true;
			}
		};
		
		filterCancel.setOnTouchListener(filter_menu_touch_listener);
		filterApply.setOnTouchListener(filter_menu_touch_listener);
		
		
		
		
		// Attached to the whole apply layout, not to each label, so the pressed state follows the
		// finger between the two labels and only the label under the finger at release is
		// reported.
		View.OnTouchListener filter_effect_type_listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// With no delegate the touch is not consumed and passes to views behind the
				// layout.
				if (delegate == null)
					return false;
				
				Rect singleButtonRect = new Rect();
				Rect allButtonRect = new Rect();
				filterTypeSingle.getGlobalVisibleRect(singleButtonRect);
				filterTypeAll.getGlobalVisibleRect(allButtonRect);

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (singleButtonRect.contains(x, y)) {
						filterTypeSingle.setPressed(true);
					} else {
						filterTypeSingle.setPressed(false);
					}

					if (allButtonRect.contains(x, y)) {
						filterTypeAll.setPressed(true);
					} else {
						filterTypeAll.setPressed(false);
					}

					break;
				case MotionEvent.ACTION_UP:
					filterTypeSingle.setPressed(false);
					filterTypeAll.setPressed(false);

					if (singleButtonRect.contains(x, y)) {
						delegate.onFilterEffectTypeButtonClick(filterTypeSingle.getId());
					} else if (allButtonRect.contains(x, y)) {
						delegate.onFilterEffectTypeButtonClick(filterTypeAll.getId());
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (singleButtonRect.contains(x, y)) {
						filterTypeSingle.setPressed(true);
					} else {
						filterTypeSingle.setPressed(false);
					}

					if (allButtonRect.contains(x, y)) {
						filterTypeAll.setPressed(true);
					} else {
						filterTypeAll.setPressed(false);
					}

					break;
				}

				return true;
			}
		};
		
		filter_apply_layout.setOnTouchListener(filter_effect_type_listener);
		
		
		
		// Reports true to the delegate on press and false on release, so the delegate learns how
		// long the button is held.
		filterCompare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (delegate == null)
					return false;

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					filterCompare.setPressed(true);
					delegate.onFilterCompareTouched(true);
					break;
				case MotionEvent.ACTION_UP:
					filterCompare.setPressed(false);
					delegate.onFilterCompareTouched(false);
					break;
				}

				return true;
			}
		});
		
		
		
		// The text overlay fades in when a drag starts and fades out 700 ms after it stops. These
		// calls need setTextInfoListener to have run before the user touches the slider.
		opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					textInfoDelegate.fadeOutTextView(700);
					delegate.onFilterOpacitySliderEnd(seekBar); 
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					textInfoDelegate.fadeInTextView();
					delegate.onFilterOpacitySliderBegin(seekBar);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (delegate != null) {
					// Only user drags are forwarded. setFilterOpacitySliderValue sets the progress
					// in code, and that change is not sent back to the delegate.
					if (fromUser) {
						delegate.onFilterOpacitySliderChanged(seekBar, progress, fromUser);
						
						setTextInfo(activity.getString(R.string.filter_opacity) + " : " + progress);
					}
				}
			}
		});
	}
	
	private void setRotateMenuButton() {
		
		ImageView rotateCancel = (ImageView) activity.findViewById(R.id.rotate_menu_cancel);
		ImageView rotateApply = (ImageView) activity.findViewById(R.id.rotate_menu_apply);
		
		ImageView rotateReset = (ImageView) activity.findViewById(R.id.rotate_sub_menu_reset);
		ImageView rotateCCW = (ImageView) activity.findViewById(R.id.rotate_sub_menu_ccw);
		ImageView rotateCW = (ImageView) activity.findViewById(R.id.rotate_sub_menu_cw);
		ImageView rotateFlipH = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_h);
		ImageView rotateFlipV = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_v);
		
		final SeekBar straigtenSeekBar = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);

        if(Common.isTablet){
            int padding = getSubMenuPadding();
            RelativeLayout rotate_sub_straigten_slider_container = (RelativeLayout) activity.findViewById(R.id.rotate_sub_straigten_slider_container);
            rotate_sub_straigten_slider_container.setPadding(padding,0,padding,0);
        }


		// Menu Buttons Listener
		
		View.OnClickListener rotate_menu_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (delegate != null)
					delegate.onRotateMenuButtonClick(v.getId());
			}
		};
		
		// Cancel and apply use the same tap-through-gesture-detector setup as the filter bar, with
		// rotateMenuButtonID telling RotateButtonListener which button was hit.
		final GestureDetector gestureDetector = new GestureDetector(activity, new RotateButtonListener(), null, true);
		View.OnTouchListener rotate_menu_touch_listener = new View.OnTouchListener() {
			
			Rect buttonRect = new Rect();
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

					if (EditActivity.globalAccess != null)
						EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);

                	v.getGlobalVisibleRect(buttonRect);
                	v.setSelected(true);
                    break;
                    
                case MotionEvent.ACTION_UP:

					if (EditActivity.globalAccess != null)
						EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);

                	v.setSelected(false);
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	if (!buttonRect.contains((int)event.getRawX(), (int)event.getRawY()))
                		v.setSelected(false);
                    break;
				}
				
				rotateMenuButtonID = v.getId();
				gestureDetector.onTouchEvent(event);
				
				return true;
			}
		};
		
		rotateCancel.setOnTouchListener(rotate_menu_touch_listener);
		rotateApply.setOnTouchListener(rotate_menu_touch_listener);
		// Reset, rotate and flip buttons use ordinary click listeners, without the touch block or
		// pressed-state tracking that cancel and apply have.
		rotateReset.setOnClickListener(rotate_menu_listener);
		rotateCCW.setOnClickListener(rotate_menu_listener);
		rotateCW.setOnClickListener(rotate_menu_listener);
		rotateFlipH.setOnClickListener(rotate_menu_listener);
		rotateFlipV.setOnClickListener(rotate_menu_listener);
		
		straigtenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					textInfoDelegate.fadeOutTextView(700);
					delegate.onRotateStraigtenSliderEnd(seekBar);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (delegate != null) {
					textInfoDelegate.fadeInTextView();
					delegate.onRotateStraigtenSliderBegin(seekBar);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if (delegate != null) {
					if (fromUser) {
						// Maps progress 0–100 onto −45 to 45 degrees with 50 as level. Example:
						// progress 75 gives (25 / 50) × 45 = 22.5, shown as 22°.
						int angle = (int)(((progress - 50) / 50.0f) * 45.0f);
						setTextInfo(String.valueOf(angle) + "°");
						delegate.onRotateStraigtenSliderChanged(seekBar, progress, fromUser);
					}
				}
			}
		});
		
	}
	
	private void setSaveMenuButton() {
		
	}

	
	
	/**
	 * Depends on real visibility: isShown is false if sub_layout or any ancestor is hidden. It
	 * returns false before the sub layout has been found.
	 */
	public boolean isSubMenuOn() { 
		return sub_layout != null ? sub_layout.isShown() : false; 
	}

	public boolean isFilterApplyMenuOn() {
		return filter_apply_layout != null ? filter_apply_layout.isShown() : false;
	}
	
	//MARK: - Bottom Menu

	public void changeBottomMenu(final BottomMenuMode mode) {
		
		// The new mode is shown only when the current bar's hide animation ends, through this
		// completion. Meanwhile currentMode already holds the new mode when this method returns.
		Executor completion = new Executor() {
			@Override
			public void execute() { setMenuHidden(mode, false, null); }
		};
		
		// The old mode is passed explicitly, because currentMode is overwritten on the next line
		// before the animation finishes.
		this.setMenuHidden(currentMode, true, completion);
		
		currentMode = mode;
	}
	
	/**
	 * Shows or hides the current mode's bar in place without changing currentMode.
	 */
	public void toggleBottomMenu(boolean isTurnOn) {
		
		if (isTurnOn) {
			setMenuHidden(currentMode, false, null);
		} else {
			setMenuHidden(currentMode, true, null);
		}
	}
	
	public void setFilterOpacitySliderValue(int value) {
		
		SeekBar opacitySeekBar = (SeekBar) activity.findViewById(R.id.filter_sub_opacity_slider);
		opacitySeekBar.setProgress(value);
	}
	
	public void setRotateInnerDegreeSliderValue(float value) {
		
		// Inverse of the straighten slider mapping. Example: 22.5 degrees gives 22.5 / 45 × 50 +
		// 50 = 75.
		int degree = (int) (((value / 45) * 50) + 50);
		SeekBar innerDegreeSeekBar = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);
		innerDegreeSeekBar.setProgress(degree);
	}

	//MARK: - Main Sub Menu
	
	public void setMainSubMenu(int menuID) {
		
		// The frame row is always hidden first, whatever is showing, and then the chosen row is
		// made visible, without animation.
		View menuToDisappear = edit_mainSub_frame_layout;
		View menuToAppear = null;
		
		switch (menuID) {
			case R.id.menu_frame:
				menuToAppear = edit_mainSub_frame_layout;
				break;
			case R.id.menu_text:
				menuToAppear = edit_mainSub_text;
				break;
			case R.id.menu_stamp:
				menuToAppear = edit_mainSub_stamp;
				break;
		}
		
		menuToDisappear.setVisibility(View.INVISIBLE);
		menuToAppear.setVisibility(View.VISIBLE);
	}
	
	public void setMainSubMenuVisibility(int menuID, int visibility) {
		
		View targetMenu = null;
		
		switch (menuID) {
			case R.id.menu_frame:
				targetMenu = edit_mainSub_frame_layout;
				
				// Showing the frame row also shows the tap-here hint, whatever visibility value
				// was passed.
				if (EditActivity.globalAccess != null)
					EditActivity.globalAccess.showTapHere();
				
				break;
			case R.id.menu_text:
				targetMenu = edit_mainSub_text;
				break;
			case R.id.menu_stamp:
				targetMenu = edit_mainSub_stamp;
				break;
		}
		
		targetMenu.setVisibility(visibility);
	}
	
	
	/**
	 * Animates from the row for currentSubMenuID to the row for menuID, hiding or showing the
	 * tap-here hint as the frame row leaves or arrives.
	 */
	public void startAnimationMainSubMenu(int currentSubMenuID, int menuID) {
		View menuToDisappear = null;
		View menuToAppear = null;
		
		switch (currentSubMenuID) {
			case R.id.menu_frame:
				menuToDisappear = edit_mainSub_frame_layout;

				if (EditActivity.globalAccess != null)
					EditActivity.globalAccess.hideTapHere();
				
				break;
			case R.id.menu_text:
				menuToDisappear = edit_mainSub_text;
				break;
			case R.id.menu_stamp:
				menuToDisappear = edit_mainSub_stamp;
				break;
		}
		
		switch (menuID) {
		case R.id.menu_frame:
			menuToAppear = edit_mainSub_frame_layout;

			if (EditActivity.globalAccess != null)
				EditActivity.globalAccess.showTapHere();
			
			break;
		case R.id.menu_text:
			menuToAppear = edit_mainSub_text;
			break;
			case R.id.menu_stamp:
				menuToAppear = edit_mainSub_stamp;
				break;
		}
		
		
		// The push-out animation runs only if the old row is visible, and the row is set to
		// INVISIBLE when it ends so it keeps its place in the layout.
		if (menuToDisappear.getVisibility() == View.VISIBLE) {
			Animation disappearAni = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_out);
			disappearAni.setDuration(250);
			final View tempMenuToDisappear = menuToDisappear;
			disappearAni.setAnimationListener(new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) { tempMenuToDisappear.setVisibility(View.INVISIBLE); }
			});
			
			menuToDisappear.startAnimation(disappearAni);
		}

		if (menuToAppear != null) {
			Animation appearAni = AnimationUtils.loadAnimation(activity, R.anim.mainsub_push_up_in);
			appearAni.setDuration(250);
			menuToAppear.startAnimation(appearAni);
			// Visibility is set after the animation starts, so the row appears under the push-in
			// animation.
			menuToAppear.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	//MARK: - Frame Menu

	public void frameSubOn(final int id) {
		
		// Opens the frame or background sub menu. It disables layout and slot interaction, scales
		// the layout view into the free edit area, and slides sub_layout in over 500 ms.
		if (delegate == null)
			return;
		
		// Set before any other work so a second tap during opening returns early. It is cleared
		// again below if the screen-wide access object is missing.
		if (isSubMenuOn) {
			return;
		} else {
			isSubMenuOn = true;
		}

		if (EditActivity.globalAccess == null) {
			isSubMenuOn = false;
			return;
		}
		
		// Block Main Activity touch
		EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
		EditActivity.globalAccess.hideTapHere();
		
		EditActivity.subviewController.setAdjustResetButtonHidden(true, true);
		EditActivity.subviewController.setShuffleButtonHidden(true, true);
		
		final LayoutViewController controller = delegate.getLayoutViewController();

		// Editing of the layout and its slots is turned off while the sub menu is open.
		// frameSubOff turns it back on.
		controller.setViewInteractionEnabled(false);
		SlotManager.sharedInstance().setSlotInteractionEnabled(false);
		
		// Any id other than the frame half opens the background page.
		if (id == R.id.mainSub_Frame_frame_layout) {
			currentMode = BottomMenuMode.Frame;
			
			edit_sub_frame_frame.setVisibility(View.VISIBLE);
			edit_sub_frame_bg.setVisibility(View.GONE);
			
			editSubLayoutFrame.initWithCurrentLayout();
		} else {
			currentMode = BottomMenuMode.BG;
			
			edit_sub_frame_frame.setVisibility(View.GONE);
			edit_sub_frame_bg.setVisibility(View.VISIBLE);
			
			editSubLayoutBG.initWithCurrentLayout();
		}
		
		// Non-stitch layouts are shrunk to fit the area above the sub menu. Stitch layouts keep
		// their scale and, for the frame menu, only hide the add-photo button.
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
			
			refreshLayoutViewScale(false, 500, true);
			
		} else {
			if (id == R.id.mainSub_Frame_frame_layout) {
				controller.view.animateHideAddPhotoButton();
			}
		}
		
		// Release Main Activity touch block
		if (EditActivity.globalAccess != null) {
			// The touch block is released right after setup, before the slide-in animation starts.
			// Common.isAnimationWorking then guards the animation period.
			EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
		}
		
		MenuAppearAnimation ani = new MenuAppearAnimation(sub_layout);
		ani.setDuration(500);
		ani.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {

				Common.isAnimationWorking = false;

				// When the slide-in ends, the add-photo button is hidden. For the frame menu on
				// layouts that are neither stitch nor collage, pivot mode is switched on and the
				// view refreshed.
				if(controller!=null){
					if(controller.view!=null)
						controller.view.setAddPhotoButtonShow(false);

					if(id == R.id.mainSub_Frame_frame_layout){
						if (LayoutManager.sharedInstance().getCurrentLayout() != null && LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {
							if (LayoutManager.sharedInstance().getCurrentLayout() != null && LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Collage) {
								controller.setIsPivotOn(true);
								controller.refreshView();
							}
						}
					}
				}

				if (EditActivity.globalAccess != null)
					EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
				
			}
		});
		
		sub_layout.startAnimation(ani);
		sub_layout.setVisibility(View.VISIBLE);
		
	}
	
	public void frameSubOff(final int id) {

		// Closing is refused while any menu animation runs, because the flag is cleared only at
		// the end of the matching animation.
		if (Common.isAnimationWorking)
			return;
		
		if (isSubMenuOn) {
			isSubMenuOn = false;
		} else {
			return;
		}

		if (EditActivity.globalAccess != null) {
			EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
		}

		if (EditActivity.globalAccess != null)
			EditActivity.globalAccess.showTapHere();

		EditActivity.subviewController.setAdjustResetButtonHidden(false, true);
		EditActivity.subviewController.setShuffleButtonHidden(false, true);

		currentMode = BottomMenuMode.Main;
		
		
		// Undoes frameSubOn: interaction comes back on, non-stitch layouts animate back to scale
		// 1, and stitch layouts show the add-photo button again.
		final LayoutViewController controller = delegate.getLayoutViewController();
		controller.setViewInteractionEnabled(true);
		SlotManager.sharedInstance().setSlotInteractionEnabled(true);
		
		if (LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch) {

			refreshLayoutViewScale(true, 500, true);
			
		} else {
			controller.view.setAddPhotoButtonShow(true);
		}

		// The slide-out and a possible background revert are wrapped so they can run either
		// directly or through refreshView.
		Executor process = new Executor() {
			@Override
			public void execute() {

				MenuDisappearAnimation ani = new MenuDisappearAnimation(sub_layout);
				ani.setDuration(500);
				ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
						Common.isAnimationWorking = true;
						
						// For the background menu the buy banner is hidden as soon as the
						// slide-out starts.
						if (id == R.id.mainSub_Frame_bg_layout) {
							edit_bg_buy_layout.setVisibility(View.GONE);
						}
					}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationEnd(Animation animation) {
						sub_layout.setVisibility(View.INVISIBLE);

						if (EditActivity.globalAccess != null)
							EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);


						Common.isAnimationWorking = false;
					}
				});
				sub_layout.startAnimation(ani);

				// If the last pattern picked was premium and neither the background pack nor the
				// upgrade is owned, the selection is cleared and the background replaced with a
				// color.
				if (id == R.id.mainSub_Frame_bg_layout) {
					if (isSetPremiumItem) {
						if (controller.layout.getBackgroundType() == Layout.LayoutBGType.Pattern) {
							if (!IAPManager.bg_order && !IAPManager.upgrade_order) {
								onTouchSpoidDown();
								controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(0xf6ffffff), -1, null);
								controller.refreshBackground();
							}
						}
					}
				}

			}
		};
		
		// For the frame menu, pivot mode is turned off and process is handed to refreshView
		// instead of being run here. The background menu runs it right away.
		if (id == R.id.mainSub_Frame_frame_layout) {
			controller.setIsPivotOn(false);
			controller.refreshView(process);
		} else {
			process.execute();
		}
		
	}
	
	
	/**
	 * Either returns the layout's wrapper view to scale 1, or scales and moves it so the layout
	 * view fits inside the edit area. The scale is applied around the parent's center and then
	 * shifted to the area's center.
	 */
	public void refreshLayoutViewScale(boolean setToIdentity, long duration, boolean animate) {

		final LayoutViewController controller = delegate.getLayoutViewController();

		if (setToIdentity) {
			// With setToIdentity the scale goes back to 1, and this branch does not change
			// translation.
			if (animate) {
				ViewScaleTranslateAnimation scaleTranslateAnimation = new ViewScaleTranslateAnimation(controller.wrapView, 1, 1, 0, 0);
				scaleTranslateAnimation.setDuration(duration);
				controller.wrapView.startAnimation(scaleTranslateAnimation);
			} else {
				controller.wrapView.setScaleX(1);
				controller.wrapView.setScaleY(1);
			}
		} else {
			
			// Builds the layout view's rectangle from its layout bounds shifted by its x and y
			// positions.
			RectF layoutViewRect = new RectF(controller.view.getLeft() + (int) controller.view.getX(), controller.view.getTop() + (int) controller.view.getY(), controller.view.getRight()
					+ (int) controller.view.getX(), controller.view.getBottom() + (int) controller.view.getY());
			Rect editAreaRect = editArea.getCurrentArea(true);

			View parent = (View) controller.wrapView.getParent();
			RectF parentViewRect = new RectF(parent.getLeft() + parent.getX(), parent.getTop() + parent.getY(), parent.getRight() + parent.getX(), parent.getBottom() + parent.getY());

			// Dividing by a float width makes these float divisions even though the area is an int
			// Rect.
			float wRatio = editAreaRect.width() / layoutViewRect.width();
			float hRatio = editAreaRect.height() / layoutViewRect.height();

			// The smaller ratio is used so both sides fit. Example: area 800 × 600 and view 1000 ×
			// 1000 give ratios 0.8 and 0.6, so the scale is 0.6.
			float scale = (wRatio < hRatio) ? wRatio : hRatio;

			Matrix scaleMatrix = new Matrix();
			// The view rectangle is scaled around the parent's center and mapped, to find where
			// the view lands before translation.
			scaleMatrix.postScale(scale, scale, parentViewRect.centerX(), parentViewRect.centerY());
			scaleMatrix.mapRect(layoutViewRect);

			// The offset moves the scaled view's center onto the edit area's center.
			float translateX = editAreaRect.centerX() - layoutViewRect.centerX();
			float translateY = editAreaRect.centerY() - layoutViewRect.centerY();

			if (animate) {
				ViewScaleTranslateAnimation scaleTranslateAnimation = new ViewScaleTranslateAnimation(controller.wrapView, scale, scale, translateX, translateY);
				scaleTranslateAnimation.setDuration(duration);
				controller.wrapView.startAnimation(scaleTranslateAnimation);
			} else {
				controller.wrapView.setScaleX(scale);
				controller.wrapView.setScaleY(scale);
				controller.wrapView.setTranslationX(translateX);
				controller.wrapView.setTranslationY(translateY);
			}

		}
		
	}
	
	/**
	 * Works out the same scale and offset as refreshLayoutViewScale without applying them. It
	 * returns them packed into a RectF: left and top hold the translation, right and bottom hold
	 * the scale.
	 */
	public RectF getLayoutViewScale(boolean setToIdentity) {
		
		LayoutViewController controller = delegate.getLayoutViewController();
		
		RectF result = new RectF();
		
		// Identity is reported as (0, 0, 1, 1): no translation and scale 1.
		if (setToIdentity) {
			
			result.right = 1;
			result.bottom = 1;
			
		} else {
			
			RectF layoutViewRect = new RectF(controller.view.getLeft() + (int) controller.view.getX(), controller.view.getTop() + (int) controller.view.getY(), controller.view.getRight()
					+ (int) controller.view.getX(), controller.view.getBottom() + (int) controller.view.getY());
			Rect editAreaRect = editArea.getCurrentArea(true);

			View parent = (View) controller.wrapView.getParent();
			RectF parentViewRect = new RectF(parent.getLeft() + parent.getX(), parent.getTop() + parent.getY(), parent.getRight() + parent.getX(), parent.getBottom() + parent.getY());

			float wRatio = editAreaRect.width() / layoutViewRect.width();
			float hRatio = editAreaRect.height() / layoutViewRect.height();

			float scale = (wRatio < hRatio) ? wRatio : hRatio;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(scale, scale, parentViewRect.centerX(), parentViewRect.centerY());
			scaleMatrix.mapRect(layoutViewRect);

			float translateX = editAreaRect.centerX() - layoutViewRect.centerX();
			float translateY = editAreaRect.centerY() - layoutViewRect.centerY();
			
			result.left = translateX;
			result.top = translateY;
			result.right = scale;
			result.bottom = scale;
			
		}
		
		return result;
		
	}
	
	/**
	 * Closes the open sub menu, choosing the id from currentMode. Any mode other than BG closes it
	 * as the frame menu.
	 */
	public void closeFrameSubMenu() {
		if (isSubMenuOn()) {
			int id = 0;
			switch (getCurrentMode()) {
			case Frame:
				id = R.id.mainSub_Frame_frame_layout;
				break;
			case BG:
				id = R.id.mainSub_Frame_bg_layout;
				break;
			default:
				id = R.id.mainSub_Frame_frame_layout;
				break;
			}
			
			frameSubOff(id);
		}
	}
	
	/**
	 * Does something only in FilterApply mode. Slot interaction is turned back on before switching
	 * back to the filter bar.
	 */
	public void closeFilterApplySubMenu() {
		if (getCurrentMode() == BottomMenuMode.FilterApply) {
			SlotManager.sharedInstance().setSlotInteractionEnabled(true);
			changeBottomMenu(BottomMenuMode.Filter);
		}
	}
	
	/**
	 * This shows or hides the menu bar for a mode, together with its sub layouts. completion runs
	 * when the bar's animation ends. For FilterApply, slot interaction is turned off when the bar
	 * is shown. closeFilterApplySubMenu turns it back on.
	 */
	public void setMenuHidden(final BottomMenuMode mode, boolean isHidden, final Executor completion) {
		
		View menu;
		final ArrayList<View> subLayouts = new ArrayList<View>();
		
		// Each mode maps to one bar plus the sub layouts that slide with it. None, Frame, BG and
		// Save fall back to the main bar.
		switch (mode) {
			case Main:
				menu = activity.findViewById(R.id.main_bottom_menu);
				subLayouts.add(menu_sub_layout);
				break;
			case Filter:
				menu = activity.findViewById(R.id.filter_bottom_menu);
				SlotView currentSelectedSlotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
				if (currentSelectedSlotView != null) {
					int imgKey = currentSelectedSlotView.getImageKey();
					// The opacity slider joins the filter bar only when the selected slot's image
					// has a filter other than None.
					if (!ImageManager.sharedInstance().getImage(imgKey).getFilterName().equalsIgnoreCase("None")) {
						subLayouts.add(activity.findViewById(R.id.filter_sub_opacity_slider_container));
					}
				}
				subLayouts.add(activity.findViewById(R.id.filter_list_view));
				break;
			case FilterApply:
				// FilterApply has no sub layouts. Showing it turns slot interaction off.
				if (!isHidden) SlotManager.sharedInstance().setSlotInteractionEnabled(false);
				menu = filter_apply_layout;
				break;
			case Rotate:
				menu = activity.findViewById(R.id.rotate_bottom_menu);
				subLayouts.add(activity.findViewById(R.id.rotate_sub_straigten_slider_container));
				subLayouts.add(activity.findViewById(R.id.rotate_sub_menu_layout));
				break;
			default:
				menu = activity.findViewById(R.id.main_bottom_menu);
				subLayouts.add(menu_sub_layout);
				break;
		}
		
		
		
		if (isHidden) {
			
			// Hiding the filter bar also hides its buy banner at once and fades the compare button
			// out over 100 ms.
			if (menu.getId() == R.id.filter_bottom_menu) {
		        RelativeLayout edit_filter_buy_layout = (RelativeLayout) activity.findViewById(R.id.edit_filter_buy_layout);
		        edit_filter_buy_layout.setVisibility(View.INVISIBLE);

				final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);
				Animation alphaAnimation = new AlphaAnimation(1.f, 0.f);
				alphaAnimation.setDuration(100);
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						filterCompare.setVisibility(View.INVISIBLE);
					}
				});
				filterCompare.startAnimation(alphaAnimation);
			}
			
			// Each sub layout slides down over 500 ms and is set to GONE at the end.
			for (int i = 0; i < subLayouts.size(); i++) {
				
				final View subLayout = subLayouts.get(i);
				Animation subAni = AnimationCreator.createDisappearToBottomAnimation(500, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						subLayout.setVisibility(View.GONE);
					}
				});
				subLayout.startAnimation(subAni);
			}
			

			
			// The bar itself hides in 300 ms and runs completion at that point, so the next mode
			// can start appearing while the 500 ms sub layout animations are still running.
			Animation ani = AnimationCreator.createMenuAreaHideAnimation(300, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { Common.isAnimationWorking = true; }
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					menu.setVisibility(View.GONE);
					
					if (completion != null)
						completion.execute();
					
					Common.isAnimationWorking = false;
				}
			});
			menu.startAnimation(ani);


		} else {
			
			Animation ani = AnimationCreator.createMenuAreaShowAnimation(300, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Common.isAnimationWorking = true;
					for (int i = 0; i < subLayouts.size(); i++) {
						
						View subLayout = subLayouts.get(i);
						
						// Sub layouts are staggered by position in the list. With two, the first
						// takes 500 − 100 = 400 ms and the second 300 ms.
						Animation subAni = AnimationCreator.createAppearFromBottomAnimation(500 - (100 * (i + 1)), null);
						subLayout.startAnimation(subAni);
						subLayout.setVisibility(View.VISIBLE);
					}
				}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					
					if (completion != null)
						completion.execute();
					
					// The filter compare button fades back in only after the filter bar has
					// finished appearing.
					if (menu.getId() == R.id.filter_bottom_menu) {
						final ImageView filterCompare = (ImageView) activity.findViewById(R.id.filter_compare);
						Animation alphaAnimation = new AlphaAnimation(0.f, 1.f);
						alphaAnimation.setDuration(100);
						filterCompare.setVisibility(View.VISIBLE);
						filterCompare.startAnimation(alphaAnimation);
					}
					
					Common.isAnimationWorking = false;
				}
			});
			
			menu.startAnimation(ani);
			menu.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void setFilterOpacitySliderHiddenWithoutAnimation() {
		
		final View slider = activity.findViewById(R.id.filter_sub_opacity_slider_container);
		slider.setVisibility(View.GONE);
	}
	
	/**
	 * Animates only when the state really changes: from VISIBLE when hiding, from GONE when
	 * showing. Other cases do nothing.
	 */
	public void setFilterOpacitySliderHidden(boolean isHidden) {
		
		final View slider = activity.findViewById(R.id.filter_sub_opacity_slider_container);
		
		if (isHidden && slider.getVisibility() == View.VISIBLE) {
			
			Animation ani = AnimationCreator.createDisappearToBottomAnimation(400, new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					slider.setVisibility(View.GONE);
				}
			});
			
			slider.startAnimation(ani);
			
		} else if (!isHidden && slider.getVisibility() == View.GONE) {

			Animation ani = AnimationCreator.createAppearFromBottomAnimation(400, null);
			slider.startAnimation(ani);
			slider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * isShown is used as the test, so a banner whose parent is hidden counts as not shown and gets
	 * the show animation.
	 */
	public void toggleIAPLayout(boolean isTurnOn) {
		if(isTurnOn){
			if(!edit_bg_buy_layout.isShown()) {
				Animation push_up = AnimationCreator.createMenuAreaShowAnimation(300,null);
				edit_bg_buy_layout.startAnimation(push_up);
				edit_bg_buy_layout.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (edit_bg_buy_layout.isShown()) {
				Animation push_down = AnimationCreator.createMenuAreaHideAnimation(300, null);
				edit_bg_buy_layout.startAnimation(push_down);
				edit_bg_buy_layout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Only the BgPack index builds a dialog, a one-button notice that closes itself. Any other
     * index returns null.
     */
    private Dialog createDialog(Common.DialogIndex index){

        AlertDialog dialog = null;
        switch(index){
            case BgPack:
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.jbiap_s_complete_service))
                        .setMessage(activity.getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(activity.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;

        }
        return dialog;
    }

    /**
     * Serves prebuilt GridView pages from free_bg_list or premium_bg_list, depending on the list
     * id given to the constructor. The instantiated object is the page view itself.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private int bg_menu;

        public MyPagerAdapter(int menu) {
        	bg_menu = menu;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	// Pages are removed by position from the same list they were added from, so both lists
        	// must stay unchanged while an adapter is attached.
        	if (bg_menu == BgIndexList.FREE_BG) {
				((ViewPager) container).removeView(free_bg_list.get(position));
			} else {
				((ViewPager) container).removeView(premium_bg_list.get(position));
			}
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
        	// The page count equals the number of grids getBgList built for that list.
        	return bg_menu == BgIndexList.FREE_BG ? free_bg_list.size() : premium_bg_list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
        	// Returns the GridView as the key object, which is what allows the identity test in
        	// isViewFromObject.
        	if (bg_menu == BgIndexList.FREE_BG) {
        		((ViewPager) container).addView(free_bg_list.get(position));
        		return free_bg_list.get(position);
        	} else {
        		((ViewPager) container).addView(premium_bg_list.get(position));
            	return premium_bg_list.get(position);
        	}
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved. Page position survives through the static fields instead.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }

    /**
     * Switches the pager between the free and premium lists. The page being left is remembered so
     * each list reopens where it was, and taps are ignored during menu animations.
     */
    @Override
    public void onPageIconClick(int menu) {
    	if (Common.isAnimationWorking)
			return;
    	
        if (menu == BgIndexList.FREE_BG) {
            isPremiumPage = false;
            premium_page_position = bg_viewPager.getCurrentItem();
            bg_viewPager.setAdapter(free_adapter);
            // Passing false jumps straight to the saved page, without scrolling across the pages
            // in between.
            bg_viewPager.setCurrentItem(free_page_position, false);
            selectedBgPagePosition = free_page_position;
            // The buy banner is hidden when going to the free list. It is not shown when going to
            // premium; bgItemListener shows it when a premium item is picked.
            toggleIAPLayout(false);
        } else {
            isPremiumPage = true;
            free_page_position = bg_viewPager.getCurrentItem();
            bg_viewPager.setAdapter(premium_adapter);
            bg_viewPager.setCurrentItem(premium_page_position, false);
            selectedBgPagePosition = premium_page_position;

        }

        bg_indicator_adapter.notifyDataSetChanged();
    }

    /**
     * Clears the highlighted pattern in the list now on screen and redraws that page. frameSubOff
     * also calls it before replacing a premium pattern with a color.
     */
    @Override
    public void onTouchSpoidDown() {
    	if (isPremiumPage) {
			premium_item_position = -1;
			((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
		} else {
			free_item_position = -1;
			((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
		}
    }

    /**
     * Keeps selectedBgPagePosition in step with swipes, then redraws the indicator and the newly
     * shown page's grid from the active adapter's list.
     */
    private OnPageChangeListener bgPagerListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectedBgPagePosition = bg_viewPager.getCurrentItem();

            bg_indicator_adapter.notifyDataSetChanged();
            if(bg_viewPager.getAdapter() == free_adapter)
                ((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
            else
                ((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override public void onPageScrollStateChanged(int state) { }
    };

    /**
     * Tablet spacing for the five main buttons: 70% of the screen width split five ways, minus the
     * icon width, halved per side, capped at 20dp. Example: width 1080 and icon 100 give (151.2 −
     * 100) / 2 = 25 pixels before the cap.
     */
    private void setMainMenuButtonPosition() {
        int iconSize = menu_toMain.getDrawable().getIntrinsicWidth();
        int fullW = activity.getResources().getDisplayMetrics().widthPixels;
        int padding = (int)((fullW * 0.7f / 5.f - iconSize) / 2.f);
        int PADDING_MAX_VALUE = (int)Util.changeDipToPixels(activity, 20);
        if(padding > PADDING_MAX_VALUE) padding = PADDING_MAX_VALUE;

        menu_toMain.setPadding(padding,0,padding,0);
        menu_frame.setPadding(padding, 0, padding, 0);
        menu_text.setPadding(padding,0,padding,0);
        menu_stamp.setPadding(padding,0,padding,0);
        menu_save.setPadding(padding,0,padding,0);

        setFrameSubMenuPosition();
    }

    /**
     * Waits for the next layout pass, removes the listener so it runs once, and sets the frame
     * row's width to the distance between the centers of the first and last main buttons. Example:
     * centers at 60 and 1020 give 960.
     */
    private void setFrameSubMenuPosition(){
        ViewTreeObserver subVto = menu_toMain.getViewTreeObserver();
        subVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(menu_toMain, this);
                LinearLayout edit_mainSub_frame = (LinearLayout) activity.findViewById(R.id.edit_mainSub_frame);
                Rect rect = new Rect();
                menu_toMain.getGlobalVisibleRect(rect);
                int left = rect.centerX();
                menu_save.getGlobalVisibleRect(rect);
                int right = rect.centerX();
                int size = right - left;
                edit_mainSub_frame.getLayoutParams().width = size;
                edit_mainSub_frame.requestLayout();
                edit_mainSub_frame.invalidate();
            }
        });
    }
    /**
     * Same padding rule as the main buttons, but over half the screen width for four icons.
     * Example: width 1080 and icon 100 give (135 − 100) / 2 = 17 pixels.
     */
    private void setStampSubMenuButtonPosition(){
        ImageView mainSub_Stamp_stamp = (ImageView) activity.findViewById(R.id.mainSub_Stamp_stamp);
        ImageView mainSub_Stamp_photoStamp = (ImageView) activity.findViewById(R.id.mainSub_Stamp_photoStamp);
        ImageView mainSub_Stamp_copy = (ImageView) activity.findViewById(R.id.mainSub_Stamp_copy);
        ImageView mainSub_Stamp_erase = (ImageView) activity.findViewById(R.id.mainSub_Stamp_erase);

        int iconSize = mainSub_Stamp_stamp.getDrawable().getIntrinsicWidth();
        int fullW = activity.getResources().getDisplayMetrics().widthPixels;
        int padding = (int)((fullW * 0.5f / 4.f - iconSize) / 2.f);
        int PADDING_MAX_VALUE = (int)Util.changeDipToPixels(activity, 20);
        if(padding > PADDING_MAX_VALUE) padding = PADDING_MAX_VALUE;

        mainSub_Stamp_stamp.setPadding(padding,0,padding,0);
        mainSub_Stamp_photoStamp.setPadding(padding,0,padding,0);
        mainSub_Stamp_copy.setPadding(padding,0,padding,0);
        mainSub_Stamp_erase.setPadding(padding,0,padding,0);
    }
    private void setTextSubMenuButtonPosition(){
        ImageView mainSub_Text_text = (ImageView) activity.findViewById(R.id.mainSub_Text_text);
        ImageView mainSub_Text_straighten = (ImageView) activity.findViewById(R.id.mainSub_Text_straighten);
        ImageView mainSub_Text_copy = (ImageView) activity.findViewById(R.id.mainSub_Text_copy);
        ImageView mainSub_Text_erase = (ImageView) activity.findViewById(R.id.mainSub_Text_erase);

        int iconSize = mainSub_Text_text.getDrawable().getIntrinsicWidth();
        int fullW = activity.getResources().getDisplayMetrics().widthPixels;
        int padding = (int)((fullW * 0.5f / 4.f - iconSize) / 2.f);
        int PADDING_MAX_VALUE = (int)Util.changeDipToPixels(activity, 20);
        if(padding > PADDING_MAX_VALUE) padding = PADDING_MAX_VALUE;

        mainSub_Text_text.setPadding(padding,0,padding,0);
        mainSub_Text_straighten.setPadding(padding,0,padding,0);
        mainSub_Text_copy.setPadding(padding,0,padding,0);
        mainSub_Text_erase.setPadding(padding,0,padding,0);
    }


    /**
     * Only tablets re-lay out on rotation. Slider insets and button paddings are recomputed
     * because they depend on the current screen width and orientation.
     */
    public void setConfigurationChange(){
        if(Common.isTablet) {
            editSubLayoutFrame.setConfigurationChange();
            editSubLayoutBG.setConfigurationChange();
            bg_viewPager.requestLayout();
            bg_indicator_list.reset();
            bg_indicator_adapter.notifyDataSetChanged();

            /*Filter*/
            int padding = getSubMenuPadding();
            LinearLayout filter_sub_opacity_slider_container = (LinearLayout) activity.findViewById(R.id.filter_sub_opacity_slider_container);
            filter_sub_opacity_slider_container.setPadding(padding,0,padding,0);

            /*Rotate*/
            RelativeLayout rotate_sub_straigten_slider_container = (RelativeLayout) activity.findViewById(R.id.rotate_sub_straigten_slider_container);
            rotate_sub_straigten_slider_container.setPadding(padding,0,padding,0);

            setMainMenuButtonPosition();
            setStampSubMenuButtonPosition();
            setTextSubMenuButtonPosition();
        }


    }

    /**
     * Landscape takes 30% of the screen width and portrait 20%. Example: 2560 pixels wide in
     * landscape gives 768.
     */
    private int getSubMenuPadding() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.3f):
                (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.2f);
    }


    /**
     * Rotate counterpart of FilterButtonListener. It reads the id stored by the rotate touch
     * listener just before the event reached the detector.
     */
    class RotateButtonListener extends GestureDetector.SimpleOnGestureListener {
		@Override public boolean onSingleTapUp(MotionEvent e) {
			
			if (delegate != null)
				delegate.onRotateMenuButtonClick(rotateMenuButtonID);
			
			return true;
		}
	}
    
    /**
     * Updates the background purchase state and banner. The confirmation dialog is skipped when
     * the market type is AMAZON.
     */
    public void bgPurchaseFinished() {
    	
    	updateBgUI();
    	
    	if (MarketValues.curMarketType != MarketValues.MarketType.AMAZON) {
            createDialog(Common.DialogIndex.BgPack).show();
        }
    }
    
    /**
     * The owned flag is set before the premium adapters are refreshed, so their redraw sees the
     * new purchase state.
     */
    private void updateBgUI(){

        IAPManager.bg_order = true;
        IAPManager.checkPurchasedAllItemExceptUpgrade();

        toggleIAPLayout(false);

        updatePremiumBgAdapter();

    }

    /**
     * Only tablets show the upgrade button, so only tablets hide it and refresh the premium grids
     * once the upgrade is owned.
     */
    public void updateUpgradeUI() {
        if(Common.isTablet){
            if(IAPManager.upgrade_order){
                menu_upgrade.setVisibility(View.GONE);

                updatePremiumBgAdapter();
            }
        }
    }

    /**
     * Redraws every premium page, not just the visible one, because the purchase applies to all
     * pages.
     */
    private void updatePremiumBgAdapter() {
        for(int i=0 ; i < premium_bg_list.size() ; i++){
            ((BackgroundListAdapter)premium_bg_list.get(i).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Builds one fixed-size GridView per page for the given list and appends it to that list.
     * Calling it twice for the same list would add the pages again.
     */
    private void getBgList(final int menu, final int item_count, int top_padding, int left_padding, int CHILD_SIZE, int SPACING)
    {
        GridView gridview;

        if (menu == BgIndexList.FREE_BG) {
            for (int i = 0; i < BgIndexList.getBGpageCount(menu); i++) {
                gridview = new GridView(activity);
                gridview.setNumColumns(item_count);
                gridview.setSelector(new StateListDrawable());
                // The adapter gets the list's number (100 here, 200 for premium), the page index i
                // and the cell size. bgItemListener passes the same number to the delegate.
                gridview.setAdapter(new BackgroundListAdapter(activity, 100, i, CHILD_SIZE));
                gridview.setPadding(left_padding,top_padding,left_padding,0);
                gridview.setVerticalScrollBarEnabled(false);
                gridview.setHorizontalScrollBarEnabled(false);

                gridview.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // consume move events so the grid itself does not scroll
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                gridview.setOnItemClickListener(bgItemListener);

                free_bg_list.add(gridview);
            }
        } else {
            for (int i = 0; i < BgIndexList.getBGpageCount(menu); i++) {
                gridview = new GridView(activity);
                gridview.setNumColumns(item_count);
                gridview.setSelector(new StateListDrawable());
                gridview.setAdapter(new BackgroundListAdapter(activity, 200, i, CHILD_SIZE));
                gridview.setPadding(left_padding,top_padding,left_padding,0);
                gridview.setVerticalScrollBarEnabled(false);
                gridview.setHorizontalScrollBarEnabled(false);

                gridview.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // consume move events so the grid itself does not scroll
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });

                gridview.setOnItemClickListener(bgItemListener);

                premium_bg_list.add(gridview);
            }
        }
    }

    /**
     * Clears both selections and redraws the page at selectedBgPagePosition in both lists, so that
     * index must exist in each list.
     */
    public void resetBGListAdapter(){
        BottomMenuController.free_item_position = -1;
        BottomMenuController.premium_item_position = -1;

        ((BackgroundListAdapter) free_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
        ((BackgroundListAdapter) premium_bg_list.get(selectedBgPagePosition).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Handles a pattern tap. It tells the delegate, records which list and page the choice came
     * from, shows the pattern's number in the text overlay, and, for premium items, pushes the buy
     * banner if nothing has been bought.
     */
    private OnItemClickListener bgItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
            if (Common.isAnimationWorking)
                return;

            int single_page_count;
            if(Common.isTablet)
                single_page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET;
            else
                single_page_count = BackgroundListAdapter.SINGLE_PAGE_COUNT;

            // Numbers patterns from 1 across pages. Example: page 1 with 10 cells per page and
            // cell 3 gives 1 × 10 + 3 + 1 = 14.
            final int pattern_position = selectedBgPagePosition * single_page_count + position + 1;

            // free page
            if (bg_viewPager.getAdapter().equals(free_adapter)) {
                isSetPremiumItem = false;
                delegate.onPatternItemClick(100, selectedBgPagePosition, position);

                free_page_position = selectedBgPagePosition;
                free_page_selected_position = selectedBgPagePosition;
                free_item_position = position;
                premium_item_position = -1;

                textInfoDelegate.fadeInTextView();
                setTextInfo(activity.getString(R.string.cm_basic) + " " + pattern_position);
                textInfoDelegate.fadeOutTextView(700);

            } else {
                isSetPremiumItem = true;
                delegate.onPatternItemClick(200, selectedBgPagePosition, position);

                premium_page_position = selectedBgPagePosition;
                premium_page_selected_position = selectedBgPagePosition;
                premium_item_position = position;
                free_item_position = -1;

                textInfoDelegate.fadeInTextView();
                setTextInfo(activity.getString(R.string.cm_premium) + " " + pattern_position);
                textInfoDelegate.fadeOutTextView(700);

                // If the banner is already showing, it bounces to draw attention; otherwise it
                // slides in.
                if (!IAPManager.upgrade_order && !IAPManager.bg_order) {
                    if (edit_bg_buy_layout.isShown()) {
                        Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce_scale);
                        edit_bg_buy_layout.startAnimation(bounce);
                    } else {
                        toggleIAPLayout(true);
                    }
                }
            }
            ((BackgroundListAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    };

    //MARK: - IAP


    private OnTouchListener buy_listener = new OnTouchListener() {
		// Highlights the buy button while pressed and starts the purchase only if the finger is
		// lifted inside the banner.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					edit_buy_bg.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // The release point is tested against the banner's on-screen rectangle, so
                    // dragging off before lifting cancels the purchase.
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        MainActivity.iapManager.buyIAPItem(activity, 5, -1);
                    }
					edit_buy_bg.setSelected(false);
					break;
			}
			return true;
		}
	};
	
	//MARK: - Text Info
	
	private TextInfoDelegate textInfoDelegate;
	
	/**
	 * Must be set before any slider is dragged or pattern tapped, since those paths call the
	 * delegate without a null check.
	 */
	public void setTextInfoListener(TextInfoDelegate listener) {
		textInfoDelegate = listener;
	}
	
	/**
	 * Every overlay message is shown centered.
	 */
	private void setTextInfo(String msg) {
		textInfoDelegate.setTextInfo(msg, TextInfoDelegate.TextPosition.Center);
	}
}
