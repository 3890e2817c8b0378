/*
 * Drives stamp decorations on the edit canvas and the stamp shop popup that supplies them. Touches
 * reach deco_item_listener, which hit-tests the shared DecoLayout.deco_list, sets the
 * isStamp/isScale/isMulti/isRemove flags and feeds a GestureDetector for taps, drags and long
 * presses. selected_item indexes that same list, so every insert, removal or reorder must be
 * followed by a call that re-picks it. The shop is a ViewFlipper whose pages are switched by
 * setShopPage and opened or closed by shop_toggle_action. Choosing a stamp there builds a
 * StampControlView, appends it on top and closes the shop. The global Common.isAnimationWorking
 * flag, set by most animations here, makes touches and buttons ignore input until the animation
 * ends.
 */
package com.privodex.Moldiv.Deco;

import static com.privodex.Moldiv.Deco.DecoLayout.deco_list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView.TouchStatus;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Drag_Drop.DragSortListView;
import com.privodex.Moldiv.Deco.sub.Stamp.DragListAdapter;
import com.privodex.Moldiv.Deco.sub.Stamp.ExpandableChildAdapter;
import com.privodex.Moldiv.Deco.sub.Stamp.ExpandableGroupAdapter;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampInfo;
import com.privodex.Moldiv.Deco.sub.Stamp.StampItemInfo;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.EditActivity.EditMode;
import com.privodex.Moldiv.Edit.EditActivity.TouchBlockArea;
import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.Layout.LayoutType;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.MagazineAttachment;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.FlurryLogEventCommon.FlurryCategory;
import com.privodex.Util.FlurryLogEventCommon.FlurryKey;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.PopUpRelativeLayout;
import com.privodex.Util.Vungle.VungleManager;
import com.vungle.publisher.EventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

/**
 * The three interfaces route reorder-list drops, shop child clicks and group edit-button clicks
 * back here. The constructor casts its Context to EditActivity for every view lookup, so it must
 * be given that activity.
 */
public class StampLayout implements DragSortListView.DropListener, ExpandableGroupAdapter.ChildClickListener,
		ExpandableGroupAdapter.EditButtonDelegate {

	/**
	 * Receives touch begin/end, dragging, collage double-tap events and answers isRemovePosition;
	 * set through setDelegate after construction.
	 */
	private DecoLayoutDelegate delegate = null;

	// Get & Set - Context
	private Context context = null;

	public void setContext(Context ctx) {
		context = ctx;
	}

	public Context getContext() {
		return context;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Deco & SubView Interaction
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private LayoutViewController controller = null;

	public void setController(LayoutViewController controller) {
		this.controller = controller;
	}

	public static final int STAMP_BUTTON = 100;
	public static final int BACK_BUTTON = -1;

	public static final int STAMP = 100;
	public static final int SCALE = 200;
	public static final int EDIT = 300;
	public static final int VERTICAL = 400;
	public static final int CLEAR = 500;
	public static final int CANCEL = 600;

	// DragSortListView
	private DragSortListView dnd_listview;
	private DragListAdapter dnd_adapter;

	// deco layout & current item index
	private RelativeLayout deco_item_layout;
	/**
	 * Index into deco_list of the item that touches and the copy/erase buttons act on, -1 for
	 * none. Inserts, removals and sorting shift indexes, so each such path reassigns it through
	 * sorting, updateSelectedItemIndex or checkSelectedItem.
	 */
	public int selected_item = -1;

	// touch state
	public boolean isStamp, isScale;
	private boolean isRemove, isMulti;
	/**
	 * Pinch baseline captured at the second finger's ACTION_POINTER_DOWN; a zero touch_scale or
	 * touch_degree means "not captured yet", so the first pinch ACTION_MOVE records it.
	 */
	private float previous_gap_x, previous_gap_y, previousX, previousY, touch_scale, previous_scale,
			touch_degree, previous_degree;
	/**
	 * Set by startPushAction; while true, touch events after the switch go straight to the item's
	 * scrollBy(event) instead of the gesture detector.
	 */
	private boolean isLongPress = false;
	/**
	 * True after setInactiveSubButtons found no stamp left; child_listener checks it to switch the
	 * copy and erase icons back on.
	 */
	private boolean isEmpty;

	// deco option button
	private ImageView mainSub_Stamp_copy, mainSub_Stamp_erase;

	// stamp shop upgrade
	public UpgradeStampDelegate stampUpgrade_listener;

	public interface UpgradeStampDelegate {
		public void onClickStampUpgrade();
	}

	// clear stamp
	public ClearStampDelegate clear_listener;

	public interface ClearStampDelegate {
		public void onClearStamp();
	}

	// setting current stamp shop page
	public int currentStampShopPage = DecoShopUtil.SHOP_PAGE_EXPAND;

	// popup stamp shop layout
	public PopUpRelativeLayout stamp_layout;

	// true while the expandable list is scrolling
	public boolean isExpandableScrolling = false;

	// dialog indexes for createDialog(int)
	private final int MOVE_TO_EXPAND = 1010, NETWORK_DISCONNECTED = 1011;

	// stamp shop 1 layout
	public ViewFlipper stamp_shop_layout;

	// tablet detail page
	private ImageView stamp_shop_page4_bg;
	/**
	 * Found only when Common.isTablet, so it stays null on phones and is only touched inside
	 * tablet branches.
	 */
	private PopUpRelativeLayout stamp_shop_page4;

	// expandableListView
	private ExpandableListView expandable_listview;
	private ExpandableGroupAdapter expandable_adapter;

	// close buttons
	private ImageView shop_close_button1, shop_close_button2, shop_close_button4;

	// Layout From : Left, Top, Right, Bottom
	public enum LayoutArea {
		LEFT, TOP, RIGHT, BOTTOM
	};

	// stamp shop 4 layout
	private ScrollView stamp_detail_scrollview;
	private ImageView shop_inapp_detail_group, shop_inapp_detail_hot;
	private TextView shop_inapp_detail_buy1_txt;
	private RelativeLayout shop_inapp_detail_layout;
	private LinearLayout shop_inapp_detail_vungle_layout;
	private TextView shop_inapp_detail_name, shop_inapp_detail_state;
	private GridView shop_inapp_detail_gridview;
	private ExpandableChildAdapter shop_inapp_detail_gridview_adapter;
	private ImageView shop_inapp_detail_poster_detail, shop_inapp_detail_poster1, shop_inapp_detail_poster2;
	/**
	 * Group index shown on the detail page, set by setDecoToDetailPage; the buy and poster
	 * listeners read it, and group 1 is the one unlocked by watching an ad rather than by
	 * purchase.
	 */
	private int detail_page;

	// stamp shop page change listener
	private OnClickListener shopCloseListener = new OnClickListener() {

		// Every button leads back to the expand page from a different source page.
		// shop_close_button2 passes EXPAND to EXPAND, which setShopPage treats as equal pages and
		// so closes the whole shop.
		@Override
		public void onClick(View v) {

			// Clicks are ignored while any animation runs, while the group list scrolls, while the
			// reorder list is being touched, or when the shop is hidden.
			if (!Common.isAnimationWorking && !isExpandableScrolling && !dnd_listview.isInTouchEvent()
					&& stamp_shop_layout.isShown()) {

				switch (v.getId()) {

				case R.id.shop_close_button1:
					setShopPage(DecoShopUtil.SHOP_PAGE_DND, DecoShopUtil.SHOP_PAGE_EXPAND);
					break;

				case R.id.shop_close_button2:
					setShopPage(DecoShopUtil.SHOP_PAGE_EXPAND, DecoShopUtil.SHOP_PAGE_EXPAND);
					break;

				case R.id.shop_close_button4:
				case R.id.shop_close_button4_tablet:
					setShopPage(DecoShopUtil.SHOP_PAGE_DETAIL, DecoShopUtil.SHOP_PAGE_EXPAND);
					break;

				}
			}
		}
	};

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		// Returning false lets the list expand or collapse a purchased group itself; returning
		// true consumes the click.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

			// For an unpurchased group, setGroupCollapseState with false opens its detail page; a
			// position past the end of stampItemState instead reaches the upgrade callback unless
			// IAPManager.upgrade_order is set.
			if (!DecoShopUtil.stampItemState.isEmpty() && groupPosition < DecoShopUtil.stampItemState.size()
					&& DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) {
				return false;
			} else {
				setGroupCollapseState(groupPosition, false);
				return true;
			}

		}
	};

	ExpandableListView.OnGroupExpandListener expand_listener = new ExpandableListView.OnGroupExpandListener() {

		// Stores the new expand state so setExpandToggle can restore it when the list is rebuilt;
		// changes made while an animation runs or the list scrolls are not stored.
		@Override
		public void onGroupExpand(int groupPosition) {

			if (!Common.isAnimationWorking && !isExpandableScrolling) {
				setGroupCollapseState(groupPosition, true);
			}
		}
	};

	ExpandableListView.OnGroupCollapseListener collapse_listener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {

			if (!Common.isAnimationWorking && !isExpandableScrolling) {
				setGroupCollapseState(groupPosition, false);
			}
		}
	};

	// marks the expandable list as scrolling while it moves
	AbsListView.OnScrollListener expandable_scroll_listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// isExpandableScrolling is read by the close-button and group expand/collapse
			// listeners to ignore input during touch scrolls and flings.
			if (scrollState == SCROLL_STATE_IDLE) {
				isExpandableScrolling = false;

			} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				isExpandableScrolling = true;

			} else if (scrollState == SCROLL_STATE_FLING) {
				isExpandableScrolling = true;

			}
		}

		@Override
		public void onScroll(AbsListView view, int first_item, int count_item, int count_all_item) {
		}

	};

	// buy button: plays a Vungle ad for the free group, otherwise starts the purchase
	private OnClickListener buy_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (Util.isNetworkConnectionAvailable(context)) {
				if (detail_page == 1) {
					// isVunglePlay is true from onAdStart until the ad ends or is unavailable, so
					// a second tap cannot start another ad.
					if (!isVunglePlay) {
						VungleManager manager = VungleManager.getInstance();
						manager.setIncentivized(true);
						manager.playAd(0L, vungleListener);
					}
				} else {
					// Any other group goes through the in-app purchase manager with detail_page as
					// the group; the cast requires the EditActivity context.
					MainActivity.iapManager.buyIAPItem((EditActivity) context, 1, detail_page);
				}
			} else {
				createDialog(NETWORK_DISCONNECTED).show();
			}
		}
	};

	private OnClickListener poster_listener = new OnClickListener() {

		// Tapping a thumbnail fades in the large poster for the left or right sample; tapping the
		// large poster fades it out again.
		@Override
		public void onClick(View v) {
			if (!Common.isAnimationWorking) {

				// Shared by both fades so that Common.isAnimationWorking blocks further poster
				// taps until the fade finishes.
				Animation.AnimationListener poster_animation_listener = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Common.isAnimationWorking = false;
					}

				};

				Animation fade_in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				Animation fade_out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
				fade_in.setAnimationListener(poster_animation_listener);
				fade_out.setAnimationListener(poster_animation_listener);

				switch (v.getId()) {
				case R.id.shop_inapp_detail_poster1:
					shop_inapp_detail_poster_detail.setImageResource(setGroupPosterResource(true, detail_page));
					shop_inapp_detail_poster_detail.startAnimation(fade_in);
					shop_inapp_detail_poster_detail.setVisibility(View.VISIBLE);
					break;

				case R.id.shop_inapp_detail_poster2:
					shop_inapp_detail_poster_detail.setImageResource(setGroupPosterResource(false, detail_page));
					shop_inapp_detail_poster_detail.startAnimation(fade_in);
					shop_inapp_detail_poster_detail.setVisibility(View.VISIBLE);
					break;

				case R.id.shop_inapp_detail_poster_detail:
					shop_inapp_detail_poster_detail.startAnimation(fade_out);
					shop_inapp_detail_poster_detail.setVisibility(View.INVISIBLE);
					break;
				}

			}

		}
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// StampShop Functions
	// ////////////////////////////////////////////////////////////////////////////////////////////

	// shows the detail page of a group
	private final Handler setDecoToDetailPage = new Handler() {

		// msg.arg1 is a group index, not a list position, because drop and updateUiForStampShop
		// reorder stampItemState; the loop finds the entry whose getGroupIndex matches.
		@Override
		public void handleMessage(Message msg) {

			int position = msg.arg1;
			detail_page = position;

			setShopPage(DecoShopUtil.SHOP_PAGE_EXPAND, DecoShopUtil.SHOP_PAGE_DETAIL);
			DecoShopUtil.setBigGroupIcon(shop_inapp_detail_group, false, position);
			shop_inapp_detail_name.setText(DecoShopUtil.stamp_group[position]);

			StampItemInfo info = null;
			for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
				StampItemInfo stampItem = DecoShopUtil.stampItemState.get(i);
				if (position == stampItem.getGroupIndex()) {
					info = stampItem;
					break;
				}
			}

			String groupID = info.getGroupIapID();

			// hot badge
			if (groupID.equals(Billing_sub.INAPP_STAMP_ITEM[5])
					|| groupID.equals(Billing_sub.INAPP_STAMP_ITEM[3])
					|| groupID.equals(Billing_sub.INAPP_STAMP_ITEM[4])) {
				shop_inapp_detail_hot.setVisibility(View.VISIBLE);

			} else if (groupID.equals(Billing_sub.INAPP_STAMP_ITEM[1])) {

				// Opening the detail of group 1 turns off its first-time badge for good, since
				// setOffStampTapHere writes the preference.
				setOffStampTapHere();
				shop_inapp_detail_hot.setVisibility(View.GONE);

			} else {

				shop_inapp_detail_hot.setVisibility(View.GONE);

			}

			// purchase state
			shop_inapp_detail_state.setVisibility(View.INVISIBLE);

			// With upgrade_order set or the group bought, an unbought FREE-prefixed group still
			// shows the ad button and anything else shows the purchased label. Otherwise FREE
			// groups get the ad button and paid groups the price and buy button.
			if (IAPManager.upgrade_order || info.getPurchaseState()) {
				if (groupID.startsWith("FREE") && !info.getPurchaseState()) {

					shop_inapp_detail_layout.setVisibility(View.INVISIBLE);
					shop_inapp_detail_vungle_layout.setVisibility(View.VISIBLE);

				} else {

					shop_inapp_detail_state.setVisibility(View.VISIBLE);
					shop_inapp_detail_layout.setVisibility(View.INVISIBLE);
					shop_inapp_detail_vungle_layout.setVisibility(View.INVISIBLE);
					shop_inapp_detail_state.setText(context.getString(R.string.jbstamp_purchased));

				}

			} else {

				shop_inapp_detail_state.setVisibility(View.INVISIBLE);

				if (groupID.startsWith("FREE")) {
					shop_inapp_detail_layout.setVisibility(View.INVISIBLE);
					shop_inapp_detail_vungle_layout.setVisibility(View.VISIBLE);

				} else {
					shop_inapp_detail_buy1_txt.setText(info.getGroupPrice());
					shop_inapp_detail_layout.setVisibility(View.VISIBLE);
					shop_inapp_detail_vungle_layout.setVisibility(View.INVISIBLE);

				}
			}

			// Group 1 shows no sample posters; setGroupPosterResource only has resources for
			// groups 2 to 11.
			if (detail_page == 1) {

				shop_inapp_detail_poster1.setVisibility(View.GONE);
				shop_inapp_detail_poster2.setVisibility(View.GONE);

			} else {

				shop_inapp_detail_poster1.setVisibility(View.VISIBLE);
				shop_inapp_detail_poster2.setVisibility(View.VISIBLE);

				shop_inapp_detail_poster1.setImageResource(setGroupPosterResource(true, position));
				shop_inapp_detail_poster2.setImageResource(setGroupPosterResource(false, position));

			}

			// A fresh adapter is built for the group each time the page opens.
			shop_inapp_detail_gridview_adapter = new ExpandableChildAdapter(context, true, position);
			shop_inapp_detail_gridview.setAdapter(shop_inapp_detail_gridview_adapter);
			// The grid's height is set to DecoShopUtil.getListHeight for this group; the enclosing
			// stamp_detail_scrollview does the scrolling.
			shop_inapp_detail_gridview.getLayoutParams().height = DecoShopUtil.getListHeight(context, true, false,
					position);

			// background pattern of the detail page
			if (DecoShopUtil.stamp_group[position].equals(DecoShopUtil.stamp_group[4])) {
				stamp_detail_scrollview.setBackgroundResource(R.drawable.stamp_group_pattern_black);
			} else {
				stamp_detail_scrollview.setBackgroundResource(R.drawable.stamp_group_pattern_white);
			}

		}
	};

	// stamp scale click effect
	public final Handler selectStamp_toFront_handler = new Handler() {

		// msg.obj carries an Integer index into deco_list. Single taps send it at once;
		// child_listener sends it 300 ms after adding a stamp.
		@Override
		public void handleMessage(Message msg) {

			final int position = (Integer) msg.obj;

			// Grows the item to 115% around its centre for 150 ms and, with one REVERSE repeat,
			// back again, 300 ms in all, then fades its guide lines over 500 ms.
			Animation scale = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
					DecoLayout.deco_list.get(position).getCenterX(), DecoLayout.deco_list.get(position).getCenterY());
			scale.setDuration(150);
			scale.setRepeatMode(Animation.REVERSE);
			scale.setRepeatCount(1);
			scale.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					DecoLayout.deco_list.get(position).invalidate();
					// Holds Common.isAnimationWorking for the whole pop so touches are ignored
					// until onAnimationEnd clears it.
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

	// push effect: shrink the selected item, move the others away
	private final Handler selectStamp_toBack_handler = new Handler() {

		// Runs after startPushAction moved the selected item to index 0, so selected_item is 0
		// here. The selected item shrinks to 70% and back; every other item slides away by the
		// parent-relative fraction from getRatioToMove and returns, each leg lasting 250 ms.
		@Override
		public void handleMessage(Message msg) {

			Animation animation;
			Rect main_rect = DecoLayout.deco_list.get(selected_item).getItemRect();

			for (int i = 0; i < DecoLayout.deco_list.size(); i++) {

				final DecoControlView item = DecoLayout.deco_list.get(i);

				if (i == selected_item) {

					animation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, main_rect.centerX(), main_rect.centerY());

				} else {

					PointF toPosition = getRatioToMove(i, main_rect);

					animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, toPosition.x, Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, toPosition.y);

				}

				animation.setRepeatCount(1);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setDuration(250);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						item.fadeOutLines(500);
					}
				});

				item.startAnimation(animation);

			}
		}
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Vungle AD
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private boolean isVunglePlay = false;

	private final EventListener vungleListener = new EventListener() {

		// Callbacks from the Vungle ad player. Start and no-fill are recorded as analytics events;
		// the end-of-ad and no-ad dialogs are shown from handlers after a 300 ms delay.
		@Override
		public void onVideoView(boolean bool, int i, int j) {
		}

		@Override
		public void onAdStart() {

			isVunglePlay = true;
			String date = Util.getDate();

			Map<String, String> values = new HashMap<String, String>();
			values.put(FlurryKey.Portion.toString(), FlurryKey.FreeStamp.toString());
			values.put(FlurryKey.FillRate.toString(), "Ad");
			values.put(FlurryKey.FreeStamp.toString(), date);
			FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Ad_Vungle.toString(), values);
			// A second event with empty key and value counts ads started from the stamp shop.
			FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Ad_Vungle_Stamp.toString(), "", "");

		}

		@Override
		public void onAdUnavailable(String s) {

			isVunglePlay = false;
			noAd_handler.sendEmptyMessageDelayed(0, 300);
		}

		@Override
		public void onAdPlayableChanged(boolean flag) {
		}

		@Override
		public void onAdEnd(boolean flag) {

			isVunglePlay = false;
			// finAd_handler's dialog is the one that unlocks the free group when its OK button is
			// pressed.
			finAd_handler.sendEmptyMessageDelayed(0, 300);
		}
	};

	private final Handler finAd_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The thank-you dialog cannot be cancelled, so the unlock in its OK handler always
			// runs before it closes.
			createDialog(Common.DialogIndex.VUNGLE_AD_FIN, "").show();
		}
	};

	private final Handler noAd_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Ad_Vungle.toString(), FlurryKey.FillRate.toString(), "NoAd");
			createDialog(Common.DialogIndex.VUNGLE_NO_AD, "").show();
		}
	};

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// LONG_TOUCH - GestureDetector
	// ////////////////////////////////////////////////////////////////////////////////////////////

	protected GestureListener mGestureListener;
	protected GestureDetector mGestureDetector;

	/**
	 * Receives events only from deco_item_listener, and only while no long press is in progress;
	 * two-finger gestures are handled in ACTION_MOVE instead.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Moves the selected item to the end of deco_list and to the top of the layout, then
			// pops it. During multi-touch or an animation the tap is consumed and nothing happens.
			if (!Common.isAnimationWorking && !isMulti) {
				sortingDESDecoItem();
				Message msg = Message.obtain();
				msg.obj = selected_item;
				selectStamp_toFront_handler.sendMessage(msg);

				return super.onSingleTapConfirmed(e);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Only collage items react to a double tap; the delegate is told of the tap and that
			// the touch ended.
			if (deco_list.get(selected_item).item_type == DecoControlView.COLLAGE_ITEM) {
				if (delegate != null) {
					delegate.onCollageDoubleTap(selected_item);
				}

				if (delegate != null) {
					delegate.onDecoItemTouchEnd(200);
				}
				return super.onDoubleTap(e);

			} else {
				return false;
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// A long press on a collage item, outside a pinch or a scale-handle drag, starts the
			// push animation and switches later touch events to the long-press path.
			if (deco_list.get(selected_item).item_type == DecoControlView.COLLAGE_ITEM && !isMulti && !isScale) {
				startPushAction(selected_item);
				super.onLongPress(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Any event with more than one pointer is left to the pinch code in
			// deco_item_listener.
			if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;

			} else {

				if (isMulti) {
					return false;

				} else {

					// Dragging cancels the pending "tap on selected item" mark set at ACTION_DOWN
					// and turns clipping off while the item moves.
					deco_list.get(selected_item).isStampClick = false;
					DecoLayout.deco_item_layout.toggleClippingFlag(false);

					// The erase icon shows the highlighted state while the delegate reports the
					// item over the removal area, and isRemove makes ACTION_UP delete it.
					if (delegate.isRemovePosition(selected_item)) {
						isRemove = true;
						mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_touch);
					} else {
						isRemove = false;
						if (!checkHasStampItem()) {
							mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_inactive);
						} else {
							mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
						}
					}

					if (isStamp) {
						// GestureDetector reports distance as previous minus current position, so
						// the values are negated to move the item with the finger.
						deco_list.get(selected_item).scrollBy(-distanceX, -distanceY);
						if (delegate != null) {
							delegate.onDecoItemDragging(deco_list.get(selected_item),
									new Point((int) (e1.getRawX()), (int) (e2.getRawY())), (int) (-distanceX),
									(int) (-distanceY));
						}

					} else if (isScale) {
						// A drag that began on the scale handle rotates and scales around the
						// finger's position in the view instead of moving.
						deco_list.get(selected_item).rotate_move(e2.getX(), e2.getY());
					}

					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}

		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// /// Constructor
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public StampLayout(Context context, RelativeLayout deco_item_layout, LayoutViewController controller) {

		// context must be the EditActivity, as every findViewById below casts it.
		this.context = context;
		this.controller = controller;
		this.deco_item_layout = deco_item_layout;
		stamp_layout = (PopUpRelativeLayout) ((EditActivity) context).findViewById(R.id.stamp_layout);

		// NEW Badge
		isFreeStampTapHereOn = Common.pref.getBoolean("isStampTapHereFirst", true);

		// deco option buttons
		mainSub_Stamp_copy = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Stamp_copy);
		mainSub_Stamp_erase = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Stamp_erase);

		// stamp quick menu
		dnd_listview = (DragSortListView) ((EditActivity) context).findViewById(R.id.dnd_listview);
		dnd_adapter = new DragListAdapter(context);
		// This instance receives drops and persists the new group order in drop.
		dnd_listview.setDropListener(this);
		dnd_listview.setAdapter(dnd_adapter);
		dnd_listview.setVerticalScrollBarEnabled(false);

		// stamp shop 1 layout
		stamp_shop_layout = (ViewFlipper) ((EditActivity) context).findViewById(R.id.stamp_shop_layout);

		// stamp_layout (found above) and stamp_shop_page4 must both exist before
		// setConfigurationChange sizes them on tablets.
		if (Common.isTablet) {
			stamp_shop_page4_bg = (ImageView) ((EditActivity) context).findViewById(R.id.stamp_shop_page4_bg);
			stamp_shop_page4_bg.setOnTouchListener(Util.none_listener);
			stamp_shop_page4 = (PopUpRelativeLayout) ((EditActivity) context).findViewById(R.id.stamp_shop_page4);

		}
		setConfigurationChange();

		// expandableListView
		expandable_listview = (ExpandableListView) ((EditActivity) context).findViewById(R.id.expandable_listview);
		expandable_adapter = new ExpandableGroupAdapter(context, stamp_shop_layout);
		expandable_adapter.setChildClickListener(this);
		expandable_adapter.setEditButtonDelegate(this);
		expandable_listview.setAdapter(expandable_adapter);
		expandable_listview.clearChoices();
		expandable_listview.setGroupIndicator(null);
		expandable_listview.setVerticalScrollBarEnabled(false);

		expandable_listview.setOnGroupExpandListener(expand_listener);
		expandable_listview.setOnGroupCollapseListener(collapse_listener);
		expandable_listview.setOnScrollListener(expandable_scroll_listener);
		expandable_listview.setOnGroupClickListener(groupClickListener);

		// close buttons
		shop_close_button1 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_close_button1);
		shop_close_button2 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_close_button2);
		if (Common.isTablet) {
			shop_close_button4 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_close_button4_tablet);
		} else {
			shop_close_button4 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_close_button4);
		}

		// close listener
		shop_close_button1.setOnClickListener(shopCloseListener);
		shop_close_button2.setOnClickListener(shopCloseListener);
		shop_close_button4.setOnClickListener(shopCloseListener);

		// The button's height is only known after layout, so the listener waits for a non-zero
		// height and then removes itself.
		ViewTreeObserver indicatorVto = shop_close_button2.getViewTreeObserver();
		indicatorVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (shop_close_button2.getHeight() > 0) {

					OSVersionException.removeOnGlobalLayoutListener(shop_close_button2, this);
					int closeButtonHeight = shop_close_button2.getHeight();

					// Both lists get bottom padding equal to the button height, with clipToPadding
					// off so rows still draw and scroll into the padded area.
					dnd_listview.setClipToPadding(false);
					dnd_listview.setPadding(0, 0, 0, closeButtonHeight);

					// On tablets button 2 is hidden, so the group list gets no bottom padding.
					if (Common.isTablet) {
						shop_close_button2.setVisibility(View.GONE);
						closeButtonHeight = 0;
					}

					expandable_listview.setClipToPadding(false);
					expandable_listview.setPadding(0, 0, 0, closeButtonHeight);

					// The list's measured width is passed to the adapter once layout has run.
					expandable_adapter.setStampShopWidth(expandable_listview.getWidth());
				}
			}
		});

		shop_close_button1.setAlpha(0.8f);
		shop_close_button2.setAlpha(0.8f);

		// stamp shop 4 layout
		stamp_detail_scrollview = (ScrollView) ((EditActivity) context).findViewById(R.id.stamp_detail_scrollview);
		shop_inapp_detail_group = (ImageView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_group);
		shop_inapp_detail_hot = (ImageView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_hot);
		shop_inapp_detail_buy1_txt = (TextView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_buy1_txt);
		shop_inapp_detail_layout = (RelativeLayout) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_layout);
		shop_inapp_detail_layout.setOnClickListener(buy_listener);

		// the Vungle button is at least as wide as the buy button
		shop_inapp_detail_vungle_layout = (LinearLayout) ((EditActivity) context)
				.findViewById(R.id.shop_inapp_detail_vungle_layout);
		shop_inapp_detail_vungle_layout.setOnClickListener(buy_listener);
		ViewTreeObserver subVto = shop_inapp_detail_vungle_layout.getViewTreeObserver();
		subVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int width = shop_inapp_detail_vungle_layout.getWidth();
				if (width != 0) {

					// Runs once, after the first layout with a width; the ad button is widened to
					// the buy button's width when narrower and left as is otherwise.
					OSVersionException.removeOnGlobalLayoutListener(shop_inapp_detail_vungle_layout, this);

					int minWidth = shop_inapp_detail_layout.getWidth();
					if (width < minWidth) {
						shop_inapp_detail_vungle_layout.getLayoutParams().width = minWidth;
						shop_inapp_detail_vungle_layout.requestLayout();
					}

				}
			}
		});

		shop_inapp_detail_name = (TextView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_name);
		shop_inapp_detail_state = (TextView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_state);
		shop_inapp_detail_gridview = (GridView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_gridview);
		shop_inapp_detail_poster_detail = (ImageView) ((EditActivity) context)
				.findViewById(R.id.shop_inapp_detail_poster_detail);
		shop_inapp_detail_poster1 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_poster1);
		shop_inapp_detail_poster2 = (ImageView) ((EditActivity) context).findViewById(R.id.shop_inapp_detail_poster2);

		shop_inapp_detail_poster1.setOnClickListener(poster_listener);
		shop_inapp_detail_poster2.setOnClickListener(poster_listener);
		shop_inapp_detail_poster_detail.setOnClickListener(poster_listener);

		// restore expanded groups
		setExpandToggle();
		mGestureListener = new GestureListener();
		// Created last, after the listener; touch events reach it only through deco_item_listener.
		mGestureDetector = new GestureDetector(context, mGestureListener, null, true);
	}

	// Get & Set Delegate
	public void setDelegate(DecoLayoutDelegate del) {
		this.delegate = del;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Deco Item Interface
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private static Random randomGenerator = null;

	/**
	 * The shared Random is created on first use and seeded from the current time; nextInt(range)
	 * returns a value from 0 to range - 1, so range must be positive.
	 */
	private static int randomInt(int range) {

		if (randomGenerator == null) {

			Time time = new Time();
			time.setToNow();
			randomGenerator = new Random(time.toMillis(false));

		}
		return randomGenerator.nextInt(range);
	}

	private static float getRandomValue() {

		// randomInt(200) - 100 gives -100 to 99, then 50 is added away from zero. Examples: 30
		// gives -70 then -120, 130 gives 30 then 80, 100 gives 0 then 50. The result always lies
		// in -150..-51 or 50..149.
		float rand_num = (float) randomInt(200) - 100;
		float default_distance = 50.0f;

		if (rand_num < 0) {
			default_distance *= -1;
		}

		return rand_num + default_distance;
	}

	public void itemCopyButton() {

		// checkSelectedItem first restores selected_item from the temp-selected stamp, so the copy
		// is made from the stamp the user last picked.
		if (!Common.isAnimationWorking && !deco_list.isEmpty() && selected_item >= 0) {

			checkSelectedItem();

			if (deco_list.get(selected_item).item_type == DecoControlView.STAMP_ITEM) {

				// addDecoItem moves selected_item to the new copy, so the source index is kept
				// here to copy its angle and scale across.
				int copy_selected_stamp = selected_item;

				addDecoItem();
				deco_list.get(selected_item).setAngle(deco_list.get(copy_selected_stamp).getAngle());
				deco_list.get(selected_item).setScale(deco_list.get(copy_selected_stamp).getScale());
				deco_list.get(selected_item).invalidate();
			}
		}
	}

	/**
	 * Builds a StampControlView that reuses the source stamp's drawable, sized to cover
	 * deco_item_layout and centred, and appends it to deco_list so it is drawn on top.
	 */
	private void addDecoItem() {

		// copy item : initialize view
		int copy_selected_stamp = selected_item;
		int viewW = deco_item_layout.getWidth();
		int viewH = deco_item_layout.getHeight();
		Rect clipping_rect = new Rect();

		controller.view.getGlobalVisibleRect(clipping_rect);
		Drawable stamp = ((StampControlView) deco_list.get(selected_item)).getStampDrawable();

		// a copy of a magazine item becomes a normal stamp
		StampInfo stampInfo = ((StampControlView) deco_list.get(selected_item)).getStampInfo();

		if (stampInfo.isMagazineItem()) {
			StampInfo newStampInfo = new StampInfo();
			newStampInfo.setStampInfo(stampInfo.getCategoryEnName(), stampInfo.getFileName(), false, false);
			stampInfo = newStampInfo;
		}

		// copy item : stamp view
		StampControlView deco_stamp_view = new StampControlView(context.getApplicationContext(), DecoControlView.STAMP_ITEM, viewW, viewH, stamp, stampInfo);

		// The index and path fields are copied as they stand from the source.
		deco_stamp_view.stamp_index = ((StampControlView) deco_list.get(selected_item)).stamp_index;
		deco_stamp_view.stamp_path = ((StampControlView) deco_list.get(selected_item)).stamp_path;

		// copy item : add to layout
		LayoutParams params = new LayoutParams(viewW, viewH);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		deco_stamp_view.setLayoutParams(params);
		deco_item_layout.addView(deco_stamp_view);
		deco_list.add(deco_list.size(), deco_stamp_view);

		// setting index of stamp
		updateSelectedItemIndex(true);
		// The source index stays valid because the copy was appended after it.
		copyAnimation(copy_selected_stamp);

	}

	// stamp copy animation
	private void copyAnimation(final int copy_selected_stamp) {

		// The copy is hidden until its slide starts; the positioning runs from a posted message
		// after this method returns.
		deco_list.get(selected_item).setVisibility(View.INVISIBLE);
		new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Common.isAnimationWorking = true;

				// The copy lands a random 50 to 149 pixels away from the source on each axis,
				// clamped to DecoParentLayout.clipRect, which in Stitch layouts is shrunk by the
				// stitch offset on each side.
				float oldX = deco_list.get(copy_selected_stamp).getStampX();
				float oldY = deco_list.get(copy_selected_stamp).getStampY();

				// random offset
				float newX = oldX + getRandomValue();
				float newY = oldY + getRandomValue();

				// keep the copy inside the clipping area
				float offsetX = 0;
				float offsetY = 0;
				if (controller.layout.getType() == Layout.LayoutType.Stitch) {
					offsetX = DecoLayout.stitchOffset.x;
					offsetY = DecoLayout.stitchOffset.y;
				}
				float clipL = DecoParentLayout.clipRect.left + offsetX;
				float clipR = DecoParentLayout.clipRect.right - offsetX;
				float clipT = DecoParentLayout.clipRect.top + offsetY;
				float clipB = DecoParentLayout.clipRect.bottom - offsetY;

				// Example: source at (400, 300) with offsets (+80, -120) gives (480, 180); with
				// clipT at 200, newY becomes 200.
				if (newX > clipR) {
					newX = clipR;
				} else if (newX < clipL) {
					newX = clipL;
				}

				if (newY > clipB) {
					newY = clipB;
				} else if (newY < clipT) {
					newY = clipT;
				}

				// The final position is set before animating, so the translate runs from the
				// source offset (oldX - newX, oldY - newY) back to zero; in the example that is
				// from (-80, 100).
				deco_list.get(selected_item).setStampXY(newX, newY);
				// setOffGuideLine works on selected_item, which is now the copy.
				setOffGuideLine(copy_selected_stamp);

				Animation translate = new TranslateAnimation(oldX - newX, 0, oldY - newY, 0);
				translate.setDuration(300);
				translate.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
				translate.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						deco_list.get(selected_item).setVisibility(View.VISIBLE);
						deco_list.get(selected_item).isViewSet = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clears the flag set when positioning began, so input resumes only after
						// the slide ends.
						Common.isAnimationWorking = false;
						deco_list.get(selected_item).fadeOutLines(500);
					}
				});

				deco_list.get(selected_item).fadeInLines();
				deco_list.get(selected_item).startAnimation(translate);

			}
		}.sendEmptyMessage(0);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// StampShop Benefit (DND PageView)
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void setStringArrayPref(Context context, String key, ArrayList<String> values) {

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < values.size(); i++)
			jsonArray.put(values.get(i));

		if (!values.isEmpty()) {
			Common.editor.putString(key, jsonArray.toString());
		} else {
			Common.editor.putString(key, null);
		}

		Common.editor.commit();
	}

	/**
	 * Moves the dragged group entry from one position to another in the shared stampItemState,
	 * then refreshes the list and saves the order.
	 */
	@Override
	public void drop(int from, int to) {

		if (from != to) {
			// Save values
			StampItemInfo info = DecoShopUtil.stampItemState.remove(from);
			DecoShopUtil.stampItemState.add(to, info);
			dnd_adapter.notifyDataSetChanged();

			DecoShopUtil.saveStampInfoValues();
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// OnTouch Event
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private boolean isTouchStamp() {
		return isStamp || isScale || isMulti || isRemove;
	}

	/**
	 * Returns true when this layout consumed the event and false to tell the caller it was not
	 * used. While any animation runs every event is swallowed; with no deco items none is used.
	 */
	public boolean deco_item_listener(MotionEvent event) {

		if (Common.isAnimationWorking) {
			return true;

		} else {

			// Raw screen coordinates are used for hit-testing against each item's checkTouch.
			float x = event.getRawX();
			float y = event.getRawY();

			if (deco_list.isEmpty()) {

				return false;

			} else {

				// Masking with ACTION_MASK lets second-pointer down and up events reach their own
				// cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					// Walks from the end of deco_list, which is the item added to the layout last
					// and drawn on top, so the topmost hit wins. Text items are never hit-tested.
					// Stamps are only hit-tested in Stamp mode, and collage items only when their
					// collage mode is on.
					for (int i = deco_list.size() - 1; i >= 0; i--) {

						if (deco_list.get(i).item_type != DecoControlView.TEXT_ITEM &&
								(deco_list.get(i).item_type != DecoControlView.STAMP_ITEM || EditActivity.current_main_page == EditMode.Stamp) &&
								(deco_list.get(i).item_type != DecoControlView.COLLAGE_ITEM || ((CollageControlView) deco_list.get(i)).isCollageMode)) {

							TouchStatus touch_area = deco_list.get(i).checkTouch(x, y);

							if (touch_area == TouchStatus.STAMP) {

								// A second tap on the item that is already selected with its lines
								// drawn marks a stamp click; onScroll clears the mark once a drag
								// starts.
								if (selected_item == i && deco_list.get(i).drawFlag) {
									deco_list.get(selected_item).isStampClick = true;
								}

								// The previous selection's guide lines are turned off before
								// selected_item moves to the hit item.
								setOffGuideLine(selected_item);
								setSelectedItemPosition(i);
								isStamp = true;
								break;

							} else if (touch_area == TouchStatus.SCALE) {

								setOffGuideLine(selected_item);
								setSelectedItemPosition(i);
								isScale = true;
								break;
							}
						}
					}

					// Nothing hit leaves every flag false, so the event is returned as unused.
					if (isTouchStamp()) {

						if (delegate != null) {
							delegate.onDecoItemTouchBegin(200);
						}

						deco_list.get(selected_item).fadeInLines();

					} else {

						return false;
					}

					break;

				case MotionEvent.ACTION_UP:

					// The delegate hears the touch end even when no item was hit.
					if (delegate != null) {
						delegate.onDecoItemTouchEnd(200);
					}

					if (isTouchStamp()) {

						// Releasing over the removal area deletes the item; otherwise its lines
						// fade over 800 ms and a collage item that ended fully outside the canvas
						// is pulled back in.
						if (isRemove) {
							itemRemoveButton();

						} else {

							deco_list.get(selected_item).fadeOutLines(800);
							itemPositionReturnToCanvas();
						}

						isRemove = false;
						isScale = false;
						isStamp = false;
						isMulti = false;

						if (isLongPress) {
							isLongPress = false;
							deco_list.get(selected_item).resetLongTouchValues();
						}

					} else {

						return false;
					}

					break;

				case MotionEvent.ACTION_POINTER_DOWN:

					// A second finger turns a scale-handle drag into a move, since the pinch now
					// handles scale and rotation.
					if (selected_item != -1) {

						if (isScale) {
							isScale = false;
							isStamp = true;
						}

						isMulti = true;
						previousX = deco_list.get(selected_item).getCenterX();
						previousY = deco_list.get(selected_item).getCenterY();

						float x0 = event.getX(0);
						float y0 = event.getY(0);
						float x1 = event.getX(1);
						float y1 = event.getY(1);
						// (x0 - x1) / 2 + x1 is the midpoint (x0 + x1) / 2; for x0 = 100 and x1 =
						// 300 it is 200. The gap from the item centre to that midpoint is kept so
						// the item does not jump under the fingers.
						float currentX = (x0 - x1) / 2.0f + x1;
						float currentY = (y0 - y1) / 2.0f + y1;
						previous_gap_x = previousX - currentX;
						previous_gap_y = previousY - currentY;

						// Starting scale and angle are captured; the first pinch ACTION_MOVE then
						// records the matching finger distance and angle.
						previous_scale = deco_list.get(selected_item).getScale();
						previous_degree = deco_list.get(selected_item).getAngle();

						DecoLayout.deco_item_layout.toggleClippingFlag(false);
					}

					break;

				case MotionEvent.ACTION_POINTER_UP:

					// Lifting either finger ends the pinch and zeroes its baseline for the next
					// one.
					resetMultiPointUp();
					break;

				case MotionEvent.ACTION_MOVE:

					// Moving a magazine item in a Magazine layout enables the adjust-reset button;
					// the cast requires the selected item to be a StampControlView.
					if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Magazine
							&& ((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {

						EditActivity.subviewController.setAdjustResetButtonEnabled(true);
					}

					if (isMulti) {

						float x0 = event.getX(0);
						float y0 = event.getY(0);
						float x1 = event.getX(1);
						float y1 = event.getY(1);
						float dx = (x0 - x1) / 2.0f + x1;
						float dy = (y0 - y1) / 2.0f + y1;

						// Drag
						float currentX = dx + previous_gap_x;
						float currentY = dy + previous_gap_y;
						float distanceX = currentX - previousX;
						float distanceY = currentY - previousY;

						if (previousX != 0.0f && previousY != 0.0f) {
							deco_list.get(selected_item).scrollBy(distanceX, distanceY);
						}
						previousX = currentX;
						previousY = currentY;

						// Scale
						dx = Math.abs(x0 - x1);
						dy = Math.abs(y0 - y1);
						float distance = (float) Math.sqrt(dx * dx + dy * dy);

						// Scale is additive: with a start distance of 200, a current one of 300
						// and previous_scale 1.2, the new scale is 1.2 + (1.5 - 1) = 1.7.
						if (touch_scale == 0.0f) {
							touch_scale = distance;
						}
						deco_list.get(selected_item).setScale(previous_scale + (distance / touch_scale - 1.0f));

						// Rotate
						float radian = (float) Math.atan2((double) (y0 - y1), (double) (x0 - x1));
						float degree = (float) Math.toDegrees(radian);

						if (touch_degree == 0.0f) {
							touch_degree = degree;
						}
						deco_list.get(selected_item).setAngle(previous_degree + (degree - touch_degree));

						if (delegate.isRemovePosition(selected_item)) {
							isRemove = true;
							mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_touch);
						} else {
							isRemove = false;
							if (!checkHasStampItem()) {
								mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_inactive);
							} else {
								mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
							}
						}

						if (delegate != null) {
							delegate.onDecoItemDragging(deco_list.get(selected_item),
									new Point((int) (event.getRawX()), (int) (event.getRawY())), (int) (-distanceX),
									(int) (-distanceY));
						}
					}

					if (!isTouchStamp()) {
						return false;
					}

					break;
				}

				// Runs for every event that was not rejected above, ACTION_DOWN included, so the
				// detector sees complete sequences and can report taps, long presses and drags.
				if (isLongPress) {
					deco_list.get(selected_item).scrollBy(event);
				} else {
					mGestureDetector.onTouchEvent(event);
				}

				return true;
			}
		}
	}

	/**
	 * Zeroing these values marks the pinch baseline as not captured, which the ACTION_MOVE checks
	 * rely on. An active long press also ends here.
	 */
	private void resetMultiPointUp() {

		isMulti = false;
		previousX = 0.0f;
		previousY = 0.0f;

		touch_scale = 0.0f;
		previous_scale = 0.0f;

		touch_degree = 0.0f;
		previous_degree = 0.0f;

		if (isLongPress) {
			isLongPress = false;
			deco_list.get(selected_item).resetLongTouchValues();
		}
	}

	private void setSelectedItemPosition(int index) {
		// The temp mark is set before the index; it only applies when the item is a stamp.
		setSelectedTempIndex(index);
		selected_item = index;
	}

	/**
	 * isTempSelectedItem tags the stamp that stays selected while list indexes shift; these
	 * helpers keep at most one stamp tagged.
	 */
	private void clearSelectedTempIndex() {

		for (int i = 0; i < deco_list.size(); i++) {
			if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				((StampControlView) deco_list.get(i)).isTempSelectedItem = false;
			}
		}
	}

	/**
	 * -1 clears every tag; an index that is not a stamp leaves the existing tags untouched.
	 */
	public void setSelectedTempIndex(int index) {

		if (index == -1) {
			clearSelectedTempIndex();

		} else {
			if (deco_list.get(index).item_type == DecoControlView.STAMP_ITEM) {
				clearSelectedTempIndex();
				((StampControlView) deco_list.get(index)).isTempSelectedItem = true;
			}
		}

	}

	/**
	 * Returns the first tagged stamp's current index, or -1, so checkSelectedItem can recover the
	 * selection after the list was reordered.
	 */
	private int getSelectedTempIndex() {

		for (int i = 0; i < deco_list.size(); i++) {
			if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM && ((StampControlView) deco_list.get(i)).isTempSelectedItem) {
				return i;
			}
		}

		return -1;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// StampShop Group View (ExpandableListView)
	// ////////////////////////////////////////////////////////////////////////////////////////////

	// clear toggle or setting Sticker group
	private void setExpandToggle() {

		// Only purchased groups are expanded or collapsed, by their saved expand state; list
		// position i is used as the group position in the expandable list.
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			if (DecoShopUtil.stampItemState.get(i).getPurchaseState()) {

				if (DecoShopUtil.stampItemState.get(i).getExpandState()) {
					expandable_listview.expandGroup(i);
				} else {
					expandable_listview.collapseGroup(i);
				}

			}
		}

		expandable_adapter.notifyDataSetChanged();
	}

	// expandable group listener
	private void setGroupCollapseState(int groupPosition, boolean isExpand) {

		// Purchased groups only store the expand flag. Unpurchased ones open their detail page by
		// group index, and positions past the list fall to the upgrade callback unless
		// upgrade_order is set.
		if (IAPManager.upgrade_order || groupPosition < DecoShopUtil.stampItemState.size()) {

			if (DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) {
				DecoShopUtil.stampItemState.get(groupPosition).setExpandState(isExpand);

			} else {

				// detail
				Message msg = new Message();
				msg.arg1 = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();

				setDecoToDetailPage.sendMessage(msg);
			}
		} else {
			stampUpgrade_listener.onClickStampUpgrade();
		}

	}

	public void setUpdateItem(String item_name) {
		// Runs the purchase flow for a paid item, so the completion dialog is shown at the end.
		updateUiForStampShop(item_name, false);
	}

	// marks the purchased group and moves it to the top
	private void updateUiForStampShop(String itemID, boolean isFreeStamp) {

		// Matching entries are marked bought and expanded and moved to index 0; the move only
		// shifts earlier entries, so later ones are still visited at their own indices.
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {

			StampItemInfo info = DecoShopUtil.stampItemState.get(i);
			if (info.equalsGroupID(itemID)) {

				info.setExpandState(true);
				info.setPurchaseState(true);
				DecoShopUtil.stampItemState.remove(info);
				DecoShopUtil.stampItemState.add(0, info);
			}
		}

		DecoShopUtil.saveStampInfoValues();

		shop_inapp_detail_state.setText(context.getString(R.string.jbstamp_purchased));
		shop_inapp_detail_state.setVisibility(View.VISIBLE);
		shop_inapp_detail_layout.setVisibility(View.INVISIBLE);
		shop_inapp_detail_vungle_layout.setVisibility(View.INVISIBLE);

		dnd_adapter.notifyDataSetChanged();
		// The purchase manager is asked to recheck its purchased items after the state change.
		IAPManager.checkPurchasedAllItemExceptUpgrade();

		if (Common.isTablet) {
			expandable_adapter.notifyDataSetChanged();
		}

		// Returns to the expand page and scrolls to the top, where the bought group now sits.
		setShopPage(DecoShopUtil.SHOP_PAGE_DETAIL, DecoShopUtil.SHOP_PAGE_EXPAND);
		expandable_listview.setSelectionAfterHeaderView();

		// The ad reward path passes true, since its thank-you dialog was already shown.
		if (!isFreeStamp) {
			createDialog(MOVE_TO_EXPAND).show();
		}
	}

	// refreshes the shop lists
	public void updateUiForStampShop() {

		// Does nothing while the shop is hidden; stamp_shop_on_action refreshes the list when it
		// opens.
		if (stamp_shop_layout.isShown()) {

			expandable_adapter.setDefaultGroupView();
			setExpandToggle();
			expandable_listview.setSelection(0);
			dnd_adapter.notifyDataSetChanged();
		}
	}

	// poster resources of the detail page
	private int setGroupPosterResource(boolean isLeft, int position) {

		// Groups 2 to 11 each have a left and a right sample; any other position returns 0 for
		// both.
		int id_left = 0;
		int id_right = 0;

		switch (position) {

		case 2:
			id_left = R.drawable.shop_sample_cotton_1;
			id_right = R.drawable.shop_sample_cotton_2;
			break;

		case 3:
			id_left = R.drawable.shop_sample_black_1;
			id_right = R.drawable.shop_sample_black_2;
			break;

		case 4:
			id_left = R.drawable.shop_sample_white_1;
			id_right = R.drawable.shop_sample_white_2;
			break;

		case 5:
			id_left = R.drawable.shop_sample_masq_1;
			id_right = R.drawable.shop_sample_masq_2;
			break;

		case 6:
			id_left = R.drawable.shop_sample_princess_1;
			id_right = R.drawable.shop_sample_princess_2;
			break;

		case 7:
			id_left = R.drawable.shop_sample_fashion_1;
			id_right = R.drawable.shop_sample_fashion_2;
			break;

		case 8:
			id_left = R.drawable.shop_sample_lovely_1;
			id_right = R.drawable.shop_sample_lovely_2;
			break;

		case 9:
			id_left = R.drawable.shop_sample_eng_1;
			id_right = R.drawable.shop_sample_eng_2;
			break;

		case 10:
			id_left = R.drawable.shop_sample_japanese_1;
			id_right = R.drawable.shop_sample_japanese_2;
			break;

		case 11:
			id_left = R.drawable.shop_sample_korean_1;
			id_right = R.drawable.shop_sample_korean_2;
			break;

		}

		if (isLeft) {
			return id_left;
		} else {
			return id_right;
		}

	}

	// free stamp badge
	public static boolean isFreeStampTapHereOn = false;

	private void setOffStampTapHere() {

		// Writes the preference only once; later calls find the flag already off.
		if (isFreeStampTapHereOn) {
			isFreeStampTapHereOn = false;

			Common.editor.putBoolean("isStampTapHereFirst", false);
			Common.editor.commit();
		}
	}

	// switches stamp shop pages
	public void setShopPage(int pageFrom, int pageTo) {

		// Both fades are re-created on each call and run for 400 ms.
		Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		fadeOut.setDuration(400);
		Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeIn.setDuration(400);

		// close the poster first if it is shown
		if (shop_inapp_detail_poster_detail.isShown()) {

			if (Common.isTablet) {
				shop_close_button4.setVisibility(View.INVISIBLE);
			}

			shop_inapp_detail_poster_detail.setAnimation(fadeOut);
			shop_inapp_detail_poster_detail.setVisibility(View.INVISIBLE);

		} else {

			// Leaving the expand page saves the group states and clears the group adapter's
			// values; returning to it resets the group views, restores expand states and scrolls
			// to the top.
			if (pageTo == DecoShopUtil.SHOP_PAGE_DND && pageFrom == DecoShopUtil.SHOP_PAGE_EXPAND) {

				// save stamp info, clear expandable adapter values
				stamp_shop_layout.setOutAnimation(fadeOut);
				stamp_shop_layout.setInAnimation(fadeIn);
				stamp_shop_layout.setDisplayedChild(DecoShopUtil.SHOP_PAGE_DND);

				DecoShopUtil.saveStampInfoValues();
				expandable_adapter.clearValues();

			} else if (pageTo == DecoShopUtil.SHOP_PAGE_EXPAND && pageFrom == DecoShopUtil.SHOP_PAGE_DND) {

				stamp_shop_layout.setOutAnimation(fadeOut);
				stamp_shop_layout.setInAnimation(fadeIn);
				stamp_shop_layout.setDisplayedChild(DecoShopUtil.SHOP_PAGE_EXPAND);

				expandable_adapter.setDefaultGroupView();
				setExpandToggle();
				expandable_listview.setSelection(0);

			} else if (pageTo == DecoShopUtil.SHOP_PAGE_DETAIL && pageFrom == DecoShopUtil.SHOP_PAGE_EXPAND) {

				// On tablets the detail page is a separate popup faded in over the shop; on phones
				// the flipper switches to it.
				if (Common.isTablet) {

					shop_close_button4.setVisibility(View.VISIBLE);
					stamp_shop_page4_bg.setVisibility(View.VISIBLE);
					stamp_shop_page4.setDrawFlag(true);
					stamp_shop_page4.setVisibility(View.VISIBLE);

					stamp_shop_page4_bg.startAnimation(fadeIn);
					stamp_shop_page4.startAnimation(fadeIn);

				} else {

					stamp_shop_layout.setOutAnimation(fadeOut);
					stamp_shop_layout.setInAnimation(fadeIn);
					stamp_shop_layout.setDisplayedChild(DecoShopUtil.SHOP_PAGE_DETAIL);

					DecoShopUtil.saveStampInfoValues();
					expandable_adapter.clearValues();

				}

			} else if (pageTo == DecoShopUtil.SHOP_PAGE_EXPAND && pageFrom == DecoShopUtil.SHOP_PAGE_DETAIL) {

				if (Common.isTablet) {

					// On tablets the popup stops drawing only after its fade-out ends, so the fade
					// stays visible.
					fadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							stamp_shop_page4.setDrawFlag(false);
						}
					});

					shop_close_button4.setVisibility(View.INVISIBLE);
					stamp_shop_page4_bg.setVisibility(View.INVISIBLE);
					stamp_shop_page4.setVisibility(View.INVISIBLE);

					stamp_shop_page4_bg.startAnimation(fadeOut);
					stamp_shop_page4.startAnimation(fadeOut);

				} else {

					stamp_shop_layout.setOutAnimation(fadeOut);
					stamp_shop_layout.setInAnimation(fadeIn);
					stamp_shop_layout.setDisplayedChild(DecoShopUtil.SHOP_PAGE_EXPAND);

				}

				expandable_adapter.setDefaultGroupView();
				setExpandToggle();

			} else if (pageTo == pageFrom) {

				Common.isAnimationWorking = true;

				shop_toggle_action();
				DecoShopUtil.saveStampInfoValues();
				expandable_adapter.clearValues();
			}

			// The scroll reset is posted so it runs after the new page has been laid out.
			if (pageTo == DecoShopUtil.SHOP_PAGE_DETAIL) {

				stamp_detail_scrollview.post(new Runnable() {
					public void run() {
						stamp_detail_scrollview.scrollTo(0, 0);
					}
				});
			}

			// Any other pair of pages changes nothing on screen but is still recorded here.
			currentStampShopPage = pageTo;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Animation - shop on / off
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private void shop_toggle_action() {

		// Phones slide the shop down by its own height over 400 ms; tablets fade it out over 300
		// ms. Main touches stay blocked until the animation ends.
		if (stamp_layout.isShown()) {

			Animation closeStampShopAnimation;

			if (Common.isTablet) {
				closeStampShopAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				closeStampShopAnimation.setDuration(300);

			} else {
				closeStampShopAnimation = new TranslateAnimation(0, 0, 0, stamp_layout.getHeight());
				closeStampShopAnimation.setDuration(400);
			}

			closeStampShopAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animatinon) {
					Common.isAnimationWorking = true;
				}

				@Override
				public void onAnimationRepeat(Animation animatinon) {
				}

				@Override
				public void onAnimationEnd(Animation animatinon) {

					// guards against the shop being closed twice
					if (stamp_layout.isShown()) {
						stamp_layout.setVisibility(View.GONE);

						if (expandable_adapter != null) {
							expandable_adapter.clearValues();
						}

						stamp_layout.setDrawFlag(false);
					}

					// On tablets, canvas, slot and deco interaction, turned off when the shop
					// opened, come back on.
					if (Common.isTablet) {
						if (controller != null) {
							controller.setViewInteractionEnabled(true);
						}
						SlotManager.sharedInstance().setSlotInteractionEnabled(true);
						DecoLayout.setInteractionEnabled(true);
					}

					Common.isAnimationWorking = false;

					if (EditActivity.globalAccess != null) {
						EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
					}

				}
			});

			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
			}

			stamp_layout.startAnimation(closeStampShopAnimation);

		} else {

			// On tablets, canvas interaction is turned off before the popup opens and restored
			// when it closes.
			if (Common.isTablet) {
				controller.setViewInteractionEnabled(false);
				SlotManager.sharedInstance().setSlotInteractionEnabled(false);
				DecoLayout.setInteractionEnabled(false);
			}

			stamp_shop_on_action();
		}
	}

	// main shop layout on action.
	private void stamp_shop_on_action() {

		// A poster left open from before is hidden first, and the groups are rebuilt so the shop
		// opens in its saved expand states.
		if (shop_inapp_detail_poster_detail.isShown()) {
			shop_inapp_detail_poster_detail.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
			shop_inapp_detail_poster_detail.setVisibility(View.INVISIBLE);
		}

		setExpandToggle();
		expandable_adapter.setDefaultGroupView();

		// Tablets show the popup at once; phones slide it up from below its own height after a 500
		// ms start offset.
		if (Common.isTablet) {
			stamp_layout.setDrawFlag(true);
			stamp_layout.setVisibility(View.VISIBLE);
		} else {

			Animation openStampShopAnimation = new TranslateAnimation(0, 0, stamp_layout.getHeight(), 0);
			openStampShopAnimation.setStartOffset(500);
			openStampShopAnimation.setDuration(400);
			openStampShopAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					Common.isAnimationWorking = true;
					stamp_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					Common.isAnimationWorking = false;
					if (EditActivity.globalAccess != null) {
						EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
					}
				}

			});

			stamp_layout.startAnimation(openStampShopAnimation);
			EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Child item animation effect - translate up & scale up - scale down
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void child_listener(int groupPosition, int childPosition) {

		// A stamp picked in the shop: the shop state is saved first, since the shop closes below.
		DecoShopUtil.saveStampInfoValues();

		// stamp index, get xml parsing value from DecoShopUtil
		int viewW = deco_item_layout.getWidth();
		int viewH = deco_item_layout.getHeight();
		Rect clipping_rect = new Rect();

		if (controller.layout.getType() == LayoutType.Stitch) {
			clipping_rect.set(controller.view.getDecoClippingRect());
		} else {
			controller.view.getGlobalVisibleRect(clipping_rect);
		}

		// DecoShopUtil.getStampList returns a map whose GroupName is the group string and whose
		// FileName is the drawable resource id; the resource's entry name is kept in the
		// StampInfo.
		HashMap<String, Object> stampInfo = DecoShopUtil.getStampList(groupPosition, childPosition);
		String stamp_group = (String) stampInfo.get("GroupName");
		Integer stamp_id = (Integer) stampInfo.get("FileName");
		Drawable stamp = context.getResources().getDrawable(stamp_id);

		StampInfo info = new StampInfo();
		info.setStampInfo(stamp_group, context.getResources().getResourceEntryName(stamp_id), false);

		// Like a copy, the stamp view covers deco_item_layout, is centred and is appended so it
		// draws on top and becomes the selection.
		StampControlView deco_stamp_view = new StampControlView(context.getApplicationContext(),
				DecoControlView.STAMP_ITEM, viewW, viewH, stamp, info);
		deco_stamp_view.stamp_index = stamp_id;

		LayoutParams params = new LayoutParams(viewW, viewH);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		deco_stamp_view.setLayoutParams(params);
		deco_item_layout.addView(deco_stamp_view);

		deco_list.add(deco_list.size(), deco_stamp_view);

		updateSelectedItemIndex(true);

		// button change for empty - NOT empty
		if (isEmpty) {
			setActiveSubButtons();
		}

		shop_toggle_action();

		// The pop animation is delayed 300 ms; the message carries the new item's index.
		Message msg = Message.obtain();
		msg.obj = selected_item;
		selectStamp_toFront_handler.sendMessageDelayed(msg, 300);

	}

	public void setActiveSubButtons() {

		isEmpty = false;
		mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_button_switch);
		mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
	}

	public void setInactiveSubButtons() {

		// Only when no stamp is left do the icons turn inactive and isEmpty become true.
		if (!checkHasStampItem()) {
			isEmpty = true;
			mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_inactive);
			mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_inactive);

		} else {
			mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_button_switch);
			mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
		}

	}

	// opens the shop or returns it to the expand page
	public void setStampSubMenu() {

		// When the shop is shown it goes back to the expand page; if already there, the equal-page
		// case closes the shop. Otherwise the flipper is reset to the expand page without
		// animation and the shop opens.
		if (stamp_shop_layout.isShown()) {
			setShopPage(currentStampShopPage, DecoShopUtil.SHOP_PAGE_EXPAND);

		} else {
			stamp_shop_layout.setInAnimation(null);
			stamp_shop_layout.setOutAnimation(null);
			stamp_shop_layout.setDisplayedChild(DecoShopUtil.SHOP_PAGE_EXPAND);

			shop_toggle_action();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Remove item (button && dialog view)
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void itemRemoveButton() {

		// checkSelectedItem restores the user's stamp selection before anything is removed.
		if (!Common.isAnimationWorking && !deco_list.isEmpty() && selected_item >= 0) {

			checkSelectedItem();

			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Magazine
					&& ((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {

				EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			}

			// Change order (DES)
			sortingDESDecoItem();

			if (deco_list.get(selected_item).item_type == DecoControlView.STAMP_ITEM) {

				Rect trash = new Rect();
				mainSub_Stamp_erase.getGlobalVisibleRect(trash);

				// The stamp flies from its position to the centre of the erase button; in Stitch
				// layouts the stitch offset is subtracted as well.
				float moveToX = trash.centerX() - deco_list.get(selected_item).getStampX();
				float moveToY = trash.centerY() - deco_list.get(selected_item).getStampY();

				// stitch layout offset
				LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

				if (layout_type == LayoutType.Stitch) {
					moveToX -= DecoLayout.stitchOffset.x;
					moveToY -= DecoLayout.stitchOffset.y;
				}

				// RELATIVE_TO_SELF 0 gives no start offset; ABSOLUTE targets move by exactly
				// moveToX and moveToY pixels.
				Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, moveToX, Animation.RELATIVE_TO_SELF, 0,
						Animation.ABSOLUTE, moveToY);

				trans.setDuration(500);

				AnimationSet remove_animation = new AnimationSet(false);
				remove_animation.addAnimation(trans);
				// fillAfter keeps the stamp at the trash until onAnimationEnd removes it.
				remove_animation.setFillAfter(true);
				remove_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;
						DecoLayout.deco_item_layout.toggleClippingFlag(false);
						// A scale-down message is posted 100 ms in; if it is still pending when
						// the flight ends, it is dropped before the view is disposed.
						deco_list.get(selected_item).remove_scale_handler.sendEmptyMessageDelayed(0, 100);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (deco_list.get(selected_item).remove_scale_handler.hasMessages(0)) {
							deco_list.get(selected_item).remove_scale_handler.removeMessages(0);
						}

						deco_list.get(selected_item).dispose();

						// After the view is removed, the last remaining stamp is selected and the
						// icons reflect whether any stamp is left.
						deco_item_layout.removeView(deco_list.remove(selected_item));

						// setting index of stamp
						updateSelectedItemIndex(true);

						setInactiveSubButtons();
						DecoLayout.deco_item_layout.toggleClippingFlag(true);

						Common.isAnimationWorking = false;
					}

				});

				deco_list.get(selected_item).setRemoveAnimationValues();
				deco_item_layout.bringChildToFront(deco_list.get(selected_item));
				deco_list.get(selected_item).startAnimation(remove_animation);

			}

		}

	}

	/**
	 * Returns null for any index not handled below; callers call show() on the result, so only
	 * these indexes may be passed.
	 */
	public Dialog createDialog(Common.DialogIndex index, String snsName) {
		AlertDialog dialog = null;

		switch (index) {
		case SNS_SharePost:

			dialog = new AlertDialog.Builder(context)
					.setTitle(String.format(context.getString(R.string.and_main_sns_install_title), snsName))
					.setMessage(String.format(context.getString(R.string.and_main_sns_install_text), snsName))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;

		case VUNGLE_AD_FIN:

			dialog = new AlertDialog.Builder(context).setCancelable(false)
					.setMessage(context.getString(R.string.thank_you))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isVunglePlay = false;
							// Unlocks the ad-reward group through the free path, which skips the
							// purchase-complete dialog.
							updateUiForStampShop(Billing_sub.INAPP_STAMP_ITEM[1], true);
							dialog.dismiss();
						}
					}).create();

			break;

		case VUNGLE_NO_AD:

			dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.ad_no_content))
					.setMessage(context.getString(R.string.ad_no_content_message))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;

		default:
			break;

		}

		return dialog;
	}

	/**
	 * Returns null for any TouchStatus other than CLEAR and CANCEL.
	 */
	public Dialog createDialog(TouchStatus index) {
		AlertDialog dialog = null;

		switch (index) {
		case CLEAR:

			dialog = new AlertDialog.Builder(context).setTitle(R.string.cm_clear_title).setMessage(R.string.cm_clear_stamp_message)
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Reads selected_item before the loop removes the stamps.
							if (LayoutManager.sharedInstance().getCurrentLayout().getType() == LayoutType.Magazine
									&& ((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {

								EditActivity.subviewController.setAdjustResetButtonEnabled(true);
							}

							// Walks backwards so each removal only shifts entries that were
							// already visited; non-stamp items stay.
							for (int i = deco_list.size() - 1; i >= 0; i--) {
								if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
									deco_list.get(i).dispose();
									deco_item_layout.removeView(deco_list.remove(i));
								}
							}

							// Stamp files are also deleted from the .stamp folder under
							// Constants.folderPath, media-store rows included.
							removeFolder(Constants.folderPath + "/Moldiv/.stamp");
							// With no stamps left this sets selected_item to -1 and clears the
							// temp tags.
							updateSelectedItemIndex(false);
							setInactiveSubButtons();
							clearSelectedTempIndex();

							clear_listener.onClearStamp();
							dialog.dismiss();

						}
					}).setNegativeButton(context.getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;

		case CANCEL:

			dialog = new AlertDialog.Builder(context).setMessage(R.string.and_deco_cancel_msg)
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton(context.getString(R.string.jb_m_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;

		default:
			break;

		}

		return dialog;
	}

	/**
	 * MOVE_TO_EXPAND follows a purchase and NETWORK_DISCONNECTED follows a buy tap without a
	 * connection; any other index returns null.
	 */
	public Dialog createDialog(int index) {
		AlertDialog dialog = null;
		switch (index) {

		case MOVE_TO_EXPAND:

			dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.jbiap_s_complete_service))
					.setMessage(context.getString(R.string.jbiap_l_complete_service))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;

		case NETWORK_DISCONNECTED:

			dialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.ps_l_error_service))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			break;
		}

		return dialog;
	}

	// removes the folder and drops its files from the media store
	private void removeFolder(String path) {

		// Depth-first: each file's media-store row, matched on its DATA path, is deleted before
		// the file, and a directory is deleted only after its contents, since File.delete does not
		// remove a non-empty directory.
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] childFileList = dir.listFiles();

		for (File childFile : childFileList) {
			if (childFile.isDirectory()) {
				removeFolder(childFile.getAbsolutePath());
			} else {
				context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
						new String[] { childFile.getAbsolutePath() });
				childFile.delete();
			}
		}
		dir.delete();
	}

	// moves a collage item back when it lies completely outside the canvas
	private void itemPositionReturnToCanvas() {

		// Only collage items are moved; other item types are left where they were dropped.
		DecoControlView item = deco_list.get(selected_item);

		if (item.item_type == DecoControlView.COLLAGE_ITEM) {

			RectF itemClipRect = new RectF();
			itemClipRect.set(DecoParentLayout.clipRect);

			// The inner rect is the clip rect shrunk on every side by 20% of its longer side. For
			// a 1000 by 800 clip at the origin, r is 200 and the inner rect spans 200..800 by
			// 200..600.
			float r = Math.max(itemClipRect.width(), itemClipRect.height()) * 0.2f;

			RectF clip_rect = new RectF(itemClipRect.left, // LEFT
					itemClipRect.top, // Top
					itemClipRect.right, // Right
					itemClipRect.bottom); // Bottom

			clip_rect.inset(r, r);

			float scale = item.getScale();
			float rotate = item.getAngle();
			RectF itemRect = new RectF(item.getItemRect());

			// The item's corners are mapped through its scale and rotation about its centre,
			// giving their on-screen positions.
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale, itemRect.centerX(), itemRect.centerY());
			matrix.postRotate(rotate, itemRect.centerX(), itemRect.centerY());

			float left = itemRect.left, top = itemRect.top, right = itemRect.right, bottom = itemRect.bottom;

			PointF pointLT = new PointF(), pointRT = new PointF(), pointLB = new PointF(), pointRB = new PointF();
			float pointXY[] = new float[2];

			pointXY[0] = left;
			pointXY[1] = top;
			matrix.mapPoints(pointXY);
			pointLT.set(pointXY[0], pointXY[1]);

			pointXY[0] = right;
			pointXY[1] = top;
			matrix.mapPoints(pointXY);
			pointRT.set(pointXY[0], pointXY[1]);

			pointXY[0] = left;
			pointXY[1] = bottom;
			matrix.mapPoints(pointXY);
			pointLB.set(pointXY[0], pointXY[1]);

			pointXY[0] = right;
			pointXY[1] = bottom;
			matrix.mapPoints(pointXY);
			pointRB.set(pointXY[0], pointXY[1]);

			float moveX = 0.0f;
			float moveY = 0.0f;

			// If any corner lies inside the inner rect, enough of the item is on the canvas and
			// nothing moves.
			if (clip_rect.contains(pointLT.x, pointLT.y) || clip_rect.contains(pointRT.x, pointRT.y) || clip_rect.contains(pointLB.x, pointLB.y)
					|| clip_rect.contains(pointRB.x, pointRB.y)) {

				return;
			}

			// Per axis, when the centre is beyond an inner edge, the item moves just enough for
			// its nearest corner to reach that edge. Corners between x = -300 and -50 with centre
			// -175 give nearByLeft -50 and moveX 250.
			if (itemRect.centerX() < clip_rect.left) {

				float nearByLeft = Math.max(Math.max(pointLT.x, pointLB.x), Math.max(pointRB.x, pointRT.x));

				if (nearByLeft < clip_rect.left) {
					moveX = clip_rect.left - nearByLeft;
				}

			} else if (itemRect.centerX() > clip_rect.right) {

				float nearByRight = Math.min(Math.min(pointLT.x, pointLB.x), Math.min(pointRB.x, pointRT.x));

				if (nearByRight > clip_rect.right) {
					moveX = clip_rect.right - nearByRight;
				}
			}

			if (itemRect.centerY() < clip_rect.top) {

				float nearByTop = Math.max(Math.max(pointLT.y, pointLB.y), Math.max(pointRB.y, pointRT.y));

				if (nearByTop < clip_rect.top) {

					moveY = clip_rect.top - nearByTop;
				}

			} else if (itemRect.centerY() > clip_rect.bottom) {

				float nearByBottom = Math.min(Math.min(pointLT.y, pointLB.y), Math.min(pointRB.y, pointRT.y));

				if (nearByBottom > clip_rect.bottom) {

					moveY = clip_rect.bottom - nearByBottom;
				}
			}

			item.scrollBy(moveX, moveY);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Menu Event
	// ////////////////////////////////////////////////////////////////////////////////////////////

	// return Selected item index
	public int getSelectedItemIndex() {

		// Resolves the temp-tagged stamp first, so the index matches the user's last pick even
		// after reorders.
		checkSelectedItem();
		return selected_item;
	}

	public void setStampUpgradeDelegate(StampLayout.UpgradeStampDelegate listener) {
		stampUpgrade_listener = listener;
	}

	public void setClearStampDelegate(StampLayout.ClearStampDelegate listener) {
		clear_listener = listener;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Animation ------------- Return to Random Position (move > exchange > position
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private PointF getRatioToMove(int position, Rect main_rect) {
		// disX holds the vertical and disY the horizontal centre difference, so ratio is the slope
		// |dy/dx| from the selected item to this one, left at 0 when either difference is zero.
		Rect item_rect = DecoLayout.deco_list.get(position).getItemRect();

		float disX = (float) (item_rect.centerY() - main_rect.centerY());
		float disY = (float) (item_rect.centerX() - main_rect.centerX());

		float ratio = 0.0f;

		if (disX != 0 && disY != 0) {
			ratio = Math.abs(disX / disY);
		}

		boolean isNan = false;

		if (Float.isNaN(ratio) || Float.isInfinite(ratio))
			isNan = true;

		// A slope above 60 or a non-finite one is replaced by a random slope from 0 to 5.99.
		if (ratio > 60.0f || isNan) {

			int rand = randomInt(600);
			ratio = 0.01f * rand;

		}

		// mainRadius is half the selected rect's diagonal and itemRadius half the centre distance;
		// the move splits |mainRadius - itemRadius| along the slope and adds 15%.
		float mainRadius = (float) (Math.sqrt(main_rect.width() * main_rect.width() + main_rect.height() * main_rect.height()) / 2);
		float itemRadius = (float) (Math.sqrt(Math.pow(item_rect.centerY() - main_rect.centerY(), 2) + Math.pow(item_rect.centerX() - main_rect.centerX(), 2)) / 2);

		// Example: a 300 by 400 selected rect gives mainRadius 250; an item 160 right and 120
		// below gives itemRadius 100 and ratio 0.75, so x = sqrt(22500 / 1.5625) * 1.15 = 138 and
		// y = 103.5.
		float x = (float) (Math.sqrt(Math.pow((mainRadius - itemRadius), 2) / (1 + Math.pow(ratio, 2))) * 1.15f);
		float y = x * ratio;

		// Items within 2 pixels of the centre line on an axis move in a random direction on that
		// axis; the others move away from the selected item.
		if (Math.abs(item_rect.centerX() - main_rect.centerX()) <= 2) {
			int isPlus = (randomInt(2) == 1) ? -1 : 1;
			x *= isPlus;
		} else {
			x = item_rect.centerX() < main_rect.centerX() ? -x // move to left
					: x;
		}

		// up & Down
		if (Math.abs(item_rect.centerY() - main_rect.centerY()) <= 2) {
			int isPlus = (randomInt(2) == 1) ? -1 : 1;
			y *= isPlus;
		} else {
			y = item_rect.centerY() <= main_rect.centerY() ? -y // move to up
					: y;
		}

		// The pixel move is turned into the parent-relative fraction the TranslateAnimation
		// expects. Continuing the example with a 100 by 80 item at scale 1: mainW 150 and mainH
		// 120 give (0.92, 0.8625).
		float scale = DecoLayout.deco_list.get(position).getScale();
		float mainW = item_rect.width() * 1.5f / scale;
		float mainH = item_rect.height() * 1.5f / scale;
		float bigX = Math.max(x, mainW);
		float bigY = Math.max(y, mainH);
		float smallX = Math.min(x, mainW);
		float smallY = Math.min(y, mainH);

		float rX = (smallX / bigX);
		float rY = (smallY / bigY);

		// A zero divisor would give infinity, which is replaced by 0.
		if (Float.isInfinite(rX))
			rX = 0.0f;
		if (Float.isInfinite(rY))
			rY = 0.0f;

		return new PointF(rX, rY);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// stamp sorting
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void sortingDESDecoItem() {

		// Change order (DES)
		DecoControlView sort = deco_list.remove(selected_item);
		deco_list.add(deco_list.size(), sort);
		deco_item_layout.removeView(sort);
		deco_item_layout.addView(sort);

		selected_item = deco_list.size() - 1;

	}

	public void sortingAESDecoItem() {

		// Change order (ASC)
		DecoControlView sort = deco_list.remove(selected_item);
		deco_list.add(0, sort);
		deco_item_layout.removeView(sort);
		deco_item_layout.addView(sort, 0);

		selected_item = 0;
	}

	/**
	 * Long press on a collage item: sends it to the back, plays the push animation, and from then
	 * on lets the item follow touch events directly.
	 */
	public void startPushAction(int index) {

		selected_item = index;
		isLongPress = true;

		sortingAESDecoItem();
		selectStamp_toBack_handler.sendEmptyMessage(0);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Item List check
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isTextListEmpty() {
		// Checks the whole deco_list, so it is false while any item of any type remains.
		return deco_list.isEmpty();
	}

	public void updateSelectedItemIndex(boolean isDescend) {

		// Picks the last or the first stamp by list order, -1 when there is none, and moves the
		// temp tag to it.
		selected_item = -1;

		if (isDescend) {
			for (int i = deco_list.size() - 1; i >= 0; i--) {
				if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}

		} else {
			for (int i = 0; i < deco_list.size(); i++) {
				if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}
		}

		setSelectedTempIndex(selected_item);
	}

	public void checkSelectedItem() {

		int temp_selected_item = getSelectedTempIndex();

		// Without a temp tag the last stamp is chosen; with no stamp at all selected_item keeps
		// its old value.
		if (temp_selected_item == -1) {

			// falls back to the last stamp item
			for (int i = deco_list.size() - 1; i >= 0; i--) {
				if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}
		} else {
			selected_item = temp_selected_item;
		}
	}

	public boolean checkHasStampItem() {

		for (int i = 0; i < deco_list.size(); i++) {

			if (deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				return true;
			}

		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //// Guide line on & off
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private void setOffGuideLine(int index) {

		// Acts on selected_item, and only when it is a valid index into a non-empty list.
		if (deco_list != null && deco_list.size() > 0 && selected_item > -1) {
			if (deco_list.size() > selected_item) {
				deco_list.get(selected_item).setOffLines();
			}
		}
	}

	public void setConfigurationChange() {

		// Tablet only: a pinch in progress is ended first, then the shop popup is re-sized and
		// re-placed above the stamp icon.
		if (Common.isTablet) {

			if (isMulti) {
				resetMultiPointUp();
			}

			ImageView mainSub_Stamp_stamp = (ImageView) ((EditActivity) context).findViewById(R.id.mainSub_Stamp_stamp);

			Rect stampIconRect = new Rect();
			mainSub_Stamp_stamp.getGlobalVisibleRect(stampIconRect);

			int fullW = context.getResources().getDisplayMetrics().widthPixels;
			int fullH = context.getResources().getDisplayMetrics().heightPixels;

			// Width and height are 60% and 80% of 85% of the shorter screen side: a 1200 by 1920
			// screen gives minSize 1020, width 612 and height 816.
			int minSize = (int) (Math.min(fullW, fullH) * 0.85f);
			final int width = (int) (minSize * 0.6f);
			final int height = (int) (minSize * 0.8f);

			float transX = stampIconRect.centerX() - (width / 2);

			stamp_layout.getLayoutParams().width = width;
			stamp_layout.getLayoutParams().height = height;

			// The popup is centred on the icon but kept at least 10 pixels from the left edge. An
			// icon centred at 200 gives transX -106, so it is pinned at 10 and 190 is passed to
			// setClipPath.
			if (transX <= 10) {
				stamp_layout.setClipPath(width, height, stampIconRect.centerX() - 10);
				transX = 10;

			} else {
				stamp_layout.setClipPath(width, height, 0);
			}

			stamp_layout.setTranslationX(transX);
			// The popup's bottom edge sits on the top of the stamp icon.
			stamp_layout.setTranslationY(stampIconRect.top - height);
			stamp_layout.invalidate();

			// The detail popup takes the same size, centred in its parent.
			stamp_shop_page4.getLayoutParams().width = width;
			stamp_shop_page4.getLayoutParams().height = height;
			((LayoutParams) stamp_shop_page4.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			stamp_shop_page4.setClipPathWithoutArrow(width, height);
			stamp_shop_page4.invalidate();
		}

	}

	// /////////////////////////////////
	// Magazine Layout
	// /////////////////////////////////

	public void addMagazineAttachments(ArrayList<MagazineAttachment> attachments) {

		int viewW = deco_item_layout.getWidth();
		int viewH = deco_item_layout.getHeight();

		int clipAreaW = DecoParentLayout.clipRect.width();
		int clipAreaH = DecoParentLayout.clipRect.height();
		int clipAreaX = DecoParentLayout.clipRect.left;
		int clipAreaY = DecoParentLayout.clipRect.top;

		// Each attachment becomes a stamp whose StampInfo carries the attachment, inserted at the
		// front of deco_list.
		for (MagazineAttachment attachment : attachments) {

			// sub resource frame.
			StampInfo info = new StampInfo();
			info.setStampInfo(null, null, false, true);
			info.setMagazineAttachment(attachment);

			StampControlView deco_stamp_view = new StampControlView(context.getApplicationContext(),
					DecoControlView.STAMP_ITEM, viewW, viewH, attachment.sourceImage(context), info);

			deco_stamp_view.stamp_index = attachment.resourceID(context);

			LayoutParams params = new LayoutParams(viewW, viewH);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			deco_stamp_view.setLayoutParams(params);
			deco_item_layout.addView(deco_stamp_view);
			deco_list.add(0, deco_stamp_view);

			// frame is relative to the clipping area
			RectF frame = attachment.getFrame();
			// Frames are fractions of the clip rect: a clip at (100, 50) sized 800 by 600 with
			// left 0.25 and right 0.75 spans x 300..700.
			RectF frame1 = new RectF(clipAreaX + frame.left * clipAreaW, clipAreaY + frame.top * clipAreaH, clipAreaX + frame.right * clipAreaW, clipAreaY
					+ frame.bottom * clipAreaH);

			deco_stamp_view.setStampXY(frame1.centerX(), frame1.centerY());
			// Scale is the frame width over the stamp's width, divided by the current
			// configuration ratio; a 400 px frame and a 200 px stamp give 2 before that division.
			float scale = frame1.width() / deco_stamp_view.getStampW();
			deco_stamp_view.setScale(scale / DecoParentLayout.getCurrentConfigurationRatio());
			deco_stamp_view.setAngle(attachment.getDegree());

		}

		// The last stamp ends up selected with its guide lines off.
		updateSelectedItemIndex(true);

		setOffGuideLine(selected_item);

	}

	public void removeAllMagazineAttachments() {

		// Walks backwards so removing an entry leaves the unvisited indexes in place; only
		// magazine stamps are disposed and removed.
		for (int i = deco_list.size() - 1; i >= 0; i--) {

			DecoControlView decoControlView = deco_list.get(i);

			if (decoControlView.item_type == DecoControlView.STAMP_ITEM) {

				StampControlView stampControlView = (StampControlView) decoControlView;

				if (stampControlView.stampInfo.isMagazineItem()) {
					stampControlView.dispose();
					deco_item_layout.removeView(deco_list.remove(i));
				}
			}
		}

		updateSelectedItemIndex(false);

		setInactiveSubButtons();

		// After updateSelectedItemIndex tagged the first stamp, the tags are cleared again, so
		// selected_item is set but no stamp is tagged.
		clearSelectedTempIndex();
	}

	public void magazineAttachmentHide(boolean animate) {

		// Only alpha changes, either animated over 400 ms or set at once; the items stay in
		// deco_list and the layout.
		for (int i = deco_list.size() - 1; i >= 0; i--) {

			DecoControlView decoControlView = deco_list.get(i);

			if (decoControlView.item_type == DecoControlView.STAMP_ITEM) {

				StampControlView stampControlView = (StampControlView) decoControlView;

				if (stampControlView.stampInfo.isMagazineItem()) {

					if (animate) {
						ViewAlphaAnimation animation = new ViewAlphaAnimation(stampControlView, 0.0f);
						animation.setDuration(400);
						stampControlView.startAnimation(animation);

					} else {
						stampControlView.setAlpha(0.0f);
					}
				}
			}
		}
	}

	public void magazineAttachmentShow(boolean animate) {

		for (int i = deco_list.size() - 1; i >= 0; i--) {

			DecoControlView decoControlView = deco_list.get(i);

			if (decoControlView.item_type == DecoControlView.STAMP_ITEM) {

				StampControlView stampControlView = (StampControlView) decoControlView;

				if (stampControlView.stampInfo.isMagazineItem()) {

					if (animate) {
						ViewAlphaAnimation animation = new ViewAlphaAnimation(stampControlView, 1.0f);
						animation.setDuration(400);
						stampControlView.startAnimation(animation);

					} else {
						stampControlView.setAlpha(1.0f);
					}
				}
			}
		}
	}

	@Override
	public void onEditButton(int groupPosition) {
		// groupPosition is passed as arg1, which the detail handler treats as a group index.
		Message msg = new Message();
		msg.arg1 = groupPosition;
		setDecoToDetailPage.sendMessage(msg);
	}

	public void cleanUp() {
		// Detaches every adapter; after this the shop methods that use dnd_adapter or
		// expandable_adapter must not be called.
		dnd_listview.setAdapter(null);
		dnd_adapter = null;

		expandable_adapter.clearValues();
		expandable_adapter = null;
		expandable_listview.setAdapter(expandable_adapter);

		shop_inapp_detail_gridview.setAdapter(null);
	}
}
