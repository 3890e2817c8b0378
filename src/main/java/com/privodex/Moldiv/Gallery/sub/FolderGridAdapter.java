/*
 * Fills the tablet folder grid from GalleryUtils.bucket_list. The first HIDDEN_COLUMN positions
 * are blank 50dp-high spacer views with id -1, and each later position shows one bucket's name,
 * picture count and thumbnail. Thumbnails are loaded in the background and cached in MemCache
 * under "FolderGridAdapter_<bucket index>". refreshAdapterState recomputes the column count and
 * cell size and returns the column count, so it has to be called again when orientation changes.
 * HIDDEN_COLUMN and COLUMN_COUNT are static, so every instance shares them.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class FolderGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public final int COLUMN_COUNT_PORT = 3;
	public final int COLUMN_COUNT_LAND = 4;
	public static int HIDDEN_COLUMN = 3;
	public static int COLUMN_COUNT = 4;
	private int size;
	private Context context;

	

	public FolderGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

		refreshAdapterState();
	}

	public int refreshAdapterState() {
		getOrientationColumnCount();
		// Each column takes a 5dp margin, and the rest of the screen width is split evenly. For
		// example, with 4 columns, 5dp = 15px and a 1080px screen: margin = 60, so size = (1080 -
		// 60) / 4 = 255.
		int margin = (int) (COLUMN_COUNT * Util.changeDipToPixels(context, 5));
		int padding = 0;
		size = (context.getResources().getDisplayMetrics().widthPixels - (margin + padding)) / COLUMN_COUNT;
		
		return COLUMN_COUNT;
	}

	private void getOrientationColumnCount() {
		// Only tablets update the column counts. On other devices both statics keep whatever
		// values they already hold.
		if (Common.isTablet) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				HIDDEN_COLUMN = COLUMN_COUNT = COLUMN_COUNT_LAND;
			} else {
				HIDDEN_COLUMN = COLUMN_COUNT = COLUMN_COUNT_PORT;
			}
		}
	}

	private class FolderList_ViewHolder {
		ImageView thumbnail;
		TextView folder_name;
		TextView folder_count;
	}

	public int getCount() {
		// The count includes the spacer cells, so with HIDDEN_COLUMN equal to the column count the
		// grid starts with one empty row.
		return GalleryUtils.bucket_list.size() + HIDDEN_COLUMN;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FolderList_ViewHolder holder;
		
		// Spacer views carry id -1 and no holder tag, so they are never reused as folder cells and
		// a fresh cell is inflated instead.
		if (convertView == null || convertView.getId() == -1) {
			convertView = mInflater.inflate(R.layout.gallery_list_layout_tablet, null);
			holder = new FolderList_ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.thumbnail.getLayoutParams().width = size;
			holder.thumbnail.getLayoutParams().height = size;
			holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
			holder.folder_name.setMaxWidth((int) (size * 0.75));
			holder.folder_count = (TextView) convertView.findViewById(R.id.folder_count);
			holder.thumbnail.setBackgroundColor(Color.parseColor("#EEEEEE"));
			convertView.setTag(holder);			
		} else {
			holder = (FolderList_ViewHolder) convertView.getTag();
		}
		
		// Grid positions are shifted past the spacers. With HIDDEN_COLUMN 3, position 5 maps to
		// bucket index 2.
		final int index = position - HIDDEN_COLUMN;
		
		// For spacers the inflated cell is replaced with a plain View, so the holder text set here
		// does not appear.
		if (index < 0) {			
			holder.folder_name.setText("");
			holder.folder_count.setText("");
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(context, 50));
			convertView = new View(context);
			convertView.setLayoutParams(params);
			convertView.setId(-1);
		} else {
			// The folder name comes from the bucket's first picture, so every bucket in
			// picture_list must hold at least one entry.
			holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(index)).get(0).bucket);
			holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(index)).size() + ")");
			
			ThumbnailTask task = new ThumbnailTask(index, holder);
			task.execute();
		}
		
		return convertView;
	}

	private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

		private int position;
		private FolderList_ViewHolder holder;

		public ThumbnailTask(int position, FolderList_ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		protected void onPreExecute() {
			if (holder != null) {
				holder.thumbnail.setImageBitmap(null);
			}
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... parameter) {

			try {

				if (position >= 0) {					
					// The cache key holds only the bucket index, so a thumbnail stays tied to that
					// index until MemCache is cleared.
					if (MemCache.memCache.get("FolderGridAdapter_" + position) == null) {
						MemCache.memCache.put("FolderGridAdapter_" + position, GalleryUtils.getThumbFromPath(context, position));
					}
					
					return MemCache.memCache.get("FolderGridAdapter_" + position);
				} 
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {

			// A null result leaves the cell with the empty image that onPreExecute set.
			if (bitmap == null) {
				return;
			}

			holder.thumbnail.post(new Runnable() {
				public void run() {
					holder.thumbnail.setImageBitmap(bitmap);
				}
			});
		}
	}
}
