/*
 * Supplies one page of background thumbnails to an adapter view. Each page holds a fixed number of
 * cells: ten on phones and twenty on tablets. The page index and the menu code (free or premium)
 * pick a slice of BgIndexList's index arrays. A selection overlay is shown on the cell whose page
 * and in-page position match the static selection stored in BottomMenuController.
 */
package com.privodex.Moldiv.Edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.R;

public class BackgroundListAdapter extends BaseAdapter {

	private int menu = 0;
	private int page_position = 0;
	/**
	 * Side length in pixels applied to both the image and the selection overlay; the constructor
	 * receives an int and it is cast back to int when used.
	 */
	private float size;
	private LayoutInflater mInflater;

	/**
	 * Items per page; BgIndexList also uses these to compute page counts.
	 */
	public static int SINGLE_PAGE_COUNT = 10;
	public static int SINGLE_PAGE_COUNT_TABLET = 20;

	public BackgroundListAdapter(Context context, int menu, int page_position, int size) {
		this.menu = menu;
		this.page_position = page_position;
		this.size = size;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always a full page, so the index arrays must hold at least (page_position + 1) times
		// this many entries.
		return Common.isTablet ? SINGLE_PAGE_COUNT_TABLET : SINGLE_PAGE_COUNT;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Background_ViewHolder viewHolder;
		// New cells are inflated once and their sized child views are cached in the tag; recycled
		// cells reuse the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.edit_bg_layout, null);

			viewHolder = new Background_ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.select);

			viewHolder.image.getLayoutParams().width = (int) size;
			viewHolder.image.getLayoutParams().height = (int) size;
			viewHolder.select.getLayoutParams().width = (int) size;
			viewHolder.select.getLayoutParams().height = (int) size;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Background_ViewHolder) convertView.getTag();
		}

		int single_page_count = Common.isTablet ? SINGLE_PAGE_COUNT_TABLET : SINGLE_PAGE_COUNT;
		// Flattened index into the whole list; e.g. on a phone, page 2 position 3 gives 2 * 10 + 3
		// = 23.
		int item_position = page_position * single_page_count + position;

		// On page 0 the flattened index equals position, so both branches pick the same entry.
		if (page_position == 0) {
			int resId;
			if (this.menu == BgIndexList.FREE_BG) {
				resId = BgIndexList.basic_bg_index_list[position];
				viewHolder.image.setImageResource(resId);
			} else {
				// Any menu value other than FREE_BG reads the premium list.
				resId = BgIndexList.premium_bg_index_list[position];
				viewHolder.image.setImageResource(resId);
			}
		} else {
			if (menu == BgIndexList.FREE_BG) {
				int resId = BgIndexList.basic_bg_index_list[item_position];
				viewHolder.image.setImageResource(resId);
			} else {
				int resId = BgIndexList.premium_bg_index_list[item_position];
				viewHolder.image.setImageResource(resId);
			}
		}

		// A recycled cell may still show the overlay from an earlier item, so it is hidden first.
		viewHolder.select.setVisibility(View.GONE);
		// Selection is matched by page and in-page position, not by the flattened index.
		if (this.menu == BgIndexList.FREE_BG && BottomMenuController.free_page_selected_position == page_position 
				&& BottomMenuController.free_item_position == position) {
			viewHolder.select.setVisibility(View.VISIBLE);
		} else if (this.menu == BgIndexList.PREMIUM_BG && BottomMenuController.premium_page_selected_position == page_position 
				&& BottomMenuController.premium_item_position == position) {
			viewHolder.select.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class Background_ViewHolder {
		ImageView image, select;
	}

}
