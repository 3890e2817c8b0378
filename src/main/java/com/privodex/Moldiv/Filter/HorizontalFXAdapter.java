/*
 * Supplies the horizontal strip of filter previews. Position 0 shows the unfiltered thumbnail
 * labelled "Normal". Each later position n shows filter n-1 from
 * FilterListView.filterAdapter.total, applied to a downscaled thumbnail of the slot currently
 * selected in SlotManager. setImageBitmap must run before rows are bound, because the preview
 * tasks read img. Each bind starts a ThumbnailTask that fills MemCache under
 * "HorizontalFXAdapter_<position>" on first use and reads it back afterwards. processingCounter
 * tracks the tasks in flight so isFinishProcessing can report when they have all finished.
 */
package com.privodex.Moldiv.Filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.R;

public class HorizontalFXAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Bitmap img;
	private Context context;
	/**
	 * isTaskCancel is set back to false whenever a new thumbnail is loaded.
	 */
	public boolean isTaskCancel;
	/**
	 * prevSelectedView holds the selection indicator from the last bound row that matched
	 * selected_position. Callers can read it to clear that highlight.
	 */
	private View prevSelectedView;

	private int selected_position = 0;

	public void setContext(Context context) {
		this.context = context;
	}

	public HorizontalFXAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setImageBitmap() {

		SlotView slot = SlotManager.sharedInstance().getCurrentSelectedSlot();

		if (slot != null) {

			int imgKey = slot.getImageKey();
			ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
			this.img = imgSet.getThumbnail();

			// A thumbnail whose longer side is over 200 is halved, so 400x300 becomes 200x150. A
			// 200x150 thumbnail is left as it is.
			if( Math.max(this.img.getWidth(), this.img.getHeight() ) > 200 ) this.img = JBImage.resizeByRatio(this.img, 0.5f);
			isTaskCancel = false;
		}
	}

	public class Filter_ViewHolder {
		ImageView image;
		ImageView select;
		ImageView effect;
		TextView filter_name;
		int position;
	}

	public int getCount() {
		// The extra item is the "Normal" entry at position 0, which sits ahead of all the filters.
		return FilterListView.filterAdapter.total.size() + 1;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Filter_ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.filter_item_layout, null);

			holder = new Filter_ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			holder.effect = (ImageView) convertView.findViewById(R.id.effect);
			holder.filter_name = (TextView) convertView.findViewById(R.id.filter_name);
			convertView.setTag(holder);

		} else {

			holder = (Filter_ViewHolder) convertView.getTag();
		}

		// A recycled row can still carry the selection and effect state of its previous position,
		// so both are reset before the row is rebound.
		holder.filter_name.setVisibility(View.VISIBLE);
		holder.select.setSelected(false);
		holder.effect.setAlpha(0.0f);

		int filter_position = position - 1;

		if (position == 0) {
			holder.filter_name.setTextColor(Color.WHITE);
			holder.filter_name.setText("Normal");
		} else {
			// Filter indices above 13, which are list positions 15 and later, get orange labels.
			// The earlier filters stay white.
			if( filter_position > 13 )
			{
				holder.filter_name.setTextColor(Color.parseColor("#ff8c00"));
			} else {
				holder.filter_name.setTextColor(Color.WHITE);
			}
			holder.filter_name.setText(FilterListView.filterAdapter.total.get(filter_position).filterName);
		}

		if (position == selected_position) {
			holder.select.setSelected(true);
			prevSelectedView = holder.select;
		}

		// A new task runs on every bind; a reused holder only accepts the bitmap for the position
		// it is currently bound to.
		holder.position = position;
		ThumbnailTask task = new ThumbnailTask(position, holder);
		task.execute("");

		return convertView;
	}

	public void setSelectedFilterPosition(int position) {
		selected_position = position;
	}

	public int getSelectedFilterPosition() {
		return selected_position;
	}

	public View getPrevSelectedView() {
		return prevSelectedView;
	}

	/**
	 * Loads the rotate animation and makes the view visible only while the animation runs.
	 * setFillAfter keeps the final transform, and onAnimationEnd hides the view again.
	 */
	public void startblinkingAnimation(final ImageView view) {

		Animation twinkle = AnimationUtils.loadAnimation(context, R.anim.rotate);
		twinkle.setFillAfter(true);
		twinkle.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				view.setAlpha(1.0f);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.setAlpha(0.0f);
			}
		});
		view.startAnimation(twinkle);
	}

	public boolean isFinishProcessing() {
		return processingCounter == 0;
	}

	/**
	 * processingCounter is changed only in onPreExecute and onPostExecute, which both run on the
	 * main thread.
	 */
	int processingCounter = 0;
	private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

		private Filter_ViewHolder holder;
		private int position;

		public ThumbnailTask(int position, Filter_ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		protected void onPreExecute() {
			processingCounter++;
			if (holder != null) {
				holder.image.setImageBitmap(null);
			}
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... parameter) {

			Bitmap rtn = null;

			try {

				if (!isCancelled()) {

					// The cache entry is rebuilt when it is missing or has been recycled, for
					// example by clearCache.
					if (MemCache.memCache.get("HorizontalFXAdapter_" + position ) == null
							|| MemCache.memCache.get("HorizontalFXAdapter_" + position ).isRecycled()) {
						if (position == 0) {
							if (img == null) {
								return null;
							}
							// Position 0 stores a mutable copy of img. Recycling the cache
							// therefore never recycles img itself, which the filter previews still
							// need.
							MemCache.memCache.put("HorizontalFXAdapter_" + position, img.copy(Bitmap.Config.ARGB_8888, true));
						}
						else{

							int filter_position = position - 1;

							Bitmap temp = img;

							// Passing a null original size keeps the filter ratio at -1 for these
							// small previews.
							MemCache.memCache.put("HorizontalFXAdapter_" + position, FilterUtil.setFilterEffect(temp, filter_position, null));
						}
					}
					rtn = MemCache.memCache.get("HorizontalFXAdapter_" + position);

					return rtn;
				}

			} catch (Exception e) {}

			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			processingCounter--;
			if (bitmap == null) {
				return;
			}

			holder.image.post(new Runnable() {
				public void run() {
					// The holder may have been rebound to another position while this task was
					// running. In that case the stale bitmap is dropped.
					if (holder.position == position) {
						holder.image.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
	
	public void clearCache() {
		MemCache.memCache.recycleAll();
	}
}
