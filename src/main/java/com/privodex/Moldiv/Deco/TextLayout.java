/*
 * Runs the text-decoration editor. It builds the font, color, style and label sub-menus as
 * view-pager pages, edits a live preview in TextPreviousView, turns the preview into
 * TextStampControlView items kept in the shared DecoLayout.deco_list and deco_item_layout, and
 * moves, pinches, rotates, copies, straightens and removes those items by touch. The constructor
 * finds the views and posts view_size_handler, which builds the menu pages once the layout has a
 * size. textAddButton opens the editor, the OK title button calls addDecoItem, and
 * returnToTextMain closes the editor. The static Common.isAnimationWorking acts as a lock,
 * selected_item indexes deco_list, and isResetFlag keeps seek-bar callbacks quiet while values are
 * set in code.
 */
package com.privodex.Moldiv.Deco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.ListViewColorAdapter;
import com.privodex.Moldiv.Deco.sub.Text.ListViewFontAdapter;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.Text;
import com.privodex.Moldiv.Deco.sub.Text.TextKey_EditText;
import com.privodex.Moldiv.Deco.sub.Text.TextPreviousView;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Deco.sub.Text.TextSpoidView;
import com.privodex.Moldiv.Deco.sub.Text.TextStampControlView;
import com.privodex.Moldiv.Deco.sub.Text.TextStyleView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.OSVersionException;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * Implements EditTextKeyDelegate so that editText reports key events seen before the input method
 * to onKeyPreImeListener. That method backs out of an open custom sub-page, or closes the editor
 * without applying.
 */
public class TextLayout implements TextKey_EditText.EditTextKeyDelegate {
	
	/**
	 * Expected to be an EditActivity, because setTextLayout and setFontList cast it to find views.
	 * cleanUp nulls it, so no handler or listener that reads it may run after cleanUp.
	 */
	private Context context;
	
    /**
     * Hidden input field. While the editor is open, watcher copies its text into editText_preview.
     * The cursor position also flows back into it through setSelection.
     */
    public TextKey_EditText editText;
    /**
     * Draws the text being edited and keeps one value entry per text stamp in
     * TextPreviousView.text_value. Its selected_preview_stamp counts only STAMP items, so it
     * differs from selected_item whenever other item types come earlier in deco_list.
     */
    public TextPreviousView editText_preview;

    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Read in addDecoItem and copyAnimation to check whether the current layout type is Stitch.
     */
    private LayoutViewController controller;
    public void setController(LayoutViewController controller) {
        this.controller = controller;
    }
	
	/**
	 * Receives touch-begin, touch-end, dragging, collage double-tap and remove-position queries
	 * for deco items.
	 */
	private DecoLayoutDelegate delegate = null;

    /**
     * Sets the context and controller before setTextLayout, because setTextLayout casts the
     * context to find every view. The color tab resource IDs are stored before the posted
     * view_size_handler builds the color page that uses them.
     */
    public TextLayout(Context context, RelativeLayout deco_item_layout, LayoutViewController controller) {
    	
    	setContext(context);
    	setController(controller);
    	this.deco_item_layout = deco_item_layout;

        // Backgrounds for the unselected and selected color, pattern and texture tab buttons.
        // Every tab switch first sets all three to the off resource, then sets one to the on
        // resource.
        resourceOffID = R.drawable.text_color_but1_off;
        resourceOnID = R.drawable.text_color_but1_on;
        setTextLayout();
        
        // Played on the OK button after each text change on phones, while the field is not empty.
        bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
    }
    
    public void setDelegate(DecoLayoutDelegate del) {
    	this.delegate = del;
    }
    
    /**
     * Static and created lazily, so every instance shares one generator. It is seeded once from
     * the current time in milliseconds.
     */
    private static Random randomGenerator = null; 
	/**
	 * Returns a value from 0 to n-1. The generator is built on the first call only.
	 */
	private static int randomInt(int n) { 
		// Warning: if your application calls this method multiple times in 
		// succession, you don't want to create a new Random each time through. 
		if (randomGenerator == null) { 
			Time t = new Time();
			t.setToNow();
			randomGenerator = new Random(t.toMillis(false));
		} 
		return randomGenerator.nextInt(n);
	}
	
	/**
	 * Gives a copy offset whose size is at least 50. rand_num lies in -100..99; negative values
	 * get another -50, giving -150..-51, and the rest get +50, giving 50..149. For example, -20
	 * becomes -70 and 0 becomes 50, so a copied stamp never lands within 50 units of its source on
	 * either axis before clamping.
	 */
	private static float getRandomValue() {
		int rand_num = randomInt(200) - 100;
		float default_distance = rand_num < 0 ? -50.0f : 50.0f;
		return rand_num + default_distance;
	}
	
	/**
	 * Tears the editor down: it frees the palette bitmap, detaches listeners, adapters and
	 * watcher, and nulls views and lists. It must be the last call on this object, because the
	 * handlers and listeners dereference the fields it nulls.
	 */
	public void cleanUp() {
        removeAllBitmap();

        editText_preview.setOnTouchListener(null);
        editText.setOnTouchListener(null);
        editText.setOnEditorActionListener(null);
        editText.setOnKeyPreImeListener(null);
        editText.removeTextChangedListener(watcher);

        text_title_cancel.setOnClickListener(null);
        text_title_ok.setOnClickListener(null);
 
        deco_item_layout = null;
        controller = null;
        context = null;

        sub_font_pager.setAdapter(null);
        sub_color_pager.setAdapter(null);
        sub_style_pager.setAdapter(null);
        sub_label_pager.setAdapter(null);

        sub_font_pager = null;
        sub_color_pager = null;
        sub_style_pager = null;
        sub_label_pager = null;

        // The lists are nulled after being emptied, so MyPagerAdapter.getCount reports 0 for them
        // from then on.
        if (!color_list.isEmpty()) color_list.removeAllElements();
        color_list = null;
        if (!style_list.isEmpty()) style_list.removeAllElements();
        style_list = null;
        if (!label_list.isEmpty()) label_list.removeAllElements();
        label_list = null;

        color_grid.setAdapter(null);
        style_grid.setAdapter(null);
        label_grid.setAdapter(null);
        
        color_grid = null;
        style_grid = null;
        label_grid = null;
	}
	
    /**
     * Static, so all instances share the palette. getPaletteBitmap reloads these drawables, and
     * removeAllBitmap recycles the bitmap.
     */
    public static Bitmap palette;
    public static Drawable paletteDrawable;
    public static Drawable pickerDrawable;
    public static Drawable paletteBorderDrawable;
    /**
     * Set by setDefaultFontName from Common.language. It is reset each time the editor closes.
     */
    public static String selected_font_name;

    // layout view
    private RelativeLayout deco_item_layout;

    // text full layout
    private RelativeLayout text_layout;
    /**
     * The entry field's original text size; returnToTextMain() restores it.
     */
    private float text_original_size;
    
    /**
     * Shown over the canvas at 0.3 alpha while the editor is open (textAddButton) and hidden again
     * in returnToTextMain.
     */
    private ImageView touch_control_view;
    
    private ImageView text_title_cancel;
    private ImageView text_title_ok;
    
    /**
     * setInactiveSubButtons switches these between inactive and active images, depending on
     * whether any text stamp exists. The erase button also shows a touched image while a dragged
     * item is over the remove position.
     */
    private ImageView mainSub_Text_straighten;
    private ImageView mainSub_Text_copy;
    private ImageView mainSub_Text_erase;
    /**
     * Tabs 1 to 5 select the keyboard, font, color, style and label panels, as mapped in
     * setButtonEnable and setKeyboardView. Tabs 2 to 5 are dimmed to 0.4 alpha while the text is
     * empty.
     */
    private ImageView text_icon_sub_1;
    private ImageView text_icon_sub_2;
    private ImageView text_icon_sub_3;
    private ImageView text_icon_sub_4;
    private ImageView text_icon_sub_5;
    
    /**
     * Font, color, style and label panels, in that order. setKeyboardView makes at most one of
     * them visible, and none for the keyboard tab.
     */
    private LinearLayout text_submenu1;
    private LinearLayout text_submenu2;
    private LinearLayout text_submenu3;
    private LinearLayout text_submenu4;
    private LinearLayout text_edit_layout;
    
    /**
     * getKeyboardSubMenuSize sizes this to the keyboard height; on tablets it becomes a centred
     * box.
     */
    private RelativeLayout keyboard_layout_tablet;

    // key layout view
    private RelativeLayout keyboard_layout;
    private LinearLayout text_bot_sub_layout;   // sub menu view

    // view pager
    private ViewPager sub_font_pager;
    /**
     * Page 0 is the color, pattern and texture grid; page 1 is the custom color picker page.
     * swipe_spoid_listener routes touches on page 1.
     */
    private ViewPager sub_color_pager;
    private ViewPager sub_style_pager;
    private ViewPager sub_label_pager;
    
    // custom font
    private TextView text_history_empty;
    /**
     * Font list tabs. Pager page 0 is all fonts, page 1 recommended and page 2 history; these
     * icons are relit in font_pager_listener and font_sub_page_listener.
     */
    private ImageView sub_font_page_history;
    private ImageView sub_font_page_recommend;
    private ImageView sub_font_page_all;

    // custom color
    private Vector<View> color_list;
    /**
     * Tab buttons on color page 0. Through color_sub_listener they set the grid menu to 100, 200
     * or 300 with 7, 7 or 4 columns.
     */
    private ImageView color_color;
    private ImageView color_pattern;
    private ImageView color_texture;
    /**
     * Its ListViewColorAdapter holds the current menu code (100, 200 or 300) and the selected
     * cell. color_listener reads both to decide what a tap applies.
     */
    private GridView color_grid;
    private ImageView color_submenu_back;

    /**
     * Picker on the custom color page. color_spoid_listener drives it and reads its pixel_cur.
     */
    private TextSpoidView color_spoidView;
    /**
     * Set on ACTION_DOWN when the touch hits the picker or the palette.
     * returnFromColorCustomToGridList then moves the grid selection to the spoid cell.
     */
    private boolean isColorChanged;
    /**
     * Chosen by swipe_spoid_listener from the pager the touch came through. When true, picked
     * colors go to the text fill; when false, to the label color.
     */
    private boolean isColorSpoid;
    /**
     * The initial resource pair is set in the constructor.
     */
    private int resourceOffID;
    private int resourceOnID;

    // custom style
    private Vector<View> style_list;
    /**
     * Page 0 of the style pager. setStyleAdapterState(true) clears its adapter on close, and
     * setStyleList installs a fresh one.
     */
    private GridView style_grid;
    private ImageView style_back;

    /**
     * The bar whose id is style_spoidView1 feeds setShadow, and the other feeds setStroke, per
     * style_spoid_listener. Each keeps an isPalette latch set by swipe_style_listener.
     */
    private TextSeekbarSpoidView style_spoidView1;
    private TextSeekbarSpoidView style_spoidView2;
    /**
     * Shadow offset bar, where progress 100 means zero offset, and stroke width bar, where
     * progress times 0.05 is the width. Both report to style_seekbar_listener.
     */
    private SeekBar style_shadow_seekbar;
    private SeekBar style_stroke_seekbar;

    /**
     * Show the on or off image for the shadow and stroke toggles. Any touch on a color bar or
     * offset bar forces the matching one on.
     */
    private ImageView style_shadow_toggle;
    private ImageView style_stroke_toggle;
    /**
     * Soft and solid shadow buttons. Whichever matches isSoft is shown selected, and its label is
     * drawn in the highlight color.
     */
    private ImageView style_setSoft;
    private ImageView style_setSolid;
    private TextView style_setSoft_text;
    private TextView style_setSolid_text;

    // custom label
    private Vector<View> label_list;
    /**
     * Page 0 of the label pager. Its TextLabelAdapter shows the label thumbnails.
     */
    private GridView label_grid;
    private ImageView label_submenu_back;
    /**
     * Picker on the custom label page. It shares color_spoid_listener with the color picker.
     */
    private TextSpoidView label_spoidView;
    /**
     * Label alpha in 0..255; label_seekbar_listener shows it as a percentage.
     */
    private SeekBar label_seekbar;

    // custom font
    private Vector<ListView> font_list;
    /**
     * Character spacing. Progress 50 means no extra spacing, and the info text shows progress
     * minus 50.
     */
    private SeekBar font_seekbar;
    
    /**
     * One reusable toast, so successive page names replace each other instead of queueing.
     */
    private Toast toast; 
    
    // Gesture
    protected GestureDetector mGestureDetector;
    /**
     * Fed only from deco_item_listener, and only for single-finger touches that are not edit or
     * vertical gestures.
     */
    protected GestureListener mGestureListener;
    
    // button mode definition
    public static final int STAMP = 100;  
    /**
     * These codes are used both as deco item types (item_type) and as touch modes. STAMP marks
     * text stamps, SCALE items are skipped when hit-testing, and EDIT items are cast to
     * CollageControlView.
     */
    public static final int SCALE = 200;
    public static final int EDIT = 300;
    public static final int VERTICAL = 400;
    public static final int CLEAR = 500;
    public static final int CANCEL = 600;
    
    /**
     * Record which handle the current touch began on. ACTION_UP clears all but isEdit, so the edit
     * state survives until the editor closes or an edit attempt is dropped.
     */
    public boolean isStamp, isScale, isEdit, isVertical;
    private boolean isMulti, isRemove;

    /**
     * Set in titleOnaction once the title buttons have appeared, and cleared when the close
     * animation ends. While it is true, ACTION_UP on an edit handle does not reopen the editor.
     */
    private boolean isKeyboardOpen;
    /**
     * Records a back key pressed during an animation. titleOnaction closes the editor as soon as
     * the opening animation ends.
     */
    private boolean nowKeyboardOff;
    /**
     * Baseline for two-finger moves: the item origin at pointer-down, updated on each move. A
     * value of 0 means no baseline yet.
     */
    private float previousX, previousY;
    /**
     * Item scale and angle when the second finger went down, plus the offset from the finger
     * midpoint to the item origin.
     */
    private float previous_degree, previous_scale, previous_gap_x, previous_gap_y;
    /**
     * Finger distance and angle captured on the first two-finger move. 0 means not yet captured,
     * and ACTION_POINTER_UP clears them back to 0.
     */
    private float touch_degree, touch_scale;
    /**
     * Delay in milliseconds before the title buttons appear and, on tablets, before the closing
     * lock is released.
     */
    private final int KEYBOARD_TOGGLE_DURATION = 300;
    /**
     * Grid position of the color-picker cell in menu 100. Tapping it opens the custom color page,
     * and returnFromColorCustomToGridList selects it.
     */
    private final int COLOR_SPOIDE = 41;

    /**
     * Shadow style shown by the soft and solid buttons; flipped in style_sub_listener.
     */
    private boolean isSoft = false;
    private boolean shadowToggle = true;
    private boolean strokeToggle = true;
    /**
     * Index into DecoLayout.deco_list of the current item, or -1 for none. It can point at STAMP
     * or EDIT items.
     */
    public int selected_item = -1;
    
    private Animation bounceAnimation;
    /**
     * Posted from setTextLayout rather than run inline, so it runs after the constructor returns.
     * It reads text_layout's size, which is 0 until a layout pass has measured it. The pages are
     * built with that width, and deco_item_layout takes the same height.
     */
    private final Handler view_size_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int size_w = text_layout.getWidth();
            int size_h = text_layout.getHeight();

            // Order matters: setStyleList creates style_spoidView1 and 2, which removeAllBitmap
            // touches when getPaletteBitmap runs later.
            setFontList();
            setColorList(size_w);
            setStyleList();
            setLabelList();

            deco_item_layout.getLayoutParams().height = size_h;

            editText.setMaxWidth(size_w);
            text_original_size = editText.getTextSize();

            getPaletteBitmap();
            
            // On tablets, each tab icon wraps its content with weight 0 instead of sharing the
            // row.
            if (Common.isTablet) {
                
            	LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
            	text_icon_sub_1.setLayoutParams(params);
                text_icon_sub_2.setLayoutParams(params);
                text_icon_sub_3.setLayoutParams(params);
                text_icon_sub_4.setLayoutParams(params);
                text_icon_sub_5.setLayoutParams(params);

            	keyboard_layout_tablet.setBackgroundResource(R.drawable.text_bg_line);
            }
        }
    };
    /**
     * Sent by keyboard_layout_handler after KEYBOARD_TOGGLE_DURATION. It re-enables the title
     * buttons. On phones, titleOnaction runs only after the fade-in ends, so
     * Common.isAnimationWorking stays set until then.
     */
    private Handler title_button_ani_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            text_title_cancel.setClickable(true);
            text_title_ok.setClickable(true);

            if(Common.isTablet) {

                titleOnaction();
            }
            else {

                Animation fade_in = AnimationUtils.loadAnimation(context , R.anim.text_button_fade_in);
                fade_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        titleOnaction();
                    }
                });

                text_title_cancel.startAnimation(fade_in);
                text_title_ok.startAnimation(fade_in);

                text_title_cancel.setVisibility(View.VISIBLE);
                text_title_ok.setVisibility(View.VISIBLE);
            }

        }
    };
    
    /**
     * Added in textAddButton and removed in returnToTextMain and cleanUp, so typing reaches the
     * preview only while the editor is open.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        	// The preview gets the whole string on every change, not a diff.
        	editText_preview.setMsg(s.toString());
            
            if (!Common.isTablet) {

                if (editText.length() > 0 && text_title_ok.isShown()) {
                    text_title_ok.startAnimation(bounceAnimation);
                }
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            
            // Dims OK and tabs 2 to 5 to 0.4 alpha when the field is empty. This matches
            // icon_sub_listener, which ignores tabs 2 to 5 while the preview text is empty.
            if(editText.length()==0) {

            	text_title_ok.setImageResource(R.drawable.text_ok_off);
                text_title_ok.setAlpha(0.4f);
                
                text_icon_sub_2.setAlpha(0.4f);
                text_icon_sub_3.setAlpha(0.4f);
                text_icon_sub_4.setAlpha(0.4f);
                text_icon_sub_5.setAlpha(0.4f);
            }
            else {

            	text_title_ok.setImageResource(R.drawable.text_ok_switch);
                text_title_ok.setAlpha(1.0f);
                
                text_icon_sub_2.setAlpha(1.0f);
                text_icon_sub_3.setAlpha(1.0f);
                text_icon_sub_4.setAlpha(1.0f);
                text_icon_sub_5.setAlpha(1.0f);
            }
        }
    };
    
    /**
     * The IME action key moves to the font tab when the preview has text. It returns true so the
     * action counts as handled.
     */
    private TextView.OnEditorActionListener enter_listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if(editText_preview.getMsg().length()>0) {

                setButtonEnable(R.id.text_icon_sub_2);
            }

            return true;
        }
    };
    
    /*************** VIEWPAGER LISTENER ***************/

    public View.OnTouchListener swipe_spoid_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

        	boolean return_value = false;

            // Only page 1, the custom picker page, is routed; on page 0 it returns false and the
            // pager swipes. The color branch runs on every event, so once a color has been picked
            // the grid selection moves to the picker cell.
            if(((ViewPager)v).getCurrentItem() == 1) {

                TextSpoidView temp;
                if(v.getId() == R.id.sub_color_pager) {
                    temp = color_spoidView;
                    isColorSpoid = true;
                    returnFromColorCustomToGridList();
                }
                else {
                    temp = label_spoidView;
                    isColorSpoid = false;
                }

                // A DOWN outside both picker and palette made color_spoid_listener set isSwipe and
                // return false. The events that follow go to the pager until UP, so the page can
                // be swiped back.
                if(temp.isSwipe) {

                    if(event.getAction() == MotionEvent.ACTION_UP) {

                        temp.isPicker = false;
                        temp.isSwipe = false;
                    }
                }
                else {

                	return_value = color_spoid_listener.onTouch(temp, event);
                }
            }

            return return_value;
        }
    };
    
    /**
     * On page 1, hit-tests the raw touch point against each bar's on-screen rectangle. isPalette
     * then latches the bar that owns the gesture until style_spoid_listener clears it on UP or
     * CANCEL. A touch on neither bar refreshes the style grid and returns false, so the pager can
     * swipe.
     */
    public View.OnTouchListener swipe_style_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean return_value = false;

            if(sub_style_pager.getCurrentItem() == 1) {

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                Rect rect1 = new Rect();
                style_spoidView1.getGlobalVisibleRect(rect1);
                Rect rect2 = new Rect();
                style_spoidView2.getGlobalVisibleRect(rect2);

                if(rect1.contains(x, y)) {

                    style_spoidView1.isPalette = true;
                }
                else if(rect2.contains(x, y)) {

                    style_spoidView2.isPalette = true;
                }

                if (!style_spoidView1.isPalette && !style_spoidView2.isPalette) {

                    setStyleList();
                }
                else {

                    if(style_spoidView1.isPalette) {

                        return_value = style_spoid_listener.onTouch(style_spoidView1, event);
                    }
                    else {

                        return_value = style_spoid_listener.onTouch(style_spoidView2, event);
                    }
                }
            }

            return return_value;
        }
    };
    
    /**
     * On DOWN, a hit inside a box of 1.25 picker sizes on each side of the picker drags it,
     * keeping the finger-to-picker gap. For example, moveX 100 with picker_w 40 gives 50..150. A
     * hit in the palette jumps the picker there. Anything else marks a swipe and returns false, so
     * the pager takes the gesture.
     */
    private View.OnTouchListener color_spoid_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    float l = ((TextSpoidView) v).moveX - ((TextSpoidView) v).picker_w * 1.25f;
                    float t = ((TextSpoidView) v).moveY - ((TextSpoidView) v).picker_h * 1.25f;
                    float r = ((TextSpoidView) v).moveX + ((TextSpoidView) v).picker_w * 1.25f;
                    float b = ((TextSpoidView) v).moveY + ((TextSpoidView) v).picker_h * 1.25f;

                    RectF picker_rect = new RectF(l, t, r, b);

                    isColorChanged = false;
                    ((TextSpoidView) v).isSwipe = false;

                    if (picker_rect.contains(x, y))
                    {
                        ((TextSpoidView) v).isPicker = true;
                        ((TextSpoidView) v).gap_x = ((TextSpoidView) v).moveX - x;
                        ((TextSpoidView) v).gap_y = ((TextSpoidView) v).moveY - y;
                        ((TextSpoidView) v).touch_move_picker(x, y);
                        ((TextSpoidView) v).invalidate();
                        isColorChanged = true;
                    }
                    else if(((TextSpoidView) v).palette_area.contains(x, y))
                    {
                        ((TextSpoidView) v).isPicker = false;
                        ((TextSpoidView) v).touch_move_picker(x, y);
                        ((TextSpoidView) v).invalidate();
                        isColorChanged = true;
                    }
                    else
                    {
                        ((TextSpoidView) v).isSwipe = true;
                        return false;
                    }

                    textInfoDelegate.fadeInTextView();
                    // The mask drops alpha before formatting, so a pixel of 0xFF336699 shows as
                    // #336699.
                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSpoidView) v).pixel_cur));

                    break;

                case MotionEvent.ACTION_MOVE:

                    // The value applied here is the sample from the previous event, because
                    // touch_move_picker updates pixel_cur only afterwards. The UP branch applies
                    // the final sample.
                    if (isColorSpoid)
                    {
                        editText_preview.setColorValue(((TextSpoidView) v).pixel_cur, true);
                    }
                    else
                    {
                        editText_preview.setLabelColor(((TextSpoidView) v).pixel_cur);
                    }
                    ((TextSpoidView) v).touch_move_picker(x, y);
                    ((TextSpoidView) v).invalidate();

                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSpoidView) v).pixel_cur));

                    break;

                case MotionEvent.ACTION_UP:

                    ((TextSpoidView) v).pixel_pre = ((TextSpoidView) v).pixel_cur;
                    ((TextSpoidView) v).mPaintPreCircle.setColor(((TextSpoidView) v).pixel_pre);

                    ((TextSpoidView) v).isPicker = false;
                    ((TextSpoidView) v).isSwipe = false;
                    ((TextSpoidView) v).gap_x = 0.0f;
                    ((TextSpoidView) v).gap_y = 0.0f;
                    ((TextSpoidView) v).invalidate();
                    if (isColorSpoid)
                    {
                        editText_preview.setColorValue(((TextSpoidView) v).pixel_cur, true);
                    }
                    else
                    {
                        editText_preview.setLabelColor(((TextSpoidView) v).pixel_cur);
                    }

                    textInfoDelegate.fadeOutTextView(700);

                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSpoidView) v).pixel_cur));

                    break;
            }

            return true;
        }
    };
    
    private View.OnTouchListener style_spoid_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // spoidTouchGapX is measured in setStyleList().
            // It converts the pager-relative x into the bar's own coordinates.
            float x = event.getX() - spoidTouchGapX;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    
                    // Any touch on a color bar switches the preview to the custom style, then
                    // sends the bar's color to shadow or stroke, depending on the bar id.
                    editText_preview.setStyle(Text.CUSTOM_STYLE);
                    ((TextSeekbarSpoidView) v).touch_move_picker(x);

                    if(v.getId() == R.id.style_spoidView1) {
                        
                        editText_preview.setShadow(((TextSeekbarSpoidView) v).pixel_cur);

                        style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);
                        shadowToggle = editText_preview.setShadowToggle(true);
                    }
                    else {
                        
                        editText_preview.setStroke(((TextSeekbarSpoidView) v).pixel_cur);

                        style_stroke_toggle.setImageResource(R.drawable.text_style_c_on);
                        strokeToggle = editText_preview.setStrokeToggle(true);
                    }
                    
                    // Shows the indicator and moves it to the bar. UP or CANCEL hides it again.
                    spoid_delegate.onChangeIndicatorState(true);
                    spoid_delegate.onChangeIndicatorPosition(v);

                    textInfoDelegate.fadeInTextView();
                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur));
                    
                    break;

                case MotionEvent.ACTION_MOVE:
                    
                    ((TextSeekbarSpoidView) v).touch_move_picker(x);

                    if(v.getId() == R.id.style_spoidView1)
                        editText_preview.setShadow(((TextSeekbarSpoidView) v).pixel_cur);
                    else
                        editText_preview.setStroke(((TextSeekbarSpoidView) v).pixel_cur);

                    spoid_delegate.onChangeIndicatorPosition(v);

                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur));

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    
                    ((TextSeekbarSpoidView) v).isPalette = false;

                    spoid_delegate.onChangeIndicatorState(false);

                    textInfoDelegate.fadeOutTextView(700);
                    setTextInfo(String.format("#%06X", 0xFFFFFF & ((TextSeekbarSpoidView) v).pixel_cur));

                break;
            }

            return true;
        }
    };
    
    /*************** SEEK BAR ***************/

    private SeekBar.OnSeekBarChangeListener style_seekbar_listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	
            // setAllPageValues and resetAllPageValues set this while they move the bars in code,
            // so those changes neither restyle the preview nor flash info text.
            if(!isResetFlag) {

                switch (seekBar.getId()) {
                    case R.id.style_shadow_seekbar:
                        // Values 96 to 104 snap to 100, the zero-offset centre. The offset is
                        // (progress - 100) * 0.05, so 133 gives 1.65 and 80 gives -1.0.
                        if(progress > 95 && progress < 105) {
                            try {
                                progress = 100;
                                seekBar.setProgress(progress);
                            } catch ( StackOverflowError e ) { }
                        }

                        editText_preview.setShadowDistance(progress, (progress - 100) * 0.05f);

                        style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);

                        textInfoDelegate.fadeInTextView();
                        setTextInfo(getString(R.string.jb_text_shadow_offset) + " : " + String.format("%.1f", (progress - 100) * 0.05f));
                        textInfoDelegate.fadeOutTextView(700);

                        break;
                    case R.id.style_stroke_seekbar:
                    	// Width is progress * 0.05, so the default progress 60 gives 3.0.
                    	editText_preview.setStrokeWidth(progress, progress * 0.05f);

                        style_stroke_toggle.setImageResource(R.drawable.text_style_c_on);

                        textInfoDelegate.fadeInTextView();
                        setTextInfo(getString(R.string.jbps_stroke_thickness) + " : " + String.format("%.1f", progress * 0.05f));
                        textInfoDelegate.fadeOutTextView(700);

                        break;
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener font_seekbar_listener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            textInfoDelegate.fadeOutTextView(700);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            textInfoDelegate.fadeInTextView();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	
            if(!isResetFlag) {


                // Values 48 to 52 snap to 50, so small drags near the centre give no spacing.
                // Progress 70 shows as 20.
                if(progress > 47 && progress < 53) {
                    try {
                        progress = 50;
                        seekBar.setProgress(progress);
                    } catch (StackOverflowError e) {
                    }
                }


                editText_preview.setFontSpace(progress);
                setTextInfo(getString(R.string.jb_text_character_spacing) + " : " + (progress - 50));
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener label_seekbar_listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            textInfoDelegate.fadeOutTextView(700);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            textInfoDelegate.fadeInTextView();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            
            if(!isResetFlag) {

                editText_preview.setLabelAlpha(progress);

                // Shows alpha as a truncated percentage of 255; the default 125 shows as 49%.
                setTextInfo(getString(R.string.jb_text_label_alpha) + " : " + (int) ((progress / 255.0f) * 100) + "%");
            }
        }
    };
    
    /*************** BUTTON LISTENER ***************/

    private View.OnClickListener text_title_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Title taps are ignored while any animation holds the lock.
            if (!Common.isAnimationWorking) {

                boolean isApply = false;

                if(v.getId() == R.id.text_title_ok) {

                    // OK with empty text does nothing and keeps the editor open. addDecoItem runs
                    // first and clears isEdit, so returnToTextMain skips its edit-cancel branch,
                    // which would re-add the view and restore the saved values.
                    if(editText_preview.getMsg().length()>0) {
                        
                        addDecoItem(false);
                        isApply = true;
                        
                        saveFont_listener.onSaveFontHistory(editText_preview.getFontName());
                        
                        returnToTextMain(isApply);
                    }
                }
                else if(v.getId() == R.id.text_title_cancel) {
                     
                    // Cancel passes isApply false. An edited stamp gets its view back and its
                    // saved values restored; a new stamp's preview entry is removed.
                    returnToTextMain(isApply);
                }
            }
        }
    };
    
    /*************** DECO LISTENER ***************/

    public final Handler selectStamp_toFront_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the boxed deco_list index. onSingleTapConfirmed sends it after
            // sortingDecoItem, so it is the last index. The pulse grows to 1.15x around the item
            // centre for 150 ms and reverses once, 300 ms in all, holding the lock throughout.
            final int position = (Integer) msg.obj;

            Animation scale = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, DecoLayout.deco_list.get(position).getCenterX(), DecoLayout.deco_list.get(position).getCenterY());
            scale.setDuration(150);
            scale.setRepeatMode(Animation.REVERSE);
            scale.setRepeatCount(1);
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                	DecoLayout.deco_list.get(position).invalidate();
                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Common.isAnimationWorking = false;
                    DecoLayout.deco_list.get(position).fadeOutLines(500);
                }
            });
            
            DecoLayout.deco_list.get(position).startAnimation(scale);
        }
    };
    
    /**
     * Consumes every touch on the preview. While an animation runs, it does nothing else.
     */
    private View.OnTouchListener cursor_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	
        	if(!Common.isAnimationWorking) {

        		switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    
	                    // With a sub-menu tab shown, cursor mode is off, so a touch reopens the
	                    // keyboard tab; setKeyboardView then turns isCursorOn back on.
	                    if(!editText_preview.isCursorOn) {

	                        toggleKeyboard(true);
	                        setKeyboardView(KEYBOARD_MENU.KEYBOARD); 
	                    }
	                    
	                    editText_preview.setCursorState(false, 255);

	                // No break after DOWN: it falls through to MOVE, so the touch-down position
	                // already places the cursor.
	                case MotionEvent.ACTION_MOVE:
	                    
	                    if(editText_preview.isCursorOn) {

	                    	editText_preview.setCursorPosition(event.getX());
	                        editText.setSelection(editText_preview.getCursorPosition());
	                    }
	                    
	                    break;

	                case MotionEvent.ACTION_UP:
                        
                        if(editText_preview.isCursorOn) {

                            // On release, the cursor position is pushed into editText again, so
                            // typing continues at the shown spot.
                            editText_preview.setCursorState(true, 255);
                            editText.setSelection(editText_preview.getCursorPosition());
                        }
	                    
	                    break;
	            }
        	}

            return true;
        }
    };
    
    /*************** KEYBOARD ***************/

    // keyboard action
    private final Handler keyboard_layout_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (EditActivity.keyboard_h != 0) {
                if (!text_bot_sub_layout.isShown()) {
                    text_bot_sub_layout.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                    text_bot_sub_layout.setVisibility(View.VISIBLE);
                }

                title_button_ani_handler.sendEmptyMessageDelayed(0, KEYBOARD_TOGGLE_DURATION);
            }
            else {

                keyboard_layout_handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    private View.OnClickListener icon_sub_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!Common.isAnimationWorking) {
                // The keyboard tab always works. The other tabs need preview text, matching their
                // 0.4 alpha when empty.
                if(view.getId() == R.id.text_icon_sub_1) {

                    toggleKeyboard(true);
                    setKeyboardView(KEYBOARD_MENU.KEYBOARD);

                    text_bot_sub_layout.setVisibility(View.VISIBLE);
                }
                else {

                    if (editText_preview.getTextLength() > 0) {

                        setButtonEnable(view.getId());
                    }
                }
            }
        }
    };

    /**
     * Sizes keyboard_layout to the measured keyboard height and gives the preview the rest of the
     * screen. For example, a screen 1920 high with an 800 keyboard leaves 1120.
     */
    public final Handler keyboard_size_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, EditActivity.keyboard_h);
            keyboard_layout.setLayoutParams(params);

            getKeyboardSubMenuSize();

            keyboard_layout.invalidate();
            keyboard_layout.requestLayout();

            RelativeLayout.LayoutParams flip_params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels - EditActivity.keyboard_h);

            editText_preview.setLayoutParams(flip_params);
            setKeyboardView(KEYBOARD_MENU.KEYBOARD);
        }
    };
    
    /*************** KEYBOARD FONT FUNCTION ***************/
    
    private AdapterView.OnItemClickListener font_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {

            // On the history page (2), taps are ignored while history is null or its first entry
            // is the "empty" marker. On other pages, the page index and row go to setFont, and the
            // adapter records that page and row as selected.
            if (sub_font_pager.getCurrentItem() != 2 ||
                    (ListViewFontAdapter.history != null && !ListViewFontAdapter.history[0].equals("empty"))) {
            	
            	editText_preview.setFont(sub_font_pager.getCurrentItem(), position);
                ((ListViewFontAdapter) parent.getAdapter()).setSelectedFontPosition(sub_font_pager.getCurrentItem(), position);
                ((ListViewFontAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    private ViewPager.OnPageChangeListener font_pager_listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

            // Runs only while the font tab is current, so page changes made in code while another
            // tab shows neither relight icons nor toast.
            if(currentMenu == KEYBOARD_MENU.FONT) {

                sub_font_page_history.setImageResource(R.drawable.text_font_history_off);
                sub_font_page_recommend.setImageResource(R.drawable.text_font_fav_off);
                sub_font_page_all.setImageResource(R.drawable.text_font_all_off);

                if(text_history_empty.isShown())
                    text_history_empty.setVisibility(View.GONE);

                String page_name = "";
                switch (i) {
                    case 0:
                        sub_font_page_all.setImageResource(R.drawable.text_font_all_on);
                        page_name = getString(R.string.jb_text_font_list_all);
                        break;
                    case 1:
                        sub_font_page_recommend.setImageResource(R.drawable.text_font_fav_on);
                        page_name = getString(R.string.jb_text_font_list_recommended);
                        break;
                    case 2:
                        sub_font_page_history.setImageResource(R.drawable.text_font_history_on);
                        page_name = getString(R.string.jb_text_font_list_history);

                        // The empty-history note shows only on page 2, under the same test
                        // font_listener uses.
                        if (ListViewFontAdapter.history == null || ListViewFontAdapter.history[0].equals("empty"))
                            text_history_empty.setVisibility(View.VISIBLE);
                        else
                            text_history_empty.setVisibility(View.GONE);
                        break;
                }
                
                ((ListViewFontAdapter) font_list.get(i).getAdapter()).notifyDataSetChanged();

                toast.setText(page_name);
                toast.show();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private View.OnClickListener font_sub_page_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears all three icons before lighting the tapped one. The animated page change then
            // fires font_pager_listener, which relights it again while the font tab is current.
            sub_font_page_history.setImageResource(R.drawable.text_font_history_off);
            sub_font_page_recommend.setImageResource(R.drawable.text_font_fav_off);
            sub_font_page_all.setImageResource(R.drawable.text_font_all_off);

            if(text_history_empty.isShown())
                text_history_empty.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.sub_font_page_history:
                    sub_font_page_history.setImageResource(R.drawable.text_font_history_on);
                    sub_font_pager.setCurrentItem(2, true);
                    break;
                case R.id.sub_font_page_recommend:
                    sub_font_page_recommend.setImageResource(R.drawable.text_font_fav_on);
                    sub_font_pager.setCurrentItem(1, true);
                    break;
                case R.id.sub_font_page_all:
                    sub_font_page_all.setImageResource(R.drawable.text_font_all_on);
                    sub_font_pager.setCurrentItem(0, true);
                    break;
            }
        }
    };

    /*************** KEYBOARD COLOR FUNCTION ***************/

    private AdapterView.OnItemClickListener color_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
            
            ((ListViewColorAdapter) color_grid.getAdapter()).setSelectedItemIndex(position);
            ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();

            // The grid's menu code decides what a tap means: 100 is plain colors, 200 patterns and
            // 300 textures, matching color_sub_listener.
            int menu = ((ListViewColorAdapter) color_grid.getAdapter()).getMenu();
            
            textInfoDelegate.fadeInTextView();
            
            if (menu == 100) {
                // The picker cell opens the custom page instead of applying a color.
                if (position == COLOR_SPOIDE) {
                    sub_color_pager.setCurrentItem(1, true);
                    setTextInfo("");
                }
                else {
                    editText_preview.setColorValue(
                            Color.parseColor(((ListViewColorAdapter) color_grid.getAdapter()).getColorValue(position)), false);
                    setTextInfo(((ListViewColorAdapter) color_grid.getAdapter()).getColorValue(position));
                }
            }
            else if (menu == 200) {
            	
            	editText_preview.setPatternValue(
                        position + 1, ((ListViewColorAdapter) color_grid.getAdapter()).getPatternValue(position));
            	// Patterns and textures are numbered from 1 in the info text, so position 0 shows
            	// as 1.
            	setTextInfo(getString(R.string.jb_text_fill_type_pattern) + " " + (position + 1));
            } else if (menu == 300) {
            	
            	editText_preview.setTextureValue(
                        position + 1, ((ListViewColorAdapter) color_grid.getAdapter()).getTextureValue(position));
            	setTextInfo(getString(R.string.jb_text_fill_type_texture) + " " + (position + 1));
            }

            textInfoDelegate.fadeOutTextView(700);

            // The label grid is refreshed because TextLabelAdapter paints cell 10 with the current
            // text color.
            editText_preview.setColorItemIndex(position);
            ((TextLabelAdapter) label_grid.getAdapter()).notifyDataSetChanged();
        }
    };
    
    private View.OnClickListener color_sub_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three tabs are reset before one is lit. Textures use 4 columns and the others
            // use 7.
            color_color.setBackgroundResource(resourceOffID);
            color_pattern.setBackgroundResource(resourceOffID);
            color_texture.setBackgroundResource(resourceOffID);

            switch (v.getId()) {
                case R.id.color_color:
                    color_color.setBackgroundResource(resourceOnID);
                    color_grid.setNumColumns(7);
                    ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(100);
                    break;
                case R.id.color_pattern:
                	color_pattern.setBackgroundResource(resourceOnID);
                    color_grid.setNumColumns(7);
                    ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(200);
                    break;
                case R.id.color_texture:
                	color_texture.setBackgroundResource(resourceOnID);
                    color_grid.setNumColumns(4);
                    ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(300);
                    break;
            }

            ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();
        }
    };

    /*************** KEYBOARD STYLE FUNCTION ***************/
    private float spoidTouchGapX;
    
    private AdapterView.OnItemClickListener style_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
            ((TextStyleAdapter) parent.getAdapter()).notifyDataSetChanged();

            view.setBackgroundResource(R.drawable.text_stylebg_on);
            
            editText_preview.setStyle(position);

            textInfoDelegate.fadeInTextView();
            // The custom style opens the custom page. Numbered styles show position minus 1, so
            // position 5 shows as style 4.
            if (position == Text.CUSTOM_STYLE) {
            	sub_style_pager.setCurrentItem(1, true);
                setTextInfo(getString(R.string.jb_text_custom_style));
            }
            else if (position == 0) {
                setTextInfo(getString(R.string.jb_text_none_style));
            }
            else {
                setTextInfo(getString(R.string.jb_text_style) + " " + (position - 1));
            }

            textInfoDelegate.fadeOutTextView(700);
        }
    };
    

    private View.OnClickListener style_sub_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            // Every control on the custom page except back switches the preview to the custom
            // style.
            if(v.getId() != R.id.style_back)
            	editText_preview.setStyle(Text.CUSTOM_STYLE);

            switch (v.getId()) {
                case R.id.style_shadow_toggle:

                    // The toggle flips the preview's flag. setShadowToggle returns the new state,
                    // which is kept in shadowToggle and chooses the image.
                    shadowToggle = editText_preview.setShadowToggle(!editText_preview.getShadowToggle() ? true : false);

                    textInfoDelegate.fadeInTextView();
                    if (shadowToggle) {

                    	style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);
                        setTextInfo(getString(R.string.jb_text_shadow) + " ON");
                    }
                    else {

                    	style_shadow_toggle.setImageResource(R.drawable.text_style_c_off);
                        setTextInfo(getString(R.string.jb_text_shadow) + " OFF");
                    }
                    textInfoDelegate.fadeOutTextView(700);
                    
                    editText_preview.invalidate();
                    break;
                case R.id.style_stroke_toggle:

                	strokeToggle = editText_preview.setStrokeToggle(!editText_preview.getStrokeToggle() ? true : false);

                    textInfoDelegate.fadeInTextView();
                    if (strokeToggle) {

                    	style_stroke_toggle.setImageResource(R.drawable.text_style_c_on);
                        setTextInfo(getString(R.string.jb_text_stroke) + " ON");
                    }
                    else {

                    	style_stroke_toggle.setImageResource(R.drawable.text_style_c_off);
                        setTextInfo(getString(R.string.jb_text_stroke) + " OFF");
                    }
                    textInfoDelegate.fadeOutTextView(700);
                    
                    editText_preview.invalidate();
                    break;
                // Both buttons share one branch, which flips isSoft and shows the matching button
                // as selected. The shadow is switched on first if it was off, so the style change
                // is visible.
                case R.id.style_setSoft:
                case R.id.style_setSolid:

                    if(!shadowToggle)
                        turnOnShadowToggle(true);

                    if(!isSoft) {
                        
                        isSoft = true;
                        editText_preview.setShadowStyle(isSoft);
                        editText_preview.invalidate();

                        style_setSoft.setSelected(true);
                        style_setSolid.setSelected(false);

                        style_setSoft_text.setTextColor(Color.parseColor("#ff8823"));
                        style_setSolid_text.setTextColor(Color.WHITE);
                    }
                    else {
                        
                        isSoft = false;
                        editText_preview.setShadowStyle(isSoft);
                        editText_preview.invalidate();

                        style_setSoft.setSelected(false);
                        style_setSolid.setSelected(true);

                        style_setSoft_text.setTextColor(Color.WHITE);
                        style_setSolid_text.setTextColor(Color.parseColor("#ff8823"));
                    }

                    break;

                case R.id.style_back:
                    
                	// Going back rebuilds the grid adapter, so the thumbnails redraw with the
                	// custom values.
                	sub_style_pager.setCurrentItem(0, true);
                    setStyleList();

                    break;
            }
        }
    };
    
    /*************** KEYBOARD LABEL FUNCTION ***************/

    private AdapterView.OnItemClickListener label_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l_position) {
        	
        	// Label positions follow the style scheme: the custom label opens page 1, and numbered
        	// labels show position minus 1.
        	editText_preview.setLabel(position);
        	editText_preview.invalidate();

            textInfoDelegate.fadeInTextView();
            if (position == Text.CUSTOM_LABEL) {
            	sub_label_pager.setCurrentItem(1, true);
                setTextInfo(getString(R.string.jb_text_custom_label));
            } else if (position == 0) {
                setTextInfo(getString(R.string.jb_text_none_label));
            } else {
                setTextInfo(getString(R.string.jb_text_label) + " " + (position - 1));
            }

            textInfoDelegate.fadeOutTextView(700);
        }
    };

    private View.OnClickListener custom_back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns the color or label pager to its grid page, whichever back button was tapped.
            switch (v.getId()) {
                case R.id.color_submenu_back:
                    sub_color_pager.setCurrentItem(0, true);
                    break;
                case R.id.label_submenu_back :
                    sub_label_pager.setCurrentItem(0, true);
                    break;
            }
        }
    };

    /**
     * Finds each editor view through the EditActivity context and wires its listener. It starts
     * with the keyboard tab selected and tabs 2 to 5 dimmed, because the text starts empty. The
     * page contents are built later in view_size_handler, once sizes are known.
     */
    private void setTextLayout() {

        text_layout = (RelativeLayout) ((EditActivity) context).findViewById(R.id.text_layout);

        touch_control_view = (ImageView) ((EditActivity) context).findViewById(R.id.touch_control_view);
        touch_control_view.setOnTouchListener(Util.none_listener);
        touch_control_view.setAlpha(0.3f);

        text_title_cancel = (ImageView) ((EditActivity) context).findViewById(R.id.text_title_cancel);
        text_title_ok = (ImageView) ((EditActivity) context).findViewById(R.id.text_title_ok);
        text_title_cancel.setOnClickListener(text_title_listener);
        text_title_ok.setOnClickListener(text_title_listener);

        mainSub_Text_straighten = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_straighten);
        mainSub_Text_copy = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_copy);
        mainSub_Text_erase = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Text_erase);

        text_icon_sub_1 = (ImageView) ((EditActivity) context).findViewById(R.id.text_icon_sub_1);
        text_icon_sub_2 = (ImageView) ((EditActivity) context).findViewById(R.id.text_icon_sub_2);
        text_icon_sub_3 = (ImageView) ((EditActivity) context).findViewById(R.id.text_icon_sub_3);
        text_icon_sub_4 = (ImageView) ((EditActivity) context).findViewById(R.id.text_icon_sub_4);
        text_icon_sub_5 = (ImageView) ((EditActivity) context).findViewById(R.id.text_icon_sub_5);
        text_icon_sub_1.setOnClickListener(icon_sub_listener);
        text_icon_sub_2.setOnClickListener(icon_sub_listener);
        text_icon_sub_3.setOnClickListener(icon_sub_listener);
        text_icon_sub_4.setOnClickListener(icon_sub_listener);
        text_icon_sub_5.setOnClickListener(icon_sub_listener);

        text_icon_sub_1.setSelected(true);
        text_icon_sub_2.setAlpha(0.4f);
        text_icon_sub_3.setAlpha(0.4f);
        text_icon_sub_4.setAlpha(0.4f);
        text_icon_sub_5.setAlpha(0.4f);

        text_submenu1 = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_submenu1);
        text_submenu2 = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_submenu2);
        text_submenu3 = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_submenu3);
        text_submenu4 = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_submenu4);
        text_edit_layout = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_edit_layout);

        editText = (TextKey_EditText) ((EditActivity) context).findViewById(R.id.editText);
        editText.setOnTouchListener(Util.none_listener);
        // Key events seen before the input method are routed to onKeyPreImeListener.
        editText.setOnKeyPreImeListener(this);
        editText.setOnEditorActionListener(enter_listener);

        keyboard_layout = (RelativeLayout) ((EditActivity) context).findViewById(R.id.keyboard_layout);
        keyboard_layout_tablet = (RelativeLayout) ((EditActivity) context).findViewById(R.id.keyboard_layout_tablet);
        keyboard_layout.setOnTouchListener(Util.none_listener);

        text_bot_sub_layout = (LinearLayout) ((EditActivity) context).findViewById(R.id.text_bot_sub_layout);

        sub_font_pager = (ViewPager) ((EditActivity) context).findViewById(R.id.sub_font_pager);
        sub_color_pager = (ViewPager) ((EditActivity) context).findViewById(R.id.sub_color_pager);
        sub_style_pager = (ViewPager) ((EditActivity) context).findViewById(R.id.sub_style_pager);
        sub_label_pager = (ViewPager) ((EditActivity) context).findViewById(R.id.sub_label_pager);
        sub_font_pager.setOnPageChangeListener(font_pager_listener);
        sub_color_pager.setOnTouchListener(swipe_spoid_listener);
        sub_style_pager.setOnTouchListener(swipe_style_listener);
        sub_label_pager.setOnTouchListener(swipe_spoid_listener);

        text_history_empty = (TextView) ((EditActivity) context).findViewById(R.id.text_history_empty);
        sub_font_page_history = (ImageView) ((EditActivity) context).findViewById(R.id.sub_font_page_history);
        sub_font_page_recommend = (ImageView) ((EditActivity) context).findViewById(R.id.sub_font_page_recommend);
        sub_font_page_all = (ImageView) ((EditActivity) context).findViewById(R.id.sub_font_page_all);
        sub_font_page_history.setOnClickListener(font_sub_page_listener);
        sub_font_page_recommend.setOnClickListener(font_sub_page_listener);
        sub_font_page_all.setOnClickListener(font_sub_page_listener);

        editText_preview = (TextPreviousView) ((EditActivity) context).findViewById(R.id.editText_preview);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            editText_preview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        editText_preview.setOnTouchListener(cursor_listener);

        mGestureListener = new GestureListener();
        // Built with no handler and ignoreMultitouch true. Two-finger gestures are handled by
        // deco_item_listener itself.
        mGestureDetector = new GestureDetector(context, mGestureListener, null, true);

        view_size_handler.sendEmptyMessage(0);

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }
    
    /**
     * Sets the height of the whole text editor layout.
     */
    public void setTextViewHeight(int size) {
    	text_layout.getLayoutParams().height = size;
    }
    
    /**
     * Recycles any previous palette first, so repeated calls never hold two copies. RGB_565 stores
     * 2 bytes per pixel instead of the 4 of ARGB_8888. The palette is decoded as a bitmap for
     * pixel reads and loaded again as drawables for display.
     */
    public void getPaletteBitmap() {

        removeAllBitmap();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        palette = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_color_palette, options);
        paletteDrawable = context.getResources().getDrawable(R.drawable.text_color_palette);
        pickerDrawable = context.getResources().getDrawable(R.drawable.text_color_palette_picker);
        paletteBorderDrawable = context.getResources().getDrawable(R.drawable.text_color_palette_shadow);
    }
    
    /**
     * Frees the spoid bars' bitmaps only when a palette exists. That is reached only after
     * view_size_handler has run setStyleList, which creates the bars.
     */
    public void removeAllBitmap() {

        if (palette != null) {

            palette.recycle();
            palette = null;

            style_spoidView1.removeAllBitmap();
            style_spoidView2.removeAllBitmap();
        }
    }
    
    /**
     * Picks a default font by the app language: one for Korean, one for Japanese, and one for
     * everything else.
     */
    private void setDefaultFontName() {

        if (Common.language.equals(Locale.KOREAN.toString()))
        	selected_font_name = "BM-HANNA.otf";
        else if (Common.language.equals(Locale.JAPANESE.toString()))
        	selected_font_name = "RiiPopkaku_Regular.otf";
        else
        	selected_font_name = "BANGERS.ttf";
    }
    
    /**
     * Ends the opening sequence: marks the editor open, brings it to the front and releases the
     * lock. A back press during the animation closes the editor now.
     */
    private void titleOnaction() {
    	isKeyboardOpen = true;

        deco_item_layout.bringChildToFront(text_layout);
        Common.isAnimationWorking = false;

        if (nowKeyboardOff) {
        	nowKeyboardOff = false;
            returnToTextMain(false);
        }
    }

    /**
     * Once the picker has changed the color, the grid returns to the color menu with the picker
     * cell selected, so the grid shows where the current color came from.
     */
    private void returnFromColorCustomToGridList() {

        if(isColorChanged) {

            color_color.setBackgroundResource(resourceOffID);
            color_pattern.setBackgroundResource(resourceOffID);
            color_texture.setBackgroundResource(resourceOffID);
            
            color_color.setBackgroundResource(resourceOnID);
            color_grid.setNumColumns(7);

            ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(100);
            ((ListViewColorAdapter) color_grid.getAdapter()).setSelectedItemIndex(COLOR_SPOIDE);

            ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();
        }
    }
    
    /**
     * Editing replaces the existing stamp's drawable and re-adds its view, which was removed when
     * editing began. A new stamp gets a view sized to deco_item_layout, centred, and appended to
     * deco_list. updateSelectedItemIndex(true) then selects it as the last STAMP or EDIT item.
     * copy_selected_stamp is read first because that call changes selected_item.
     */
    private void addDecoItem(boolean isCopy) {
        int copy_selected_stamp = selected_item;

        if(isEdit) {

            Drawable text = new BitmapDrawable(context.getApplicationContext().getResources(), editText_preview.getTextStamp());

            ((TextStampControlView) DecoLayout.deco_list.get(selected_item)).setNewStamp(text, false);

            deco_item_layout.addView(DecoLayout.deco_list.get(selected_item));
        }
        else {

			int viewW = deco_item_layout.getWidth();
			int viewH = deco_item_layout.getHeight();


			Rect clipping_rect = new Rect();
			if ( controller.layout.getType() == Layout.LayoutType.Stitch ) {

				clipping_rect.set(controller.view.getDecoClippingRect());
			}
			else {

				controller.view.getGlobalVisibleRect(clipping_rect);
			}

            Drawable text = new BitmapDrawable(context.getApplicationContext().getResources(), editText_preview.getTextStamp());
            // The stamp is sized from DecoParentLayout.clipRect, while its view fills
            // deco_item_layout.
            TextStampControlView text_stamp_view = new TextStampControlView(context.getApplicationContext(), STAMP, DecoParentLayout.clipRect.width(), DecoParentLayout.clipRect.height(), text);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewW, viewH);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            text_stamp_view.setLayoutParams(params);

            deco_item_layout.addView(text_stamp_view);
            DecoLayout.deco_list.add(DecoLayout.deco_list.size(), text_stamp_view);

			updateSelectedItemIndex(true);
        }

        // A copy slides out from its source; a new or edited stamp gets the pulse.
        if(isCopy)
            copyAnimation(copy_selected_stamp);
        else
            addAnimation();

        isEdit = false;
        // Editing ends here, and the sub buttons become active now that a text stamp exists.
        setInactiveSubButtons();
    }


    /**
     * Sets the lock, hides the new item above API 11, and pulses it after 300 ms. It becomes
     * visible when the pulse starts, and its guide lines fade in and then out over 1000 ms at the
     * end.
     */
    private void addAnimation() {

        Common.isAnimationWorking = true;
        if(Common.API_VERSION > Build.VERSION_CODES.HONEYCOMB)
            DecoLayout.deco_list.get(selected_item).setVisibility(View.INVISIBLE);

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Animation scale = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
                        DecoLayout.deco_list.get(selected_item).getCenterX(),
                        DecoLayout.deco_list.get(selected_item).getCenterY());
                scale.setDuration(150);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setRepeatCount(1);
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        DecoLayout.deco_list.get(selected_item).setVisibility(View.VISIBLE);
                        DecoLayout.deco_list.get(selected_item).isViewSet = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Common.isAnimationWorking = false;

                        DecoLayout.deco_list.get(selected_item).fadeInLines();
                        DecoLayout.deco_list.get(selected_item).fadeOutLines(1000);
                    }
                });
                DecoLayout.deco_list.get(selected_item).startAnimation(scale);
            }
        }.sendEmptyMessageDelayed(0, 300);
    }
    
    /**
     * Moves the copy to the source position plus a random offset on each axis, clamped to the clip
     * rectangle. For Stitch layouts the rectangle is shrunk by stitchOffset on each side. For
     * example, x 200 plus 70 is 270, and with clipR 250 it becomes 250. The position is set first,
     * and the translation runs from the old-minus-new offset to 0, so the copy slides out from its
     * source.
     */
    private void copyAnimation(final int copy_selected_stamp) {

        DecoLayout.deco_list.get(selected_item).setVisibility(View.INVISIBLE);
        
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Common.isAnimationWorking = true;

                float oldX = DecoLayout.deco_list.get(copy_selected_stamp).getStampX();
                float oldY = DecoLayout.deco_list.get(copy_selected_stamp).getStampY();
                float newX = oldX + getRandomValue();
                float newY = oldY + getRandomValue();

				RectF clipRect = new RectF( DecoParentLayout.clipRect );

				float offsetX = 0;
				float offsetY = 0;

				if ( controller.layout.getType() == Layout.LayoutType.Stitch ) {

					offsetX = DecoLayout.stitchOffset.x;
					offsetY = DecoLayout.stitchOffset.y;
				}

				float clipL = clipRect.left+offsetX;
				float clipR = clipRect.right-offsetX;
				float clipT = clipRect.top+offsetY;
				float clipB = clipRect.bottom-offsetY;

				if ( newX > clipR ) newX = clipR;
				else if ( newX < clipL ) newX = clipL;
				if ( newY > clipB ) newY = clipB;
				else if ( newY < clipT ) newY = clipT;

                DecoLayout.deco_list.get(selected_item).setStampXY(newX, newY);
                setOffGuideLine(copy_selected_stamp);

                Animation trans = new TranslateAnimation(oldX - newX, 0, oldY - newY, 0);
                trans.setDuration(300);
                trans.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                        DecoLayout.deco_list.get(selected_item).setVisibility(View.VISIBLE);
                        DecoLayout.deco_list.get(selected_item).isViewSet = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Common.isAnimationWorking = false;
                        DecoLayout.deco_list.get(selected_item).fadeOutLines(500);
                    }
                });

                DecoLayout.deco_list.get(selected_item).fadeInLines();
                DecoLayout.deco_list.get(selected_item).startAnimation(trans);
            }
        }.sendEmptyMessageDelayed(0, 0);
    }
    
    /**
     * Sets the lock and detaches watcher before anything else, so editText no longer feeds the
     * preview. It then resets the menu pages and either restores or drops the stamp. After that it
     * hides the editor and keyboard, and releases the lock after a delay (tablet) or after the
     * title fade-out (phone).
     */
    private void returnToTextMain( boolean isApply ) {

    	Common.isAnimationWorking = true;
    	
    	editText.removeTextChangedListener(watcher);

        resetAllPageValues( isApply );

        // Cancelled edit: the view removed when editing began goes back, and the saved text values
        // are restored. A new, unapplied text instead loses the preview entry that addText
        // created.
        if ( isEdit ) {

            deco_item_layout.addView(DecoLayout.deco_list.get(selected_item));
            editText_preview.returnToSavedTextValue();
        }
        else {
        	
        	if(!isApply)
            	editText_preview.removeStamp(editText_preview.selected_preview_stamp);
        }


        text_edit_layout.setVisibility(View.INVISIBLE);

        toggleKeyboard(false);

        
        if(Common.isTablet) {
        	
        	 text_bot_sub_layout.postDelayed(new Runnable() {
        		@Override
				public void run() {
                    Common.isAnimationWorking = false;
                    isKeyboardOpen = false;
				}
			}, KEYBOARD_TOGGLE_DURATION);
        }
        else {
        	
        	Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.text_button_fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    Common.isAnimationWorking = false;
                    isKeyboardOpen = false;

                    text_title_cancel.setVisibility(View.INVISIBLE);
                    text_title_ok.setVisibility(View.INVISIBLE);
                }
            });

            text_title_cancel.startAnimation(fadeOut);
            text_title_ok.startAnimation(fadeOut);
        }

        text_title_cancel.setClickable(false);
        text_title_ok.setClickable(false);

        setKeyboardView(KEYBOARD_MENU.KEYBOARD);
        text_bot_sub_layout.setVisibility(View.GONE);

        editText.setTextSize(text_original_size);
        isEdit = false;

        // Clears the style grid adapter; setStyleList installs a fresh one the next time the style
        // tab opens.
        setStyleAdapterState(true);

        touch_control_view.setVisibility(View.GONE);
        
        // Flashes the guide lines of the current item, if there is one.
        if(DecoLayout.deco_list != null && DecoLayout.deco_list.size() > 0 && selected_item > -1) {
        	DecoLayout.deco_list.get(selected_item).fadeInLines();
            DecoLayout.deco_list.get(selected_item).fadeOutLines(1000);
        }

        setDefaultFontName();
    }
    
    /**
     * Set around code-driven seek-bar updates. The three seek-bar listeners do nothing while it is
     * true.
     */
    private boolean isResetFlag;
    /**
     * Loads the edited stamp's saved values into every control, with the reset flag set. The font
     * pager always opens on page 1, whatever page_values[0] holds; the other pagers use the stored
     * pages.
     */
    private void setAllPageValues() {

        isResetFlag = true;
        
        int[] page_values = editText_preview.getPageValues();
        ListViewFontAdapter.selected_font_name = editText_preview.getFontName();

        sub_font_pager.setCurrentItem(1, false);
        sub_color_pager.setCurrentItem(page_values[1], false);
        sub_style_pager.setCurrentItem(page_values[2], false);
        sub_label_pager.setCurrentItem(page_values[3], false);

        font_seekbar.setProgress(editText_preview.getFontProgressValue());

        ((ListViewFontAdapter) font_list.get(1).getAdapter()).notifyDataSetChanged();
        font_list.get(0).setSelection(0);
        font_list.get(1).setSelection(0);
        font_list.get(2).setSelection(0);

        color_color.setBackgroundResource(resourceOffID);
        color_pattern.setBackgroundResource(resourceOffID);
        color_texture.setBackgroundResource(resourceOffID);
        
        // The stored color type picks the tab: 100 is color, 200 pattern, and anything else falls
        // to texture (300).
        if (editText_preview.getColorType() == 100) {

            color_color.setBackgroundResource(resourceOnID);
            color_grid.setNumColumns(7);
            ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(100);
        }
        else if (editText_preview.getColorType() == 200) {

        	color_pattern.setBackgroundResource(resourceOnID);
            color_grid.setNumColumns(7);
            ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(200);
        }
        else {

        	color_texture.setBackgroundResource(resourceOnID);
            color_grid.setNumColumns(4);
            ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(300);
        }
        
        ((ListViewColorAdapter) color_grid.getAdapter()).setSelectedItemIndex(editText_preview.getColorItemIndex());
        ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();


        if(editText_preview.getShadowToggle())
        	style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);
        else
        	style_shadow_toggle.setImageResource(R.drawable.text_style_c_off);

        // getShadowStyle true means soft, matching isSoft in style_sub_listener.
        if (editText_preview.getShadowStyle()) {

            style_setSoft.setSelected(true);
            style_setSolid.setSelected(false);

            style_setSoft_text.setTextColor(Color.parseColor("#ff8823"));
            style_setSolid_text.setTextColor(Color.WHITE);
        }
        else {

            style_setSoft.setSelected(false);
            style_setSolid.setSelected(true);

            style_setSoft_text.setTextColor(Color.WHITE);
            style_setSolid_text.setTextColor(Color.parseColor("#ff8823"));
        }

        style_shadow_seekbar.setProgress(editText_preview.getShadowProgress());
        
        if(editText_preview.getStrokeToggle())
        	style_stroke_toggle.setImageResource(R.drawable.text_style_c_on);
        else
        	style_stroke_toggle.setImageResource(R.drawable.text_style_c_off);

        style_stroke_seekbar.setProgress(editText_preview.getStrokeProgress());

        label_seekbar.setProgress(editText_preview.getLabelAlpha());

        sub_font_pager.setCurrentItem(1, false);

        ((ListViewFontAdapter) font_list.get(0).getAdapter()).setFontName(editText_preview.getFontName());
        ((ListViewFontAdapter) font_list.get(0).getAdapter()).notifyDataSetChanged();
        ((ListViewFontAdapter) font_list.get(1).getAdapter()).notifyDataSetChanged();
        ((ListViewFontAdapter) font_list.get(2).getAdapter()).notifyDataSetChanged();
        font_list.get(0).setSelection(0);
        font_list.get(1).setSelection(0);
        font_list.get(2).setSelection(0);

        isResetFlag = false;
    }
    
    /**
     * On apply or edit, stores the current font and label pages, with color and style pages stored
     * as 0; otherwise it clears the preview values. It then sets every control to its default with
     * the reset flag on: spacing 50 (0), shadow 133 (offset 1.65), stroke 60 (width 3.0) and label
     * alpha 125 (49%).
     */
    private void resetAllPageValues( boolean isApply ) {

        isResetFlag = true;

        if ( isApply || isEdit ) {

            editText_preview.setPageValues(sub_font_pager.getCurrentItem(), 0, 0, sub_label_pager.getCurrentItem());
            editText_preview.setCursorPositionToLast();
        }
        else {

            editText_preview.resetAllValues();
        }

        sub_font_pager.setCurrentItem(1, false);
        sub_font_page_all.setImageResource(R.drawable.text_font_all_off);
        sub_font_page_recommend.setImageResource(R.drawable.text_font_fav_on);
        sub_font_page_history.setImageResource(R.drawable.text_font_history_off);
        sub_color_pager.setCurrentItem(0, false);
        sub_style_pager.setCurrentItem(0, false);
        sub_label_pager.setCurrentItem(0, false);
        
        font_seekbar.setProgress(50);
        
        color_color.setBackgroundResource(resourceOnID);
        color_pattern.setBackgroundResource(resourceOffID);
        color_texture.setBackgroundResource(resourceOffID);
        
        color_grid.setNumColumns(7);
        ((ListViewColorAdapter) color_grid.getAdapter()).setMenu(100);
        ((ListViewColorAdapter) color_grid.getAdapter()).setSelectedItemIndex(0);
        ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();

        color_spoidView.resetSpoidPosition();

        style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);
        style_stroke_toggle.setImageResource(R.drawable.text_style_c_off);

        style_setSoft.setSelected(false);
        style_setSolid.setSelected(true);

        style_setSoft_text.setTextColor(Color.WHITE);
        style_setSolid_text.setTextColor(Color.parseColor("#ff8823"));

        style_shadow_seekbar.setProgress(133);
        style_stroke_seekbar.setProgress(60);

        label_seekbar.setProgress(125);
        label_grid.smoothScrollToPosition(0);
        label_spoidView.resetSpoidPosition();

        isResetFlag = false;
    }

    /**
     * true clears style_grid's adapter. false installs a new adapter on style_list.get(0), which
     * is style_grid, the first page setStyleList adds. Nothing happens before the style pages
     * exist.
     */
    private void setStyleAdapterState(boolean isReset) {

        if(style_list != null && !style_list.isEmpty()) {

            if(isReset) {

                style_grid.setAdapter(null);
            } else {

                ((GridView)style_list.get(0)).setAdapter(new TextStyleAdapter(context));
            }
        }
    }
    
    /**
     * Sub buttons look inactive when deco_list holds no STAMP item.
     */
    public void setInactiveSubButtons() {

    	if(!checkHasTextItem()) {

    		mainSub_Text_straighten.setImageResource(R.drawable.text_sub_st_inactive);
    		mainSub_Text_copy.setImageResource(R.drawable.text_sub_copy_inactive);
    		mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_inactive);
    	}
    	else {
    		
    		mainSub_Text_straighten.setImageResource(R.drawable.text_sub_st_button_switch);
    		mainSub_Text_copy.setImageResource(R.drawable.text_sub_copy_button_switch);
    		mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
    	}
    }

    /**
     * True while any touch mode is active, including a remove armed by dragging over the trash.
     */
    private boolean isTouchStamp() {
        return isStamp || isScale || isEdit || isVertical || isMulti || isRemove;
    }

    /**
     * Returns true to swallow touches while an animation holds the lock, and false when deco_list
     * is empty or no handle was hit. Hit-testing runs from the top (last) item down, skipping
     * SCALE items, and EDIT items outside collage mode. A STAMP reached outside Text mode returns
     * false at once, leaving the touch to others. The first handle hit selects its item and sets
     * one mode flag.
     */
    public boolean deco_item_listener(MotionEvent event) {
        
        if(Common.isAnimationWorking) {

        	return true;
        }
        else {
        	
            float x = event.getX();
            float y = event.getY();
            
            if(!DecoLayout.deco_list.isEmpty()) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        
                    	for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {

                    		if ( DecoLayout.deco_list.get(i).item_type == SCALE ) continue;
                        	else if ( DecoLayout.deco_list.get(i).item_type == STAMP ) {
                        		
                        		if ( EditActivity.current_main_page != EditActivity.EditMode.Text ) return false;
                        	}
                    		else if ( DecoLayout.deco_list.get(i).item_type == EDIT ) {
                    			
                    			if ( !((CollageControlView)DecoLayout.deco_list.get(i)).isCollageMode ) continue;
                    		}
                            
                            DecoControlView.TouchStatus touchArea = DecoLayout.deco_list.get(i).checkTouch(x, y);

                            if(touchArea == DecoControlView.TouchStatus.STAMP) {

                                // A second touch on the item that is already selected and drawn is
                                // flagged as a stamp click.
                                if(selected_item == i && DecoLayout.deco_list.get(i).drawFlag) {

                                    DecoLayout.deco_list.get(selected_item).isStampClick = true;
                                }
                                    
                                setOffGuideLine(selected_item);

                                setSelectedItemPosition(i);
                                isStamp = true;
                                
                                break;
                            }
                            else if(touchArea == DecoControlView.TouchStatus.SCALE) {

                                setOffGuideLine(selected_item);

                                setSelectedItemPosition(i);
                                isScale = true;
                                
                                break;
                            }
                            else if(touchArea == DecoControlView.TouchStatus.VERTICAL) {
                                
                                setOffGuideLine(selected_item);

                                setSelectedItemPosition(i);
                                isVertical = true;
                                
                                break;
                            }
                            else if(touchArea == DecoControlView.TouchStatus.EDIT) {

                                setOffGuideLine(selected_item);

                                setSelectedItemPosition(i);
                                isEdit = true;

                                break;
                            }
                            
                        }

                        if (!isTouchStamp()) {
                            
                            return false;
                        }
                        else {

                            if(delegate != null) {

                                delegate.onDecoItemTouchBegin(STAMP);
                            }

                            DecoLayout.deco_list.get(selected_item).fadeInLines();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        
                        if(delegate != null) {

                            delegate.onDecoItemTouchEnd(STAMP);
                        }

                        // Releasing over the trash starts the remove animation.
                        if(isRemove) {

                            itemRemoveButton();
                        }
                        else if(isEdit && !isKeyboardOpen) {

                            // Edit opens only if the finger is released still over the edit
                            // handle. A double tap's release, once its editor is open, keeps it.
                            DecoControlView.TouchStatus touchArea = DecoLayout.deco_list.get(selected_item).checkTouch(x, y);
                            // Reopens the editor for this stamp. The item is moved to the top
                            // first, its values are saved for a possible cancel, and its view is
                            // removed until addDecoItem or returnToTextMain adds it back.
                            if(touchArea == DecoControlView.TouchStatus.EDIT) {

                                double_tap_listener.onGetKeyboardHeightListener();

                                sortingDecoItem();
                                
                                isStamp = false;
                                isEdit = true;
                                
                                editText_preview.saveTextValue();
                                
                                deco_item_layout.removeView(DecoLayout.deco_list.get(selected_item));
                                
                                textAddButton(true);

                                DecoLayout.deco_list.get(selected_item).isStampClick = false;

                                setAllPageValues();
                            }
                            else {

                                isEdit = false;
                                DecoLayout.deco_list.get(selected_item).fadeOutLines(800);
                            }
                            
                        } else if(isVertical) {

                            // Release on the vertical handle flips the orientation in both preview
                            // and stamp, redraws the stamp from the preview, and re-adds its view.
                            DecoControlView.TouchStatus touchArea = DecoLayout.deco_list.get(selected_item).checkTouch(x, y);
                            if(touchArea == DecoControlView.TouchStatus.VERTICAL) {

                                deco_item_layout.removeView(DecoLayout.deco_list.get(selected_item));

                                editText_preview.setToggleVertical();
                                ((TextStampControlView) DecoLayout.deco_list.get(selected_item)).setToggleVertical();

                                Drawable text = new BitmapDrawable(context.getResources(), editText_preview.getTextStamp());
                                ((TextStampControlView) DecoLayout.deco_list.get(selected_item)).setNewStamp(text, true);

                                deco_item_layout.addView(DecoLayout.deco_list.get(selected_item));

                                DecoLayout.deco_list.get(selected_item).fadeOutLines(800);
                            }
                        }
                        else {

                            DecoLayout.deco_list.get(selected_item).fadeOutLines(800);
                        }
                            
                        // isEdit is left alone, so an opened editor keeps its edit state until it
                        // closes.
                        isStamp = false;
                        isRemove = false;
                        isScale = false;
                        isVertical = false;
                        isMulti = false;
                        
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    	
                        // A second finger turns the current gesture into a pinch, except during
                        // edit or vertical gestures, which return false. A scale-handle drag
                        // becomes a move.
                        if (selected_item != -1) {

                            if(isEdit || isVertical)
                                return false;

                            if(isScale) {
                            	
                            	isScale = false;
                            	isStamp = true;
                            }

                            isMulti = true;
                            
                            previousX = DecoLayout.deco_list.get(selected_item).getItemRect().left;
                            previousY = DecoLayout.deco_list.get(selected_item).getItemRect().top;
                            
                            float x0 = event.getX(0);
                            float y0 = event.getY(0);

                            float x1 = event.getX(1);
                            float y1 = event.getY(1);

                            // Stores the offset from the finger midpoint to the item origin.
                            // Fingers at (100,200) and (300,400) give midpoint (200,300); an
                            // origin of (150,250) gives an offset of (-50,-50).
                            float centerX = x1 + (x0 - x1) * 0.5f;
                            float centerY = y1 + (y0 - y1) * 0.5f;
                            previous_gap_x = previousX - centerX;
                            previous_gap_y = previousY - centerY;

                            previous_scale = DecoLayout.deco_list.get(selected_item).getScale();
                            previous_degree = DecoLayout.deco_list.get(selected_item).getAngle();

                            // Clipping is switched off during the pinch.
                            DecoLayout.deco_item_layout.toggleClippingFlag(false);
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                    	// Lifting a finger clears every baseline, so the next pinch starts fresh,
                    	// not from stale values.
                    	isMulti = false;

                    	previousX = 0;
                        previousY = 0;
                        touch_scale = 0;
                        previous_scale = 0;
                        touch_degree = 0;
                        previous_degree = 0;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        if(isMulti) {

                            float x0 = event.getX(0);
                            float y0 = event.getY(0);
                            float x1 = event.getX(1);
                            float y1 = event.getY(1);

                            float centerX = x1 + (x0 - x1) * 0.5f;
                            float centerY = y1 + (y0 - y1) * 0.5f;

                            // The item follows the finger midpoint plus the stored offset. Only
                            // the change since the last event is scrolled, and nothing moves while
                            // the baseline is still 0.
                            float curX = centerX + previous_gap_x;
                            float curY = centerY + previous_gap_y;

                            float distanceX = curX - previousX;
                            float distanceY = curY - previousY;

                            if (previousX != 0 && previousY != 0) {
                                DecoLayout.deco_list.get(selected_item).scrollBy(distanceX, distanceY);
                            }

                            previousX = curX;
                            previousY = curY;

                            float diffX = Math.abs(x0 - x1);
                            float diffY = Math.abs(y0 - y1);
                            float touch_scale_current = (float) Math.sqrt(diffX * diffX + diffY * diffY);

                            if(touch_scale == 0.0f)
                                touch_scale = touch_scale_current;

                            // Scale adds the relative change in finger distance to the starting
                            // scale. Distance 200 growing to 300 adds 0.5, so 1.0 becomes 1.5.
                            DecoLayout.deco_list.get(selected_item).setScale(previous_scale + ((touch_scale_current / touch_scale) - 1));

                            float radian = (float) Math.atan2(y0 - y1, x0 - x1);
                            float degree = (float) Math.toDegrees(radian);

                            if(touch_degree == 0.0f)
                                touch_degree = degree;

                            // Angle adds the change in finger-line angle since the first move. For
                            // example, 30 degrees becoming 45 adds 15.
                            DecoLayout.deco_list.get(selected_item).setAngle(previous_degree + (degree - touch_degree));

                            if (delegate.isRemovePosition(selected_item)) {

                                isRemove = true;
                                mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_touch);
                            } else {

                                isRemove = false;

                                if(!checkHasTextItem())
                                    mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_inactive);
                                else
                                    mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
                            }
                            
                            if (delegate != null)
                                delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) event.getRawX(), (int) event.getRawY()),
                                        (int) -distanceX, (int) -distanceY);
                        }
                            
                        if (!isTouchStamp()) {

                        	return false;
                        }

                        break;
                }

                // Single-finger taps, double taps, long presses and drags reach the gesture
                // detector. Pinches, edit gestures and vertical gestures do not.
                if (!isMulti && !isEdit && !isVertical)
                    mGestureDetector.onTouchEvent(event);
            }
            else {

                return false;
            }
        }
        
        return true;
    }

    /*************** DECO FUNCTION ***************/
    
    private void setSelectedItemPosition( int index ) {
        
		// The temporary selection flag is kept on one STAMP item, and the preview index is updated
		// only for STAMP items.
		setSelectedTempIndex(index);
        selected_item = index;
        
        if ( DecoLayout.deco_list.get(index).item_type == STAMP ) {

        	updateSelectedPreviewItemIndex(selected_item);
        }
    }
    
    /**
     * Clears the temporary flag on every text stamp.
     */
    private void clearSelectedTempIndex() {
        
    	for ( int i=0; i<DecoLayout.deco_list.size(); i++ ) {

            if(  DecoLayout.deco_list.get(i).item_type == STAMP ) {

                ((TextStampControlView)DecoLayout.deco_list.get(i)).isTempSelectedItem = false;
            }
        }
    }

    /**
     * -1 clears every flag. A non-STAMP index leaves the flags as they were.
     */
    private void setSelectedTempIndex( int index ) {
        
    	if ( index == -1 ) {

        	clearSelectedTempIndex();
        }
        else if ( DecoLayout.deco_list.get(index).item_type == STAMP ) {

        	clearSelectedTempIndex();

            ((TextStampControlView)DecoLayout.deco_list.get(index)).isTempSelectedItem = true;
        }
    }
    
    /**
     * Returns the first STAMP with the temporary flag set, or -1 when the loop runs through the
     * whole list without finding one.
     */
    private int getSelectedTempIndex() {
        
    	int index;

        for( index = 0; index < DecoLayout.deco_list.size(); index++ ) {

            if( DecoLayout.deco_list.get(index).item_type == STAMP ) {

                if(((TextStampControlView)DecoLayout.deco_list.get(index)).isTempSelectedItem)
                    break;
            }
        }

        return index == DecoLayout.deco_list.size() ? -1 : index;
    }

    /**
     * The parameter shadows the field. true loads the existing text and cursor into editText;
     * false makes addText start a new preview entry and resets the font lists to page 1 at the
     * top. keyboard_layout_handler then polls for the keyboard height to finish opening.
     */
    public void textAddButton(boolean isEdit) {

    	Common.isAnimationWorking = true;

        editText.addTextChangedListener(watcher);
        
        setOffGuideLine(selected_item);

        touch_control_view.setVisibility(View.VISIBLE);

        text_edit_layout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        text_edit_layout.setVisibility(View.VISIBLE);

        toggleKeyboard(true);

        if (isEdit) {
        	
            editText.setText(editText_preview.getMsg());
            editText.setSelection(editText_preview.getCursorPosition());
        }
        else {
        	
        	editText_preview.addText();

            editText.setText(null);

            ListViewFontAdapter.setDefaultFontPosition();

        	sub_font_pager.setCurrentItem(1, false);

            ((ListViewFontAdapter) font_list.get(0).getAdapter()).notifyDataSetChanged();
            ((ListViewFontAdapter) font_list.get(1).getAdapter()).notifyDataSetChanged();
            ((ListViewFontAdapter) font_list.get(2).getAdapter()).notifyDataSetChanged();
            font_list.get(0).setSelection(0);
            font_list.get(1).setSelection(0);
            font_list.get(2).setSelection(0);
        }

        keyboard_layout_handler.sendEmptyMessageDelayed(0, 100);
    }

    public void itemCopyButton() {

        // Copying needs no animation running, a non-empty list, stored text values and a selected
        // preview stamp. The same checks guard straightening and removal.
        if(!Common.isAnimationWorking && !DecoLayout.deco_list.isEmpty() && !TextPreviousView.text_value.isEmpty() && editText_preview.selected_preview_stamp >= 0) {

            Common.isAnimationWorking = true;

            // Uses the temporarily selected stamp or, failing that, the topmost one.
            checkSelectedItem();

            int copy_selected_stamp = selected_item;
            int copy_selected_preview_stamp = editText_preview.selected_preview_stamp;

            TextStampControlView copy_stamp_temp = (TextStampControlView) DecoLayout.deco_list.get(copy_selected_stamp);

			addDecoItem(true);

            TextStampControlView selected_stamp_temp = (TextStampControlView) DecoLayout.deco_list.get(selected_item);
            // The copy takes the source's angle, scale, flip and orientation, because addDecoItem
            // builds it from the preview only.
            selected_stamp_temp.setAngle(copy_stamp_temp.getAngle());
            selected_stamp_temp.setScale(copy_stamp_temp.getScale());
            selected_stamp_temp.setFlip(copy_stamp_temp.getFlip());
            selected_stamp_temp.isVertical = copy_stamp_temp.isVertical;
            selected_stamp_temp.invalidate();
            
            // The preview index points back at the source before copyTextValue gets the source's
            // entry index.
            updateSelectedPreviewItemIndex(copy_selected_stamp);

            editText_preview.copyTextValue(copy_selected_preview_stamp);
        }
    }
    
    /**
     * A stamp already at 0 degrees gets a short 5-degree wiggle with a cycling interpolator as
     * feedback. Otherwise the angle is made positive and the stamp rotates the shorter way back to
     * upright: -30 becomes 330 and animates to 360, while 100 animates to 0. The angle is set to 0
     * before the animation, so the final state is upright.
     */
    public void itemHorizontalButton() {

        if (!Common.isAnimationWorking && !DecoLayout.deco_list.isEmpty() && !TextPreviousView.text_value.isEmpty() && editText_preview.selected_preview_stamp >= 0) {

            Common.isAnimationWorking = true;

            checkSelectedItem();
            
            setOffGuideLine(selected_item);

            if (DecoLayout.deco_list.get(selected_item).getAngle() == 0.0f) {

                RotateAnimation rotate = new RotateAnimation(0.0f, 5.0f, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
                rotate.setDuration(500);
                rotate.setInterpolator(context, R.anim.cycle_1);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        Common.isAnimationWorking = true;
                        DecoLayout.deco_list.get(selected_item).invalidate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        DecoLayout.deco_list.get(selected_item).fadeOutLines(500);
                        
                        Common.isAnimationWorking = false;
                    }
                });
                
                DecoLayout.deco_list.get(selected_item).startAnimation(rotate);
            }
            else {

                float angle = DecoLayout.deco_list.get(selected_item).getAngle();
                    
                if(angle < 0.0f)
                    angle += 360.0f;

                RotateAnimation rotate;

                if(angle > 180.0f) {

                    rotate = new RotateAnimation(angle, 360.0f, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
                }
                else {

                    rotate = new RotateAnimation(angle, 0, DecoLayout.deco_list.get(selected_item).getCenterX(), DecoLayout.deco_list.get(selected_item).getCenterY());
                }

                rotate.setDuration(500);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    	DecoLayout.deco_list.get(selected_item).invalidate();
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Common.isAnimationWorking = false;
                        DecoLayout.deco_list.get(selected_item).fadeOutLines(500);
                    }
                });

                DecoLayout.deco_list.get(selected_item).setAngle(0.0f);
                DecoLayout.deco_list.get(selected_item).startAnimation(rotate);
            }
        }
    }

    public void itemRemoveButton() {

        // Brings the item to the top, then flies it from its position to the trash icon's centre
        // in 500 ms, shifted by stitchOffset for Stitch layouts. fillAfter holds it at the trash
        // until it is removed.
        if(!Common.isAnimationWorking && !DecoLayout.deco_list.isEmpty() && !TextPreviousView.text_value.isEmpty() && editText_preview.selected_preview_stamp >= 0) {

            checkSelectedItem();
            sortingDecoItem();
            // The preview index is captured now, because updateSelectedItemIndex changes it before
            // removeStamp runs.
            final int copy_selected_preview_stamp = editText_preview.selected_preview_stamp;

            
            Rect trash = new Rect();
            mainSub_Text_erase.getGlobalVisibleRect(trash);

            

            float moveToX = trash.centerX() - DecoLayout.deco_list.get(selected_item).getStampX();
            float moveToY = trash.centerY() - DecoLayout.deco_list.get(selected_item).getStampY();


            Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
			if ( layoutType == Layout.LayoutType.Stitch ) {

				moveToX -= DecoLayout.stitchOffset.x;
				moveToY -= DecoLayout.stitchOffset.y;
			}
            
            TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,TranslateAnimation.ABSOLUTE, moveToX,
            		TranslateAnimation.ABSOLUTE, 0.0f,TranslateAnimation.ABSOLUTE, moveToY);
            trans.setDuration(500);

            AnimationSet remove_animation = new AnimationSet(false);
            remove_animation.addAnimation(trans);
            remove_animation.setFillAfter(true);
			remove_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;

                    DecoLayout.deco_item_layout.toggleClippingFlag(false);

                    // Starts the item's removal scaling 100 ms into the flight. A message still
                    // pending at the end is cancelled before dispose.
                    DecoLayout.deco_list.get(selected_item).remove_scale_handler.sendEmptyMessageDelayed(0, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    
                    if(DecoLayout.deco_list.get(selected_item).remove_scale_handler.hasMessages(0))
                        DecoLayout.deco_list.get(selected_item).remove_scale_handler.removeMessages(0);
                    DecoLayout.deco_list.get(selected_item).dispose(); 
                    
                    // After removal, the last STAMP or EDIT item becomes selected, and the preview
                    // entry at the captured index is dropped.
                    deco_item_layout.removeView(DecoLayout.deco_list.remove(selected_item));

					updateSelectedItemIndex(true);
                    editText_preview.removeStamp(copy_selected_preview_stamp);

                    setInactiveSubButtons();
                    
                    DecoLayout.deco_item_layout.toggleClippingFlag(true);
                    Common.isAnimationWorking = false;
                }
            });

            DecoLayout.deco_list.get(selected_item).setRemoveAnimationValues();
            deco_item_layout.bringChildToFront(DecoLayout.deco_list.get(selected_item));
            DecoLayout.deco_list.get(selected_item).startAnimation(remove_animation);
        }
    }
    
    /**
     * Prefers the temporarily selected stamp; otherwise it takes the topmost STAMP. For [EDIT,
     * STAMP, EDIT] with no flag set, that is index 1. With no STAMP at all, selected_item keeps
     * its old value.
     */
    private void checkSelectedItem() {
        
    	int temp_selected_item = getSelectedTempIndex();

        if(temp_selected_item == -1) {

            for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {

                if(DecoLayout.deco_list.get(i).item_type == STAMP) {

                    selected_item = i;
                    break;
                }
            }
        }
        else {

            selected_item = temp_selected_item;
        }
        
        updateSelectedPreviewItemIndex(selected_item);
    }

    /**
     * True as soon as any item in deco_list is a STAMP.
     */
    public boolean checkHasTextItem() {

        for(int i = 0; i < DecoLayout.deco_list.size(); i++) {

            if(DecoLayout.deco_list.get(i).item_type == STAMP)
                return true;
        }

        return false;
    }
    
    /**
     * CLEAR asks before removing every text stamp, its files and its values. CANCEL only shows a
     * message whose buttons both just dismiss it. Any other status returns null.
     */
    public Dialog createDialog(DecoControlView.TouchStatus id) {

        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        switch(id) {
            case CLEAR:

                builder.setTitle(R.string.jb_clear_text)
                        .setMessage(R.string.jb_clear_text_message)
                        .setPositiveButton(context.getString(R.string.jb_m_ok) ,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton){

                                        // Walks backward so that removing index i does not shift
                                        // items not yet visited.
                                        for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {

                                            if(DecoLayout.deco_list.get(i).item_type == STAMP) {

                                                DecoLayout.deco_list.get(i).dispose();
                                                deco_item_layout.removeView(DecoLayout.deco_list.remove(i));
                                            }
                                        }
                                        // Deletes the .text folder under Constants.folderPath
                                        // together with its media-store entries.
                                        removeFolder(Constants.folderPath + "/Moldiv/.text");

                                        TextPreviousView.text_value.clear();

                                        // After the clear, selected_item is set from a forward
                                        // scan of what remains.
                                        updateSelectedItemIndex(false);

                                        editText_preview.setSelectedStampIndex(-1);

                                        clearSelectedTempIndex();

                                        setInactiveSubButtons();

                                        clear_listener.onClearText();

                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton(context.getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int which)

                    {
                        dialog.dismiss();
                    }
                }
                );

                dialog = builder.create();
                break;


            case CANCEL:

                builder.setMessage(R.string.and_deco_cancel_msg)
                        .setPositiveButton(context.getString(R.string.jb_m_ok) ,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton){
                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton(context.getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int which)

                    {
                        dialog.dismiss();
                    }
                }
                );

                dialog = builder.create();
                break;

        }

        return dialog;
    }
    
    /*************** BUTTON LOGIC FUNCTION ***************/
    
    private void setButtonEnable(int id) {

        // Each tab hides the soft keyboard and shows its panel. The font tab reloads history, and
        // the style tab reinstalls the grid adapter cleared on close. The bottom bar is shown for
        // any id.
        switch( id ) {

            case R.id.text_icon_sub_2:

                toggleKeyboard(false);

                setKeyboardView(KEYBOARD_MENU.FONT);
                setFontList();

                break;
            case R.id.text_icon_sub_3:

                toggleKeyboard(false);

                setKeyboardView(KEYBOARD_MENU.COLOR);
                
                break;
            case R.id.text_icon_sub_4:

                toggleKeyboard(false);

                setKeyboardView(KEYBOARD_MENU.STYLE);
                setStyleList();

                break;
            case R.id.text_icon_sub_5:

                toggleKeyboard(false);

                setKeyboardView(KEYBOARD_MENU.LABEL);

                break;
        }



        text_bot_sub_layout.setVisibility(View.VISIBLE);
    }
    
    private enum KEYBOARD_MENU {
        KEYBOARD, FONT, COLOR, STYLE, LABEL
    }
    
    /**
     * Read by font_pager_listener, which reacts only while the font tab is current.
     */
    private KEYBOARD_MENU currentMenu;
    
    /**
     * Cursor mode (isCursorOn) is on only for the keyboard tab, and cursor_listener relies on it
     * to decide whether a touch reopens the keyboard.
     */
    public void setKeyboardView(KEYBOARD_MENU menu) {

        currentMenu = menu;

        text_icon_sub_1.setSelected(false);
        text_icon_sub_2.setSelected(false);
        text_icon_sub_3.setSelected(false);
        text_icon_sub_4.setSelected(false);
        text_icon_sub_5.setSelected(false);

        editText_preview.isCursorOn = false;

        if(menu == KEYBOARD_MENU.KEYBOARD) {

            text_icon_sub_1.setSelected(true);

            text_submenu1.setVisibility(View.INVISIBLE);
            text_submenu2.setVisibility(View.INVISIBLE);
            text_submenu3.setVisibility(View.INVISIBLE);
            text_submenu4.setVisibility(View.INVISIBLE);

            editText_preview.isCursorOn = true;
        }
        else if (menu == KEYBOARD_MENU.FONT) {

            text_icon_sub_2.setSelected(true);

            text_submenu1.setVisibility(View.VISIBLE);
            text_submenu2.setVisibility(View.INVISIBLE);
            text_submenu3.setVisibility(View.INVISIBLE);
            text_submenu4.setVisibility(View.INVISIBLE);
        }
        else if (menu == KEYBOARD_MENU.COLOR) {

            text_icon_sub_3.setSelected(true);

            text_submenu1.setVisibility(View.INVISIBLE);
            text_submenu2.setVisibility(View.VISIBLE);
            text_submenu3.setVisibility(View.INVISIBLE);
            text_submenu4.setVisibility(View.INVISIBLE);
        }
        else if (menu == KEYBOARD_MENU.STYLE) {

            text_icon_sub_4.setSelected(true);

            text_submenu1.setVisibility(View.INVISIBLE);
            text_submenu2.setVisibility(View.INVISIBLE);
            text_submenu3.setVisibility(View.VISIBLE);
            text_submenu4.setVisibility(View.INVISIBLE);
        }
        else if (menu == KEYBOARD_MENU.LABEL) {

            text_icon_sub_5.setSelected(true);

            text_submenu1.setVisibility(View.INVISIBLE);
            text_submenu2.setVisibility(View.INVISIBLE);
            text_submenu3.setVisibility(View.INVISIBLE);
            text_submenu4.setVisibility(View.VISIBLE);
        }
    }
    
    /*************** INIT FONT LIST FUNCTION ***************/

    private void setFontList() {

        // Builds three lists once: page 0 all fonts, 1 recommended, 2 history. History is fetched
        // through getFont_listener before its adapter exists, so that listener must be set by the
        // time view_size_handler runs; being posted, it runs after setters called right after the
        // constructor. Later calls reload history and refresh page 2 only.
        if(font_list == null) {

            setDefaultFontName();

            font_list = new Vector<ListView>();

            font_seekbar = (SeekBar)((EditActivity)context).findViewById(R.id.font_seekbar);
            font_seekbar.setOnSeekBarChangeListener(font_seekbar_listener);


            for(int i = 0; i < 3; i++) {

                ListView list = new ListView(context);

                list.setCacheColorHint(0); // set transparent cache for smooth scroll
                list.setScrollingCacheEnabled(false);
                list.setDrawSelectorOnTop(false);
                list.setDivider(null);

                if (i == 0 || i == 1) {
                    list.setAdapter(new ListViewFontAdapter(context.getApplicationContext(), i));
                }
                else {
                    getFont_listener.onGetFontHistory();
                    list.setAdapter(new ListViewFontAdapter(context.getApplicationContext(), i));
                }

                list.setOnItemClickListener(font_listener);

                font_list.add(list);
            }

            sub_font_pager.setAdapter(new MyPagerAdapter( MyPagerAdapter.FONT ) );
            sub_font_pager.setCurrentItem(1, false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                sub_font_pager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        else {

            getFont_listener.onGetFontHistory();
            ((ListViewFontAdapter) font_list.get( 2 ).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the two color pages on each call: the tabbed grid, whose adapter sizes cells from
     * sub_view_width, and the custom picker page with its back button.
     */
    private void setColorList(int sub_view_width) {
        
    	color_list = new Vector<View>();

        LayoutInflater mInflater = LayoutInflater.from(context);
        View color_sub_view;
        
        if(Common.isTablet) {
        	color_sub_view = mInflater.inflate(R.layout.text_submenu_colorlist_tablet, null);
        }
        else {
        	color_sub_view = mInflater.inflate(R.layout.text_submenu_colorlist, null);
        }
        
        color_color = (ImageView) color_sub_view.findViewById(R.id.color_color);
        color_pattern = (ImageView) color_sub_view.findViewById(R.id.color_pattern);
        color_texture = (ImageView) color_sub_view.findViewById(R.id.color_texture);
        color_color.setOnClickListener(color_sub_listener);
        color_pattern.setOnClickListener(color_sub_listener);
        color_texture.setOnClickListener(color_sub_listener);
        color_list.add(color_sub_view);

        color_grid = (GridView) color_sub_view.findViewById(R.id.color_gridview);
        color_grid.setAdapter(new ListViewColorAdapter(context.getApplicationContext(), sub_view_width));
        color_grid.setOnItemClickListener(color_listener);

        ((ListViewColorAdapter) color_grid.getAdapter()).setSelectedItemIndex(0);
        ((ListViewColorAdapter) color_grid.getAdapter()).notifyDataSetChanged();

        /*** color submenu custom ***/
        View color_custom_view = mInflater.inflate(R.layout.text_submenu_customcolor, null);
        
        color_spoidView = (TextSpoidView) color_custom_view.findViewById(R.id.color_spoidView);

        color_submenu_back = (ImageView) color_custom_view.findViewById(R.id.color_submenu_back);
        
        color_submenu_back.setOnClickListener(custom_back_listener);

        color_list.add(color_custom_view);

        /*** color pager ***/
        sub_color_pager.setAdapter( new MyPagerAdapter( MyPagerAdapter.COLOR ) );
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	sub_color_pager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    /**
     * Builds the style grid and the custom page once; later calls reinstall a fresh adapter so the
     * thumbnails redraw. setAllPageValues and resetAllPageValues need these views to exist.
     */
    private void setStyleList() {
        
    	if ( style_list == null ) {
    		
        	style_list = new Vector<View>();

            style_grid = new GridView(context);

            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            style_grid.setNumColumns(2);
            style_grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            style_grid.setSelector(android.R.color.transparent);
            style_grid.setAdapter(new TextStyleAdapter(context));

            style_grid.setLayoutParams(params);
            style_grid.setOnItemClickListener(style_listener);
            style_list.add(style_grid);


            /*** style submenu customstyle ***/
            LayoutInflater mInflater = LayoutInflater.from(context);
            View style_sub_view = mInflater.inflate(R.layout.text_submenu_customstyle, null);

            style_spoidView1 = (TextSeekbarSpoidView) style_sub_view.findViewById(R.id.style_spoidView1);
            style_spoidView2 = (TextSeekbarSpoidView) style_sub_view.findViewById(R.id.style_spoidView2);

            style_shadow_toggle = (ImageView) style_sub_view.findViewById(R.id.style_shadow_toggle);
            style_stroke_toggle = (ImageView) style_sub_view.findViewById(R.id.style_stroke_toggle);

            style_setSoft = (ImageView) style_sub_view.findViewById(R.id.style_setSoft);
            style_setSolid = (ImageView) style_sub_view.findViewById(R.id.style_setSolid);

            style_setSoft_text = (TextView) style_sub_view.findViewById(R.id.style_setSoft_text);
            style_setSolid_text = (TextView) style_sub_view.findViewById(R.id.style_setSolid_text);

            style_shadow_seekbar = (SeekBar) style_sub_view.findViewById(R.id.style_shadow_seekbar);
            style_stroke_seekbar = (SeekBar) style_sub_view.findViewById(R.id.style_stroke_seekbar);

            
            // Waits for a layout in which the first bar has a positive left. Only then is the gap
            // measured and the listener removed.
            ViewTreeObserver spoidVto = style_spoidView1.getViewTreeObserver();
            spoidVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(style_spoidView1.getLeft() > 0) {
                        
                    	OSVersionException.removeOnGlobalLayoutListener(style_spoidView1, this);

                        // Converts pager x to bar x. Left 40, padding 10, margin 5 and an
                        // indicator width of 30 give 40+10+5+15 = 70, so pager x 170 becomes 100
                        // on the bar.
                        spoidTouchGapX = style_spoidView1.getLeft() + style_spoidView1.getPaddingLeft() + ((LinearLayout.LayoutParams)style_spoidView1.getLayoutParams()).leftMargin + TextSeekbarSpoidView_Indicator.INDICATOR_SIZE_W / 2;
                    }
                }

            });

            style_back = (ImageView) style_sub_view.findViewById(R.id.style_back);
            style_shadow_toggle.setOnClickListener(style_sub_listener);
            style_stroke_toggle.setOnClickListener(style_sub_listener);

            style_setSoft.setSelected(false);
            style_setSolid.setSelected(true);

            style_setSoft_text.setTextColor(Color.WHITE);
            style_setSolid_text.setTextColor(Color.parseColor("#ff8823"));

            style_setSoft.setOnClickListener(style_sub_listener);
            style_setSolid.setOnClickListener(style_sub_listener);

            style_back.setOnClickListener(style_sub_listener);

            style_shadow_seekbar.setOnSeekBarChangeListener(style_seekbar_listener);
            style_stroke_seekbar.setOnSeekBarChangeListener(style_seekbar_listener);

            style_list.add(style_sub_view);


            /*** style pager ***/
            sub_style_pager.setAdapter( new MyPagerAdapter( MyPagerAdapter.STYLE ) );
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            	sub_style_pager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        else {

            style_grid.setAdapter(null);
            style_grid.setAdapter(new TextStyleAdapter(context));
        }
    }
    
    /**
     * Rebuilds both label pages on each call. The shade image is added after the grid, so it is
     * drawn over it.
     */
    private void setLabelList() {
        
    	label_list = new Vector<View>();


        RelativeLayout label_grid_layout = new RelativeLayout(context);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        label_grid_layout.setLayoutParams(params);

        //GridView
        label_grid = new GridView(context);
        label_grid.setLayoutParams(params);
        label_grid.setNumColumns(2);
        label_grid.setAdapter(new TextLabelAdapter(context));
        label_grid.setOnItemClickListener(label_listener);
        label_grid.setSelector(new ColorDrawable(0));
        label_grid.setScrollingCacheEnabled(false);
        label_grid.setVerticalSpacing(10);

        //ImageView Shade
        ImageView shade = new ImageView(context);
        shade.setLayoutParams(params);
        shade.setBackgroundResource(R.drawable.text_labelbg_shade);
        
        label_grid_layout.addView(label_grid);
        label_grid_layout.addView(shade);
        
        label_list.add(label_grid_layout);
        
        /*** label submenu customlabel ***/
        LayoutInflater mInflater = LayoutInflater.from(context);
        View label_sub_view = mInflater.inflate(R.layout.text_submenu_customlabel, null);

        label_spoidView = (TextSpoidView) label_sub_view.findViewById(R.id.label_spoidView);

        label_submenu_back = (ImageView) label_sub_view.findViewById(R.id.label_submenu_back);
        
        label_submenu_back.setOnClickListener(custom_back_listener);

        label_seekbar = (SeekBar) label_sub_view.findViewById(R.id.label_seekbar);
        label_seekbar.setOnSeekBarChangeListener(label_seekbar_listener);

        label_list.add(label_sub_view);

        /*** label pager ***/
        sub_label_pager.setAdapter( new MyPagerAdapter( MyPagerAdapter.LABEL ) );
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	sub_label_pager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Forces the shadow (true) or the stroke (false) on and shows its on image.
     */
    private void turnOnShadowToggle(boolean isShadow) {

        if (isShadow) {

            shadowToggle = editText_preview.setShadowToggle(true);
            style_shadow_toggle.setImageResource(R.drawable.text_style_c_on);
        }
        else {

            strokeToggle = editText_preview.setStrokeToggle(true);
            style_stroke_toggle.setImageResource(R.drawable.text_style_c_on);
        }
    }
    
    // Pager Adapter
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Chooses which list the pages come from, using the constants below.
         */
        private int menu;

        public static final int FONT = 1;
        public static final int COLOR = 2;
        public static final int STYLE = 3;
        public static final int LABEL = 4;

        public MyPagerAdapter(int menu) {

            this.menu = menu;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((View)view);
        }

        /**
         * Reports 0 once a list is null or empty, so pagers show no pages before the lists exist
         * or after cleanUp.
         */
        @Override
        public int getCount() {

            int size = 0;

            if(menu == FONT)
                size = font_list != null && !font_list.isEmpty() ? font_list.size() : 0;
            else if(menu == COLOR)
                size = color_list != null && !color_list.isEmpty() ? color_list.size() : 0;
            else if(menu == STYLE)
                size = style_list != null && !style_list.isEmpty() ? style_list.size() : 0;
            else
                size = label_list != null && !label_list.isEmpty() ? label_list.size() : 0;

            return size;
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * The stored view itself is the page, and isViewFromObject matches by identity. Each list
         * view therefore belongs to one pager only.
         */
        @Override
        public Object instantiateItem(View collection, int position) {

            View v;

            if(menu == FONT)
                v = font_list.get(position);
            else if(menu == COLOR)
                v = color_list.get(position);
            else if(menu == STYLE)
                v = style_list.get(position);
            else
                v = label_list.get(position);

            ((ViewPager) collection).addView(v, 0);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved or restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Draws 14 style thumbnails from the selected preview stamp's values, marks the current style,
     * and shows the custom icon on cell 1. With no text values, views are returned unbound.
     */
    class TextStyleAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private final int count = 14;
        private final int CUSTOM_STYLE = 1;
        
        public TextStyleAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }
        
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextStyle_ViewHolder holder;

            if (convertView == null) {

                //inflate layout xml
                convertView = mInflater.inflate(R.layout.text_style_listview_layout, null);

                holder = new TextStyle_ViewHolder();
                holder.text_style_text = (TextStyleView) convertView.findViewById(R.id.text_style_text);
                holder.text_style_custom_icon = (ImageView) convertView.findViewById(R.id.text_style_custom_icon);
                convertView.setTag(holder);
            }
            else {

                holder = (TextStyle_ViewHolder) convertView.getTag();
            }

            if(!TextPreviousView.text_value.isEmpty()) {

                holder.text_style_text.setBasicInfo(position, TextPreviousView.text_value.get(editText_preview.selected_preview_stamp));

                if (position == CUSTOM_STYLE)
                    holder.text_style_custom_icon.setVisibility(View.VISIBLE);
                else
                    holder.text_style_custom_icon.setVisibility(View.INVISIBLE);

                if (editText_preview.getStylePosition() == position) {
                    holder.text_style_text.setBackgroundResource(R.drawable.text_stylebg_on);
                } else {
                    holder.text_style_text.setBackgroundResource(R.drawable.text_stylebg);
                }
            }

            return convertView;
        }

        class TextStyle_ViewHolder {
            TextStyleView text_style_text;
            ImageView text_style_custom_icon;
        }
    }
    
    /**
     * Shows 34 label thumbnails. Cell 10 is backed by the current text color, and the others by
     * transparency.
     */
    class TextLabelAdapter extends BaseAdapter {
        //대체할 이미지 배열선언
        private Integer[] label =
            {
                R.drawable.label_0_s_switch,
                R.drawable.label_1_s_switch,
                R.drawable.label_2_s_switch,
                R.drawable.label_3_s_switch,
                R.drawable.label_4_s_switch,
                R.drawable.label_5_s_switch,
                R.drawable.label_6_s_switch,
                R.drawable.label_7_s_switch,
                R.drawable.label_8_s_switch,
                R.drawable.label_9_s_switch,
                R.drawable.label_10_s_switch,
                R.drawable.label_11_s_switch,
                R.drawable.label_12_s_switch,
                R.drawable.label_13_s_switch,
                R.drawable.label_14_s_switch,
                R.drawable.label_15_s_switch,
                R.drawable.label_16_s_switch,
                R.drawable.label_17_s_switch,
                R.drawable.label_18_s_switch,
                R.drawable.label_19_s_switch,
                R.drawable.label_20_s_switch,
                R.drawable.label_21_s_switch,
                R.drawable.label_22_s_switch,
                R.drawable.label_23_s_switch,
                R.drawable.label_24_s_switch,
                R.drawable.label_25_s_switch,
                R.drawable.label_26_s_switch,
                R.drawable.label_27_s_switch,
                R.drawable.label_28_s_switch,
                R.drawable.label_29_s_switch,
                R.drawable.label_30_s_switch,
                R.drawable.label_31_s_switch,
                R.drawable.label_32_s_switch,
                R.drawable.label_33_s_switch,
            };

        /**
         * The context argument is ignored; the views use the outer context.
         */
        public TextLabelAdapter(Context c)
        {
        }

        public int getCount()
        {
            return label.length;
        }

        public Object getItem(int position)
        {
            return label[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        //동적으로 생성되는 View
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView iv;
            if(convertView == null) {

                iv = new ImageView(context);
                
                AbsListView.LayoutParams params;
                
                if(Common.isTablet) {
                	params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                else {
                	params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                
                iv.setLayoutParams(params);
            }
            else
            {
                iv = (ImageView) convertView;
            }

            iv.setImageResource(label[position]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Color.rgb drops the text color's alpha, so the cell background is always opaque.
            if(position == 10) {

                int color = editText_preview.getTextColor();
                
                int red   = Color.red(color);
                int green = Color.green(color);
                int blue  = Color.blue(color);
                
                iv.setBackgroundColor(Color.rgb(red, green, blue));
            }
            else
                iv.setBackgroundColor(0);

            return iv;
        }

    }
    
    // Gesture Listener
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A confirmed single tap, not a double tap, moves the item to the top and pulses it
            // through selectStamp_toFront_handler at its new last index. Tapped items are ignored
            // during animation, editing or a pinch.
            if(!Common.isAnimationWorking && !isEdit && !isMulti) {

                sortingDecoItem();
                
                Message msg = Message.obtain();
                msg.obj = selected_item;
                selectStamp_toFront_handler.sendMessage(msg);

                return super.onSingleTapConfirmed(e);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            
        	// A double tap on a text stamp opens the editor by the same steps as releasing on the
        	// edit handle. On any other item it is passed to the delegate as a collage double tap.
        	if(DecoLayout.deco_list.get(selected_item).item_type == STAMP) {
        		
	            double_tap_listener.onGetKeyboardHeightListener();

	            sortingDecoItem();
	            isStamp = false;
	            isEdit = true;
	            editText_preview.saveTextValue();

                deco_item_layout.removeView(DecoLayout.deco_list.get(selected_item));

	            textAddButton(true);

                DecoLayout.deco_list.get(selected_item).isStampClick = false;

	            setAllPageValues();

                if(delegate != null) {

                    delegate.onDecoItemTouchEnd(STAMP);
                }
        	}
        	else {
        		
        		if(delegate != null) {

        			delegate.onCollageDoubleTap(selected_item);
                }
        	}
            
            return super.onDoubleTap(e);
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            
        	// Long presses count only on EDIT items, and not during a pinch or a scale drag.
        	if ( DecoLayout.deco_list.get( selected_item ).item_type == EDIT && !isMulti && !isScale ) {

        		longPressDeletage.onLongPress();
        		super.onLongPress(e);
        	}
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            
        	// Scrolls with missing events or more than one pointer are ignored, because
        	// deco_item_listener handles pinches.
        	if(e1 != null && e2 != null) {
                if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                	return false;
            }
            else {
            	return false;
            }

            if(isMulti || isEdit)
            	return false;

            DecoLayout.deco_list.get(selected_item).isStampClick = false;
            DecoLayout.deco_item_layout.toggleClippingFlag(false);

            // Dragging over the remove position arms removal and shows the trash as touched.
            if (delegate.isRemovePosition(selected_item)) {

                isRemove = true;
                mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_touch);
            } else {

                isRemove = false;

                if(!checkHasTextItem())
                    mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_inactive);
                else
                    mainSub_Text_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
            }
            
            if (isStamp) {
                // The detector gives the previous minus the current position, so the distances are
                // negated to move with the finger.
                DecoLayout.deco_list.get(selected_item).scrollBy(-distanceX, -distanceY);

                if (delegate != null) {
                    delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) e1.getRawX(), (int) e2.getRawY()),
                            (int) -distanceX, (int) -distanceY);
                }
                
            }
            else if (isScale) {
            
            	// A scale-handle drag passes the finger position to rotate_move.
            	DecoLayout.deco_list.get(selected_item).rotate_move(e2.getX(), e2.getY());
            }
            
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    
    /**
     * Hides the guide lines of the current selected item, if there is one.
     */
    private void setOffGuideLine( int index ) {
        
    	if(DecoLayout.deco_list != null && DecoLayout.deco_list.size() > 0 && selected_item > -1)
            DecoLayout.deco_list.get( selected_item ).setOffLines();
    }

    /**
     * Descending picks the last STAMP or EDIT item. Otherwise it scans forward, up to but not
     * including the last element, and leaves -1 when nothing matches. The preview index and the
     * temporary flag are then synced to the result.
     */
    public void updateSelectedItemIndex( boolean isDescend ) {

        selected_item = -1;

        if(isDescend) {

            for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {

                if( DecoLayout.deco_list.get(i).item_type == STAMP || DecoLayout.deco_list.get(i).item_type == EDIT ) {

                    selected_item = i;
                    break;
                }
            }
        }
        else {

            for(int i = 0; i < DecoLayout.deco_list.size()-1; i++) {

                if( DecoLayout.deco_list.get(i).item_type == STAMP || DecoLayout.deco_list.get(i).item_type == EDIT ) {

                    selected_item = i;
                    break;
                }
            }
        }

        updateSelectedPreviewItemIndex(selected_item);
        setSelectedTempIndex(selected_item);
    }

    /**
     * Turns a deco_list index into a text-value index by counting STAMPs up to and including it,
     * minus one. For [STAMP, EDIT, STAMP], index 2 gives 1, and -1 gives -1.
     */
    public void updateSelectedPreviewItemIndex( int index ) {

        int selected_preview_stamp = -1;
        for( int i = 0; i <= index; i++ ) {
            if( DecoLayout.deco_list.get(i).item_type == STAMP )
                selected_preview_stamp++;
        }

        editText_preview.setSelectedStampIndex( selected_preview_stamp );
    }

    /**
     * Moves the selected item to the end of both deco_list and deco_item_layout, so drawing order
     * matches list order. The preview reorders its values to match when the item is a STAMP.
     */
    private void sortingDecoItem() {
    	
    	DecoControlView sort = DecoLayout.deco_list.remove( selected_item );
        DecoLayout.deco_list.add( DecoLayout.deco_list.size(), sort );

        deco_item_layout.removeView(sort);
        deco_item_layout.addView(sort);
        
        selected_item = DecoLayout.deco_list.size()-1;
        
        if ( DecoLayout.deco_list.get(selected_item).item_type == STAMP ) {
        	editText_preview.sortList();
        }
    }
    
    /**
     * Deletes the folder tree. Each file's media-store entry, matched by file path, is removed
     * before the file itself.
     */
    private void removeFolder( String path ) {

        // Children are removed depth-first, so each directory is empty by the time its own delete
        // runs.
        File dir = new File( path );

        if(dir.exists()) {

            File[] childFileList = dir.listFiles();
        
            for(File childFile : childFileList) {

                if(childFile.isDirectory()) {

                    removeFolder(childFile.getAbsolutePath());
                }
                else {

                    context.getContentResolver().delete( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {childFile.getAbsolutePath()} );

                    childFile.delete();
                }
            }

            dir.delete();
        }
    }
    
    /**
     * Runs checkSelectedItem first, so callers get a STAMP-based choice.
     */
    public int getSelectedItemIndex() {
        checkSelectedItem();
        return selected_item;
    }

    private void toggleKeyboard(boolean isTurnOn) {
    	
        if(isTurnOn) {

        	// Focus is requested first so the keyboard is shown for editText.
        	if(!editText.hasFocus())
        		editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
        else {
        	
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // On tablets, hiding resets the height to 0, so the next opening polls again and is
            // sized afresh.
            if(Common.isTablet)
                EditActivity.keyboard_h = 0;
        }
    }
    
    /**
     * Reopens the keyboard after resume only while in Text mode with the keyboard panel showing.
     */
    public void onResumeActionForKeyboardOn() {
    	
    	if(EditActivity.current_main_page == EditActivity.EditMode.Text && keyboard_layout.isShown())
    		toggleKeyboard(true);
    }

    private String getString(int id) {
    	return context.getString(id);
    }
    
    /*************** DELEGATE ***************/

    public interface SaveFontHisgoryListener {
        public void onSaveFontHistory(String fontName);
    }

    /**
     * Called with the applied stamp's font name when OK adds a stamp.
     */
    private SaveFontHisgoryListener saveFont_listener;
    public void setSaveFontHistory(SaveFontHisgoryListener listener) {
        saveFont_listener = listener;
    }

    public interface GetFontHisgoryListener {
        public void onGetFontHistory();
    }

    /**
     * Must be set before view_size_handler runs, since setFontList calls it while building the
     * history page.
     */
    private GetFontHisgoryListener getFont_listener;
    public void setGetFontHistory(GetFontHisgoryListener listener) {
        getFont_listener = listener;
    }

    /**
     * Shows, hides and moves the style bars' indicator.
     */
    private SpoidIndicatorDelegate spoid_delegate;
    public void setOnTouchSpoidListener(SpoidIndicatorDelegate listener) {
        spoid_delegate = listener;
    }

    /**
     * Returns the isKeyboardOpen flag.
     */
    public boolean isKeyboardSubMenuShown() {
        return isKeyboardOpen;
    }

    /**
     * Must be set before any menu control is touched; nearly every listener fades info text
     * through it.
     */
    private TextInfoDelegate textInfoDelegate;
    public void setTextInfoListener(TextInfoDelegate listener) {
        textInfoDelegate = listener;
    }

    /**
     * All info text goes to the top position.
     */
    private void setTextInfo(String msg) {
        textInfoDelegate.setTextInfo(msg, TextInfoDelegate.TextPosition.Top);
    }

    /**
     * During an animation, the back press is only recorded for titleOnaction. Otherwise it backs
     * out of the first open custom page, checking color, style and label in that order, and closes
     * the editor without applying only when none is open.
     */
    @Override
    public void onKeyPreImeListener(int keyCode, KeyEvent event) {

        if (Common.isAnimationWorking) {

        	nowKeyboardOff = true;
        } else {

            if(sub_color_pager.isShown() && sub_color_pager.getCurrentItem() == 1) {

            	sub_color_pager.setCurrentItem(0, true);
            }
            else if(sub_style_pager.isShown() && sub_style_pager.getCurrentItem() == 1) {

            	sub_style_pager.setCurrentItem(0, true);
            }
            else if(sub_label_pager.isShown() && sub_label_pager.getCurrentItem() == 1) {

            	sub_label_pager.setCurrentItem(0, true);
            }
            else {

            	returnToTextMain(false);
            }
        }
    }

    /**
     * Called on long presses over EDIT items.
     */
    private LongPressDelegate longPressDeletage;
    public void setLongPressListener(LongPressDelegate listener) {
        longPressDeletage = listener;
    }

    public interface LongPressDelegate {
        public void onLongPress();
    }


    public interface ClearTextDelegate {
        public void onClearText();
    }

    /**
     * Notified after the clear dialog has removed all text stamps.
     */
    public ClearTextDelegate clear_listener;
    public void setClearTextDelegate(ClearTextDelegate listener) {

        clear_listener = listener;
    }

    public interface ClippingToggleDelegate {
        public void onClippingToggle(boolean isClipped);
    }

    public ClippingToggleDelegate clipping_toggle_listener;
    public void setOnClippingDelegate(ClippingToggleDelegate listener) {
        clipping_toggle_listener = listener;
    }

    public interface GetKeyboardHeightDelegate {
        public void onGetKeyboardHeightListener();
    }

    /**
     * Asked to measure the keyboard height before the editor opens for an existing stamp, and
     * again after a tablet configuration change.
     */
    public GetKeyboardHeightDelegate double_tap_listener;
    public void setOnGetKeyboardHeightDelegate(GetKeyboardHeightDelegate listener) {

        double_tap_listener = listener;
    }

    /**
     * On tablets, the panel is 60% of the shorter screen side (less the navigation bar in
     * landscape) and 85% of the keyboard height, plus 5 for the 3-pixel padding. For example, 1200
     * wide and a 500 keyboard give 725 by 430. The history note is padded by 12.5% of the panel
     * width on each side. Phones use full width and keyboard height, with padding from the screen
     * width.
     */
    private void getKeyboardSubMenuSize() {

        Resources resources = context.getResources();
        if(Common.isTablet) {

            int fullW = resources.getDisplayMetrics().widthPixels;
            int fullH = resources.getDisplayMetrics().heightPixels;

            int width = Math.min(fullW, fullH);
            if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The navigation bar height comes from the system dimension and counts as 0 when
                // the resource is missing.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                int navigation_bar_height = 0;
                if (resourceId > 0) {
                    navigation_bar_height = resources.getDimensionPixelSize(resourceId);
                }

                width = width - navigation_bar_height;
            }

            width = (int) (width * 0.6f);
            int height = (int) (EditActivity.keyboard_h * 0.85f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width + 5, height + 5);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            keyboard_layout_tablet.setLayoutParams(params);
            keyboard_layout_tablet.setPadding(3, 3, 3, 3);

            ((ListViewColorAdapter)color_grid.getAdapter()).setItemSize(color_grid.getWidth());
            ((ListViewColorAdapter)color_grid.getAdapter()).notifyDataSetChanged();

            int history_padding = (int)(width * 0.25f / 2);
            text_history_empty.setPadding(history_padding,0, history_padding, 0);
        } else {

            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, EditActivity.keyboard_h);
            keyboard_layout_tablet.setLayoutParams(params);

            int history_padding = (int)(resources.getDisplayMetrics().widthPixels * 0.25f / 2);
            text_history_empty.setPadding(history_padding, 0, history_padding, 0);
        }
    }

    /**
     * Only on tablets, in Text mode with the panel shown: hides the keyboard, zeroes the stored
     * height, asks for a new measurement, reopens the keyboard and tells the color picker about
     * the change.
     */
    public void setConfigurationChange() {

        if(Common.isTablet && EditActivity.current_main_page == EditActivity.EditMode.Text && keyboard_layout.isShown()) {

            toggleKeyboard(false);

            EditActivity.keyboard_h = 0;

            double_tap_listener.onGetKeyboardHeightListener();

            toggleKeyboard(true);
            color_spoidView.setConfigurationChange();
        }
    }
}
