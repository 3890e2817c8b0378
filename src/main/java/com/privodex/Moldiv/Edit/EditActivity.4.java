package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.MagazineElement;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Save.ProgressChangeExecutor;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity
		implements DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate,
				SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea,
				SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate,
				SubviewController.SubviewControllerDelegate, EmptyViewDelegate, TextInfoDelegate,
				FilterListView.FilterListViewDelegate, IAPPurchaseFinishDelegate,
				LayoutViewController.LayoutViewControllerDelegate, SlotManager.SlotManagerDelegate,
				WrapView.WrapViewEventDelegate {

	private boolean isBackEnabled = false;
	// Edit view of current working
	public static EditActivity globalAccess = null;

	// Save data after process for reusing
	private static Bitmap cachedScreenShot = null;
	public static int cachedStitchViewOffset = 1;

	// Touch Blocker View
	private ImageView mainTouchBlockerView = null;
	private boolean mainTouchBlocked = false;

	public LayoutViewController controller = null;
	private BottomMenuController bottomMenuController = null;

	public enum EditMode {
		Frame, Text, Stamp
	}

	public static EditMode current_main_page = EditMode.Frame;
	private int currentSubMenuID = R.id.menu_frame;

	public enum TouchBlockArea {
		ALL, BottomMenu
	}

	public static String previousLayoutName = new String("Empty");

	public static boolean shouldStitchScroll = true;

	public static SubviewController subviewController = null;

	private ViewTreeObserver.OnGlobalLayoutListener getKeyboardHeightListener = null;

	private RelativeLayout edit_activity_base_layout;

	private RelativeLayout layout_area;

	private DecoLayout deco_layout;

	private boolean keyboardHeightListenerCalled = false;

	private TextSeekbarSpoidView_Indicator spoid_indicator;

	private RelativeLayout upgrade_layout;

	private boolean isPictureLoadFirst;

	private boolean isCollageFirst;

	private void afterViewAppear(Layout currentLayout) {
		subviewController.setScreenShotViewVisibility(View.INVISIBLE);

		if (Build.VERSION.SDK_INT >= 16 && getIntent().hasExtra("SaveActivity")
				&& getIntent().getExtras().getBoolean("SaveActivity"))
			bottomMenuController.toggleBottomMenu(false);

		// The cached screenshot covered the view during the transition. Clear it from the view
		// before recycling so the view never draws a recycled bitmap.
		if (cachedScreenShot != null) {
			subviewController.setScreenShotViewImage(null);

			cachedScreenShot.recycle();
			cachedScreenShot = null;
		}

		// Add deco items to the layout
		Executor addDecoItem = new Executor() {
			@Override
			public void execute() {
				deco_layout.addDecoItems(controller);
			}
		};

		Executor completion = null;

		// The first load blocks all touches while the popup menu is shown, and the completion must
		// unblock them. Each path below calls mainTouchBlock(false, ...), directly or after the
		// 800 ms delay, so a new path that skips it leaves the screen frozen.
		if (isPictureLoadFirst) {
			final Layout currentLayout_copy = currentLayout;
			final Layout.LayoutType layoutType = currentLayout_copy.getType();

			completion = new Executor() {
				@Override
				public void execute() {
					// Add deco if stich
					if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
						addDecoItem.execute();
					}

					// Pop up menu at the first filled slot if not a stitch or collage
					if (layoutType != Layout.LayoutType.Stitch && layoutType != Layout.LayoutType.Collage) {
						showPopupMenuAtSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());

						// PopupMenu.currentPopupMenu is dereferenced here without a null check,
						// unlike the delayed unblock below. This relies on showPopupMenuAtSlot
						// having just set it.
						PopupMenu.currentPopupMenu.setTouchEnabled(false);
						mainTouchBlock(true, TouchBlockArea.ALL);
					}

					// Show upgrade view after load picture if not upgraded
					if(IAPManager.upgrade_order == false){
						upgrade_layout.postDelayed(new Runnable() {

							@Override
							public void run() {
								setToggleEmptyView(true, 0.9f, null);
								toggleUpgradePushUpAnimation(true);
								toggleCloseButton(true);
								mainTouchBlock(false, TouchBlockArea.ALL);
								if (PopupMenu.currentPopupMenu != null) {
									PopupMenu.currentPopupMenu.setTouchEnabled(true);
								}
							}
						}, 800);
					} else {
						mainTouchBlock(false, TouchBlockArea.ALL);
						if (PopupMenu.currentPopupMenu != null) {
							PopupMenu.currentPopupMenu.setTouchEnabled(true);
						}
						if(isCollageFirst){
							setToggleEmptyView(true, 0.7f, Util.none_listener);
							toggleCollageTutorialAnimation(true);
						}
					}

					// Remember that pictures have been loaded once
					Common.editor.putBoolean("isPictureLoadFirst", false);
					Common.editor.commit();

					// Show tap here guide
					subviewController.showTapHere(getApplicationContext(), controller, isBackEnabled,
							current_main_page);
				}
			};
		}
		else {
			final Layout.LayoutType layoutType = currentLayout.getType();

			completion = new Executor() {
				@Override
				public void execute() {
					// The completion may run off the UI thread, so the unblock is posted to it.
					// The tap-here guide and deco insertion below run on whatever thread calls
					// execute.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});
					subviewController.showTapHere(getApplicationContext(), controller, true, current_main_page);

					if (layoutType == Layout.LayoutType.Stitch) {
						addDecoItem.execute();
					}
				}
			};
			if(isCollageFirst){
				setToggleEmptyView(true, 0.7f, Util.none_listener);
				toggleCollageTutorialAnimation(true);
			}
		}
		// Animate slot's appearance after appeared
		SlotManager.sharedInstance().animateAppearSlotsWithNewImage(currentLayout, controller,
				new ProgressChangeExecutor() {
					@Override
					public void execute(final int progress) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Progress runs from 0 to 100. At 0 the bar is shown, and at 100
								// it is hidden 500 ms later. The hide checks subviewController for
								// null because cleanUp may have released it during the delay.
								if (progress == 0)
									subviewController.setLoadProgressVisibility(View.VISIBLE);

								subviewController.setLoadProgressValue(progress);

								if (progress == 100) {
									new Handler() {

										@Override
										public void handleMessage(Message msg) {
											if (subviewController != null)
												subviewController.setLoadProgressVisibility(View.INVISIBLE);
										}

									}.sendEmptyMessageDelayed(0, 500);
								}
							}
						});
					}
				}, completion);

		// The parameter is reassigned here, so the branch below goes by the layout LayoutManager
		// holds now, not the one passed in. The completions above captured the passed layout's
		// type before this point.
		currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		Layout.LayoutType currentLayoutType = currentLayout.getType();

		// Non-stitch layouts get their deco items at once, while the slot animation is still
		// running. Stitch layouts get them only inside the completion, after the animation ends,
		// so that path must keep calling addDecoItem.
		if (currentLayoutType != Layout.LayoutType.Stitch) {
			addDecoItem.execute();
		}
	}

	private void setSaveFinishAction() {

		// The extra is removed right away so this save-finish flow runs only once per intent, even
		// if it is called again.
		if (getIntent().hasExtra("SaveActivity") && getIntent().getBooleanExtra("SaveActivity", false)) {
			getIntent().removeExtra("SaveActivity");

			// SaveCount defaults to 1 and is raised by one on each path except the SNS and
			// send-to-other-apps paths. With the default of 1, the first counted finish writes 2,
			// and the review dialog appears on the next finish.
			int saveCount = Common.pref.getInt("SaveCount", 1);

			if (SaveMenuController.shareSNSPackageName != null && !SaveMenuController.shareSNSPackageName.equals("")) {
				try {
					setToggleEmptyView(false, 0.0f, null);

					String packageName = SaveMenuController.shareSNSPackageName;
					// The static package name is cleared before use so a later resume does not
					// share again.
					SaveMenuController.shareSNSPackageName = null;

					PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

					final Intent intent_share_list = new Intent(android.content.Intent.ACTION_SEND);
					intent_share_list.setType("image/*");
					intent_share_list.putExtra(Intent.EXTRA_TEXT, getString(R.string.and_sns_app_link_hashtag));
					intent_share_list.putExtra(Intent.EXTRA_STREAM, LayoutSaveImageCreator.savedUri);
					intent_share_list.setPackage(info.applicationInfo.packageName);

					// Twitter and Instagram get the intent directly. The others first show a
					// dialog that copies the hashtag text to the clipboard before launching.
					if (SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Twitter
							|| SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Instagram) {
						startActivity(intent_share_list);
					} else {
						createDialog(Common.DialogIndex.Save_ShareSNSPost, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String tagText = "#Moldiv ";
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Copied Text", tagText);
								clipboard.setPrimaryClip(clip);

								startActivity(intent_share_list);
								dialog.dismiss();
							}
						}).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					createDialog(Common.DialogIndex.Save_ShareSNS).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (SaveMenuController.isSendToOutherApps) {
				// Send the saved picture to other apps
				setToggleEmptyView(true, 0.9f, Util.none_listener);
				SaveMenuController.isSendToOutherApps = false;

				getShareAppList();

			} else if (saveCount == 2 && MarketValues.curMarketType != MarketValues.MarketType.AppFree
					&& MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
				// Ask for a review after the second save
				setToggleEmptyView(false, 0.0f, null);
				saveCount++;

				createDialog(Common.DialogIndex.Save_RateReview).show();

			} else {

				// Stamp upgrade
				if(IAPManager.upgrade_order == false){
					setUpgradeAd();
					saveCount++;
				} else {
					setToggleEmptyView(false, 0.0f, null);
					saveCount++;
				}
			}

			Common.editor.putInt("SaveCount", saveCount);
			Common.editor.commit();
		}

		// Reset the static saved uri
		LayoutSaveImageCreator.savedUri = null;
	}

	private void getShareAppList() {
		Intent intent_share = new Intent(android.content.Intent.ACTION_SEND);
		intent_share.setType("image/*");

		List<Intent> intent_share_target = new ArrayList<Intent>();
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent_share,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : list) {
			if (!info.activityInfo.packageName.equals("com.instagram.android")
					&& !info.activityInfo.packageName.equals("com.facebook.katana")
					&& !info.activityInfo.packageName.equals("com.tumblr")
					&& !info.activityInfo.packageName.equals("com.twitter.android")
					&& !info.activityInfo.packageName.equals("com.yahoo.mobile.client.android.flickr")) {
				final Intent intent_share_list = new Intent(android.content.Intent.ACTION_SEND);
				intent_share_list.setType("image/png");
				intent_share_list.putExtra(Intent.EXTRA_STREAM, LayoutSaveImageCreator.savedUri);
				intent_share_list.setPackage(info.activityInfo.packageName);

				intent_share_target.add(intent_share_list);
			}
		}

		// Throws IndexOutOfBoundsException when every resolved share target is in the excluded
		// list, because remove(0) runs on an empty list. The first remaining intent becomes the
		// chooser's base target and the rest go in as EXTRA_INITIAL_INTENTS.
		Intent chooserIntent = Intent.createChooser(intent_share_target.remove(0),
				getString(R.string.and_main_save_share_title));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intent_share_target.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, 1004004);
	}

	private void refreshBottomSubMenu() {

		int id = 0;

		if (current_main_page == EditMode.Frame)
			id = R.id.menu_frame;
		else if (current_main_page == EditMode.Text)
			id = R.id.menu_text;
		else if (current_main_page == EditMode.Stamp)
			id = R.id.menu_stamp;

		// Switch the bottom sub menu if the page changed
		if (currentSubMenuID != id) {
			EditMode modeToLoad = EditMode.Frame;
			switch (id) {
				case R.id.menu_frame:
					modeToLoad = EditMode.Frame;
					break;

				case R.id.menu_text:
					modeToLoad = EditMode.Text;
					break;
				case R.id.menu_stamp:
					modeToLoad = EditMode.Stamp;
					break;
			}
			// Undo select previous selected bottom menu
			((ImageView) findViewById(currentSubMenuID)).setSelected(false);
			((ImageView) findViewById(id)).setSelected(true);

			// Apply bottom menu
			bottomMenuController.setMainSubMenu(id);

			currentSubMenuID = id;
			current_main_page = modeToLoad;
		}
	}

	private void refreshDecoLayout() {
		int id = 0;

		if (current_main_page == EditMode.Frame) {
			id = R.id.menu_frame;
		} else if (current_main_page == EditMode.Text)
			id = R.id.menu_text;
		else if (current_main_page == EditMode.Stamp)
			id = R.id.menu_stamp;

		// Refresh sub buttons of the current deco menu
		switch (id) {
			case R.id.menu_text:
				DecoLayout.text_layout.setInactiveSubButtons();

				break;
			case R.id.menu_stamp:
				// The stamp sub-buttons are active only while at least one stamp item exists.
				if (!DecoLayout.stamp_layout.checkHasStampItem()) {
					DecoLayout.stamp_layout.setInactiveSubButtons();
				} else {
					DecoLayout.stamp_layout.setActiveSubButtons();
				}
				break;
			default:
				break;
		}
	}

	private void cleanUp() {
		cleanUp(false);
	}

	private void cleanUp(boolean toSaveActivity) {

		// isBackEnabled guards the teardown so it runs at most once. It is cleared first so a
		// re-entrant call does nothing.
		if (isBackEnabled) {
			isBackEnabled = false;

			MemCache.memCache.recycleAll();

			// Magazine views are made again on the next load
			final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
			if (currentLayout != null && currentLayout.getType() == Layout.LayoutType.Magazine) {
				for (MagazineElement element : currentLayout.getMagazineElements()) {
					element.setIsViewMade(false); // load again
				}
			}
			DecoParentLayout.setPrevClipRectHeight();

			// The keyboard-height listener is removed only if it has not fired yet. This implies
			// it removes itself once it has been called.
			if (!keyboardHeightListenerCalled)
				OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout,
						getKeyboardHeightListener);

			shouldStitchScroll = true;

			// Read controller.view's stitch offset before the views are released below. 1 is the
			// value used for layouts that are not stitch.
			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				cachedStitchViewOffset = controller.view.getStitchOffsetY();
			} else {
				cachedStitchViewOffset = 1;
			}

			if (PopupMenu.isPopupMenuShowing) {
				ViewGroup parent = (ViewGroup) PopupMenu.currentPopupMenu.getParent();
				if (parent != null)
					parent.removeView(PopupMenu.currentPopupMenu);
			}

			subviewController.hideTapHere();

			// Freeze the visible frame as a screenshot before the views are removed, so the screen
			// does not go blank during the transition.
			coverWithScreenShot(false);

			if (PopupMenu.isPopupMenuShowing)
				PopupMenu.currentPopupMenu.hide();

			DecoLayout.deco_item_layout.removeAllViews();
			spoid_indicator.removeAllBitmap();

			mainTouchBlock(true, TouchBlockArea.ALL);

			SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

			controller.cleanUp();

			controller.view.removeAllViews();
			controller.wrapView.removeAllViews();

			globalAccess = null;

			if (LayoutManager.sharedInstance().getCurrentLayout() != null) {
				previousLayoutName = LayoutManager.sharedInstance().getCurrentLayout().getName();
			} else
				previousLayoutName = String.format("empty");

			mainTouchBlockerView = null;

			SlotManager.sharedInstance().setDelegate(null);
			SlotManager.sharedInstance().setEditArea(null);
			deco_layout.cleanUp(controller);
			deco_layout = null;

			// Detach wrapView and clear all delegates before dropping the controller, because the
			// static managers would otherwise keep referencing this activity.
			layout_area.removeView(controller.wrapView);
			layout_area = null;

			controller.setDelegate(null);
			controller.setEditArea(null);
			controller.wrapView.setEventDelegate(null);
			controller.wrapView = null;
			controller.view = null;
			controller = null;

			ImageManager.sharedInstance().disposeAllPreviewImage();

			// Release subview controller
			subviewController.cleanUp();
			subviewController = null;

			MainActivity.iapManager.setIAPFinishListener(null);

			// Clean up ratio values only when not going to save activity
			if (toSaveActivity == false) {
				DecoParentLayout.cleanRatioValues();
			}
		}
	}

	/**
	 * With useCachedImage false, the screen is shot twice. The first shot, with blur, covers the
	 * screen now. The second, taken with the blur view hidden, replaces cachedScreenShot for the
	 * next time the view appears.
	 */
	private void coverWithScreenShot(boolean useCachedImage) {
		Bitmap screenShot = null;

		if (useCachedImage) {
			screenShot = cachedScreenShot;
		} else {
			screenShot = takeScreenShot();

			if (cachedScreenShot != null) {
				cachedScreenShot.recycle();
				cachedScreenShot = null;
			}

			subviewController.setBlurImageViewVisibility(View.INVISIBLE);

			cachedScreenShot = takeScreenShot();

			subviewController.setBlurImageViewVisibility(View.VISIBLE);
		}

		if (screenShot != null) {
			subviewController.setScreenShotViewImage(screenShot);
			subviewController.setScreenShotViewVisibility(View.VISIBLE);
		}
	}

	private Bitmap takeScreenShot() {
		// Deselect the save button on tablets
		if (Common.isTablet) {
			((ImageView) findViewById(R.id.menu_save)).setSelected(false);
		}

		// The bitmap is ARGB_8888, so it takes 4 bytes per pixel, about 8 MB for a 1080x1920
		// layout. It fails if the layout has not been measured yet and its size is 0.
		Bitmap baseImage = Bitmap.createBitmap(edit_activity_base_layout.getWidth(),
				edit_activity_base_layout.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas baseCanvas = new Canvas(baseImage);

		edit_activity_base_layout.draw(baseCanvas);

		return baseImage;
	}

	/**
	 * Does nothing except log when the blocker view has been released, for example after cleanUp.
	 */
	public void mainTouchBlock(boolean isBlock, TouchBlockArea area) {
		if (mainTouchBlockerView == null)
			Log.i("mainBottomMenuTouchBlock", "mainTouchBlockerView null");
		else {
			RelativeLayout.LayoutParams blockerViewParams = null;
			if (area == TouchBlockArea.ALL) {
				blockerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				blockerViewParams.topMargin = 0;
			} else {
				// BottomMenu blocks only the strip below the edit area. The blocker is the base
				// height minus the edit-area height tall and starts at that height. For example,
				// 1920 - 1500 gives a 420 px blocker at top 1500.
				Rect editRect = getCurrentArea(false);
				int height = edit_activity_base_layout.getHeight() - editRect.height();
				blockerViewParams = new RelativeLayout.LayoutParams(editRect.width(), height);
				blockerViewParams.topMargin = editRect.height();
			}

			mainTouchBlocked = isBlock;

			mainTouchBlockerView.setVisibility((isBlock) ? View.VISIBLE : View.INVISIBLE);
			mainTouchBlockerView.setLayoutParams(blockerViewParams);

			if (!isBlock) {

				if (area == TouchBlockArea.BottomMenu) {
					blockerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}
			}
		}
	}

}
