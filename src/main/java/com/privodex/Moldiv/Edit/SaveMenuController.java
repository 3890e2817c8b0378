package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Edit.EditActivity.EditMode;
import com.privodex.Moldiv.Edit.EditActivity.TouchBlockArea;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.AnimationCreator;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.FlurryLogEventCommon.FlurryCategory;
import com.privodex.Util.FlurryLogEventCommon.FlurryKey;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.privodex.Util.SystemStringSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Drives the two bottom menus of the edit screen: the save-target list (gallery, other apps,
 * social apps) and the save-quality list shown after choosing the gallery. Touches are hit-tested
 * against cached screen rects, not routed to each child view, so the rect lists must stay in the
 * same order as the children of their layouts.
 */
public class SaveMenuController {
	
	// Save Menu delegate
	public interface SaveMenuDelegate {
		void onSaveSizeButtonUp(SaveQuality quality);
	}
	
	private SaveMenuDelegate delegate = null;
	public void setDelegate(SaveMenuDelegate del) {
		this.delegate = del;
	}
	
	// Install check delegate
	public interface AppInstallCheckDelegate {
		void onAppNotInstalled();
	}
	
	private AppInstallCheckDelegate install_delegate = null;
	public void setInstallCheckDelegate(AppInstallCheckDelegate listener) {
		this.install_delegate = listener;
	}
	
	private Context context;
	
	// Statics
	public static String shareSNSPackageName = null;
	public static SAVE_ITEM snsName;
	public static boolean isSendToOutherApps = false;
	
	// Save items lists
	private LinearLayout save_layout;
	private LinearLayout save_size_layout;
	
	// Rect lists
	private ArrayList<Rect> save_item_rect = new ArrayList<Rect>();
	private ArrayList<Rect> save_size_item_rect = new ArrayList<Rect>();
	
	// Share item enum
	public enum SAVE_ITEM {
		Gallery,
		Share,
		Instagram,
		Twitter,
		Facebook,
		Tumblr,
		Flickr,
	};
	
	// Save quality enum
	private enum SAVE_SIZE_ITEM {
		LOW,
		MEDIUM,
		HIGH,
	};
	
	// Execute touch listener. Triggered when Save item up
	private OnTouchListener save_item_listener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While any animation runs the touch is not consumed (false), so taps during open or
			// close never trigger an item.
			if (!Common.isAnimationWorking) {
				// Current touch position
				int x = (int) event.getRawX(); 
				int y = (int) event.getRawY();
				
				SAVE_ITEM tag = null;
				int currentPosition = 0;
				
				// Check touch position is in save item
				for(int i = 0; i < save_item_rect.size(); i++) {
					if (save_item_rect.get(i).contains(x, y)) {
						((LinearLayout) ((LinearLayout) v).getChildAt(i)).getChildAt(0).setPressed(true);
						tag = (SAVE_ITEM) ((LinearLayout) v).getChildAt(i).getTag();
						currentPosition = i;
					} else {
						((LinearLayout) v).getChildAt(i).setPressed(false);
					}
				}
				
				// If action is up and save item is not null, the action will be triggered
				if (event.getAction() == MotionEvent.ACTION_UP && tag != null) {
					saveItemAction(tag);
					((LinearLayout) ((LinearLayout) v).getChildAt(currentPosition)).getChildAt(0).setPressed(false);
				}
				
				return true;
			} else {
				return false;
			}
		}
	};
	
	// Execute touch listener. Triggered when Save quality item up
	private OnTouchListener save_size_item_listener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!Common.isAnimationWorking) {
				// Current touch position
				int x = (int) event.getRawX(); 
				int y = (int) event.getRawY();
				
				SAVE_SIZE_ITEM tag = null;
				int currentPosition = 0;
				
				// Check touch position is in save item
				for(int i = 0; i < save_size_item_rect.size(); i++) {
					if (save_size_item_rect.get(i).contains(x, y)) {
						((LinearLayout) ((LinearLayout) v).getChildAt(i)).getChildAt(0).setPressed(true);
						tag = (SAVE_SIZE_ITEM) ((LinearLayout) v).getChildAt(i).getTag();
						currentPosition = i;
					} else {
						((LinearLayout) v).getChildAt(i).setPressed(false);
					}
				}
				
				// If action is up and save item is not null, the action will be triggered
				if (event.getAction() == MotionEvent.ACTION_UP && tag != null) {
					saveSizeItemAction(tag);
					((LinearLayout) ((LinearLayout) v).getChildAt(currentPosition)).getChildAt(0).setPressed(false);
				}
				
				return true;
			} else {
				return false;
			}
		}
	};
	
	/**
	 * Indexed by the loop position over SAVE_ITEM values, so the order here must match the enum
	 * order, one entry per constant.
	 */
	private final Integer[] save_item_resource = {
			R.drawable.save_gallery, 
			R.drawable.save_send,
			R.drawable.save_insta,
			R.drawable.save_twitter,
			R.drawable.save_fb,
			R.drawable.save_tumblr,
			R.drawable.save_flickr
	};
	
	/**
	 * Same indexing rule as the drawable array: one string per SAVE_ITEM constant, in enum order.
	 */
	private final Integer[] save_item_string = {
			R.string.and_share_camera_roll,
			R.string.share_other_apps,
			R.string.share_instagram,
			R.string.share_twitter,
			R.string.share_facebook,
			R.string.share_tumblr,
			R.string.share_flickr
	};
	
	private LayoutViewController controller;
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public SaveMenuController(Context context, LayoutViewController controller) {
		// Get and set layout view controller and context 
		this.context = context;
		this.controller = controller;
		
		EditActivity activity = (EditActivity)context;
		// Add save items into layout
		addSaveItemLayout(activity);
		
		// Add save size items into layout
		addSaveSizeItemLayout(activity);
	}
	
	/**
	 * Add Save Items to save layout
	 */
	private void addSaveItemLayout(final Activity activity) {
		save_layout = (LinearLayout) activity.findViewById(R.id.save_layout);
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		SAVE_ITEM[] itemList = SAVE_ITEM.values();
		
		for(int i = 0; i < itemList.length; i++) {
			// Skip flickr item for Korean language
			if ((itemList[i] == SAVE_ITEM.Flickr) && (Common.language.equalsIgnoreCase(Locale.KOREAN.toString()))) {
				continue;
			}
			
			View item;
			
			// Select layout depend language
			if (Common.language.equalsIgnoreCase("ar")) {
				item = mInflater.inflate(R.layout.edit_sub_save_item_right, null);
			} else {
				item = mInflater.inflate(R.layout.edit_sub_save_item, null);
			}
			
			ImageView save_item_image = (ImageView) item.findViewById(R.id.save_item_image);
			ImageView save_item_line = (ImageView) item.findViewById(R.id.save_item_line);
			TextView save_item_text = (TextView) item.findViewById(R.id.save_item_text);
			ImageView save_item_login_state = (ImageView) item.findViewById(R.id.save_item_login_state);
			save_item_login_state.setVisibility(View.INVISIBLE);
			String menuString = activity.getString(save_item_string[i]);
			save_item_text.setText(menuString.toUpperCase());
			save_item_image.setImageResource(save_item_resource[i]);
			item.setTag(itemList[i]);
			save_layout.addView(item);
			
			// Remove line for last item
			if (i == itemList.length-1) {
				save_item_line.setVisibility(View.GONE);
			}
		}
		
		save_layout.setOnTouchListener(save_item_listener);
		
		// Listens on the first item's image, so at least one item must have been added above. Text
		// sizes are set here because item heights are only known after layout.
		final ImageView save_item_image = (ImageView) save_layout.getChildAt(0).findViewById(R.id.save_item_image);
		final ViewTreeObserver saveItemVto = save_item_image.getViewTreeObserver();     
		saveItemVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				// Remove view tree observer, then size each item text by the item height.
				OSVersionException.removeOnGlobalLayoutListener(save_item_image, this);
				
				for (int i = 0; i < save_layout.getChildCount(); i++) {
					View child = save_layout.getChildAt(i);
					TextView save_item_text = (TextView) child.findViewById(R.id.save_item_text);
					SystemStringSize.setEditSaveMenuSize(save_item_text, child.getHeight(), activity);
				}
			}
		});
	}
	
	/**
	 * Add Save Size Items to save size layout
	 */
	private void addSaveSizeItemLayout(final Activity activity) {
		save_size_layout = (LinearLayout) activity.findViewById(R.id.save_size_layout);
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		SAVE_SIZE_ITEM[] itemList = SAVE_SIZE_ITEM.values();
		
		for(int i = 0; i < itemList.length; i++) {
			// Remove high size action for low memory devices
			if (Common.MAX_MEMORY < 256 && itemList[i] == SAVE_SIZE_ITEM.HIGH) {
				continue;
			}
			
			View item = mInflater.inflate(R.layout.edit_sub_save_size_item, null);
			
			ImageView save_size_item_line = (ImageView) item.findViewById(R.id.save_size_item_line);
			TextView save_size_text = (TextView) item.findViewById(R.id.save_size_text);
			
			// Save views for changing save size depend current frame size.
			saveSizeTextViews.put(itemList[i], save_size_text);
			
			item.setTag(itemList[i]);
			save_size_layout.addView(item);
			
			// Remove line for last item
			if (i == itemList.length-1) {
				save_size_item_line.setVisibility(View.GONE);
			}
		}
		
		final ViewTreeObserver saveSizeVto = save_size_layout.getViewTreeObserver();     
		saveSizeVto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {			
			@Override
			public void onGlobalLayout() {
				// Remove view tree observer, then size each item text by the item height.
				OSVersionException.removeOnGlobalLayoutListener(save_size_layout, this);
				
				for (int i = 0; i < save_size_layout.getChildCount(); i++) {
					View child = save_size_layout.getChildAt(i);
					TextView save_size_text = (TextView) child.findViewById(R.id.save_size_text);
					SystemStringSize.setEditSaveMenuSize(save_size_text, child.getHeight(), activity);
				}
			}
		});
		
		save_size_layout.setOnTouchListener(save_size_item_listener);
	}
	
	/**
	 * Add save item rects for execute touch listener
	 */
	private void addSaveItemRectList() {
		// Filled once, from getGlobalVisibleRect, which gives screen coordinates matching getRawX
		// and getRawY in the touch listeners. Later calls do nothing until the list is cleared, as
		// setConfigurationChange does on tablets.
		if (save_item_rect.isEmpty()) {
        	for (int i = 0; i < save_layout.getChildCount(); i++) {
        		Rect rect = new Rect();
    			save_layout.getChildAt(i).getGlobalVisibleRect(rect);
    			save_item_rect.add(rect);
    		}
        }
	}
	
	/**
	 * Add save size item rects for execute touch listener
	 */
	private void addSaveSizeItemRectList() {
		// Same once-only rule as the save item rects, using the same screen coordinates as the
		// touch listener.
		if (save_size_item_rect.isEmpty()) {
        	for (int i = 0; i < save_size_layout.getChildCount(); i++) {
        		Rect rect = new Rect();
    			save_size_layout.getChildAt(i).getGlobalVisibleRect(rect);
    			save_size_item_rect.add(rect);
    		}
        }
	}
	
	// Save size item current text views
	HashMap<SAVE_SIZE_ITEM, TextView> saveSizeTextViews = new HashMap<SAVE_SIZE_ITEM, TextView>();
	/**
	 * Refresh save size
	 */
	public void refreshSaveSizeItems() {
		// Change save item texts to fit current frame
		SAVE_SIZE_ITEM[] itemList = SAVE_SIZE_ITEM.values();
		
		// Each label shows the pixel size the save will produce for the current layout at that
		// quality, computed fresh on every call so it follows the current frame.
		Size<Integer> highQualitySize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.High, controller.getViewSizeForSave());
		Size<Integer> mediumQualitySize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Medium, controller.getViewSizeForSave());
		Size<Integer> lowQualitySize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Low, controller.getViewSizeForSave());
		
		for (int i = 0; i < itemList.length; i++) {
			// Remove high size action for low memory devices
			if (Common.MAX_MEMORY < 256 && itemList[i] == SAVE_SIZE_ITEM.HIGH) {
				continue;
			}
			
			TextView save_size_text = saveSizeTextViews.get(itemList[i]);
			
			if (save_size_text != null) {
				if (itemList[i] == SAVE_SIZE_ITEM.HIGH) {
					save_size_text.setText((context.getString(R.string.save_quality_high) + " (" + highQualitySize.width + "x" + highQualitySize.height + ") ").toUpperCase());
				} else if (itemList[i] == SAVE_SIZE_ITEM.LOW) {
					save_size_text.setText((context.getString(R.string.save_quality_low) + " (" + lowQualitySize.width + "x" + lowQualitySize.height + ") ").toUpperCase());
				} else {
					// On devices below the memory threshold the HIGH item is absent, so the medium
					// size is shown under the high label.
					if (Common.MAX_MEMORY < 256) {
						save_size_text.setText((context.getString(R.string.save_quality_high) + " (" + mediumQualitySize.width + "x" + mediumQualitySize.height + ") ").toUpperCase());
					} else {
						save_size_text.setText((context.getString(R.string.save_quality_medium) + " (" + mediumQualitySize.width + "x" + mediumQualitySize.height + ") ").toUpperCase());
					}
				}
			}
		}
	}
	
	public boolean isSaveLayoutShown() {
		return save_layout.isShown();
	}
	
	public boolean isSaveSizeShown() {
		return save_size_layout.isShown();
	}
	
	/**
	 * Appears and disappears save item layout 
	 * @param isTurnOn - is turn on
	 * turn on : appear save item layout, turn off : disappear save item layout
	 */
	public void toggleSaveLayout(boolean isTurnOn) {
		// Check for already appears
		if (save_layout.isShown() != isTurnOn) {
			controller.setViewInteractionEnabled(!isTurnOn);
			SlotManager.sharedInstance().setSlotInteractionEnabled(!isTurnOn);
			DecoLayout.setInteractionEnabled(!isTurnOn);
			
			// Appears save layout
			if(isTurnOn) {
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.hideTapHere();
				}
				EditActivity.subviewController.setAdjustResetButtonHidden(true, true);
				EditActivity.subviewController.setShuffleButtonHidden(true, true);
				EditActivity.subviewController.hideShuffleTapHere();
				// The quality menu is closed first so only one of the two menus is visible at a
				// time.
				toggleSaveSizeLayout(false);
				save_layout.setVisibility(View.VISIBLE);
				
				Animation openSaveLayoutAnimation = AnimationCreator.createAppearFromBottomAnimation(450L, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Add save item rects
						addSaveItemRectList();
						Common.isAnimationWorking = false;
						if (EditActivity.globalAccess != null) {
							EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
						}
					}
				});
				
				save_layout.startAnimation(openSaveLayoutAnimation);
				
				if (EditActivity.globalAccess != null) {
					// The whole screen is blocked from touches after the animation starts;
					// onAnimationEnd above lifts the block.
					EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
				}
				
			}  
			// Close save layout
			else {
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.showTapHere();
				}
				Animation closeSaveLayoutAnimation = AnimationCreator.createDisappearToBottomAnimation(450L, Util.basic_listener);
				closeSaveLayoutAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Recover adjust items 
						if (EditActivity.current_main_page == EditMode.Frame) {
							if (EditActivity.subviewController != null) {
								EditActivity.subviewController.setAdjustResetButtonHidden(false, true);
								EditActivity.subviewController.setShuffleButtonHidden(false, true);
							}
						} 
						Common.isAnimationWorking = false;
					}
				});
				
				// Made invisible before the animation starts; the disappear animation still plays
				// on the view.
				save_layout.setVisibility(View.INVISIBLE);
				save_layout.startAnimation(closeSaveLayoutAnimation);
			}
		}
	}
	
	/**
	 * Appears and disappears save size item layout 
	 * @param isTurnOn - is turn on
	 * turn on : appear save size item layout, turn off : disappear save size item layout
	 */
	public void toggleSaveSizeLayout(boolean isTurnOn) {
		// Check for already appears
		if (save_size_layout.isShown() != isTurnOn) {
			// Disable interaction
			controller.setViewInteractionEnabled(!isTurnOn);
			SlotManager.sharedInstance().setSlotInteractionEnabled(!isTurnOn);
			DecoLayout.setInteractionEnabled(!isTurnOn);
			
			// Hide save reset button
			if (EditActivity.current_main_page == EditMode.Frame) {
				EditActivity.subviewController.setAdjustResetButtonHidden(isTurnOn, true);
				EditActivity.subviewController.setShuffleButtonHidden(isTurnOn, true);
			}
			
			// Appears save size layout
			if(isTurnOn) { 
				// Labels are refreshed before the menu appears, so the sizes match the current
				// frame.
				refreshSaveSizeItems();
				
                // Set animation for close save layout
 				Animation closeSaveLayoutAnimation = AnimationCreator.createDisappearToBottomAnimation(450L, Util.basic_listener);
 				// The save list slides out while the quality list slides in, both on 450 ms
 				// animations.
 				save_layout.setVisibility(View.INVISIBLE);
 				save_size_layout.setVisibility(View.VISIBLE);
 				save_layout.startAnimation(closeSaveLayoutAnimation);
 				
 				// Set animation opening save size layout
 				Animation openSaveSizeLayoutAnimation = AnimationCreator.createAppearFromBottomAnimation(450L, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Add save size item rects
						addSaveSizeItemRectList();
						Common.isAnimationWorking = false;
						if (EditActivity.globalAccess != null) {
							EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
						}
					}
				});
 				
 				save_size_layout.startAnimation(openSaveSizeLayoutAnimation);
 				if (EditActivity.globalAccess != null) {
 					EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
 				}
				
			}
			// Close save size layout
			else {
                // Set animation for close save size layout
 				Animation closeSaveSizeLayoutAnimation = AnimationCreator.createDisappearToBottomAnimation(450L, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Common.isAnimationWorking = false;
						if (EditActivity.globalAccess != null) {
							EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
						}
					}
				});
 				save_size_layout.startAnimation(closeSaveSizeLayoutAnimation);
				
 				// The touch block set here is lifted in the close animation's onAnimationEnd.
 				save_size_layout.setVisibility(View.INVISIBLE); 
 				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
				}
			}
		}
	}
	
	/**
	 * Used before an actual save: interaction is re-enabled and both menus are hidden at once,
	 * with no animation.
	 */
	public void prepareSave() {
		controller.setViewInteractionEnabled(true);
		SlotManager.sharedInstance().setSlotInteractionEnabled(true);
		DecoLayout.setInteractionEnabled(true);
		
		// Invisible save menus
		save_layout.setVisibility(View.INVISIBLE);
		save_size_layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Save item action
	 * @param tag - save item
	 */
	private void saveItemAction(SAVE_ITEM tag) {
		// The static share state is reset on every tap so a previous target's package name or
		// share flag never carries over into this save.
		shareSNSPackageName = null;
		snsName = tag;
		isSendToOutherApps = false;
		
		// Gallery
		if (tag == SAVE_ITEM.Gallery) {
			// Appear save quality layout
			toggleSaveSizeLayout(true);
		}
		// Other apps
		else if (tag == SAVE_ITEM.Share) {
			// Sending to other apps always saves at medium quality without showing the quality
			// menu.
			isSendToOutherApps = true;
			if (delegate != null) {
				delegate.onSaveSizeButtonUp(SaveQuality.Medium);
			}
		}
		// Instagram, Twitter, Facebook, Tumblr, Flickr
		else {
			String packageName = "";
			
			if (tag == SAVE_ITEM.Instagram) {
				packageName = new String("com.instagram.android");
			} else if (tag == SAVE_ITEM.Twitter) {
				packageName = new String("com.twitter.android");
			} else if (tag == SAVE_ITEM.Facebook) {
				packageName = new String("com.facebook.katana");
			} else if (tag == SAVE_ITEM.Tumblr) {
				packageName = new String("com.tumblr");
			} else if (tag == SAVE_ITEM.Flickr) {
				packageName = new String("com.yahoo.mobile.client.android.flickr");
			}  
			
			// Check the app install. if not installed, execute installCheckListener.
			if (isInstalledApp(packageName)) {
				FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.SNS.toString(), FlurryKey.SNSValue.toString(), snsName.toString());
				shareSNSPackageName = packageName;
				if (delegate != null) {
					delegate.onSaveSizeButtonUp(SaveQuality.Medium);
				}
			} else {
				if (install_delegate != null) {
					install_delegate.onAppNotInstalled();
				}
			}
		}
	}
	
	/**
	 * Save size item action
	 * @param tag - save size item
	 */
	private void saveSizeItemAction(SAVE_SIZE_ITEM tag) {
		// The starting value is always overwritten below; any tag other than HIGH or LOW maps to
		// medium.
		SaveQuality selectedQuality = SaveQuality.High;
		
		if (tag == SAVE_SIZE_ITEM.HIGH) {
			selectedQuality = SaveQuality.High;
		} else if (tag == SAVE_SIZE_ITEM.LOW) {
			selectedQuality = SaveQuality.Low;
		} else {
			selectedQuality = SaveQuality.Medium;
		}
		
		if (delegate != null) {
			delegate.onSaveSizeButtonUp(selectedQuality);
		}
	}
	
	/**
	 * Check app install. this function gets list of all installed applications and check package name.
	 * @param packageName - check app package
	 */
	private boolean isInstalledApp(String packageName) {
		boolean isInstalled = false;
		PackageManager pkm = this.context.getPackageManager();
		List<ApplicationInfo> appList = pkm.getInstalledApplications(PackageManager.GET_META_DATA);          
		for (ApplicationInfo appInfo : appList) {
			if (appInfo.packageName.equals(packageName)) {
				isInstalled = true;
				break;
			}
		}
		
		return isInstalled;
	}
	
	/**
	 * Rebuild the touch rects of the save menus on tablets after a configuration change.
	 */
	public void setConfigurationChange() {
		// Rects hold screen positions, so after a configuration change they are cleared and taken
		// again. This happens only on tablets.
		if(Common.isTablet) {
			save_item_rect.clear();
		    save_size_item_rect.clear();
		    addSaveItemRectList();
		    addSaveSizeItemRectList();
		}
	}
}
