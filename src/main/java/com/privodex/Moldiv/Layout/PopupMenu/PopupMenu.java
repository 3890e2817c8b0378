/*
 * Shows a vertical pop-up menu of image buttons for one slot, placed with a pointer arrow beside a
 * target rectangle, and reports the chosen button to a PopupMenuActionHandler. setMenuType must
 * run first: it picks the buttons for the layout type, builds the MenuButton column and fills the
 * arrow-position priority table. setShowRect then walks that table to place the menu inside a
 * bounding rectangle. onTouchEvent hit-tests the buttons in screen coordinates, highlights the one
 * under the finger and, on release, calls onButtonUp or cancelled before fading out. dispatchDraw
 * draws the arrow over the buttons, rotated to the chosen side and lit while its button is
 * pressed.
 */
package com.privodex.Moldiv.Layout.PopupMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.JBMath;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.ViewAssist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PopupMenu extends RelativeLayout {

	/**
	 * Set together with currentPopupMenu by showAnimate and cleared only when the hideAnimate fade
	 * ends, so both stay set during the fade-out.
	 */
	public static boolean isPopupMenuShowing = false;
	public static PopupMenu currentPopupMenu = null;
	
	/**
	 * Loaded once in the static block and shared by every instance; the off bitmap's size is used
	 * for both states.
	 */
	private static Bitmap arrowOff = null;
	private static Bitmap arrowOn = null;
	private static int arrowWidth = 0;
	private static int arrowHeight = 0;
	
	private LinearLayout menuContainer = null;
	/**
	 * Maps each tag in buttonList to its view; onTouchEvent walks buttonList and looks the views
	 * up here.
	 */
	private HashMap<ButtonTag, MenuButton> buttons = null;
	private PopupMenuActionHandler delegate = null;
	
	/**
	 * Passed back unchanged to onButtonUp so the handler knows which slot the menu was opened for.
	 */
	public int slotNumber = -1;
	int iconLeftMargin = 0;
	int textLeftMargin = 0;
	int textTopMargin = 0;
	int buttonTitleSize = 0;
	
	private int menuWidth = 0;
	/**
	 * Background heights: index 0 is the top button, 1 a middle one, 2 the bottom one.
	 */
	private ArrayList<Integer> buttonHeights = null;
	/**
	 * Candidate rectangle of the menu in this view's coordinates, last written by setShowRect.
	 */
	private Rect menuRect = null;
	
	private ButtonTag[] buttonList = null;
	
	private boolean shouldDisableCamera = false;
	
	/**
	 * Encoded as described above the long setMenuType; -1 means the menu is centred and no arrow
	 * is drawn.
	 */
	private int arrowPosition = 0;
	/**
	 * Arrow positions in the order setShowRect tries them, built at the end of setMenuType.
	 */
	private int[] priority = null;
	
	private boolean touchEnabled = true;
	
	/* Menu controlling */
	boolean touchStartedOutside = false;
	boolean shouldHideMenu = true;
	/**
	 * Index in buttonList of the button under the finger, or -1; dispatchDraw compares it with the
	 * arrow's button to light the arrow.
	 */
	int onButtonNum = -1;
	
	public PopupMenu(Context context) {
		super(context);
		
		// Margins and text size depend on the UI language, converted from dp to pixels; any
		// language other than the two named gets the middle values.
		if (Common.language.equalsIgnoreCase("en")) {
			iconLeftMargin = (int) Util.changeDipToPixels(context, 19);
			textLeftMargin = (int) Util.changeDipToPixels(context, 58);
			
			textTopMargin = (int) Util.changeDipToPixels(context, 7);
			buttonTitleSize = (int) Util.changeDipToPixels(context, 18);
		} else if (Common.language.equalsIgnoreCase("ko")) {
			iconLeftMargin = (int) Util.changeDipToPixels(context, 21);
			textLeftMargin = (int) Util.changeDipToPixels(context, 60);
			
			textTopMargin = (int) Util.changeDipToPixels(context, 6);
			buttonTitleSize = (int) Util.changeDipToPixels(context, 16);
		} else {
			iconLeftMargin = (int) Util.changeDipToPixels(context, 20);
			textLeftMargin = (int) Util.changeDipToPixels(context, 59);
			
			textTopMargin = (int) Util.changeDipToPixels(context, 6);
			buttonTitleSize = (int) Util.changeDipToPixels(context, 16);
		}
		
		// Fills the parent so this view receives touches anywhere on screen, which lets a tap
		// outside the menu dismiss it.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		buttons = new HashMap<ButtonTag, MenuButton>();
		buttonHeights = new ArrayList<Integer>();
	}
	
	static {
		arrowOff = BitmapResourceManager.loadBitmap(R.drawable.main_pop_arrow_off);
		arrowOn = BitmapResourceManager.loadBitmap(R.drawable.main_pop_arrow_on);
		
		arrowWidth = arrowOff.getWidth();
		arrowHeight = arrowOff.getHeight();
	}
	
	public enum ButtonTag {
		NONE,
		LOAD_PHOTO,
		CAMERA,
		FILTER,
		ROTATE,
		SWITCH,
		REMOVE,
		PUSH
	}
	
	private class MenuButton extends ImageView {
		
		/**
		 * Bitmap filtering for the icon; anti-aliasing for the title.
		 */
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		private Bitmap icon = null;
		private Bitmap bgOff = null;
		private Bitmap bgOn = null;
		
		private String text = null;
		
		private boolean isOn = false;
		private boolean isFirstOfMenu = false;
		private boolean isLastOfMenu = false;
		private boolean isEnabled = true;
		
		/**
		 * Ensures the title is shrunk at most once, on the first draw where it does not fit.
		 */
		private boolean isSetScaleTextSize = false;

		public MenuButton(Context context) {
			super(context);
			
			textPaint.setColor(Color.rgb(75, 82, 82));
			textPaint.setTextSize(buttonTitleSize);
			textPaint.setFakeBoldText(true);
		}

		public void setIcon(Bitmap bitmap) {
			this.icon = bitmap;
		}

		public void setBG(Bitmap off, Bitmap on) {
			this.bgOff = off;
			this.bgOn = on;
		}
		
		public void setText(String text) {
			this.text = text;
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			// Only records the flag read by onDraw; the View's own setEnabled is not called.
			this.isEnabled = isEnabled;
		}
		
		public void setOn(boolean on) {
			isOn = on;
			
			// The background is the ImageView's bitmap, so super.onDraw paints it and onDraw then
			// draws the icon and title over it.
			setImageBitmap(isOn ? bgOn : bgOff);
		}
		
		public void setFirstOfMenu(boolean isFirstOfMenu) {
			this.isFirstOfMenu = isFirstOfMenu;
		}
		
		public void setLastOfMenu(boolean isLastOfMenu) {
			this.isLastOfMenu = isLastOfMenu;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int offsetY = 0;
			
			// Icon and title are moved 4 px down on the top button and 4 px up on the bottom one;
			// middle buttons use no offset.
			if (isFirstOfMenu) {
				offsetY = 4;
			} else if (isLastOfMenu) {
				offsetY = -4;
			}
			
			if (!isEnabled) {
				textPaint.setColor(Color.rgb(176, 176, 176));
			}
			
			// Width left for the title after subtracting both margins; e.g. a 300 px canvas with
			// margins 20 and 59 leaves 221 px.
			float textAreaSize = canvas.getWidth() - (iconLeftMargin + textLeftMargin);
			
			if (!isSetScaleTextSize && textAreaSize < textPaint.measureText(text)) {
				
				isSetScaleTextSize = true;
				
				// Scales the size by the fit ratio: a 260 px wide title in 221 px gives 0.85, so a
				// 48 px size becomes 40.8 px.
				float ratio = textAreaSize / textPaint.measureText(text);
				float textSize = textPaint.getTextSize() * ratio;
				
				textPaint.setTextSize(textSize);
			}
			
			canvas.drawBitmap(icon, iconLeftMargin, (getHeight() / 2.0f) - (icon.getHeight() / 2.0f) + offsetY, paint);
			
			canvas.drawText(text, textLeftMargin, getHeight() / 2.0f + textTopMargin + offsetY, textPaint);
		}
	}
	
	public interface PopupMenuActionHandler {
		
		public void onButtonUp(ButtonTag tag, int slotNumber);
		public void cancelled();
	}
	
	public void setDelegate(PopupMenuActionHandler del) {
		delegate = del;
	}
	
	public void setSlotNumber(int num) {
		slotNumber = num;
	}
	
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}
	
	/**
	 * Requires setMenuType to have run, since it reads buttonList, priority, menuWidth and
	 * menuContainer. Note that Rect.intersect shrinks showRect to the overlap when the rectangles
	 * overlap; both centres are taken before that call.
	 */
	public void setShowRect(Rect showRect, Rect insideRect) {
		
		PointF showRectCenter = new PointF(showRect.centerX(), showRect.centerY());
		PointF insideRectCenter = new PointF(insideRect.centerX(), insideRect.centerY());
		PointF p = null;
		
		if (!showRect.intersect(insideRect)) {
			// No overlap: steps from the target's centre toward the bounding centre at 20%, 30% …
			// 90% and stops at the first point inside; if none is inside, the 90% point is kept.
			for (int i=2; i<10; i++) {
				p = JBMath.getPointOnLine(showRectCenter, insideRectCenter, 0.1f * i);
				
				if (insideRect.contains((int)p.x, (int)p.y)) {
					break;
				}
			}
		} else {
			SmartPath showRectPath = new SmartPath(new RectF(showRect));
			SmartPath insideRectPath = new SmartPath(new RectF(insideRect));
			
			SmartPath intersectPath = showRectPath.createClippedPath(insideRectPath, SmartPath.PathClipType.Intersection, SmartPath.PathFillRule.NonZero, SmartPath.PathFillRule.NonZero);
			p = intersectPath.getCenter();
		}
		
		// Each button has a right and a left anchor, plus one at the top and one at the bottom;
		// three buttons give 8 positions.
		int numberOfArrowPosition = buttonList.length * 2 + 2; // n*2+2
		
		boolean noPlaceToShow = false;
		
		for (int i=0; i<10; i++) {
			for (int j=0; j<numberOfArrowPosition; j++) {
				
				PointF ap = getArrowPosition(priority[j]);
				
				// Offsets the menu so the chosen arrow anchor, given relative to the menu, lands
				// exactly on p.
				int menuX = (int)(p.x - ap.x);
				int menuY = (int)(p.y - ap.y);
				
				menuRect = new Rect(menuX, menuY, menuX + menuWidth, menuY + getButtonHeight(buttonList.length));
				
				if (insideRect.contains(menuRect)) {
					arrowPosition = priority[j];
					break;
				}
			}
			
			if (insideRect.contains(menuRect)) {
				break;
			}
			
			// No position fits at this p, so it moves 10% closer to the bounding centre and all
			// positions are tried again, up to ten rounds.
			p = JBMath.getPointOnLine(p, insideRectCenter, 0.1f);
			
			if (i == 9) {
				p = insideRectCenter;
				noPlaceToShow = true;
			}
		}
		
		if (noPlaceToShow) {
			// After ten failed rounds the menu is centred in the bounding rectangle without an
			// arrow.
			menuContainer.setX(insideRectCenter.x - menuRect.width() / 2.0f);
			menuContainer.setY(insideRectCenter.y - menuRect.height() / 2.0f);
			
			arrowPosition = -1;
		} else {
			menuContainer.setX(menuRect.left);
			menuContainer.setY(menuRect.top);
		}
	}
	
	public void setMenuType(Context context, Layout.LayoutType menuType, int numberOfCells, boolean shouldDisableSwitch) {
		
		setMenuType(context, menuType, numberOfCells, shouldDisableSwitch, false);
	}
	
	// -1 - None, 0 - Up, 1~n - Right, n+1 - Down, n+2~2n+1 - Left
	public void setMenuType(Context context, Layout.LayoutType menuType, int numberOfCells, boolean shouldDisableSwitch, boolean shouldDisableSwitchAndCamera) {

		// Picks the buttons: the Collage and Stitch flag gives only load and camera, the switch
		// flag drops everything but load and camera for the first group of types, and a single
		// cell omits SWITCH.
		switch (menuType) {
		case Polygon:
		case Shape:
		case Curve:
		case Circle:
		case Stack:
		case Magazine:
			if (shouldDisableSwitch) {
				buttonList = new ButtonTag[] {
						ButtonTag.LOAD_PHOTO,
						ButtonTag.CAMERA,
				};
			} else {
				if (numberOfCells == 1) {
					buttonList = new ButtonTag[] {
							ButtonTag.LOAD_PHOTO,
							ButtonTag.CAMERA,
							ButtonTag.FILTER,
							ButtonTag.ROTATE,
							ButtonTag.REMOVE,
					};
				} else {
					buttonList = new ButtonTag[] {
							ButtonTag.LOAD_PHOTO,
							ButtonTag.CAMERA,
							ButtonTag.FILTER,
							ButtonTag.ROTATE,
							ButtonTag.SWITCH,
							ButtonTag.REMOVE,
					};
				}
			}
			
			break;
		case Collage:
			if (shouldDisableSwitchAndCamera) {
				buttonList = new ButtonTag[] {
						ButtonTag.LOAD_PHOTO,
						ButtonTag.CAMERA,
				};
				
				// With nine or more cells the camera button is shown inactive and ignored on
				// release.
				if (numberOfCells >= 9) {
					shouldDisableCamera = true;
				}
			} else {
				buttonList = new ButtonTag[] {
						ButtonTag.FILTER,
						ButtonTag.ROTATE,
						ButtonTag.PUSH,
						ButtonTag.REMOVE,
				};
			}
			
			break;
		case Stitch:
			if (shouldDisableSwitchAndCamera) {
				buttonList = new ButtonTag[] {
						ButtonTag.LOAD_PHOTO,
						ButtonTag.CAMERA,
				};
				
				if (numberOfCells >= 9) {
					shouldDisableCamera = true;
				}
			} else {
				if (numberOfCells == 1) {
					buttonList = new ButtonTag[] {
							ButtonTag.LOAD_PHOTO,
							ButtonTag.CAMERA,
							ButtonTag.FILTER,
							ButtonTag.ROTATE,
							ButtonTag.REMOVE,
					};
				} else {
					buttonList = new ButtonTag[] {
							ButtonTag.LOAD_PHOTO,
							ButtonTag.CAMERA,
							ButtonTag.FILTER,
							ButtonTag.ROTATE,
							ButtonTag.SWITCH,
							ButtonTag.REMOVE,
					};
				}
			}
			
			break;
		}
		
		// Each call rebuilds the column, so an earlier container is removed first.
		if (menuContainer != null) {
			removeView(menuContainer);
			menuContainer = null;
		}
		
		menuContainer = new LinearLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	menuContainer.setOrientation(LinearLayout.VERTICAL);
    	menuContainer.setLayoutParams(params);
    	
    	
    	float resizeRatio = 1;
    	
    	// Three background shapes: index 0 for the top button, 1 for middle ones, 2 for the bottom
    	// one.
    	Bitmap[] buttonBGOff = { 
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg1_off), resizeRatio),
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg2_off), resizeRatio),
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg3_off), resizeRatio),
    	};
    	Bitmap[] buttonBGOn = {
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg1_on), resizeRatio),
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg2_on), resizeRatio),
    			JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(R.drawable.main_pop_bg3_on), resizeRatio),
    	};
    	
    	// The menu is as wide as the top background; setShowRect and getArrowPosition use this
    	// width.
    	menuWidth = buttonBGOff[0].getWidth();
    	
    	buttonHeights.add(buttonBGOff[0].getHeight());
    	buttonHeights.add(buttonBGOff[1].getHeight());
    	buttonHeights.add(buttonBGOff[2].getHeight());
    	
    	buttons.clear();
    	
		// Titles are indexed by buttonTagToInt minus one, so the array follows the order
		// LOAD_PHOTO through PUSH.
		String[] menuTitle = context.getResources().getStringArray(R.array.popup_menu_string);
		
		for (int i=0; i<buttonList.length; i++) {
	    	MenuButton button = new MenuButton(context);

	    	int tagNum = buttonTagToInt(buttonList[i]);
	    	
	    	Bitmap icon = null;
	    	
	    	if (buttonList[i] == ButtonTag.CAMERA && shouldDisableCamera) {
	    		button.setEnabled(false);
	    		// The icon name comes from the tag number, for example CAMERA gives main_pop_i2,
	    		// or main_pop_i2_inactive when disabled.
	    		icon = JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(String.format(Locale.US, "main_pop_i%d_inactive", tagNum)), resizeRatio);
	    	} else {
	    		icon = JBImage.resizeByRatio(BitmapResourceManager.loadBitmap(String.format(Locale.US, "main_pop_i%d", tagNum)), resizeRatio);
	    	}
	    	
	    	button.setIcon(icon);
	    	
	    	int bgNum = 0;
    		
    		// A single button takes the top background and is only marked first of menu.
    		if (i == 0) {
    			bgNum = 0;
    		} else if (i == buttonList.length - 1) {
    			bgNum = 2; 
    		} else {
    			bgNum = 1; 
    		}
	    	
	    	button.setBG(buttonBGOff[bgNum], buttonBGOn[bgNum]);
	    	button.setText(menuTitle[tagNum - 1]);
	    	button.setOn(false);
	    	
    		if (i == 0) {
	    		button.setFirstOfMenu(true);
	    	} else if (i == buttonList.length - 1) {
	    		button.setLastOfMenu(true);
	    	}
	    	
			buttons.put(buttonList[i], button);
			
			menuContainer.addView(button);
		}
		
		addView(menuContainer);

		// Arrow positions in the order they are tried: bottom, top, then the sides
		priority = new int[buttonList.length * 2 + 2];
		
		// With three buttons this yields 4, 0, 1, 2, 3, 5, 6, 7: bottom, top, right side down,
		// then left side up; the loop skips n+1 since it is already first.
		priority[0] = buttonList.length + 1;
		priority[1] = 0;
		
		int count = 1;
		
		for (int i=2; i<priority.length; i++) {
			if (count == buttonList.length + 1) {
				count++;
			}
			
			priority[i] = count++;
		}
	}
	

	public void showAnimate() {
		
		isPopupMenuShowing = true;
		currentPopupMenu = this;
		
		// Fades the whole view in over 100 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(100);
		
		startAnimation(alphaAnimation);
	}
	
	public void hideAnimate() {
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(100);
		
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Once fully faded, the view detaches itself from its parent and clears the static
				// showing state.
				setVisibility(View.GONE);
				
				ViewGroup vg = (ViewGroup) getParent();
				
				if (vg != null) {
					vg.removeView(PopupMenu.this);
				}
				
				isPopupMenuShowing = false;
				currentPopupMenu = null;
			}
		});
		
		startAnimation(alphaAnimation);
	}
	
	public void hide() {
		// Notifies cancellation before fading, unlike the release path in onTouchEvent, which
		// hides itself.
		if (delegate != null)
			delegate.cancelled();
		
		hideAnimate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With touch disabled, events go to the views below this one.
		if (!touchEnabled)
			return false;
		
		ButtonTag touchedButtonTag = ButtonTag.NONE;
		onButtonNum = -1;

		// Raw screen coordinates are compared with each button's on-screen location, so the hit
		// test does not depend on where this view sits.
		Point touchPoint = new Point((int)event.getRawX(), (int)event.getRawY());
		
		int counter = 0;
		
		for (ButtonTag t : buttonList) {
			
			MenuButton b = buttons.get(t);
			Point location = ViewAssist.getViewLocationOnScreen(b);
			
			Rect buttonRect = new Rect(location.x, location.y, location.x + b.getWidth(), location.y + b.getHeight());
			
			if (buttonRect.contains(touchPoint.x, touchPoint.y)) {
				touchedButtonTag = t;
				// Overwritten to true on ACTION_DOWN; it matters on release, where a press that
				// began on a button and ends on the inactive camera leaves the menu open.
				shouldHideMenu = false;
				onButtonNum = counter;
				break;
			}
			
			counter++;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only a touch that began on a button can choose one; releasing over the inactive
			// camera skips both callbacks.
			if (!touchStartedOutside && !(touchedButtonTag == ButtonTag.CAMERA && shouldDisableCamera)) {
				if (touchedButtonTag != ButtonTag.NONE) {
					
					if (delegate != null) {
						delegate.onButtonUp(touchedButtonTag, slotNumber);
						// The delegate is dropped after the choice, so the hideAnimate that
						// follows cannot also report a cancellation.
						delegate = null;
					}
					
				} else {
					
					if (delegate != null)
						delegate.cancelled();
					
				}
				
				shouldHideMenu = true;
			}
			
			onButtonNum = -1;
			touchedButtonTag = ButtonTag.NONE;
			
			// A touch that began outside every button always cancels and closes the menu, even if
			// it ends on a button.
			if (touchStartedOutside && delegate != null) {
				delegate.cancelled();
			}
			
			if (shouldHideMenu || touchStartedOutside) {
				hideAnimate();
			}
			
			break;
		case MotionEvent.ACTION_DOWN:
			
			shouldHideMenu = true;
			
			// Records where the gesture began; this decides how ACTION_UP and ACTION_MOVE behave.
			if (touchedButtonTag == ButtonTag.NONE) {
				touchStartedOutside = true;
			} else {
				touchStartedOutside = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began outside never highlights a button.
			if (touchStartedOutside) {
				onButtonNum = -1;
				touchedButtonTag = ButtonTag.NONE;
			}
			
			break;
		}
		
		// Lights only the button under the finger, unless it is the inactive camera, and turns
		// every other button off.
		for (ButtonTag t : buttonList) {
			
			MenuButton b = buttons.get(t);
			
			if (t == touchedButtonTag) {
				if (!(touchedButtonTag == ButtonTag.CAMERA && shouldDisableCamera))
					b.setOn(true);
			} else {
				b.setOn(false);
			}
		}
		
		invalidate();
		
		// Consumes every event while touch is enabled, so the views beneath see none of them.
		return true;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		
		if (arrowPosition == -1)
			return;
		
		boolean isArrowOn = false;
		float degree = 0;
		
		// Finds the button beside the arrow: right positions 1..n map to index 0..n-1, left
		// positions run upward (n+2 is the last button, 2n+1 the first), top is button 0 and
		// bottom is button n-1.
		int arrowAttachedButtonNum = 0;
		
		if (arrowPosition == 0) {
			arrowAttachedButtonNum = 0;
		} else if (arrowPosition < buttonList.length+1) {
			arrowAttachedButtonNum = arrowPosition - 1;
		} else if (arrowPosition > buttonList.length+1) {
			arrowAttachedButtonNum = buttonList.length - (arrowPosition - buttonList.length) + 1;
		} else {
			arrowAttachedButtonNum = arrowPosition - 2;
		}
		
		if (arrowAttachedButtonNum == onButtonNum) {
			isArrowOn = true;
		}
		
		// Top arrow unrotated, right 90°, bottom 180°, left 270°.
		if (arrowPosition == 0) {
			degree = 0;
		} else if (arrowPosition < buttonList.length+1) {
			degree = 90;
		} else if (arrowPosition > buttonList.length+1) {
			degree = 270;
		} else {
			degree = 180;
		}
		
		PointF arrowP = getArrowPosition(arrowPosition);
		
		if (arrowPosition == 0) {
			arrowP.x += menuContainer.getX();
			arrowP.y += menuContainer.getY();
		} else if (arrowPosition < buttonList.length+1) {
			arrowP.x += menuContainer.getX();
			arrowP.y += menuContainer.getY();
		} else if (arrowPosition > buttonList.length+1) {
			arrowP.x += menuContainer.getX();
			arrowP.y += menuContainer.getY();
		} else {
			arrowP.x += menuContainer.getX();
			// The bottom arrow is moved down by half its height, less one pixel, so that after the
			// 180° rotation it sits below the menu.
			arrowP.y += menuContainer.getY() + (arrowHeight/2f) - 1;
		}
		
		canvas.save();
		canvas.rotate(degree, arrowP.x, arrowP.y);
		canvas.drawBitmap((isArrowOn) ? arrowOn : arrowOff, arrowP.x - arrowWidth / 2.0f, arrowP.y - arrowHeight / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
		canvas.restore();
	}
	
	/**
	 * Returns the anchor for position num relative to the menu's top-left corner: x is the centre
	 * for top and bottom, menuWidth for the right side, 0 for the left; y is the edge or the
	 * middle of the matching button.
	 */
	private PointF getArrowPosition(int num) {
		
		float x = 0;
		float y = 0;
		
		if (num == 0 || num == buttonList.length+1) {
			x = menuWidth / 2.0f;
		} else if (num < buttonList.length+1) {
			x = menuWidth;
		} else if (num > buttonList.length+1) {
			x = 0;
		}
		
		int temp = num;
		
		// Mirrors left positions onto button order: with three buttons, 5 becomes 3 and 7 becomes
		// 1, so the left side is numbered bottom to top.
		if (num > buttonList.length+1) {
			int diff = num - (buttonList.length + 1);
			
			temp = buttonList.length + 1 - diff;
		}
		
		if (temp == 0) {
			y = 0;
		} else if (temp == buttonList.length+1) {
			y = getButtonHeight(buttonList.length);
		} else {
			// Adds the height of the buttons above it to half of this button's background height.
			y += getButtonHeight(temp - 1);
			y += ((temp == buttonList.length) ? buttonHeights.get(2) : buttonHeights.get(1)) / 2.0f;
		}
		
		return new PointF(x, y);
	}
	
	/**
	 * Numbers start at 1 and index both the title array and the icon resource names; NONE returns
	 * 0.
	 */
	private final static int buttonTagToInt(ButtonTag bt) {
		
		int returnValue = 0;
		
		switch (bt) {
		case LOAD_PHOTO:
			returnValue = 1;
			break;
		case CAMERA:
			returnValue = 2;
			break;
		case FILTER:
			returnValue = 3;
			break;
		case ROTATE:
			returnValue = 4;
			break;
		case SWITCH:
			returnValue = 5;
			break;
		case REMOVE:
			returnValue = 6;
			break;
		case PUSH:
			returnValue = 7;
			break;
		}
		
		return returnValue;
	}
	
	/**
	 * Sums the heights of the first num buttons, using the top background for index 0, the bottom
	 * one for index buttonList.length and the middle one otherwise.
	 */
	private final int getButtonHeight(int num) {
		
		int returnValue = 0;
		
		for (int i=0; i<num; i++) {
			returnValue += (i == 0) ? buttonHeights.get(0) : (i == buttonList.length) ? buttonHeights.get(2) : buttonHeights.get(1);
		}
		
		return returnValue;
	}
}
