/*
 * Drives an expandable list of stamp groups from DecoShopUtil.stampItemState. Each group row shows
 * an icon and a name, plus either an edit control with an expand indicator (purchased) or a
 * free/buy control (not purchased). Each group in the list has one child, a prebuilt GridView;
 * purchased groups get four columns backed by ExpandableChildAdapter. setDefaultGroupView must run
 * before children are shown; it fills grid_child and isLayoutSet in list order and adds one
 * trailing entry. Unless IAPManager.upgrade_order or isNotFreeVersion is set, an upgrade banner
 * row follows the groups. Grid taps go to ChildClickListener; edit taps either fade the
 * ViewFlipper to child 0 or report the group index to EditButtonDelegate.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

import java.util.ArrayList;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private ViewFlipper flipper;

	/**
	 * Set through setStampShopWidth; while it is 0, refitText does nothing.
	 */
	private int availableWidth = 0;

	/**
	 * One GridView per stampItemState entry in the same order, then a trailing null for the
	 * upgrade row; indexed by group position.
	 */
	private ArrayList<GridView> grid_child = new ArrayList<GridView>();
	/**
	 * Parallel to grid_child: true once that grid's height has been set, so getChildView sizes
	 * each grid once.
	 */
	private ArrayList<Boolean> isLayoutSet = new ArrayList<Boolean>();
	private final int TEXT_SIZE_GROUP = 15;
	/**
	 * Not final: refitText may shrink it once, and the smaller size is kept for later bindings.
	 */
	private int TEXT_SIZE_UPGRADE = 23;
	/**
	 * Set once refitText has measured at a nonzero width, so the measurement happens only once per
	 * adapter.
	 */
	private boolean isSetUpgradeText = false;

	private ChildClickListener mChildListener;

	private Animation blinking;
	private boolean isNotFreeVersion = false;

	public ExpandableGroupAdapter(Context c , ViewFlipper flipper){
		ctx = c;
		this.flipper = flipper;
		blinking = AnimationUtils.loadAnimation(ctx, R.anim.blinking);
	}

	/**
	 * Detaches each grid's child adapter before dropping the grids; both lists are cleared
	 * together so they stay parallel.
	 */
	public void clearValues(){
		for(int i=0; i<grid_child.size(); i++){
			if(grid_child.get(i)!=null){
				grid_child.get(i).setAdapter(null);
			}
		}
		if(!grid_child.isEmpty()){
			grid_child.clear();
			isLayoutSet.clear();
		}
	}

	/**
	 * Rebuilds every grid. Unpurchased groups still get a bare GridView, so grid indexes stay
	 * aligned with stampItemState.
	 */
	public void setDefaultGroupView(){
		clearValues();
		for(int i=0; i<DecoShopUtil.stampItemState.size(); i++){
			GridView gridview = new GridView(ctx);
			// Captured as a final copy so each grid's listener reports its own group position.
			final int group = i;
			StampItemInfo info = DecoShopUtil.stampItemState.get(i);
			if (info.getPurchaseState()) {
				LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				gridview.setLayoutParams(params);
				// The child adapter is chosen by the stored group index, not the list position, so
				// reordering the list does not change a group's thumbnails or cache keys.
				gridview.setAdapter(new ExpandableChildAdapter(ctx, false, info.getGroupIndex()));
				gridview.setNumColumns(4);
				gridview.setSelector(android.R.color.transparent);

				gridview.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View LongPress, int position, long l_position) {
						mChildListener.child_listener(group, position);
					}
				});
				gridview.setVerticalSpacing(20);
			}
			gridview.setVerticalScrollBarEnabled(false);
			grid_child.add(gridview);
			isLayoutSet.add(Boolean.valueOf(false));
		}

		// trailing entry for the upgrade row, which has no grid
		grid_child.add(null);
		// Marked true because there is no grid to size for the upgrade row.
		isLayoutSet.add(Boolean.valueOf(true));
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group inside the list has exactly one child, its grid; the upgrade row at index
		// size has none.
		return groupPosition>=DecoShopUtil.stampItemState.size() ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One extra group at the end for the upgrade banner unless either flag is set; for
		// example, 12 groups show 13 rows on the free version.
		return IAPManager.upgrade_order || isNotFreeVersion ? DecoShopUtil.stampItemState.size() : DecoShopUtil.stampItemState.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getConvertView(View v , int resource){
		if(v == null){
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}
		return v;
	}

	public void setStampShopWidth(int shopW) {
		availableWidth = shopW;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if(convertView == null){
			convertView = getConvertView(convertView, R.layout.stamp_myshop_child_row);

			holder = new ViewHolder();
			holder.child_layout = (LinearLayout)convertView.findViewById(R.id.child_layout);
			holder.child_icon = (ImageView)convertView.findViewById(R.id.child_icon);
			holder.child_hot_icon = (ImageView)convertView.findViewById(R.id.child_hot_icon);
			holder.child_edit = (ImageView)convertView.findViewById(R.id.child_edit);
			holder.child_indicator = (ImageView)convertView.findViewById(R.id.child_indicator);
			holder.child_name = (TextView)convertView.findViewById(R.id.child_name);
			holder.shop_tap_here = (TextView)convertView.findViewById(R.id.shop_tap_here);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		clearBlinkingAnimation(holder);

		// With upgrade_order set there is no banner row, so every position is inside the list.
		if(IAPManager.upgrade_order || groupPosition < DecoShopUtil.stampItemState.size()){
			holder.child_name.setVisibility(View.VISIBLE);
			holder.child_name.setTextColor(Color.parseColor("#737170"));
			holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
			holder.child_name.setTextScaleX(1.0f);
			holder.child_name.setBackgroundResource(0);
			holder.child_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			holder.child_layout.setBackgroundResource(R.drawable.stamp_my_bar_switch);

			convertView.setPadding(0, 0, 0, 0);
			
			DecoShopUtil.setSmallGroupIcon(holder.child_icon,true, groupPosition);

			if(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()){
				holder.child_hot_icon.setVisibility(View.GONE);
				holder.child_edit.setVisibility(View.VISIBLE);
				holder.child_edit.setBackgroundColor(Color.TRANSPARENT);
				setSubEditIcon(groupPosition, holder, true);

				holder.child_indicator.setVisibility(View.VISIBLE);

				if (isExpanded){
					holder.child_indicator.setImageResource(R.drawable.stamp_my_bar_fold);
				}
				else {
					holder.child_indicator.setImageResource(R.drawable.stamp_my_bar_open);
				}

			}else{
				int groupIndex = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();
				// Among unpurchased groups, only group indexes 3, 4 and 5 show the hot badge.
				if(groupIndex == 3 || groupIndex == 4 || groupIndex == 5){
					holder.child_hot_icon.setVisibility(View.VISIBLE);
				}else{
					holder.child_hot_icon.setVisibility(View.GONE);
				}

				holder.child_edit.setVisibility(View.VISIBLE);
				holder.child_edit.setOnClickListener(null);

				setSubEditIcon(groupPosition, holder, false);

				holder.child_indicator.setVisibility(View.GONE);
			}
			
			// Reads the purchase state at click time, so a purchase made after this row was bound
			// is handled as paid.
			holder.child_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editButtonAction(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState(),groupPosition);
				}
			});

			holder.child_name.setText(DecoShopUtil.stampItemState.get(groupPosition).getGroupName());
		}else{
			// Upgrade banner row: the icon, badge, edit control and indicator are hidden, and the
			// name becomes the centered upper-case upgrade title.
			holder.child_icon.setImageBitmap(null);
			holder.child_hot_icon.setVisibility(View.GONE);
			holder.child_edit.setVisibility(View.GONE);
			holder.child_indicator.setVisibility(View.GONE);
			
			holder.child_name.setVisibility(View.VISIBLE);
			holder.child_name.setTextColor(Color.WHITE);
			holder.child_name.setText(ctx.getString(R.string.and_jbstamp_full_upgrade_title).toUpperCase());
			holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
			holder.child_name.setGravity(Gravity.CENTER);
			
			// Text and size are set first because refitText measures with the view's current
			// paint.
			refitText(holder.child_name, availableWidth);
			
			holder.child_name.setTextScaleX(1.05f);
			holder.child_layout.setBackgroundResource(R.drawable.stamp_shop_iap);
		}

		return convertView;
	}

	/**
	 * For a paid group, releases all grids and fades the flipper to its first child; for an unpaid
	 * one, passes the stored group index, not the list position, to edit_listener.
	 */
	private void editButtonAction(boolean isPaid , int groupPosition){
		if(isPaid){
			clearValues();
			flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
			flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in));
			flipper.setDisplayedChild(0);
		}else{
			int groupIndex = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();
			edit_listener.onEditButton(groupIndex);
		}
	}

	/**
	 * Shrinks the banner text once so it fits 75% of the width. Width 400 gives target 300; a
	 * title measuring 360 at 23sp makes TEXT_SIZE_UPGRADE 23 * 300/360 = 19.17, cut to 19 by the
	 * int compound assignment. A zero width leaves the flag unset, so a later bind tries again.
	 */
	private void refitText(TextView tv, float width) {
		if(!isSetUpgradeText){
			if(width>0){
				String sText = tv.getText().toString();
				float targetWidth = width * 0.75f;
				TextPaint tp = tv.getPaint();
				float fTextWidth = tp.measureText(sText);

				if (fTextWidth > targetWidth){
					TEXT_SIZE_UPGRADE *= (targetWidth/fTextWidth);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
				}

				isSetUpgradeText = true;
			}
		}
	}

	/**
	 * Purchased groups get the edit icon. Otherwise, an IAP id starting with FREE gets the free
	 * icon, plus the blinking tap-here label while StampLayout.isFreeStampTapHereOn is set; any
	 * other id gets the buy icon.
	 */
	private void setSubEditIcon(int groupPosition , ViewHolder holder , boolean isPurchase){
		if(isPurchase){
			holder.child_edit.setImageResource(R.drawable.stamp_myshop_edit_switch);
		}else{
			String iapId = DecoShopUtil.stampItemState.get(groupPosition).getGroupIapID();
			if(iapId.startsWith("FREE")){
				holder.child_edit.setImageResource(R.drawable.stamp_shop_free_switch);
				if(StampLayout.isFreeStampTapHereOn){
					holder.shop_tap_here.setVisibility(View.VISIBLE);
					holder.shop_tap_here.startAnimation(blinking);
				}else{
					clearBlinkingAnimation(holder);
				}
			}else{
				holder.child_edit.setImageResource(R.drawable.stamp_shop_buy_switch);
			}
		}
	}

	/**
	 * Runs at the start of every bind because rows are recycled, and a reused row would otherwise
	 * keep blinking.
	 */
	private void clearBlinkingAnimation(ViewHolder holder){
		holder.shop_tap_here.clearAnimation();
		holder.shop_tap_here.setVisibility(View.GONE);
	}

	private class ViewHolder{
		LinearLayout child_layout;
		ImageView child_icon;
		ImageView child_hot_icon;
		ImageView child_edit;
		ImageView child_indicator;
		TextView child_name;
		TextView shop_tap_here;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Returns the prebuilt grid for the group and ignores convertView; before
		// setDefaultGroupView has filled grid_child it returns null.
		GridView gridview = null;
		if(grid_child != null && !grid_child.isEmpty()){
			gridview = grid_child.get(groupPosition);
			if (DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) {
				// Group index 4 gets the black pattern; every other purchased group gets the white
				// one.
				if(DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex() == 4){
					gridview.setBackgroundResource(R.drawable.stamp_group_pattern_black);
				}else{
					gridview.setBackgroundResource(R.drawable.stamp_group_pattern_white);	
				}
				// With 10 cells, and 60dp being 120px at density 2: (120 + 20) * ((10 + 3) / 4) =
				// 140 * 3 = 420px. The added 20 matches the grid's vertical spacing. A zero result
				// leaves the flag false, so the height is computed again on the next call.
				if(!isLayoutSet.get(groupPosition) && gridview.getAdapter() != null){
					ExpandableChildAdapter adapter = (ExpandableChildAdapter) gridview.getAdapter();
					// row height (60dp icon + spacing) times number of rows of 4, counting a partial row
					int children = (int) (((Util.changeDipToPixels(ctx, 60)+20) * ((adapter.childCount+3)/4)));
					gridview.getLayoutParams().height = children;
					if(children!=0)
						isLayoutSet.set(groupPosition, true);
				}
			}
		}
		return gridview;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Set before any grid cell can be tapped; the grid listeners call it without a null check.
	 */
	public void setChildClickListener(ChildClickListener listener) {
		mChildListener = listener;
	}

	public interface ChildClickListener{
		void child_listener(int parent , int child);
	}

	/**
	 * Must be set before an unpaid group's edit control is tapped, since editButtonAction calls it
	 * directly.
	 */
	public EditButtonDelegate edit_listener;
	public void setEditButtonDelegate(EditButtonDelegate listener){
		edit_listener = listener;
	}

	public interface EditButtonDelegate{
		void onEditButton(int index);
	}
}
