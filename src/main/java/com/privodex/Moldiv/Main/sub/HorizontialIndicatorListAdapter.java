/*
 * Supplies ten indicator icons. Position 0 is the settings icon, shown on or off according to
 * isMenuOn. Positions 1 to 9 stand for frame pages 0 to 8, and the page equal to
 * MainActivity.currentFramePagePosition is lit unless the menu is on. setMenuIconToggle stores the
 * flag and asks the list to redraw.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;

public class HorizontialIndicatorListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private boolean isMenuOn;



	public HorizontialIndicatorListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 10;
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
			// The tag holds the ImageView itself, which serves as the view holder.
			convertView.setTag(imgView);
		}else {
			imgView = (ImageView)convertView.getTag();
		}
		// Shifts by one so position 0 becomes -1, the settings icon. For example, position 3
		// becomes page 2.
		int item_position = position - 1;
		if(item_position == -1) {
			if(isMenuOn) {
				imgView.setImageResource(R.drawable.home_page_setting_on);
			}else {
				imgView.setImageResource(R.drawable.home_page_setting_off);
			}
		}else {
			if(item_position == MainActivity.currentFramePagePosition && !isMenuOn) {
				imgView.setImageResource(R.drawable.home_page_on );
			}else {
				imgView.setImageResource(R.drawable.home_page_off);
			}
		}
			
		return convertView;

	}
	
	public void setMenuIconToggle(boolean isOn) {
		isMenuOn = isOn;
		// Makes the list call getView again so the icons pick up the new flag.
		notifyDataSetChanged();
	}
}
