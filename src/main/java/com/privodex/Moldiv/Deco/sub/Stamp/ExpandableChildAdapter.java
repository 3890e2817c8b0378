/*
 * Supplies the thumbnail cells of one stamp group to a grid. The constructor picks one of twelve
 * StampIndexList drawable-id arrays by group position. For each cell, getView shows the bitmap
 * from the shared MemCache, or starts a ThumbnailTask that decodes it off the UI thread and stores
 * it in the cache. Cache keys join a fixed prefix, the group position and the cell position, so
 * each group/cell pair is decoded once for as long as the cache keeps it. childCount is fixed at
 * construction; ExpandableGroupAdapter reads it to size the grid.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.IAP.StampIndexList;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class ExpandableChildAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private int groupPosition;
	/**
	 * Height taken from the layout params of the image in the first inflated cell; stays 0 until
	 * getView inflates one.
	 */
	public int childHeight = 0;
	/**
	 * Set once in the constructor; a later setter call changes getCount but leaves this value as
	 * it was.
	 */
	public int childCount;
	public Integer[] group_item;

	/**
	 * group_item must be set by one of the setters before the length is read; with groupP of -1,
	 * or any value outside 0 to 11, it stays null and childCount is 0.
	 */
	public ExpandableChildAdapter(Context c, boolean isDetailPage , int groupP){
		mInflater = LayoutInflater.from(c);
		context = c;
		if(isDetailPage){
			setGroupPositionDetailPage(groupP);
		}else{
			// On the detail page, -1 still reaches the setter, which matches no branch but stores
			// -1 as the group position used in cache keys.
			if(groupP!=-1) setGroupPosition(groupP);
		}
		childCount = group_item != null ? group_item.length : 0;
	}

	/**
	 * Maps positions 0 to 11 to a thumbnail id array; any other value leaves group_item as it was
	 * but still stores the position, which becomes part of every cache key.
	 */
	public void setGroupPosition(int groupPosition){
		if(groupPosition==1){
			group_item = StampIndexList.basic_stamp_ThumbIds;
		}else if(groupPosition==0){
			group_item = StampIndexList.bubble_stamp_ThumbIds;
		}else if(groupPosition==6){
			group_item = StampIndexList.princess_stamp_ThumbIds;
		}else if(groupPosition==7){
			group_item = StampIndexList.fashionista_stamp_ThumbIds;
		}else if(groupPosition==3){
			group_item = StampIndexList.black_stamp_ThumbIds;
		}else if(groupPosition==4){
			group_item = StampIndexList.white_stamp_ThumbIds;
		}else if(groupPosition==8){
			group_item = StampIndexList.lovely_stamp_ThumbIds;
		}else if(groupPosition==9){
			group_item = StampIndexList.english_stamp_ThumbIds;
		}else if(groupPosition==10){
			group_item = StampIndexList.japan_stamp_ThumbIds;
		}else if(groupPosition==11){
			group_item = StampIndexList.korea_stamp_ThumbIds;
		}else if(groupPosition==2){
			group_item = StampIndexList.cotton_stamp_ThumbIds;
		}else if(groupPosition==5){
			group_item = StampIndexList.masq_stamp_ThumbIds;
		}
		this.groupPosition = groupPosition;
	}

	/**
	 * Same mapping as setGroupPosition, branch for branch; a change to one mapping has to be made
	 * in the other for list and detail-page grids to agree.
	 */
	public void setGroupPositionDetailPage(int groupPosition){
		if(groupPosition==1){
			group_item = StampIndexList.basic_stamp_ThumbIds;
		}else if(groupPosition==0){
			group_item = StampIndexList.bubble_stamp_ThumbIds;
		}else if(groupPosition==6){
			group_item = StampIndexList.princess_stamp_ThumbIds;
		}else if(groupPosition==7){
			group_item = StampIndexList.fashionista_stamp_ThumbIds;
		}else if(groupPosition==3){
			group_item = StampIndexList.black_stamp_ThumbIds;
		}else if(groupPosition==4){
			group_item = StampIndexList.white_stamp_ThumbIds;
		}else if(groupPosition==8){
			group_item = StampIndexList.lovely_stamp_ThumbIds;
		}else if(groupPosition==9){
			group_item = StampIndexList.english_stamp_ThumbIds;
		}else if(groupPosition==10){
			group_item = StampIndexList.japan_stamp_ThumbIds;
		}else if(groupPosition==11){
			group_item = StampIndexList.korea_stamp_ThumbIds;
		}else if(groupPosition==2){
			group_item = StampIndexList.cotton_stamp_ThumbIds;
		}else if(groupPosition==5){
			group_item = StampIndexList.masq_stamp_ThumbIds;
		}
		this.groupPosition = groupPosition;
	}

	@Override
	public int getCount() {
		// Reads the current group_item rather than childCount, so it follows a later setter call.
		return group_item != null ? group_item.length : 0;
	}

	@Override
	public Object getItem(int index) {
		// Cells carry no item object; callers work from the position, as ExpandableGroupAdapter's
		// grid click listener does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StampGridViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sub_menu_stamp, null);   
			holder = new StampGridViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image); 
			convertView.setTag(holder);
			// Only the first inflated cell's image height is recorded.
			if(childHeight==0){
				childHeight = holder.image.getLayoutParams().height;
			}
		} 
		else {
			holder = (StampGridViewHolder) convertView.getTag();
		}
		// Records which cell this holder now shows, so a ThumbnailTask started for an earlier
		// position can detect that its result is stale.
		holder.position = position;
		// Group 3, cell 5 gives the key "ExpandableChildAdapter_3/5". A hit is shown at once; a
		// miss starts a task, which first blanks the image.
		if(MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) == null)
			new ThumbnailTask(position, holder).execute();
			else
				holder.image.setImageBitmap(MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position));

		return convertView;

	}

	/**
	 * Decodes a single thumbnail. The holder may be recycled for another position before the task
	 * finishes, so a late result is only shown if the holder still shows the same position.
	 */
	private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
		private int position;
		private StampGridViewHolder holder;
		private BitmapFactory.Options options = new BitmapFactory.Options();

		public ThumbnailTask(int position, StampGridViewHolder holder) 
		{
			this.position = position;
			this.holder = holder;
			// The device check selects 32-bit ARGB_8888 decoding; otherwise RGB_565 uses half the
			// memory per pixel and has no alpha.
			if(Util.checkDeviceExceptionStampChild())
			{
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}else{
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
		}

		@Override
		protected void onPreExecute() 
		{
			// Blanks the reused image so the previous cell's bitmap does not show while this one
			// decodes.
			if(holder != null)
				holder.image.setImageBitmap(null);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... arg0) 
		{
			Bitmap bitmap;
			try
			{
				// Checks the cache again because another task for the same key may have filled it
				// after getView looked.
				if(MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position) == null)
				{
					bitmap = BitmapFactory.decodeResource(context.getResources(), group_item[position],options);
					MemCache.memCache.put("ExpandableChildAdapter_" + groupPosition + "/" + position, bitmap);
				}
				else
				{
					bitmap = MemCache.memCache.get("ExpandableChildAdapter_" + groupPosition + "/" + position);
				}
			}
			catch(Exception e)
			{
				// Any exception while decoding, such as an index past the end of group_item, gives
				// null, and onPostExecute then leaves the image blank.
				bitmap = null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap)
		{
			if(bitmap != null)
			{
				// onPostExecute already runs on the UI thread; posting to the view queues the
				// update behind work already pending there.
				holder.image.post(new Runnable() {
					@Override
					public void run() {
						if(holder.position == position)
							holder.image.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	class StampGridViewHolder {
		ImageView image;
		int position;
	}

}
