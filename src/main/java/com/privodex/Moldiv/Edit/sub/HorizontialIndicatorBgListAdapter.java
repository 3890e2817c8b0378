/*
 * Draws the page indicator under the background pager and keeps no state of its own. getCount and
 * getView read the static BottomMenuController.isPremiumPage and selectedBgPagePosition each time
 * the list binds, so after either changes the dots show the new state only once the list rebinds.
 */
package com.privodex.Moldiv.Edit.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.R;

/**
 * One page dot per page of the background pager's current set (free or premium), the dot of
 * BottomMenuController.selectedBgPagePosition lit.
 */
public class HorizontialIndicatorBgListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * columnCount is the pager grid's columns (5 on phones, 10 on tablets); the page count comes
	 * from BgIndexList, which sizes the pages the same way.
	 */
	public HorizontialIndicatorBgListAdapter(Context context, int columnCount) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int menu = BottomMenuController.isPremiumPage ? BgIndexList.PREMIUM_BG : BgIndexList.FREE_BG;
		return BgIndexList.getBGpageCount(menu);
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
		ImageView imgView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_indicator_item, null);
			imgView = (ImageView)convertView.findViewById(R.id.image);
			// The ImageView itself is the tag, so a recycled row needs no lookup.
			convertView.setTag(imgView);
		} else {
			imgView = (ImageView)convertView.getTag();
		}

		// For example, with selectedBgPagePosition 2 and three pages, dot 2 is on and dots 0 and 1
		// are off.
		if (position == BottomMenuController.selectedBgPagePosition) {
			imgView.setImageResource(R.drawable.home_page_on);
		} else {
			imgView.setImageResource(R.drawable.home_page_off);
		}

		return convertView;
	}
}
