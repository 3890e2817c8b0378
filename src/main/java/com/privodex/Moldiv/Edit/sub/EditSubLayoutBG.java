/*
 * Builds the background sub-menu of the edit screen. It looks up its views from the EditActivity,
 * marks the free or premium pattern icon as selected to match BottomMenuController.isPremiumPage,
 * and on tablets widens the seekbar and list layouts. Touches on the color picker move the picker,
 * drive the indicator through the SpoidIndicatorDelegate, block main-screen touches while the
 * finger is down, and show the picked color as hex text through TextInfoDelegate. Clicks on a
 * pattern icon report the chosen page to the PageIconListener. All four listeners must be set
 * through the setters before the user touches anything, because the handlers call them directly.
 */
package com.privodex.Moldiv.Edit.sub;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class EditSubLayoutBG {

    public interface PageIconListener {
        public void onPageIconClick(int page);
    }
    
    public interface TouchDownSpoidListener {
        public void onTouchSpoidDown();
    }

    /**
     * Must be an EditActivity, because the constructor casts it to call findViewById.
     */
    private Context context;
    
    private LinearLayout edit_sub_frame_bg;
    private LinearLayout edit_bg_seekbar_layout;
    private LinearLayout edit_bg_list_layout;
    private TextSeekbarSpoidView bg_spoidview;
    private ImageView bg_pattern_free;
    private ImageView bg_pattern_premium;

    private PageIconListener page_icon_listener;
    private SpoidIndicatorDelegate spoid_delegate;
    private TextInfoDelegate textInfoDelegate;
    private TouchDownSpoidListener touchDownSpoidListener;
    
    public EditSubLayoutBG(Context ctx, LayoutViewController layout_view_controller) {
        context = ctx;
        
        edit_sub_frame_bg = ((LinearLayout)((EditActivity)context).findViewById(R.id.edit_sub_frame_bg));
        edit_sub_frame_bg.setOnTouchListener(Util.none_listener);
        
        bg_spoidview = (TextSeekbarSpoidView)((EditActivity)context).findViewById(R.id.bg_spoidview);
        bg_spoidview.setOnTouchListener(style_spoid_default_listener);
        
        bg_pattern_free = (ImageView)((EditActivity)context).findViewById(R.id.bg_pattern_free);
        bg_pattern_premium = (ImageView)((EditActivity)context).findViewById(R.id.bg_pattern_premium);
        
        // The first highlighted icon follows the page that BottomMenuController keeps in a static
        // field, so reopening the menu shows the same page.
        if( BottomMenuController.isPremiumPage )
        {
            bg_pattern_premium.setSelected( true );
        }
        else
        {
            bg_pattern_free.setSelected( true );
        }
        
        bg_pattern_free.setOnClickListener(icon_listener);
        bg_pattern_premium.setOnClickListener(icon_listener);
        
        edit_bg_seekbar_layout = (LinearLayout)((EditActivity)context).findViewById(R.id.edit_bg_seekbar_layout);
        edit_bg_list_layout = (LinearLayout)((EditActivity)context).findViewById(R.id.edit_bg_list_layout);

        // 설치화면시에 해상도에 따라 각 항목별 재지정.
        setConfigurationChange();
    }
    
    public void setPageIconListener(final PageIconListener listener) {
        page_icon_listener = listener;
    }
    
    public void setOnTouchSpoidListener(SpoidIndicatorDelegate listener) {
        spoid_delegate = listener;
    }
    
    public void setOnTouchDownSpoidListener(TouchDownSpoidListener listener) {
        touchDownSpoidListener = listener;
    }
    
    public void setTextInfoListener(TextInfoDelegate listener) {
        textInfoDelegate = listener;
    }

    public void initWithCurrentLayout() {
    }
    
    /**
     * Handles every touch action on the picker and returns true, so this view receives the whole
     * gesture, including its MOVE and UP events.
     */
    private android.view.View.OnTouchListener style_spoid_default_listener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	// The x coordinate is relative to the picker view, which is the coordinate
        	// touch_move_picker receives.
        	float posx = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (EditActivity.globalAccess!=null) {
                        // Main touches are blocked while the finger is on the picker, and
                        // ACTION_UP or ACTION_CANCEL releases the block.
                        EditActivity.globalAccess.mainTouchBlock( true, EditActivity.TouchBlockArea.ALL );
                    }
                    ((TextSeekbarSpoidView)v).touch_move_picker(posx);  
                    // spoid_delegate, textInfoDelegate and touchDownSpoidListener are used here
                    // with no null check, so their setters must have been called first.
                    spoid_delegate.onChangeIndicatorState(true);
                    spoid_delegate.onChangeIndicatorPosition(v);
                    textInfoDelegate.fadeInTextView();
                    touchDownSpoidListener.onTouchSpoidDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (EditActivity.globalAccess!=null) {
                        EditActivity.globalAccess.mainTouchBlock( false, EditActivity.TouchBlockArea.ALL );
                    }                 
                    // The indicator is hidden on UP, but the picker keeps the last pixel_cur, so
                    // the chosen color stays in place.
                    spoid_delegate.onChangeIndicatorState(false);
                    textInfoDelegate.fadeOutTextView(700);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ((TextSeekbarSpoidView)v).touch_move_picker(posx);
                    spoid_delegate.onChangeIndicatorPosition(v);
                    break;
            }
            // This runs for every action, including UP. Masking with 0xFFFFFF drops the alpha
            // byte. For example, a pixel_cur of 0xFF3366CC gives "#3366CC ".
            setTextInfo(String.format("#%06X", (0xFFFFFF & ((TextSeekbarSpoidView)v).pixel_cur)) + " ");
            return true;
        }
    };
    
    private void setTextInfo(String msg) {
        textInfoDelegate.setTextInfo(msg, TextInfoDelegate.TextPosition.Center);
    }

    /**
     * Clicking an icon selects it, clears the other, and reports the page: FREE_BG or PREMIUM_BG.
     */
    private View.OnClickListener icon_listener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            // Any view other than bg_pattern_free is treated as the premium icon.
            v.setSelected( true );
            
            if(v.getId() == R.id.bg_pattern_free)
            {     
                bg_pattern_premium.setSelected(false);
                page_icon_listener.onPageIconClick(BgIndexList.FREE_BG);
            }
            else
            {
                bg_pattern_free.setSelected(false);
                page_icon_listener.onPageIconClick(BgIndexList.PREMIUM_BG);
            }
        }
    };
    
    /**
     * Runs only on tablets. It changes the existing layout params of both layouts in place and
     * gives them the same width.
     */
    public void setConfigurationChange() {
    	if (Common.isTablet) {
	        int submenu_padding = getSubMenuPadding();
	        
	        ViewGroup.LayoutParams layoutParams;
	        layoutParams = edit_bg_seekbar_layout.getLayoutParams();
	        layoutParams.width = submenu_padding;
	        layoutParams = edit_bg_list_layout.getLayoutParams();
	        layoutParams.width = submenu_padding;
    	}
    }
    /**
     * Uses the short and long screen sides, so the result is the same in both orientations. It
     * takes the larger of 80% of the short side and 40% of the long side. For example, 1200x1920
     * gives a short-side value of 960 and a long-side value of 768, so it returns 960.
     */
    public int getSubMenuPadding() {
    	// 가로 모드, 세로 모드
        int result = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        int sub = (int)(width*0.8f);
        result = (int)(height * 0.40f);
        if (result < sub)
        	result = sub;
        return result;
    }
}
