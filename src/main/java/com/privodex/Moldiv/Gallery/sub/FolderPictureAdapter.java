/*
 * Shows the pictures of the currently selected gallery folder as a grid of square thumbnails.
 * refreshAdapterState sizes each cell so that COLUMN_COUNT cells fit across the screen; the
 * constructor calls it once. getView reads the item count and picture data from the static lists
 * in GalleryUtils. It reuses a bitmap that MemCache holds under "FolderPictureGridAdapter_" plus
 * the position, or starts a ThumbnailTask. That task loads the bitmap on a background thread,
 * caches it, and hands it to the holder only if the holder still shows that position.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class FolderPictureAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Static, so a tablet's column change applies to every instance; on phones it stays 3.
	 */
	public static int COLUMN_COUNT = 3;
	public final int COLUMN_COUNT_PORT = 4;
	public final int COLUMN_COUNT_LAND = 5;

	private int scroll_position = 0;
	private int size = 0;

	public FolderPictureAdapter(Context con) {
		context = con;
		mInflater = LayoutInflater.from(context);
		refreshAdapterState();
	}

	public int refreshAdapterState() {
		getOrientationColumnCount();
		// Reserves 5 dp of spacing per column, converted to pixels by Util.
		int padding = (int) (Util.changeDipToPixels(context, 5) * COLUMN_COUNT);
		int render_width = context.getResources().getDisplayMetrics().widthPixels;
		int render_height = context.getResources().getDisplayMetrics().heightPixels;
		int resvalue;
		// Phones always size cells from the shorter screen side, so cells keep their portrait size
		// in landscape; tablets use the current width. Example: 1080 px wide, 30 px padding, 3
		// columns gives (1080 - 30) / 3 = 350 px cells.
		if (Common.isTablet) {
			resvalue = render_width;
		} else {
			if (render_width > render_height) {
				resvalue = render_height;
			} else {
				resvalue = render_width;
			}
		}
		size = (resvalue - padding) / COLUMN_COUNT;
		return COLUMN_COUNT;
	}

	/**
	 * Only tablets switch columns: 5 in landscape and 4 otherwise.
	 */
	private void getOrientationColumnCount() {
		if ( Common.isTablet ) {
			if ( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				COLUMN_COUNT = COLUMN_COUNT_LAND;
			} else {
				COLUMN_COUNT = COLUMN_COUNT_PORT;
			}
		}
	}
	
	@Override
	public int getCount() {
		// No selected folder (-1) means an empty grid.
		return GalleryUtils.selected_folder == -1 ? 0 : GalleryUtils.picture_list
				.get(GalleryUtils.bucket_list.get(GalleryUtils.selected_folder))
				.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Gallery_ViewHolder holder;
		 
		if (v == null || v.getId() == -1) {
			v = mInflater.inflate(R.layout.gallery_thumb_layout, null);
			
			holder = new Gallery_ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.image);
			if ( Common.isTablet ) {
				holder.image.setAdjustViewBounds(true);
			} else {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			v.setTag(holder);
		} else {
			holder = (Gallery_ViewHolder) v.getTag();
		}
		// Set on every bind because size can change after refreshAdapterState runs again.
		holder.image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		
		// The last nonzero position requested becomes the centre of the window that ThumbnailTask
		// loads.
		if ( position != 0 ) {
			scroll_position = position;
		}
		
		// Clears the recycled cell so an old thumbnail does not show while the new one loads.
		holder.image.setImageBitmap(null);
		
		// Records the position this holder now shows; ThumbnailTask compares against it to drop
		// stale results.
		holder.position = position;
		if (MemCache.memCache.get("FolderPictureGridAdapter_" + position) == null) {
			ThumbnailTask task = new ThumbnailTask(position, holder);
			task.execute();
		} else {
			holder.image.setImageBitmap(MemCache.memCache
					.get("FolderPictureGridAdapter_" + position));
		}
		
		return v;
	}

	private class Gallery_ViewHolder {
		ImageView image;
		int position;
	}

	private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
		private int position;
		private Gallery_ViewHolder holder;

		public ThumbnailTask(int pos, Gallery_ViewHolder hold) {
			position = pos;
			holder = hold;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;

			// only load thumbnails near the last visible position
			if (position > scroll_position - 30
					&& position < scroll_position + 30) {
				// Example: with scroll_position 100, positions 71 to 129 load; any other position
				// returns null and the cell stays blank.
				try {
					if (MemCache.memCache.get("FolderPictureGridAdapter_"
							+ position) == null) {
						MemCache.memCache.put("FolderPictureGridAdapter_"
								+ position, GalleryUtils.getThumbFromPath(
								context, position, false));
					}
					bitmap = MemCache.memCache.get("FolderPictureGridAdapter_"
							+ position);

					// A null result means the picture is marked broken or failed to load, so a
					// placeholder drawable is shown instead; the placeholder is not cached.
					if (bitmap == null) {

						bitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.broken_img);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		protected void onPostExecute(final Bitmap bitmap) {
			// Skips the result when the holder has since been rebound to another position.
			if (holder != null && holder.position == position) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						holder.image
								.setImageBitmap(bitmap);
					}
				}.sendEmptyMessage(0);
			}
		}
	}
	
}
