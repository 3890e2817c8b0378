/*
 * Feeds a horizontal strip of stamp-figure icons, one row per drawable in icon_index, and marks
 * one row as chosen. setSelectedItem stores the index and asks the list to rebind. getView then
 * shows the select marker only on the row whose position equals it. Rows are recycled through a
 * view holder kept as each view's tag.
 */
package com.privodex.Moldiv.Deco.sub.UserStamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

/**
 * Horizontal icon strip with a fixed set of 12 drawables and one selected index.
 */
public class HorizontialFigureListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first icon is marked before any call to setSelectedItem.
	 */
	private int selected_item = 0;

	private Integer[] icon_index = {
			R.drawable.i_us_0 ,
			R.drawable.i_us_1 ,
			R.drawable.i_us_2 ,
			R.drawable.i_us_3 ,
			R.drawable.i_us_4 ,
			R.drawable.i_us_5 ,
			R.drawable.i_us_6 ,
			R.drawable.i_us_7 ,
			R.drawable.i_us_8 ,
			R.drawable.i_us_9 ,
			R.drawable.i_us_10 ,
			R.drawable.i_us_11
	};

	public HorizontialFigureListAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * There is no range check; an index outside 0 to 11 simply shows no row as selected.
	 */
	public void setSelectedItem(int index){
		selected_item = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return icon_index.length;
	}

	@Override
	public Object getItem(int index) {
		// No item object is kept; a row is known only by its position, which getItemId returns as
		// its id.
		return null;
	}

	@Override
	public long getItemId(int Index) {
		return (long)Index;
	}

	@Override
	public View getView(int index, View v, ViewGroup vg) {
		PhotoStamp_ViewHolder hdr = null;

		if (v == null) {
			// Inflated with no parent, so the layout root's own layout parameters are not applied.
			// The holder saves the two findViewById lookups when the row is reused.
			v = mInflater.inflate(R.layout.sub_menu_photo_stamp_icon_list, null);   
			hdr = new PhotoStamp_ViewHolder();
			hdr.image = (ImageView) v.findViewById(R.id.image); 
			hdr.select = (ImageView) v.findViewById(R.id.select);
			v.setTag(hdr);
		}else {
			hdr = (PhotoStamp_ViewHolder) v.getTag();
		}

		hdr.image.setImageResource(icon_index[index]);

		if(index==selected_item){
			hdr.select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so row size does not change
			// with selection.
			hdr.select.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	class PhotoStamp_ViewHolder {
		ImageView image;
		ImageView select;
	}
}
