package com.privodex.Moldiv.Edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampInfo;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextInfo;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropUIController;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.ScaleViewSizeForTablet;
import java.util.HashMap;
import java.util.Map;

/**
 * Editing screen that hosts the layout, deco, filter, save and purchase callbacks. On tablets it
 * also rebuilds the layout after orientation changes while keeping the zoom, slot and stitch
 * state.
 */
public class EditActivity extends Activity 
	implements 
	DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate, 
	BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate, SubviewController.SubviewControllerDelegate, EmptyViewDelegate, 
	TextInfoDelegate, FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate
	{
	
	private static int[] $SWITCH_TABLE$com$privodex$Moldiv$Common$DialogIndex;

 // layout
    public LayoutViewController controller = null;

    private ImageView empty_view;
    
    private PhotoBGCropUIController photoBGCropUIController;
    
    private RelativeLayout upgrade_layout;

    
    private TextView text_info;
    private int remove_alpha = 255;
    
    // State flags
 	private boolean isFilterCompareOn;
    
    // Resume handle
 	private boolean isResume;
 	
 	// Fade-out stamp text at the center
 	private final Handler fadeout_text_handler;
 	
 	@Override
	public void setTextInfo(String msg, TextInfoDelegate.TextPosition position) {
 		float positionY;
 		
 		Rect viewRect = getCurrentArea(false);
 		
 		if( position.equals(TextInfoDelegate.TextPosition.Top) ){
 			// Top sits at 40% of the centre and Bottom at 90% of the bottom edge. For an area
 			// spanning 0 to 1000 in y: Top is 200, Bottom is 900 and the default is 500.
 			positionY = viewRect.centerY()*0.4f;
		} else if( position.equals(TextInfoDelegate.TextPosition.Bottom) ){
			positionY = viewRect.bottom*0.9f;
		} else {
			positionY = viewRect.centerY();
		}

		text_info.setY(positionY);
		// A trailing space is added to every message.
		text_info.setText( msg+" " );
	}

	@Override
	public void onClickStampUpgrade() {
		// The dimmed overlay goes up at 0.9 alpha with no touch listener before the upgrade panel
		// slides in.
		setToggleEmptyView(true, 0.9f, null);
		toggleUpgradePushUpAnimation(true);
		toggleCloseButton(true);
	}

	@Override
	public void fadeInTextView() {
		// Any pending fade-out is dropped first so a fade queued earlier cannot hide the text that
		// is being shown now.
		if (fadeout_text_handler.hasMessages(0))
			fadeout_text_handler.removeMessages(0);
	
		// The fade counter restarts at full opacity.
		remove_alpha = 255;
		// Below API 11 there is no View alpha, so opacity is set through the text colour's alpha
		// instead.
		if(Common.API_VERSION < 11) {
			text_info.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			text_info.setAlpha(1.0f);
		}
		
		text_info.invalidate();
		text_info.setVisibility(TextView.VISIBLE);
	}

	@Override
	public void fadeOutTextView(int delay) {
		// Only one fade-out is ever pending. Calling this again restarts the delay instead of
		// queueing a second message.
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

			// The fade-in runs only when the view is hidden, so repeated calls just update the
			// alpha and the touch listener. Passing null removes the listener.
			if(!empty_view.isShown()) {
				empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_in));
				empty_view.setVisibility(ImageView.VISIBLE);
			}

			empty_view.invalidate();
			empty_view.setOnTouchListener(listener);
		} else {
			// The fade-out runs only when the view is showing. It hides the view as INVISIBLE, not
			// GONE, so it keeps its place in the layout.
			if(empty_view.isShown()) {
				empty_view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.fade_out));
				empty_view.setVisibility(ImageView.INVISIBLE);
			}
		}

	}
    
    
    /**
     * Shortcut for dialogs whose buttons need no caller-supplied listener.
     */
    private Dialog createDialog(Common.DialogIndex index) {
    	return this.createDialog(index, null);
    }
    
    private Dialog createDialog(Common.DialogIndex index, DialogInterface.OnClickListener listener) {
        Dialog dialog = null;
        // Cases are positions in the DialogIndex switch table
        switch ($SWITCH_TABLE$com$privodex$Moldiv$Common$DialogIndex()[index.ordinal()]) {
        	case 1:
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.and_main_sdcard_title))
        		.setMessage(getString(R.string.and_main_sdcard_msg))
        		.setPositiveButton(getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				
        				cleanUp();

        				finish();
        				// The process is killed right after finish(), so nothing queued after this
        				// point runs. cleanUp() has to come first.
        				android.os.Process.killProcess(android.os.Process.myPid());
        			}
        		})
        		.create();
        		break;
        	case 2:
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
        	case 3:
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
        		
        	case 15:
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
            
            case 8:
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
            
            case 9:
            dialog = new AlertDialog.Builder(this)
    		.setTitle(getString(R.string.and_instagram_title))
    		.setMessage(getString(R.string.and_instagram_msg))
    		.setPositiveButton(String.format(getString(R.string.and_instagram_button), SaveMenuController.snsName), listener)
    		.create();
            	break;
		// Both the back-press cancel and the negative button log "Cancel". Only the negative
		// button goes on to setUpgradeAd(), so a plain cancel never triggers it.
		case 10:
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
		
		// Magazine layouts report name and ratio under the magazine keys. Every other type uses
		// the frame keys.
		if (layout.getType() == Layout.LayoutType.Magazine) {
			articleParams.put(FlurryLogEventCommon.FlurryKey.MagazineName.toString(), layout.getFlurryName());
			articleParams.put(FlurryLogEventCommon.FlurryKey.MagazineRatio.toString(), layout.getRatio()+"");
		} else {
			articleParams.put(FlurryLogEventCommon.FlurryKey.FrameName.toString(), layout.getFlurryName());
			articleParams.put(FlurryLogEventCommon.FlurryKey.Ratio.toString(), layout.getRatio()+"");
		}
		
		FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Layout.toString(), articleParams);
		// The same map is reused for each following event, so it is emptied after every send.
		articleParams.clear();
		
		// FILTER
		for (int i = 0; i < layout.getNumberOfSlots(); i++) {
			SlotView slot = SlotManager.sharedInstance().getSlot(i);
			int key = slot.getImageKey();
			ImageSet image = ImageManager.sharedInstance().getImage(key);
			
			// Slots whose key has no ImageSet are skipped and log no filter event.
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
		for (int i=0; i<(int)DecoLayout.deco_list.size(); i++) {
			// The map is cleared on every pass because it is reused. Otherwise a stamp event would
			// carry the font keys left over from an earlier text item.
			articleParams.clear();
			// Type 100 marks text items and 200 marks stamps. text_count indexes only the text
			// previews, so it advances on text items alone. Reordering deco_list against the
			// preview list would pair the wrong TextInfo.
			if (DecoLayout.deco_list.get(i).item_type == 100) {
				
				TextInfo info = DecoLayout.text_layout.editText_preview.getTextInfo(text_count);
				
				text_count++;

				articleParams.put(FlurryLogEventCommon.FlurryKey.FontName.toString(), info.getFontName());
				articleParams.put(FlurryLogEventCommon.FlurryKey.FontSpacing2.toString(), info.getSpacingState()+"");
				articleParams.put(FlurryLogEventCommon.FlurryKey.Fill.toString(), info.getColor());
				articleParams.put(FlurryLogEventCommon.FlurryKey.Style.toString(), info.getStyle());
				articleParams.put(FlurryLogEventCommon.FlurryKey.Label.toString(), info.getLabel());
				
				FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.Text.toString(), articleParams);
			} else if (DecoLayout.deco_list.get(i).item_type == 200) {
				
				StampControlView item = (StampControlView)DecoLayout.deco_list.get(i);
				StampInfo info = item.getStampInfo();
				if(!info.isMagazineItem()) {
					String infoCategoryName = info.getCategoryEnName();
					
					if(info.getPhotoStampState()) {
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampCategoryName.toString(), "PhotoStamp");
					} else {
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampCategoryName.toString(), infoCategoryName);
						
						// This key is built by joining the Stamp key, the category name and the
						// FileName key. Each stamp category therefore reports its file under its
						// own key, and StampFileName below also records it under one shared key.
						articleParams.put(FlurryLogEventCommon.FlurryKey.Stamp+infoCategoryName+FlurryLogEventCommon.FlurryKey.FileName, info.getFileName());
						articleParams.put(FlurryLogEventCommon.FlurryKey.StampFileName.toString(), info.getFileName());
					}
					
					FlurryLogEventCommon.logEventFlurryDate(FlurryLogEventCommon.FlurryCategory.StampModule.toString(), articleParams);
				}
			}
		}
		articleParams.clear();
		
		
		
		// Devices reporting under 256 of MAX_MEMORY log to a separate category. The quality gets a
		// " 256" suffix, e.g. "High 256".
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
			// Any slot drag in progress is ended before the orientation-driven re-layout starts.
			SlotManager.sharedInstance().endSlotGrab();

			// The refresh is scheduled only when isResume is false. The views are hidden (alpha 0)
			// for the 500 ms wait so the user does not see the old layout in the new orientation.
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

			// The upgrade panel is resized on every tablet configuration change, including when
			// isResume is true.
			ScaleViewSizeForTablet.resizeUpgradeView(getApplicationContext(), upgrade_layout);
		}
	}
	
	private void refreshOrientationChanged(boolean isDelay) {
		
		if(Common.isTablet) {
			Log.i("test", "REFRESH ORIENTATION CHANGE !!!");
			// Nothing is done until the controller, its wrap view and its view all exist.
			if (controller == null || controller.wrapView == null || controller.view == null) return;

			// This flag is set before anything is rebuilt, so the deco layer knows the frame ratio
			// may have changed.
			DecoLayout.deco_item_layout.isFrameRatioChange = true;

			if(PopupMenu.isPopupMenuShowing) PopupMenu.currentPopupMenu.hide();
			
			// Compare mode is switched off and its label cleared before the re-layout. The
			// selected slot is redrawn without the compare image.
			if (isFilterCompareOn) {
				isFilterCompareOn = false;

				text_info.setText("");
				if(Common.API_VERSION < 11) {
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

			// The current zoom is captured and reset to 1 before the re-layout. The saved values
			// are passed on so the action can put the zoom back afterwards.
			final float savedWrapViewScaleX = controller.wrapView.getScaleX();
			final float savedWrapViewScaleY = controller.wrapView.getScaleY();

			if (savedWrapViewScaleX != 1.0f || savedWrapViewScaleY != 1.0f) {
				controller.wrapView.setScaleX(1.0f);
				controller.wrapView.setScaleY(1.0f);
			}

			float tempStitchRelativeOffset = 0.0f;

			// The stitch scroll offset only applies to Stitch layouts. Every other type passes 0.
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

			// With isDelay the action runs 200 ms later on this Handler's looper. Otherwise it
			// runs at once.
			if (isDelay) {
				orientationChangedHandler.sendEmptyMessageDelayed(0, 200);
			} else {
				refreshOrientationChangedAction(savedWrapViewScaleX, savedWrapViewScaleY, stitchRelativeOffset);
			}
		}
	}

}
