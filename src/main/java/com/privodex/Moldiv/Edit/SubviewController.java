/*
 * Manages the edit screen's secondary views: the shuffle and reset buttons, the bottom and sub
 * menus, the premium frame banner, the load progress bar, the popup layer, the screenshot view, a
 * blurred full-screen backdrop and two "tap here" hints. Button taps are gated by static
 * in-progress flags and Common.isAnimationWorking. The delegate receives an Executor that clears
 * the matching flag once its work is done. The constructor looks up the views by id, and cleanUp
 * drops most of those references, after which the null-checked methods do nothing.
 * showBlurImageView, refreshBlurImageViewPosition and hideBlurImageView share the blur and dim
 * views and the stored original position, so hide relies on an earlier show.
 */
package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.BaseView;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.Layout.LayoutType;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.AnimationCreator;
import com.privodex.Util.Animation.BlinkingAnimation;
import com.privodex.Util.Animation.MenuAppearAnimation;
import com.privodex.Util.Animation.MenuDisappearAnimation;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.SystemStringSize;

/**
 * The busy and enabled flags are static, so every instance shares them and other classes can read
 * them without holding an instance; everything else is per-instance view and hint state.
 */
public class SubviewController {
	
	/**
	 * Set to true by a shuffle tap and cleared only when the delegate runs the Executor passed to
	 * shuffleButtonOn; while it is true, both the shuffle and reset buttons ignore taps.
	 */
	private static boolean shuffleInProgress = false;
	/**
	 * Set to true by a reset tap and cleared only by the Executor given to adjustResetButtonOn; it
	 * blocks both buttons the same way.
	 */
	private static boolean resetInProgress = false;
	
	/**
	 * Cached enabled states, written by the static setters and by setShuffleButtonEnabled and
	 * setAdjustResetButtonEnabled; the static setters change only these values, not the buttons.
	 */
	private static boolean shuffleButtonEnableStatus = false;
	private static boolean adjustResetButtonEnableStatus = false;
	
	private SubviewControllerDelegate delegate = null;
	
	/**
	 * Incremented before each delegate.shuffleButtonOn call, so the first shuffle after
	 * construction or resetShuffleCount passes 1, the next passes 2, and so on.
	 */
	private int shuffleCount = 0;
	
	private ImageView shuffleButton = null;
	private ImageView adjustResetButton = null;
	private ImageView shuffleTouchBlockView = null;
	private LinearLayout main_bottom_menu = null;
	private View main_sub_menu = null;
	private boolean isPremiumFrameBannerShown = false;
	/**
	 * One listener is shared by the banner's appear, bounce and disappear animations; it keeps
	 * Common.isAnimationWorking true while any of them runs, and that blocks shuffle and reset
	 * taps and the touch-block bounce.
	 */
	private Animation.AnimationListener premiumFrameAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Common.isAnimationWorking = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			Common.isAnimationWorking = false;
		}
	};
	
	private RelativeLayout popupMenuLayer = null;
	private ImageView blurImageView = null;
	/**
	 * Holds the on-screen position the blur view had before it was scaled to fill the screen;
	 * hideBlurImageView animates back to it and then sets it to zero.
	 */
	private float originalBlurImageViewX = 0.0f;
	private float originalBlurImageViewY = 0.0f;
	private View blackView = null;
	
	private ImageView screenShotView = null;
	
	/**
	 * A one-shot flag: the next showTapHere call consumes it and returns without showing the frame
	 * hint.
	 */
	private boolean skipNextTapHere = false;
	private TextView frameTapHere = null;
	private TextView shuffleTapHere = null;
	private Animation shuffleTapBlinkAnimation = null;
	/**
	 * Subtracted from the shuffle button's left and bottom edges to place the hint.
	 * initShuffleTapHere sets them, converting 2 and 1 on tablets or 8 and 4 otherwise through
	 * Util.changePixelToDip; they stay 0 if the hint was already used.
	 */
	private float shuffleTapLeftCorrection = 0.0f;
	private float shuffleTapTopCorrection = 0.0f;
	
	private ProgressBar load_progress;
	
	private RelativeLayout edit_frame_buy_layout;
	/**
	 * A banner tap is forwarded straight to the delegate; it is attached to edit_frame_buy_layout
	 * in the constructor.
	 */
	private View.OnClickListener frameBanner_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delegate.frameBannerButton();
		}
	};
	
	/**
	 * Each on-method receives an Executor that the implementer must run when its work ends; until
	 * it runs, the matching in-progress flag stays true and neither button responds.
	 */
	public interface SubviewControllerDelegate {
		void adjustResetButtonOn(Executor finishExecutor);
		void shuffleButtonOn(int shuffleCount, Executor finishExecutor);
		void frameBannerButton();
	}
	
	/**
	 * Every id looked up here must exist in the activity's layout, because the listeners are
	 * attached right away with no null checks.
	 */
	public SubviewController(final Activity activity, SubviewControllerDelegate del) {
		
		delegate = del;
		
		// While this view is visible (see setShuffleTouchBlockOn), it takes taps that would reach
		// the views beneath and instead bounces the premium banner, unless another animation is
		// running.
		shuffleTouchBlockView = (ImageView)activity.findViewById(R.id.main_shuffle_touch_block);
		shuffleTouchBlockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.isAnimationWorking == false) {
					Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce_scale);
					edit_frame_buy_layout.startAnimation(bounce);
				}
			}
		});
		
		shuffleButton = (ImageView)activity.findViewById(R.id.main_shuffle);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking all three conditions keeps a shuffle from starting during a reset or a
				// running animation, and keeps two shuffles from overlapping.
				if (Common.isAnimationWorking || resetInProgress || shuffleInProgress) {
					return;
				}
				// The flag is raised before the preference write and the dispatch, so a repeated
				// tap is already rejected while this one is being handled.
				shuffleInProgress = true;
				// Saving this preference ends the shuffle hint for good, because
				// initShuffleTapHere and showShuffleTapHere both check it.
				Common.editor.putBoolean("isShuffleTapHereUsed", true);
				Common.editor.commit();
				hideShuffleTapHere();
				
				shuffleButtonAction();
			}
		});
		
		adjustResetButton = (ImageView)activity.findViewById(R.id.main_reset);
		adjustResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.isAnimationWorking || resetInProgress || shuffleInProgress) {
					return;
				}
				// Unlike shuffle, reset does not go through a public action method; the flag is
				// cleared only when the delegate calls back.
				resetInProgress = true;
				delegate.adjustResetButtonOn(new Executor() {
					@Override
					public void execute() {
						resetInProgress = false;
					}
				});
			}
		});
		
		main_bottom_menu = (LinearLayout)activity.findViewById(R.id.main_bottom_menu);
		main_sub_menu = activity.findViewById(R.id.menu_sub_layout);
		load_progress = (ProgressBar)activity.findViewById(R.id.load_progress);
		popupMenuLayer = (RelativeLayout)activity.findViewById(R.id.popup_menu_layer);
		screenShotView = (ImageView)activity.findViewById(R.id.screenshotView);
		edit_frame_buy_layout = (RelativeLayout)activity.findViewById(R.id.edit_frame_buy_layout);
		edit_frame_buy_layout.setOnClickListener(frameBanner_listener);
	}
	
	/**
	 * Creates the shuffle hint only if the preference says it has not been used yet; otherwise
	 * shuffleTapHere stays null and showShuffleTapHere and hideShuffleTapHere do nothing.
	 */
	public void initShuffleTapHere(Activity activity) {
		
		if (Common.pref.getBoolean("isShuffleTapHereUsed", false) == false) {
			
			final Context context = activity.getApplicationContext();
			
			shuffleTapHere = new TextView(context);
			shuffleTapHere.setText(activity.getString(R.string.tap_here));
			shuffleTapHere.setTextColor(Color.WHITE);
			shuffleTapHere.setGravity(Gravity.CENTER);
			shuffleTapHere.setBackgroundResource(R.drawable.shuffle_tap);
			shuffleTapHere.setVisibility(View.INVISIBLE);
			
			RelativeLayout baseView = (RelativeLayout)activity.findViewById(R.id.edit_activity_base_layout);
			ImageView empty_view = (ImageView)activity.findViewById(R.id.empty_view);
			// Inserting at empty_view's index puts the hint just before empty_view among the base
			// layout's children, so empty_view and the views after it draw on top of the hint.
			baseView.addView(shuffleTapHere, baseView.indexOfChild(empty_view));
			
			ViewTreeObserver tapHereVto = shuffleTapHere.getViewTreeObserver(); 
			// The listener removes itself on the first layout pass and then sizes the hint's text,
			// so the sizing runs once.
			tapHereVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(shuffleTapHere, this);
					SystemStringSize.setEditTapHereSize(shuffleTapHere, context);
				}
			});
			
			shuffleTapBlinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking);
			
			if (Common.isTablet) {
				shuffleTapLeftCorrection = Util.changePixelToDip(context, 2);
				shuffleTapTopCorrection = Util.changePixelToDip(context, 1);
			} else {
				shuffleTapLeftCorrection = Util.changePixelToDip(context, 8);
				shuffleTapTopCorrection = Util.changePixelToDip(context, 4);
			}
		}
	}
	
	/**
	 * Only the views looked up in the constructor and the delegate are dropped. The banner layout,
	 * the blur and hint views and the static flags are left as they are, so banner and
	 * progress-value calls still reach their views.
	 */
	public void cleanUp() {
		main_bottom_menu = null;
		main_sub_menu = null;
		load_progress = null;
		popupMenuLayer = null;
		screenShotView = null;
		shuffleTouchBlockView = null;
		shuffleButton = null;
		adjustResetButton = null;
		
		delegate = null;
	}
	
	/**
	 * After this call the next shuffle passes a count of 1 to the delegate again.
	 */
	public void resetShuffleCount() {
		shuffleCount = 0;
	}
	
	public static boolean getShuffleInProgress() {
		return shuffleInProgress;
	}
	
	public static boolean getResetInProgress() {
		return resetInProgress;
	}
	
	/**
	 * These static setters record a status without touching any button, so a stored status can
	 * differ from the button's real enabled state.
	 */
	public static void setShuffleButtonEnableStatus(boolean status) {
		shuffleButtonEnableStatus = status;
	}
	public static void setResetButtonEnableStatus(boolean status) {
		adjustResetButtonEnableStatus = status;
	}
	
	public static boolean getShuffleButtonEnableStatus() {
		return shuffleButtonEnableStatus;
	}
	public static boolean getAdjustResetButtonEnableStatus() {
		return adjustResetButtonEnableStatus;
	}
	
	/**
	 * It can be called directly as well as from the tap handler. It neither checks nor sets
	 * shuffleInProgress itself, but its Executor still clears that flag when the delegate
	 * finishes.
	 */
	public void shuffleButtonAction() {
		shuffleCount++;
		delegate.shuffleButtonOn(shuffleCount, new Executor() {
			@Override
			public void execute() {
				shuffleInProgress = false;
			}
		});
	}
	
	/**
	 * Defaults showTapHere to true, so showing the button may also show the shuffle hint.
	 */
	public void setShuffleButtonHidden(boolean hidden, boolean animate) {
		setShuffleButtonHidden(hidden, animate, true);
	}
	
	/**
	 * Returns early when the current layout offers no shuffle, when cleanUp has run, or when the
	 * button already has the requested visibility. Otherwise visibility changes at once and the
	 * hint follows after a 200 ms fade, or at once without animation. For example, showing with
	 * animation sets alpha 0, fades to 1 and then calls showShuffleTapHere.
	 */
	public void setShuffleButtonHidden(boolean hidden, final boolean animate, final boolean showTapHere) {
		if (LayoutManager.sharedInstance().isShuffleAvailable(LayoutManager.sharedInstance().getCurrentLayout()) == false || shuffleButton == null) {
			return;
		}
		
		int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
		// The same-state early return also skips the hint handling, so repeated calls don't
		// restart the hint.
		if (shuffleButton.getVisibility() == visibility) {
			return;
		}
		
		// Visibility is applied before the fade starts; the alpha is then set to the fade's start
		// value so the fade begins from a known state.
		shuffleButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		
		if (animate) {
			ViewAlphaAnimation shuffleButtonAnimation = null;
			if (hidden) {
				shuffleButton.setAlpha(1.0f);
				shuffleButtonAnimation = new ViewAlphaAnimation(shuffleButton, 0.0f);
			} else {
				shuffleButton.setAlpha(0.0f);
				shuffleButtonAnimation = new ViewAlphaAnimation(shuffleButton, 1.0f);
			}
			shuffleButtonAnimation.setDuration(200L);
			shuffleButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (hidden) {
						hideShuffleTapHere();
					} else {
						if (showTapHere) {
							showShuffleTapHere();
						}
					}
				}
			});
			shuffleButton.startAnimation(shuffleButtonAnimation);
		} else {
			if (hidden) {
				hideShuffleTapHere();
			} else {
				if (showTapHere) {
					showShuffleTapHere();
				}
			}
		}
	}
	
	/**
	 * Works like setShuffleButtonHidden, but it has no hint step and no end listener.
	 */
	public void setAdjustResetButtonHidden(boolean hidden, boolean animate) {
		if (LayoutManager.sharedInstance().isAdjustResetAvailable(LayoutManager.sharedInstance().getCurrentLayout()) == false || adjustResetButton == null) {
			return;
		}
		
		int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
		if (adjustResetButton.getVisibility() == visibility) {
			return;
		}
		
		adjustResetButton.setVisibility(visibility);
		
		if (animate) {
			ViewAlphaAnimation resetButtonAnimation = null;
			if (hidden) {
				adjustResetButton.setAlpha(1.0f);
				resetButtonAnimation = new ViewAlphaAnimation(adjustResetButton, 0.0f);
			} else {
				adjustResetButton.setAlpha(0.0f);
				resetButtonAnimation = new ViewAlphaAnimation(adjustResetButton, 1.0f);
			}
			resetButtonAnimation.setDuration(200L);
			adjustResetButton.startAnimation(resetButtonAnimation);
		}
	}
	
	/**
	 * Only basic layout types are affected; for any other type both the cached status and the
	 * button are left unchanged.
	 */
	public void setShuffleButtonEnabled(boolean enabled) {
		Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		if (Layout.isBasicLayoutType(currentLayoutType)) {
			shuffleButtonEnableStatus = enabled;
			if (shuffleButton != null) {
				shuffleButton.setEnabled(enabled);
			}
		}
	}
	
	public void setAdjustResetButtonEnabled(boolean enabled) {
		Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();
		// This passes for every type except Magazine, and for Magazine only if
		// Layout.isBasicLayoutType accepts it.
		if (Layout.isBasicLayoutType(currentLayoutType) || currentLayoutType != Layout.LayoutType.Magazine) {
			adjustResetButtonEnableStatus = enabled;
			if (adjustResetButton != null) {
				adjustResetButton.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so when the block is off it takes up no space.
	 */
	public void setShuffleTouchBlockOn(boolean blockOn) {
		if (shuffleTouchBlockView != null) {
			shuffleTouchBlockView.setVisibility(blockOn ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Hiding runs the 600 ms hide animation and sets INVISIBLE only when it ends. Showing makes
	 * the menu visible first so the show animation can be seen.
	 */
	public void setMainBottomMenuHidden(boolean hidden, boolean animate) {
		if (main_bottom_menu != null) {
			if (animate) {
				Animation animation = null;
				if (hidden) {
					animation = AnimationCreator.createMenuAreaHideAnimation(600L,
						new Animation.AnimationListener() {
							@Override public void onAnimationStart(Animation animation) {}
							@Override public void onAnimationRepeat(Animation animation) {}
							@Override public void onAnimationEnd(Animation animation) {
								main_bottom_menu.setVisibility(View.INVISIBLE);
							}
						});
				} else {
					main_bottom_menu.setVisibility(View.VISIBLE);
					animation = AnimationCreator.createMenuAreaShowAnimation(600L, null);
				}
				main_bottom_menu.startAnimation(animation);
			} else {
				main_bottom_menu.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	/**
	 * Same pattern as the bottom menu, but the sub menu ends up GONE, so it frees its layout space
	 * once hidden.
	 */
	public void setMainSubMenuHidden(boolean hidden, boolean animate) {
		if (main_sub_menu != null) {
			if (animate) {
				Animation animation = null;
				if (hidden) {
					animation = AnimationCreator.createMenuAreaHideAnimation(600L,
						new Animation.AnimationListener() {
							@Override public void onAnimationStart(Animation animation) {}
							@Override public void onAnimationRepeat(Animation animation) {}
							@Override public void onAnimationEnd(Animation animation) {
								main_sub_menu.setVisibility(View.GONE);
							}
						});
				} else {
					main_sub_menu.setVisibility(View.VISIBLE);
					animation = AnimationCreator.createMenuAreaShowAnimation(600L, null);
				}
				main_sub_menu.startAnimation(animation);
			} else {
				main_sub_menu.setVisibility(hidden ? View.GONE : View.VISIBLE);
			}
		}
	}
	
	public boolean isPremiumFrameBannerShown() {
		return isPremiumFrameBannerShown;
	}
	
	/**
	 * The shown flag changes at once, while the visual change runs for 500 ms;
	 * Common.isAnimationWorking is true during that time through the shared listener.
	 */
	public void showPremiumFrameBanner() {
		isPremiumFrameBannerShown = true;
		MenuAppearAnimation push_up = new MenuAppearAnimation(edit_frame_buy_layout);
		push_up.setAnimationListener(premiumFrameAnimationListener);
		push_up.setDuration(500);
		edit_frame_buy_layout.startAnimation(push_up);
		edit_frame_buy_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The shared listener also marks the bounce as a running animation, so it blocks button taps
	 * while it plays.
	 */
	public void bouncePremiumFrameBanner(Context context) {
		Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce_scale);
		bounce.setAnimationListener(premiumFrameAnimationListener);
		edit_frame_buy_layout.startAnimation(bounce);
	}
	
	/**
	 * Visibility is set to INVISIBLE right after the disappear animation starts, mirroring
	 * showPremiumFrameBanner.
	 */
	public void hidePremiumFrameBanner() {
		isPremiumFrameBannerShown = false;
		MenuDisappearAnimation push_down = new MenuDisappearAnimation(edit_frame_buy_layout);
		push_down.setAnimationListener(premiumFrameAnimationListener);
		push_down.setDuration(500);
		edit_frame_buy_layout.startAnimation(push_down);
		edit_frame_buy_layout.setVisibility(View.INVISIBLE);
	}
	
	public void setLoadProgressParam(RelativeLayout.LayoutParams params) {
		if (load_progress != null) {
			load_progress.setLayoutParams(params);
		}
	}
	
	public void setLoadProgressTranslationY(float y) {
		load_progress.setTranslationY(y);
	}
	
	public void setLoadProgressVisibility(int visibility) {
		setLoadProgressVisibility(visibility, 0);
	}
	
	/**
	 * delayDuration is in milliseconds and 0 means apply now. A delayed call posts a runnable on
	 * the bar that reads load_progress only when it runs.
	 */
	public void setLoadProgressVisibility(final int visibility, int delayDuration) {
		if (load_progress != null) {
			if (delayDuration == 0) {
				load_progress.setVisibility(visibility);
			} else {
				load_progress.postDelayed(new Runnable() {
					public void run() {
						load_progress.setVisibility(visibility);
					}
				}, delayDuration);
			}
		}
	}
	
	public void setLoadProgressValue(int progress) {
		load_progress.setProgress(progress);
	}
	
	/**
	 * The popup is added as the layer's last child, so it draws above any popups already there.
	 */
	public void addViewOnPopupMenuLayer(PopupMenu v) {
		if (popupMenuLayer != null) {
			popupMenuLayer.addView(v);
		}
	}
	
	public void setBlurImageViewVisibility(int visibility) {
		if (blurImageView != null) {
			blurImageView.setVisibility(visibility);
		}
	}
	
	/**
	 * Computes the layout's inner area in base-layout coordinates by adding the x/y of layoutArea,
	 * wrapView and baseView to innerArea's offset. A blurred image of the layout is placed there
	 * at the wrapView's scale, and it and a dim view are then animated toward filling the screen.
	 */
	public void showBlurImageView(final Activity activity, LayoutViewController controller) {
		final WrapView wrapView = controller.wrapView;
		final BaseView baseView = controller.view;
		Rect innerArea = baseView.getInnerArea();
		RelativeLayout layoutArea = (RelativeLayout)controller.wrapView.getParent();
		
		float left = layoutArea.getX() + wrapView.getX() + baseView.getX() + innerArea.left;
		float top = layoutArea.getY() + wrapView.getY() + baseView.getY() + innerArea.top;
		int width = innerArea.width();
		int height = innerArea.height();
		
		Bitmap blurImage = makeBlurLayoutImage(activity, controller);
		
		blurImageView = new ImageView(activity);
		blurImageView.setImageBitmap(blurImage);
		RelativeLayout.LayoutParams blurViewParams = new RelativeLayout.LayoutParams(width, height);
		blurImageView.setLayoutParams(blurViewParams);
		blurImageView.setX(left);
		blurImageView.setY(top);
		blurImageView.setScaleX(controller.wrapView.getScaleX());
		blurImageView.setScaleY(controller.wrapView.getScaleY());
		
		final RelativeLayout targetView = (RelativeLayout)activity.findViewById(R.id.edit_activity_base_layout);
		View saveView = activity.findViewById(R.id.save_layout);
		
		blackView = new View(activity);
		// Alpha 85 of 255 gives a partial black dim; tapping it acts like the save menu's back
		// action.
		blackView.setBackgroundColor(Color.argb(85, 0, 0, 0));
		RelativeLayout.LayoutParams blackViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		blackView.setLayoutParams(blackViewParams);
		blackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditActivity.globalAccess.saveMenuBackClicked();
			}
		});
		
		// The dim view goes at saveView's index and the blur view at the dim view's index
		// afterward, so the stacking from the bottom is blur, then dim, then save layout.
		targetView.addView(blackView, targetView.indexOfChild(saveView));
		targetView.addView(blurImageView, targetView.indexOfChild(blackView));
		
		// The larger ratio times 1.01 makes the blur cover the screen in both directions with a
		// small margin. For example, a 1080x1920 base and a 1000x1000 area give 1.08 and 1.92, so
		// the scale is about 1.939, transX is 40 and transY is 460, which centers the area.
		float scaleW = (float)targetView.getWidth() / (float)width;
		float scaleH = (float)targetView.getHeight() / (float)height;
		float scale = Math.max(scaleW, scaleH) * 1.01f;
		float transX = (float)targetView.getWidth() / 2.0f - width / 2.0f;
		float transY = (float)targetView.getHeight() / 2.0f - height / 2.0f;
		
		// Stored so that hideBlurImageView can animate back to where the blur started.
		originalBlurImageViewX = left;
		originalBlurImageViewY = top;
		
		ViewAlphaAnimation blackViewAnimation = new ViewAlphaAnimation(blackView, 1.0f);
		blackViewAnimation.setDuration(400L);
		blackView.startAnimation(blackViewAnimation);
		
		ViewScaleTranslateAnimation blurViewAnimation = new ViewScaleTranslateAnimation(blurImageView, scale, scale, transX, transY);
		blurViewAnimation.setDuration(400L);
		blurImageView.startAnimation(blurViewAnimation);
	}
	
	public void hideBlurImageView(final LayoutViewController controller) {
		
		// Fades the dim view out over 450 ms while the blur view shrinks back; both views are
		// removed and set to null afterward, so this must follow a showBlurImageView call.
		ViewAlphaAnimation blackViewAnimation = new ViewAlphaAnimation(blackView, 0.0f);
		blackViewAnimation.setDuration(450L);
		
		blackViewAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (blackView != null) {
					// The removal is posted to a later loop pass instead of being done inside the
					// animation callback.
					blackView.post(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout)blackView.getParent()).removeView(blackView);
							blackView = null;
						}
					});
				}
				Common.isAnimationWorking = false;
			}
		});
		blackView.startAnimation(blackViewAnimation);
		
		// The animation target uses the wrapView's current scale and the stored start position;
		// the stored values are zeroed right after, because the animation already holds them.
		ViewScaleTranslateAnimation blurViewAnimation = new ViewScaleTranslateAnimation(blurImageView, controller.wrapView.getScaleX(), controller.wrapView.getScaleY(), originalBlurImageViewX, originalBlurImageViewY);
		originalBlurImageViewX = 0.0f;
		originalBlurImageViewY = 0.0f;
		
		blurViewAnimation.setDuration(450L);
		blurViewAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (blurImageView != null) {
					blurImageView.post(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout)blurImageView.getParent()).removeView(blurImageView);
							blurImageView = null;
						}
					});
				}
			}
		});
		
		blurImageView.startAnimation(blurViewAnimation);
	}
	
	/**
	 * Renders the layout as a thumbnail, optionally fills the clipped outside area with the
	 * background tile, crops stitch layouts to the visible part, then halves the size and blurs
	 * it. Each intermediate bitmap is recycled, and the caller owns the returned one.
	 */
	private Bitmap makeBlurLayoutImage(Activity activity, LayoutViewController controller) {
				
		Bitmap thumbnailImage = LayoutSaveImageCreator.createSaveImage(
				controller.layout,
				LayoutSaveImageCreator.SaveQuality.Thumbnail,
				controller.getViewSizeForSave(),
				activity,
				null);
		
		// For Collage layouts the view is refreshed after the thumbnail is rendered.
		if (controller.layout.getType() == LayoutType.Collage) {
			controller.refreshView();
		}
		
		BaseView baseView = controller.view;
		Rect innerArea = baseView.getInnerArea();
		int width = innerArea.width();
		int height = innerArea.height();
		
		// Fill the clipped outside area with the background pattern.
		if (controller.layout.isOutsideClipped()) {
			// The tiled main_bg pattern is painted first and the thumbnail drawn over it, so
			// transparent parts of the thumbnail show the pattern.
			Bitmap bgPattern = BitmapFactory.decodeResource(activity.getResources(), R.drawable.main_bg);
			BitmapShader patternBMPshader = new BitmapShader(bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			Paint bgPatternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bgPatternPaint.setShader(patternBMPshader);
			
			Bitmap outsideFillBitmap = Bitmap.createBitmap(thumbnailImage.getWidth(), thumbnailImage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas outsideFillCanvas = new Canvas(outsideFillBitmap);
			outsideFillCanvas.drawPaint(bgPatternPaint);
			
			Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outsideFillCanvas.drawBitmap(thumbnailImage, 0.0f, 0.0f, bmpPaint);
			
			// thumbnailImage는 이 시점 이후 사용 안함.
			bgPattern.recycle();
			thumbnailImage.recycle();
			
			thumbnailImage = outsideFillBitmap;
		}
		
		// Crops to what is visible in the inner area at the thumbnail's width. For example, a
		// 540-wide thumbnail and a 1080x1200 area give a ratio of 0.5 and a height of 600; an
		// offset of -0.25 on a 2000-high thumbnail draws it at y -500, showing rows 500 to 1099.
		if (controller.layout.getType() == LayoutType.Stitch) {
			float relativeOffsetY = controller.view.getStitchRelativeOffsetY2();
			
			int stitchImageW = thumbnailImage.getWidth();
			float stitchWRatio = (float)stitchImageW / (float)width;
			int stitchImageH = (int)((float)height * stitchWRatio);
			Bitmap stitchImageBitmap = Bitmap.createBitmap(stitchImageW, stitchImageH, Bitmap.Config.ARGB_8888);
			Canvas stitchImageCanvas = new Canvas(stitchImageBitmap);
			
			float drawY = relativeOffsetY * thumbnailImage.getHeight();
			stitchImageCanvas.drawBitmap(thumbnailImage, 0.0f, drawY, new Paint());
			
			// thumbnailImage는 이 시점 이후 사용 안함.
			thumbnailImage.recycle();
			
			thumbnailImage = stitchImageBitmap;
		}
		
		// The order matters: each source is recycled only after the next bitmap has been made from
		// it.
		Bitmap resizedImage = JBImage.resizeByRatio(thumbnailImage, 0.5f);
		thumbnailImage.recycle(); // thumbnailImage는 이 시점 이후 사용 안함.
		Bitmap blurImage = JBImage.createBlurImage(resizedImage, 0.03f);
		resizedImage.recycle(); // resizedImage는 이 시점 이후 사용 안함.
		
		return blurImage;
	}
	
	/**
	 * Does nothing when no blur view is shown. Unlike showBlurImageView, the position also adds
	 * each view's getLeft and getTop to its getX and getY. Stitch layouts get a new blur bitmap;
	 * other types only update size and transform, which are applied directly without animation.
	 */
	public void refreshBlurImageViewPosition(final Activity activity, LayoutViewController controller) {
		if (blurImageView != null) {
			float left, top;
			float scaleW, scaleH, scale;
			float transX, transY;
			
			if (controller.layout.getType() == LayoutType.Stitch) {
				// Refresh Blur Image View with new stitch image.
				WrapView wrapView = controller.wrapView;
				BaseView baseView = controller.view;
				Rect innerArea = baseView.getInnerArea();
				RelativeLayout layoutArea = (RelativeLayout)controller.wrapView.getParent();
				
				left = layoutArea.getLeft() + layoutArea.getX() + wrapView.getLeft() + wrapView.getX() + baseView.getLeft() + baseView.getX() + innerArea.left;
				top = layoutArea.getTop() + layoutArea.getY() + wrapView.getTop() + wrapView.getY() + baseView.getTop() + baseView.getY() + innerArea.top;
				int width = innerArea.width();
				int height = innerArea.height();
				
				Bitmap blurImage = makeBlurLayoutImage(activity, controller);
				
				blurImageView.setImageBitmap(blurImage);
				RelativeLayout.LayoutParams blurViewParams = new RelativeLayout.LayoutParams(width, height);
				blurImageView.setLayoutParams(blurViewParams);
				blurImageView.setX(left);
				blurImageView.setY(top);
				
				final RelativeLayout targetView = (RelativeLayout)activity.findViewById(R.id.edit_activity_base_layout);
				
				scaleW = (float)targetView.getWidth() / (float)width;
				scaleH = (float)targetView.getHeight() / (float)height;
				scale = Math.max(scaleW, scaleH) * 1.01f;
				transX = (float)targetView.getWidth() / 2.0f - width / 2.0f;
				transY = (float)targetView.getHeight() / 2.0f - height / 2.0f;
				
				originalBlurImageViewX = left;
				originalBlurImageViewY = top;
				
				// setTranslationX/Y replace the offset that setX/setY applied. Since the new
				// params carry no alignment rules and the view sits at the parent's top-left, this
				// leaves the view centered, and the scale works around its center.
				blurImageView.setScaleX(scale);
				blurImageView.setScaleY(scale);
				blurImageView.setTranslationX(transX);
				blurImageView.setTranslationY(transY);
			} else {
				
				WrapView wrapView = controller.wrapView;
				BaseView baseView = controller.view;
				Rect innerArea = baseView.getInnerArea();
				RelativeLayout layoutArea = (RelativeLayout)controller.wrapView.getParent();
				
				left = layoutArea.getLeft() + layoutArea.getX() + wrapView.getLeft() + wrapView.getX() + baseView.getLeft() + baseView.getX() + innerArea.left;
				top = layoutArea.getTop() + layoutArea.getY() + wrapView.getTop() + wrapView.getY() + baseView.getTop() + baseView.getY() + innerArea.top;
				int width = innerArea.width();
				int height = innerArea.height();
				
				RelativeLayout.LayoutParams blurViewParams = new RelativeLayout.LayoutParams(width, height);
				blurImageView.setLayoutParams(blurViewParams);
				
				final RelativeLayout targetView = (RelativeLayout)activity.findViewById(R.id.edit_activity_base_layout);
				
				scaleW = (float)targetView.getWidth() / (float)width;
				scaleH = (float)targetView.getHeight() / (float)height;
				scale = Math.max(scaleW, scaleH) * 1.01f;
				transX = (float)targetView.getWidth() / 2.0f - width / 2.0f;
				transY = (float)targetView.getHeight() / 2.0f - height / 2.0f;
				
				// Updated so that a later hideBlurImageView returns to the refreshed position and
				// not the one from the first show.
				originalBlurImageViewX = left;
				originalBlurImageViewY = top;
				
				blurImageView.setScaleX(scale);
				blurImageView.setScaleY(scale);
				blurImageView.setTranslationX(transX);
				blurImageView.setTranslationY(transY);
			}
		}
	}
	
	public void setScreenShotViewVisibility(int visibility) {
		if (screenShotView != null) {
			screenShotView.setVisibility(visibility);
		}
	}
	
	public void setScreenShotViewImage(Bitmap bitmap) {
		if (screenShotView != null) {
			screenShotView.setImageBitmap(bitmap);
		}
	}
	
	public void skipNextTapHere() {
		skipNextTapHere = true;
	}
	
	/**
	 * Shows the frame hint only when back is enabled, the mode is Frame and no slot has an image.
	 * The hint is created once inside wrapView, then two chained layout passes follow: the first
	 * sizes its text and the second reads the new size and places it.
	 */
	public void showTapHere(final Context context,
			LayoutViewController controller,
			boolean isBackEnabled,
			EditActivity.EditMode currentMode) {
		
		if (skipNextTapHere) {
			skipNextTapHere = false;
			return;
		}
		
		if (isBackEnabled == true &&
				currentMode == EditActivity.EditMode.Frame &&
				LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() <= 0) {
			
			if (frameTapHere == null) {
					
				frameTapHere = new TextView(context);
				frameTapHere.setVisibility(View.INVISIBLE);
				frameTapHere.setText(context.getString(R.string.tap_here));
				frameTapHere.setTextColor(Color.WHITE);
				frameTapHere.setGravity(Gravity.CENTER);
				frameTapHere.setBackgroundResource(R.drawable.frame_tap);
				
				controller.wrapView.addView(frameTapHere);
			}
			
			ViewTreeObserver tapHereVto = frameTapHere.getViewTreeObserver(); 
			tapHereVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(controller.wrapView, this);
					
					if (frameTapHere != null) {
						SystemStringSize.setEditTapHereSize(frameTapHere, context);
						
						ViewTreeObserver tapHereVto = frameTapHere.getViewTreeObserver(); 
						tapHereVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								OSVersionException.removeOnGlobalLayoutListener(controller.wrapView, this);
								
								Rect rect = new Rect();
								
								if (frameTapHere != null) {
									
									frameTapHere.getGlobalVisibleRect(rect);
									int tapHereW = frameTapHere.getWidth();
									int tapHereH = frameTapHere.getHeight();
									float tapHereX;
									float tapHereY;
									
									if (controller.layout.getType() != LayoutType.Collage) {
										Rect viewRect = new Rect();
										controller.wrapView.getGlobalVisibleRect(viewRect);
										
										// For non-collage layouts a hint-sized rect is based on
										// the view's origin, moved left by half its width and up
										// by two thirds of its height, then shifted to each slot's
										// center in turn; the first one that fits inside
										// wrapView's visible rect wins, and if none fits, the last
										// slot tried is used.
										tapHereX = controller.view.getX() - (float)tapHereW / 2.0f;
										tapHereY = controller.view.getY() - 2.0f * (float)tapHereH / 3.0f;
										// For example, a 200x90 hint with the view at (20, 40)
										// starts at (-80, -20); a slot at (0, 0) with its center
										// at (300, 300) moves it to (220, 280).
										Rect tapHereRect = new Rect((int)tapHereX, (int)tapHereY, (int)(tapHereW + tapHereX), (int)(tapHereH + tapHereY));
										Rect tempRect = null;
										
										// Place the hint on the first slot center where it fits inside the layout view.
										for (int i=0; i<controller.layout.getNumberOfSlots(); i++) {
											
											tempRect = new Rect(tapHereRect);
											SlotView sv = SlotManager.sharedInstance().getSlot(i);
											PointF center = sv.getCenterPoint();
											int slotX = (int)(sv.getX()+center.x);
											int slotY = (int)(sv.getY()+center.y);
											tempRect.offset(slotX, slotY);
											
											if (viewRect.contains(tempRect) == true) {
												break;
											}
										}
										
										tapHereX = tempRect.left;
										tapHereY = tempRect.top;
										
									} else {
										// Collage layouts center the hint horizontally, with its
										// top two thirds of its height above the view's vertical
										// center.
										tapHereX = controller.view.getX() + controller.view.getWidth() / 2.0f - (float)tapHereW / 2.0f;
										tapHereY = controller.view.getY() + controller.view.getHeight() / 2.0f - 2.0f * (float)tapHereH / 3.0f;
									}
									
									frameTapHere.setX(tapHereX);
									frameTapHere.setY(tapHereY);
									// The fade-in runs for 600 ms with Common.isAnimationWorking
									// set, then blinking starts if the hint still exists, since
									// hideTapHere may have removed it meanwhile.
									frameTapHere.setAlpha(0.0f);
									ViewAlphaAnimation fadeIn = new ViewAlphaAnimation(frameTapHere, 1.0f);
									fadeIn.setDuration(600L);
									fadeIn.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
											Common.isAnimationWorking = true;
										}
										@Override
										public void onAnimationRepeat(Animation animation) {}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											if (frameTapHere != null) {
												BlinkingAnimation blinking = new BlinkingAnimation(frameTapHere);
												frameTapHere.startAnimation(blinking);
											}
											Common.isAnimationWorking = false;
										}
									});
									frameTapHere.startAnimation(fadeIn);
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Removes the hint and sets it to null, so the next showTapHere builds a new one and pending
	 * layout callbacks see null and stop.
	 */
	public void hideTapHere() {
		if (frameTapHere != null) {
			frameTapHere.clearAnimation();
			frameTapHere.setVisibility(View.GONE);
			
			ViewGroup parent = (ViewGroup)frameTapHere.getParent();
			if (parent != null) {
				parent.removeView(frameTapHere);
			}
			
			frameTapHere = null;
		}
	}
	
	/**
	 * Shows the hint only while it is still unused, exists, the button is visible and at least one
	 * slot has an image. It sits at the button's bottom-left, shifted by the correction offsets.
	 */
	public void showShuffleTapHere() {
		if (Common.pref.getBoolean("isShuffleTapHereUsed", false) == false &&
				shuffleTapHere != null &&
				shuffleTapBlinkAnimation != null &&
				shuffleButton != null &&
				shuffleButton.getVisibility() == View.VISIBLE &&
				LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) {
			
			float tapHereX = shuffleButton.getLeft() - shuffleTapLeftCorrection;
			float tapHereY = shuffleButton.getBottom() - shuffleTapTopCorrection;
			shuffleTapHere.setX(tapHereX);
			shuffleTapHere.setY(tapHereY);
			shuffleTapHere.setVisibility(View.VISIBLE);
			
			shuffleTapHere.setAlpha(0.0f);
			BlinkingAnimation blinking = new BlinkingAnimation(shuffleTapHere);
			shuffleTapHere.startAnimation(blinking);
		}
	}
	
	/**
	 * The hint is kept, not removed, so showShuffleTapHere can reuse it.
	 */
	public void hideShuffleTapHere() {
		if (shuffleTapHere != null) {
			shuffleTapHere.clearAnimation();
			shuffleTapHere.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Records the frame purchase and rechecks purchased items, then unblocks touches, hides the
	 * banner and slides the bottom menu back in.
	 */
	public void framePurchaseFinished() {
		IAPManager.frame_order = true;
		IAPManager.checkPurchasedAllItemExceptUpgrade();
		
		setShuffleTouchBlockOn(false);
		hidePremiumFrameBanner();
		setMainBottomMenuHidden(false, true);
	}
	

}
