/*
 * Fills the phone folder list. Position 0 is a blank 50dp-high spacer row with id -1, and each
 * later position shows one bucket from GalleryUtils.bucket_list with its name and picture count.
 * Thumbnails are loaded by a background task and cached in MemCache under
 * "FolderListAdapter_<bucket index>". These keys are separate from the grid adapter's keys, so the
 * two adapters never share an entry.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.content.Context;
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

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class FolderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public static final int HIDDEN_COLUMN = 1;

	private Context context;

	private class FolderList_ViewHolder {
		ImageView thumbnail;
		TextView folder_name;
		TextView folder_count;
	}

	public FolderListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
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
		
		// A spacer view (id -1) has no holder tag, so it is never reused and a full row is
		// inflated in its place.
		if (convertView == null || convertView.getId() == -1) {
			
			convertView = mInflater.inflate(R.layout.gallery_list_layout, null);
			holder = new FolderList_ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
			holder.folder_count = (TextView) convertView.findViewById(R.id.folder_count);
			holder.thumbnail.setBackgroundColor(Color.parseColor("#EEEEEE"));
			convertView.setTag(holder);			
		} else {
			holder = (FolderList_ViewHolder) convertView.getTag();
		}
		
		// Position 0 maps to -1, the spacer, and position 1 maps to bucket 0.
		final int index = position - 1;
		
		// A task starts for the spacer too. Its index of -1 makes doInBackground return null, so
		// only onPreExecute runs, clearing the holder image.
		ThumbnailTask task = new ThumbnailTask(index, holder);
		task.execute();
		
		if (index < 0) {
			holder.folder_name.setText("");
			holder.folder_count.setText("");
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) Util.changeDipToPixels(context, 50));
			// The spacer replaces the inflated row, so the text cleared above is never shown.
			convertView = new View(context);
			convertView.setLayoutParams(params);
			convertView.setId(-1);
		} else {
			// The folder name is taken from the bucket's first picture, which requires a non-empty
			// list for every bucket.
			holder.folder_name.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(index)).get(0).bucket);
			holder.folder_count.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(index)).size() + ")");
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

					if (MemCache.memCache.get("FolderListAdapter_" + position) == null) {

						// Thumbnails are fetched only on a cache miss. After that, every rebind of
						// the same index reuses the cached bitmap.
						MemCache.memCache.put("FolderListAdapter_" + position, GalleryUtils.getThumbFromPath(context, position));
					}

					return MemCache.memCache.get("FolderListAdapter_" + position);
				}

			} catch (Exception e) {}

			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {

			if (bitmap == null) {
				return;
			}

			// The image is set on whichever holder this task was given, even if that row has since
			// been rebound to another folder.
			holder.thumbnail.post(new Runnable() {
				public void run() {
					holder.thumbnail.setImageBitmap(bitmap);
				}
			});
		}
	}
}
