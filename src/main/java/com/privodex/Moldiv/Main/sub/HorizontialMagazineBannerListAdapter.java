/*
 * Shows the magazine banner thumbnails in a list whose order is shuffled once, when the adapter is
 * built, and stays fixed for that instance. getCount reports twice the number of thumbnails, and
 * getView wraps each position back onto the shuffled list, so the whole set appears twice in a
 * row. Each decoded bitmap is stored in the shared MemCache under a key built from its resource
 * id. Rows reuse their inflated views through a small holder stored in the view's tag.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.R;

import java.util.ArrayList;
import java.util.Collections;

public class HorizontialMagazineBannerListAdapter extends BaseAdapter {
	
	/**
	 * Bitmaps are decoded at ARGB_8888, which takes 4 bytes per pixel.
	 */
	private BitmapFactory.Options options;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Holds the same resource ids as the array below, but in shuffled order; getView reads only
	 * this list.
	 */
	private ArrayList<Integer> randomList = new ArrayList<Integer>();
	
	private final Integer[] MagazineBannerThumbnailResource = {
		R.drawable.magazine_main_01_thumb,
		R.drawable.magazine_main_03_thumb,
		R.drawable.magazine_main_04_thumb,
		R.drawable.magazine_main_05_thumb,
		R.drawable.magazine_main_06_thumb,
		R.drawable.magazine_main_07_thumb,
		R.drawable.magazine_main_08_thumb,
		R.drawable.magazine_main_09_thumb,
		R.drawable.magazine_main_11_thumb,
		R.drawable.magazine_main_12_thumb,
		R.drawable.magazine_main_13_thumb,
		R.drawable.magazine_main_14_thumb,
		R.drawable.magazine_main_16_thumb,
		R.drawable.magazine_main_17_thumb,
		R.drawable.magazine_main_18_thumb,
		R.drawable.magazine_main_21_thumb,
		R.drawable.magazine_main_22_thumb,
		R.drawable.magazine_main_23_thumb,
		R.drawable.magazine_main_24_thumb,
		R.drawable.magazine_main_25_thumb,
		R.drawable.magazine_main_30_thumb,
		R.drawable.magazine_main_33_thumb,
		R.drawable.magazine_main_34_thumb,
		R.drawable.magazine_main_37_thumb,
		R.drawable.magazine_main_40_thumb,
		R.drawable.magazine_main_41_thumb,
		R.drawable.magazine_main_42_thumb,
		R.drawable.magazine_main_43_thumb,
		R.drawable.magazine_main_46_thumb,
		R.drawable.magazine_main_49_thumb,
		R.drawable.magazine_main_52_thumb,
		R.drawable.magazine_main_55_thumb,
		R.drawable.magazine_main_58_thumb,
		R.drawable.magazine_main_59_thumb,
		R.drawable.magazine_main_62_thumb,
		R.drawable.magazine_main_67_thumb,
		R.drawable.magazine_main_68_thumb,
		R.drawable.magazine_main_70_thumb,
		R.drawable.magazine_main_73_thumb,
		R.drawable.magazine_main_75_thumb,
		R.drawable.magazine_main_76_thumb,
		R.drawable.magazine_main_78_thumb,
		R.drawable.magazine_main_83_thumb,
		R.drawable.magazine_main_86_thumb,
		R.drawable.magazine_main_93_thumb,
		R.drawable.magazine_main_94_thumb,
		R.drawable.magazine_main_96_thumb
	};	
	
	/**
	 * The shuffle runs here, so every new adapter can show a new order while one adapter keeps its
	 * order across scrolls.
	 */
	public HorizontialMagazineBannerListAdapter(Context context) {
		super();
		this.context = context;
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.mInflater = LayoutInflater.from(context);
		setRandomBannerList();
	}
	
	private void setRandomBannerList(){
		for(int i = 0; i <MagazineBannerThumbnailResource.length ;i++) {
			// Each int autoboxes to an Integer, because Collections.shuffle needs a List.
			randomList.add(MagazineBannerThumbnailResource[i]); //integer array to integer arraylist
		}
		Collections.shuffle(randomList);
	}

	@Override
	public int getCount() {
		// The 47 ids give a count of 94, so the full set is listed twice.
		return randomList.size()*2;
	}
	@Override
	public Object getItem(int position) {
		// Items aren't exposed as objects; callers rely on the position alone.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Magazine_ViewHolder holder;
		
		// A new row inflates the tablet or phone layout and caches its image view in a holder; a
		// recycled row reads that holder back from its tag.
		if (convertView == null) {
			if(Common.isTablet){
				convertView = mInflater.inflate(R.layout.magazine_banner_thumb_layout_tablet, null);
			}
			else{
				convertView = mInflater.inflate(R.layout.magazine_banner_thumb_layout, null);
			}
			holder = new Magazine_ViewHolder();
			holder.image = (MagazineBannerThumbView)convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		}
		else {
			holder = (Magazine_ViewHolder)convertView.getTag();
		}
		
		Bitmap resourceThumbnailImage = null;
		
		// The old image is cleared first, so a recycled row doesn't keep showing the previous
		// thumbnail while the new one loads.
		holder.image.setImageBitmap(null);
		
		// The position wraps onto the shuffled list: with 47 ids, position 50 gives index 3, which
		// is the same thumbnail as position 3.
		int index = position%randomList.size();
		
		// On a cache miss the resource is decoded and stored. The key is the prefix plus the
		// resource id, so the two copies of a thumbnail share one bitmap.
		if(MemCache.memCache.get("MagazineBannerListAdapter_"+String.valueOf(randomList.get(index))) == null) {
			resourceThumbnailImage = BitmapFactory.decodeResource(context.getResources(), randomList.get(index), options);
			MemCache.memCache.put("MagazineBannerListAdapter_"+String.valueOf(randomList.get(index)), resourceThumbnailImage);
        }
        // Both the hit path and the miss path take the bitmap from the cache, so the row shows
        // whatever the cache holds for that key.
        resourceThumbnailImage = MemCache.memCache.get("MagazineBannerListAdapter_"+String.valueOf(randomList.get(index)));
		holder.image.setImageBitmap(resourceThumbnailImage);
		return convertView;
	}
	/**
	 * Unlike getCount, this returns the real number of distinct thumbnails without doubling, for
	 * example 47.
	 */
	public int getBannerThumbCount(){
		return randomList.size();
	}
	private class Magazine_ViewHolder {
		MagazineBannerThumbView image;
	}
}
