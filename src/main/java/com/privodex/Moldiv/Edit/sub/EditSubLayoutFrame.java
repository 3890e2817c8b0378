/*
 * Builds and runs the frame-adjust panel of the edit screen: a ratio slider row plus one or two
 * slider rows for roundness, margin, shadow and spacing, with the rows chosen once from the
 * controller's layout type and outside clipping type. The constructor inflates the rows into
 * edit_sub_frame_frame, and initWithCurrentLayout then seeds every slider from LayoutManager's
 * current layout. One shared listener handles all drags: it starts a Handler loop that, every 100
 * ms, pushes at most one pending value into LayoutViewController and refreshes the view. The ratio
 * slider maps progress 0–100 onto nine snap points whose ratios run from 2 down to 0.5,
 * interpolating linearly in between. setTextInfoListener must be called before any non-ratio
 * slider is dragged.
 */
package com.privodex.Moldiv.Edit.sub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.OSVersionException;

import java.util.Locale;

public class EditSubLayoutFrame {
	private Context context;
	private LayoutViewController controller;
	
	private LinearLayout edit_sub_frame_frame;
	private LinearLayout edit_sub_frame_ratio_layout;
	private LinearLayout edit_sub_frame_sub1;
	private LinearLayout edit_sub_frame_sub2;
	
	private ImageView round_icon;
	private TextView ratio_icon;
	private ImageView margin_icon;
	private ImageView shadow_icon;
	private ImageView spacing_icon;
	private SeekBar seekbar_ratio;
	private SeekBar seekbar_round;
	private SeekBar seekbar_margin;
	private SeekBar seekbar_shadow;
	private SeekBar seekbar_spacing;
	
	/**
	 * Captured once in the constructor and used only to pick which rows exist; setController does
	 * not re-read them.
	 */
	private Layout.LayoutType type;
	private Layout.OutsideClippingType outsideClipType;

	private TextInfoDelegate textInfoDelegate;
	
	/**
	 * True only for Stitch layouts; the ratio row is then never inflated, so seekbar_ratio,
	 * ratio_icon and edit_sub_frame_ratio_layout stay null.
	 */
	private boolean isRatioSliderHidden = false;
	
	/**
	 * True for Polygon with Shape clipping, Collage and Shape; only one row is built (shadow in
	 * slot 1, margin in slot 2), so seekbar_round, seekbar_spacing and edit_sub_frame_sub2 stay
	 * null.
	 */
	private boolean hasOnlyShadowAndMargin = false;
	
	/**
	 * Static flag raised when a drag starts and cleared by the handler loop once that drag's last
	 * value has been handled.
	 */
	public static boolean isFrameAdjust = false;
	
	public EditSubLayoutFrame(Context context, LayoutViewController controller) {
		this.context = context;
		this.controller = controller;
		
		// The context must be an EditActivity, because the panel container is looked up in that
		// activity's views.
		edit_sub_frame_frame = (LinearLayout)((EditActivity)context).findViewById(R.id.edit_sub_frame_frame);
		edit_sub_frame_frame.setOnTouchListener(Util.none_listener);
		
		type = controller.layout.getType();
		outsideClipType = controller.layout.getOutsideClipType();
		
		setSeekbarByLayoutType();
	}

	/**
	 * Neither setter rebuilds the rows or re-reads the layout type; they only change what later
	 * calls use.
	 */
	public void setContext(Context ctx)
	{
		this.context = ctx;
	}
	public void setController(LayoutViewController controller)
	{
		this.controller = controller;
	}
	
	private void setSeekbarByLayoutType() {
		// set type-dependent options
		if (type == Layout.LayoutType.Polygon && outsideClipType == Layout.OutsideClippingType.Shape) {
			hasOnlyShadowAndMargin = true;
		} else if (type == Layout.LayoutType.Collage || type == Layout.LayoutType.Shape) {
			hasOnlyShadowAndMargin = true;
		} else if (type == Layout.LayoutType.Stitch) {
			isRatioSliderHidden = true;
		} else {
			// Only the else branch (layouts that get the ratio row and two slider rows) adds 15
			// dip of bottom padding to the panel.
			edit_sub_frame_frame.setPadding(0, 0, 0, (int)Util.changeDipToPixels(context, 15));
		}
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A single listener instance serves every slider, so its fields describe one drag at a
		// time.
		LayoutOptionSeekBarChangeListener seekbar_listener = new LayoutOptionSeekBarChangeListener();
		
		setRatioSeekbar(mInflater, seekbar_listener);
		
		setSubSeekbar(mInflater, seekbar_listener);
		
		// Runs after the first layout pass, when the heights it compares are known, and removes
		// itself first so it runs only once.
		ViewTreeObserver frameLayoutVto = edit_sub_frame_frame.getViewTreeObserver();
		frameLayoutVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// remove global layout listener
				OSVersionException.removeOnGlobalLayoutListener(edit_sub_frame_frame, this);
				
				// if frame menu is shorter than expected, expand its height to touch edit_sub_menu
				int frameAreaHeight = context.getResources().getDisplayMetrics().heightPixels - controller.wrapView.getBottom();
				if (edit_sub_frame_frame.getHeight() < frameAreaHeight) {
					edit_sub_frame_frame.getLayoutParams().height = frameAreaHeight;
				}
			}
		});
	}
	
	private void setRatioSeekbar(LayoutInflater mInflater, LayoutOptionSeekBarChangeListener seekbar_listener) {
		if (isRatioSliderHidden == false) {
			edit_sub_frame_ratio_layout = (LinearLayout)mInflater.inflate(R.layout.edit_sub_frame_ratio_seekbar, null);

			ratio_icon = (TextView)edit_sub_frame_ratio_layout.findViewById(R.id.edit_sub_frame_ratio_icon);
			seekbar_ratio = (SeekBar)edit_sub_frame_ratio_layout.findViewById(R.id.edit_sub_frame_ratio_seekbar);
			seekbar_ratio.setOnSeekBarChangeListener(seekbar_listener);
			
			// Weight 1 lets the rows share the panel height evenly.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.CENTER_VERTICAL;
			edit_sub_frame_ratio_layout.setLayoutParams(params);
			
			// for tablet
			if (Common.isTablet) {
				int padding = getSubMenuPadding();
				edit_sub_frame_ratio_layout.setPadding(padding, 0, padding, 0);
			}
			// if only margin & shadow, remove its top padding
			if (hasOnlyShadowAndMargin) {
				edit_sub_frame_ratio_layout.setPadding(edit_sub_frame_ratio_layout.getPaddingLeft(), 0, edit_sub_frame_ratio_layout.getPaddingRight(), edit_sub_frame_ratio_layout.getPaddingBottom());
			}
			
			edit_sub_frame_frame.addView(edit_sub_frame_ratio_layout);
		}
	}
	/**
	 * In the two-row case, row 1 holds roundness (slot 1) and margin (slot 2), and row 2 holds
	 * shadow (slot 1) and spacing (slot 2). The top inset of the first row and the bottom inset of
	 * the last row are zeroed so the outer edges sit tight.
	 */
	private void setSubSeekbar(LayoutInflater mInflater, LayoutOptionSeekBarChangeListener seekbar_listener) {
		// One params object is shared by every row inflated here.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.gravity = Gravity.CENTER_VERTICAL;
		
		if (hasOnlyShadowAndMargin) {
			edit_sub_frame_sub1 = (LinearLayout)mInflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);
			edit_sub_frame_sub1.setLayoutParams(params);
			
			// for tablet
			if (Common.isTablet) {
				int padding = getSubMenuPadding();
				edit_sub_frame_sub1.setPadding(padding, edit_sub_frame_sub1.getPaddingTop(), padding, 0);
			} else {
				edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(), edit_sub_frame_sub1.getPaddingTop(), edit_sub_frame_sub1.getPaddingRight(), 0);
			}
			
			seekbar_shadow = (SeekBar)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar1);
			seekbar_margin = (SeekBar)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar2);
			seekbar_shadow.setOnSeekBarChangeListener(seekbar_listener);
			seekbar_margin.setOnSeekBarChangeListener(seekbar_listener);
			
			shadow_icon = (ImageView)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon1);
			margin_icon = (ImageView)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon2);
			shadow_icon.setImageResource(R.drawable.frame_ad_shadow_switch);
			margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);
			
			edit_sub_frame_frame.addView(edit_sub_frame_sub1);
		} else {
			edit_sub_frame_sub1 = (LinearLayout)mInflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);
			edit_sub_frame_sub2 = (LinearLayout)mInflater.inflate(R.layout.edit_sub_frame_sub_seekbar, null);
			edit_sub_frame_sub1.setLayoutParams(params);
			edit_sub_frame_sub2.setLayoutParams(params);
			
			// for tablet
			if (Common.isTablet) {
				int padding = getSubMenuPadding();
				edit_sub_frame_sub1.setPadding(padding, 0, padding, edit_sub_frame_sub1.getPaddingBottom());
				edit_sub_frame_sub2.setPadding(padding, edit_sub_frame_sub2.getPaddingTop(), padding, 0);
			} else {
				edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(), 0, edit_sub_frame_sub1.getPaddingRight(), edit_sub_frame_sub1.getPaddingBottom());
				edit_sub_frame_sub2.setPadding(edit_sub_frame_sub2.getPaddingLeft(), edit_sub_frame_sub2.getPaddingTop(), edit_sub_frame_sub2.getPaddingRight(), 0);
			}
			
			seekbar_round = (SeekBar)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar1);
			seekbar_shadow = (SeekBar)edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_seekbar1);
			seekbar_margin = (SeekBar)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_seekbar2);
			seekbar_spacing = (SeekBar)edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_seekbar2);
			
			seekbar_round.setOnSeekBarChangeListener(seekbar_listener);
			seekbar_shadow.setOnSeekBarChangeListener(seekbar_listener);
			seekbar_margin.setOnSeekBarChangeListener(seekbar_listener);
			seekbar_spacing.setOnSeekBarChangeListener(seekbar_listener);
			
			round_icon = (ImageView)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon1);
			shadow_icon = (ImageView)edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_icon1);
			margin_icon = (ImageView)edit_sub_frame_sub1.findViewById(R.id.edit_sub_frame_sub_icon2);
			spacing_icon = (ImageView)edit_sub_frame_sub2.findViewById(R.id.edit_sub_frame_sub_icon2);
			round_icon.setImageResource(R.drawable.frame_ad_round_switch);
			shadow_icon.setImageResource(R.drawable.frame_ad_shadow_switch);
			margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);
			spacing_icon.setImageResource(R.drawable.frame_ad_spacing_switch);
			
			edit_sub_frame_frame.addView(edit_sub_frame_sub1);
			edit_sub_frame_frame.addView(edit_sub_frame_sub2);
		}
	}

	/**
	 * Reads LayoutManager's current layout, not controller.layout. Stored values in 0..1 become
	 * progress 0..100 by truncation, so a roundness of 0.257 becomes 25.
	 */
	public void initWithCurrentLayout() {
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		// set ratio seekbar if needed
		if (isRatioSliderHidden == false) {
			float ratio = currentLayout.getRatio();
			int ratioForUI = convertRatioValueForUI(ratio);
			
			// because getRatioString() refer to progress to cliped ratio,
			// progress should pass in seekbar through getClippedProgress()
			getClippedProgress(seekbar_ratio, ratioForUI);
			seekbar_ratio.setProgress(ratioForUI);
		}
		if (hasOnlyShadowAndMargin == false) {
			seekbar_round.setProgress((int)(currentLayout.getRoundness() * 100));
		}
		if (hasOnlyShadowAndMargin == false) {
			seekbar_spacing.setProgress((int)(currentLayout.getBorderSpacing() * 100));
		}
		seekbar_margin.setProgress((int)(currentLayout.getBorderMargin() * 100));
		seekbar_shadow.setProgress((int)(currentLayout.getShadowStrength() * 100));
	}
	
	/**
	 * Turns progress into a ratio, snapping to any point within ±0.03. For example, progress 27
	 * gives 0.27, which falls inside 0.25±0.03, so the slider is set to 25, the label shows "2:3"
	 * and 1.5 is returned. Progress 30 matches no point, so the index stays -1 and the
	 * interpolated value of about 1.43 is both shown and returned.
	 */
	private float getClippedProgress(SeekBar seekBar, int curProgress) {
		float value = curProgress / 100.f;
		float[] snapValues = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f };
		float intensity = 0.03f;
		int currentIndex = -1;
		
		float clippedProgress = value;
		
		for (int i=0; i<snapValues.length; i++) {
			if (value >= snapValues[i] - intensity && value <= snapValues[i] + intensity) {
				currentIndex = i;
				
				if (seekBar != null) {
					// This setProgress reaches onProgressChanged with fromUser false, so it does
					// not mark a pending value.
					seekBar.setProgress((int)(snapValues[i] * 100.f));
				}

				clippedProgress = snapValues[i];
				break;
			}
		}
		
		if (ratio_icon != null) {
			ratio_icon.setText(getRatioString(currentIndex, clippedProgress));
		}
		
		return getCurrentRatio(clippedProgress);
	}
	/**
	 * Indexes 0–8 follow the snap points in slider order. Any other index, including -1, shows the
	 * interpolated ratio with two decimals; Locale.US keeps the decimal separator a dot.
	 */
	private String getRatioString(int index, float progress) {
		String ratioText = "";
		switch (index) {
			case 0:
				ratioText = "1:2";
				break;
			case 1:
				ratioText = "9:16";
				break;
			case 2:
				ratioText = "2:3";
				break;
			case 3:
				ratioText = "3:4";
				break;
			case 4:
				ratioText = "1:1";
				break;
			case 5:
				ratioText = "4:3";
				break;
			case 6:
				ratioText = "3:2";
				break;
			case 7:
				ratioText = "16:9";
				break;
			case 8:
				ratioText = "2:1";
				break;
			default:
				ratioText = String.format(Locale.US, "%.2f", getCurrentRatio(progress)) + ":1";
				break;
		}
		
		return ratioText;
	}
	/**
	 * Interpolates piecewise-linearly between adjacent snap points and their ratios. For example,
	 * 0.3 lies in segment 0.25–0.375, so 1.5 + (1.333 − 1.5) × 0.4 ≈ 1.433. Progress outside 0..1
	 * matches no segment and returns 0.
	 */
	private float getCurrentRatio(float progress)
	{
		float[] ratioValues = {2.f, 16.f/9.f, 1.5f, 4.f/3.f, 1.f, 3.f/4.f, 2.f/3.f, 9.f/16.f, 0.5f};
		float[] snapValues = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f };
		
		float actualRatio = 0.f;
		for(int i=0; i<8; i++)
		{
			if(progress >= snapValues[i] && progress <= snapValues[i+1])
			{
				actualRatio = ratioValues[i] + (ratioValues[i+1] - ratioValues[i]) * ((progress - snapValues[i]) / (snapValues[i+1] - snapValues[i]));
				break;
			}
		}
		
		return actualRatio;
	}
	/**
	 * The inverse of getCurrentRatio. Because ratioValues decreases, each segment is tested as
	 * ratioValues[i] ≤ ratio ≤ ratioValues[i-1], searching from the 0.5 end. For example, 1.5
	 * lands in the segment with i = 3 and gives about 25 after truncation. A ratio outside 0.5..2
	 * returns 0.
	 */
	private int convertRatioValueForUI(float ratio) {
		float[] ratioValues = {2.f, 16.f/9.f, 1.5f, 4.f/3.f, 1.f, 3.f/4.f, 2.f/3.f, 9.f/16.f, 0.5f};
		float[] snapValues = {0.f, 0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.f };
		
		int ratioForUI = 0;
		for (int i=ratioValues.length-1; i>0; i--) {
			if (ratio >= ratioValues[i] && ratio <= ratioValues[i-1]) {
				ratioForUI = (int)((snapValues[i] + (snapValues[i-1] - snapValues[i]) * ((ratio - ratioValues[i]) / (ratioValues[i-1] - ratioValues[i]))) * 100.f);
				break;
			}
		}
		
		return ratioForUI;
	}
	
	class LayoutOptionSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/* seekbar onchanged can occour more than one time. 
		 * to make application more efficient, I made below thread which changes view value one time on specified frequency. 
		 * frequency change can adjust efficiency of application.
		 * 
		 * and all actual changes for view is made in below thread.
		 */
		private boolean refreshViewWorking = false;
		/**
		 * Set by user drags and by onStopTrackingTouch; the handler clears it just before it
		 * applies the value, so a change made during an apply still triggers another one.
		 */
		private boolean valueChanged = false;
		private SeekBar selectedSeekBar = null;
		/**
		 * A Handler made with no arguments uses the looper of the thread that creates it. The loop
		 * is started by onStartTrackingTouch and reposts itself every 100 ms until a drag ends.
		 */
		private final Handler seekBarThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// refreshview is still working while a seekbar is selected
				//  --> wait for working finish
				if (refreshViewWorking && !finishSeekBarThread && selectedSeekBar != null) {
					seekBarThreadHandler.sendEmptyMessageDelayed(0, 100);
				} else {
					if (valueChanged) {
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								valueChanged = false;
								refreshViewWorking = true;
								
								// Progress is read when the apply runs, so values passed during
								// the 100 ms gap are skipped.
								float progress = selectedSeekBar.getProgress();

								boolean shouldRefreshViewSize = false;
								
								if (selectedSeekBar == seekbar_ratio) {
									shouldRefreshViewSize = true;
									
									// The snapped ratio, not the raw progress, is what the layout
									// receives.
									float ratio = getClippedProgress(selectedSeekBar, (int)progress);
									
									// change ratio value for all the others (ratio UI is only for visual)
									controller.changeLayoutRatio(ratio);
								} else if (selectedSeekBar == seekbar_round) {
									controller.changeLayoutRoundness(progress / 100.f);
									setTextInfo(context.getString(R.string.adjust_roundness) + " : " + (int)progress);
								} else if (selectedSeekBar == seekbar_margin) {
									controller.changeLayoutBorderMargin(progress / 100.f);
									setTextInfo(context.getString(R.string.adjust_margin) + " : " + (int)progress);
								} else if (selectedSeekBar == seekbar_shadow) {
									controller.changeLayoutShadow(progress / 100.f);
									setTextInfo(context.getString(R.string.adjust_shadow) + " : " + (int)progress);
								} else if (selectedSeekBar == seekbar_spacing) {
									controller.changeLayoutBorderSpacing(progress / 100.f);
									setTextInfo(context.getString(R.string.adjust_spacing) + " : " + (int)progress);
								}
								
								if (shouldRefreshViewSize) {
									controller.refreshViewSize();
								}
								
								// A Collage ratio change gets only refreshViewSize; every other
								// change gets refreshView.
								if (controller.layout.getType() != Layout.LayoutType.Collage || !shouldRefreshViewSize) {
									controller.refreshView();
								}
								
								// Stitch layouts also ask the slot manager to refresh and
								// re-offset and redraw the view.
								if (controller.layout.getType() == Layout.LayoutType.Stitch) {
									SlotManager.sharedInstance().setShouldRefreshIfShown(true);
									controller.view.refreshOffset();
									controller.view.invalidate();
								}
								refreshViewWorking = false;
							}
						});
					}
					// The apply step above is issued before selectedSeekBar is cleared here, so
					// the last value of a drag is still applied before the loop ends.
					if (finishSeekBarThread || selectedSeekBar == null) {
						if (selectedSeekBar == seekbar_ratio) {
							// change to false
							DecoLayout.deco_item_layout.isFrameRatioChange = false;
						}
						
						isFrameAdjust = false;
						
						selectedSeekBar = null;
						finishSeekBarThread = false;
						return ;
					}
					// sends message
					seekBarThreadHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
		
		/**
		 * Set by onStopTrackingTouch; cleared by onStartTrackingTouch and when the loop ends.
		 */
		private boolean finishSeekBarThread = false;
		
		/**
		 * Marks the final value as pending and sets the finish flag, so the next tick applies it
		 * and then stops the loop. It also restores the slot shadow, enables the reset button and
		 * releases the touch block.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Each callback ignores input while Common.isAnimationWorking is set.
			if (Common.isAnimationWorking) return ;
			
			controller.setSlotShadowVisible(true);
			
			setToggleOn(seekBar, false);
			
			/* for performance, it has little time difference but it might considerable */
			finishSeekBarThread = true;
			valueChanged = true;
			
			if (seekBar == seekbar_ratio) {
				DecoLayout.deco_item_layout.isFrameRatioChange = true;
			} else {
				textInfoDelegate.fadeOutTextView(700);
			}

			EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			if (EditActivity.globalAccess != null) EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (Common.isAnimationWorking) return ;
			
			isFrameAdjust = true;
			
			// Slot shadows are hidden during a drag except for the shadow slider and for a Collage
			// ratio drag, where the shadow shows the slot borders.
			if (seekBar != seekbar_shadow) {
				// in case of Collage layout, ratio option needs slot's shadow to show its border during change
				if (seekBar == seekbar_ratio && controller.layout.getType() == Layout.LayoutType.Collage) {
					controller.setSlotShadowVisible(true);
				} else {
					controller.setSlotShadowVisible(false);
				}
			} else {
				// if shadowStrength adjust changed, keeps the slot shadow
				controller.setSlotShadowVisible(true);
			}
			
			setToggleOn(seekBar, true);
			
			// Drops any queued tick so a new drag never runs two loops, then starts one tick at
			// once.
			if (seekBarThreadHandler.hasMessages(0)) seekBarThreadHandler.removeMessages(0);
			
			selectedSeekBar = seekBar;
			finishSeekBarThread = false;
			valueChanged = false;
			seekBarThreadHandler.sendEmptyMessage(0);
			
			if (seekBar == seekbar_ratio) {
				DecoLayout.deco_item_layout.isFrameRatioChange = true;
			} else {
				textInfoDelegate.fadeInTextView();
			}
			
			if (EditActivity.globalAccess != null) EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user changes mark a pending value. On the ratio slider, the label updates on
			// every move, outside the 100 ms loop.
			if (Common.isAnimationWorking) return ;
			
			if (fromUser) valueChanged = true;
			
			if (selectedSeekBar == seekbar_ratio && fromUser) {
				getClippedProgress(selectedSeekBar, progress);
			}
		}
	};
	
	/**
	 * The ratio slider has no icon, so it matches no branch and nothing changes.
	 */
	private void setToggleOn(final SeekBar seekBar, final boolean isSetSelected) {
		if (seekBar == seekbar_round) {
			round_icon.setSelected(isSetSelected);
		} else if (seekBar == seekbar_margin) {
			margin_icon.setSelected(isSetSelected);
		} else if (seekBar == seekbar_shadow) {
			shadow_icon.setSelected(isSetSelected);
		} else if (seekBar == seekbar_spacing) {
			spacing_icon.setSelected(isSetSelected);
		}
	}
	
	
	//=======================
	// For Show TextInfo
	//=======================

	public void setTextInfoListener(TextInfoDelegate listener) {
		// Must be set before a non-ratio slider is dragged, because the drag callbacks and
		// setTextInfo call the delegate directly.
		textInfoDelegate = listener;
	}
	private void setTextInfo(String msg) {
		textInfoDelegate.setTextInfo(msg, TextInfoDelegate.TextPosition.Center);
	}
	
	/**
	 * On tablets, recomputes the side padding for the new orientation with the same top and bottom
	 * rules used at build time; phones are left unchanged.
	 */
	public void setConfigurationChange() {
		if (Common.isTablet) {
			int padding = getSubMenuPadding();
			if (isRatioSliderHidden == false) {
				edit_sub_frame_ratio_layout.setPadding(padding, 0, padding, 0);
			}
			if (hasOnlyShadowAndMargin) {
				edit_sub_frame_sub1.setPadding(padding, edit_sub_frame_sub1.getPaddingTop(), padding, 0);
			} else {
				edit_sub_frame_sub1.setPadding(padding, 0, padding, edit_sub_frame_sub1.getPaddingBottom());
				edit_sub_frame_sub2.setPadding(padding, edit_sub_frame_sub2.getPaddingTop(), padding, 0);
			}
		}
	}
	/**
	 * The side padding is 30% of the screen width in landscape and 20% otherwise; for example, a
	 * landscape width of 2560 px gives 768 px on each side.
	 */
	private int getSubMenuPadding() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?
				(int)(context.getResources().getDisplayMetrics().widthPixels * 0.3f) : (int)(context.getResources().getDisplayMetrics().widthPixels * 0.2f);
	}
}
