/*
 * Supplies one page of 20 layout thumbnails to a grid. The constructor renders a normal and a
 * selected bitmap for each layout on the page into a StateListDrawable. getView then picks the
 * drawable by position and marks the selected cell from MainActivity's static selection fields.
 * Pages from index 4 onward are greyed out until IAPManager records a frame or upgrade purchase.
 * clearStateList recycles the bitmaps, and afterwards getView shows no image.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutThumbnailCreator;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;

import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter {

	public static final int FRAME_COUNT_SINGLE_PAGE = 20;
	public static final int PREMIUM_PAGE_START_POSITION = 4;

	private LayoutInflater mInflater;
	private int halfPadding;
	private int viewSize;

	private ArrayList<StateListDrawable> state_list = new ArrayList<StateListDrawable>();
	private boolean isClear = false;
	private int page_position;

	public FrameListAdapter(Context context, int page_position) {
		this.page_position = page_position;
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < FRAME_COUNT_SINGLE_PAGE; i++) {
			// Maps a cell to its global layout index. For example, page 2, cell 3 gives 2*20+3 =
			// 43.
			int pos = page_position * FRAME_COUNT_SINGLE_PAGE + i;
			state_list.add(createStateDrawable(context, pos));
		}
	}

	/**
	 * Once set, isClear never goes back to false, so getView stops indexing the emptied list.
	 */
	public void clearStateList() {
		isClear = true;
		if (state_list != null) {

			for (int i=0;i<state_list.size();i++) {
				// A StateListDrawable's constant state holds its child drawables, and recycling
				// their bitmaps releases pixel memory right away.
				DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState)state_list.get(i).getConstantState();
				removeBitmap(containerState);
			}

			state_list.clear();
		}
	}
	
	private void removeBitmap(DrawableContainer.DrawableContainerState containerState) {
		Drawable[] drawables = containerState.getChildren();
		
		for(int j=0; j<drawables.length; j++) {
			if(drawables[j] != null) {
				// Children are cast to BitmapDrawable because createStateDrawable adds nothing
				// else.
				Bitmap bitmap = ((BitmapDrawable)drawables[j]).getBitmap();
				
				// The selected drawable is added under four states, so the same bitmap can be
				// reached more than once. The isRecycled check skips it after the first recycle.
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();

					drawables[j] = null;
				}
			}
		}
	}

	private StateListDrawable createStateDrawable(Context context, int position) {

		StateListDrawable states = new StateListDrawable();

		Bitmap list_normal = LayoutThumbnailCreator.createLayoutThumbnail(
				LayoutManager.sharedInstance().layoutAt(position),
				LayoutThumbnailCreator.ThumbnailType.LIST_NORMAL, 0, 120);

		Bitmap list_selected = LayoutThumbnailCreator.createLayoutThumbnail(
				LayoutManager.sharedInstance().layoutAt(position),
				LayoutThumbnailCreator.ThumbnailType.LIST_SELECTED, 0, 120);

		// Selected
		Drawable selectedDrawable = new BitmapDrawable(context.getResources(),
				list_selected);

		// StateListDrawable uses the first state set that matches, and the empty set added last
		// matches anything, so the normal bitmap is the fallback. getView toggles enabled together
		// with selected, so in practice the enabled entry decides which bitmap shows.
		states.addState(new int[] { android.R.attr.state_selected },
				selectedDrawable);
		states.addState(new int[] { android.R.attr.state_pressed },
				selectedDrawable);
		states.addState(new int[] { android.R.attr.state_focused },
				selectedDrawable);
		states.addState(new int[] { android.R.attr.state_enabled },
				selectedDrawable);

		// Normal
		Drawable normalDrawable = new BitmapDrawable(context.getResources(),
				list_normal);

		states.addState(new int[] {}, normalDrawable);

		return states;
	}
	
	/**
	 * For example, a size of 100 with padding 10 gives a 110-pixel cell with 5 pixels of padding
	 * on each side.
	 */
	public void setItemSize(int size, int padding) {
		halfPadding = padding / 2;
		viewSize = size + padding;
	}

	@Override
	public int getCount() {
		return FRAME_COUNT_SINGLE_PAGE;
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

		Frame_ViewHolder holder;
		// -1 is View.NO_ID, so a recycled view without an id is inflated afresh instead of reused.
		if (convertView == null || convertView.getId() == -1) {
			convertView = mInflater.inflate(
					R.layout.main_frame_thumbnail_layout, null);

			holder = new Frame_ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Frame_ViewHolder) convertView.getTag();
		}

		// Layout params are reapplied only when the current width differs from the target. A
		// freshly inflated view reports width 0, so it always gets them unless viewSize is 0.
		if (convertView.getWidth() != viewSize) {
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					viewSize, viewSize);
			
			holder.image.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
			holder.image.setLayoutParams(imageParams);
		}

		// On a locked page every cell is unselected and disabled, so the normal bitmap shows.
		if(page_position >= PREMIUM_PAGE_START_POSITION && !IAPManager.frame_order && !IAPManager.upgrade_order) {
			holder.image.setSelected(false);
			holder.image.setEnabled(false);
			
			if(!isClear) {
				holder.image.setImageDrawable(state_list.get(position));
			}else {
				holder.image.setImageDrawable(null);
			}
			
			if (holder.image.getDrawable() != null) {
				// SRC_IN with opaque grey replaces every pixel's colour with (180,180,180) but
				// keeps the bitmap's alpha, which leaves a flat grey silhouette.
				holder.image.getDrawable().setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.SRC_IN);
			}
	
		} else {

			// A cached item position, when it is not -1, takes priority and only applies to page
			// 0. Otherwise the stored page and item pair decides which cell is selected.
			if (MainActivity.cachedFrameItemPosition != -1 && page_position == 0 && position == MainActivity.cachedFrameItemPosition) {
				holder.image.setSelected(true);
				holder.image.setEnabled(true);
			} else if (MainActivity.cachedFrameItemPosition == -1 && page_position == MainActivity.selectedFramePagePosition && position == MainActivity.selectedFrameItemPosition) {
				holder.image.setSelected(true);
				holder.image.setEnabled(true);
			} else {
				holder.image.setSelected(false);
				holder.image.setEnabled(false);
			}

			if(!isClear) {
				holder.image.setImageDrawable(state_list.get(position));
			}else {
				holder.image.setImageDrawable(null);
			}
			if (holder.image.getDrawable() != null) {
				// The same drawable object is reused for this position on every call, so a tint
				// set while the page was locked would persist unless it is cleared here.
				holder.image.getDrawable().setColorFilter(null);
			}

		}
		holder.image.invalidate();
		return convertView;
	}

	private class Frame_ViewHolder {
		ImageView image;
	}
}
