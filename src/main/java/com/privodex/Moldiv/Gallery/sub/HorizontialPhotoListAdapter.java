/*
 * Feeds a horizontal strip with one item per entry of GalleryUtils.cell_list. A filled cell shows
 * a thumbnail cached in MemCache under "HorizontialPhotoListAdapter_" plus the position, and a
 * delete icon. Releasing that icon reports the position to the DeleteIconListener given to
 * setDelegate. The selected cell also shows a glow. An empty cell shows whatever bitmap the cell
 * itself supplies. getSingleItemSize exposes the first positive image width seen.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

public class HorizontialPhotoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private int singleItemSize = 0;

	/**
	 * Must be set through setDelegate before any delete icon is released, since the touch handler
	 * calls it directly.
	 */
	private DeleteIconListener delete_listener;
	public interface DeleteIconListener {
		public abstract void setOnDeleteIconListener(int position);
	}

	public void setDelegate(final DeleteIconListener delete_listener) {
		this.delete_listener = delete_listener;
	}

	public HorizontialPhotoListAdapter(Context con) {
		context = con;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return GalleryUtils.cell_list.size();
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
	public View getView(final int position, View v, ViewGroup parent) {
		final Cell_ViewHolder holder;

		if (v == null) {
			v = mInflater.inflate(R.layout.gallery_cell_layout, null);

			holder = new Cell_ViewHolder();

			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.delete = (ImageView) v.findViewById(R.id.delete);
			holder.shadow = (ImageView) v.findViewById(R.id.shadow);
			v.setTag(holder);
		} else {
			holder = (Cell_ViewHolder) v.getTag();
		}

		// Recycles any drawing cache left on the reused image view before rebinding it.
		if (holder.image.getDrawingCache() != null) {
			holder.image.getDrawingCache().recycle();
		}
		if (GalleryUtils.cell_list.get(position).hasPicturePath()) {
			// The selected cell's thumbnail is reloaded on every bind, others only when missing
			// from the cache; the load runs on the calling thread.
			if (MemCache.memCache.get("HorizontialPhotoListAdapter_" + position) == null
					|| position == GalleryUtils.selected_cell) {
				MemCache.memCache.put("HorizontialPhotoListAdapter_" + position,
						GalleryUtils.getThumbFromPath(context, position, true));
			}
			Bitmap images = MemCache.memCache.get("HorizontialPhotoListAdapter_" + position);
			holder.image.setImageBitmap(images);
			holder.delete.setVisibility(View.VISIBLE);
			if (GalleryUtils.selected_cell == position) {
				holder.shadow.setVisibility(View.VISIBLE);
				holder.shadow.setImageResource(R.drawable.gallery_load_glow);
				holder.delete
						.setImageResource(R.drawable.gallery_load_delete_switch);				
			} else {
				holder.shadow.setVisibility(View.INVISIBLE);
				holder.delete
						.setImageResource(R.drawable.gallery_load_delete_off_switch);
			}
		} else {
			// Passes true for unselected cells; a null bitmap leaves the previous image in place.
			Bitmap  bitmap = GalleryUtils.cell_list.get(position).getCellBitmap(
					position != GalleryUtils.selected_cell ? true: false);		
			if(bitmap != null){
			 holder.image.setImageBitmap(bitmap);}
			holder.delete.setVisibility(View.INVISIBLE);
			holder.shadow.setVisibility(View.INVISIBLE);
			
		}
		// Captured once, from the first item whose layout gives a positive width.
		if (singleItemSize == 0 && holder.image.getLayoutParams().width > 0) {
			singleItemSize = holder.image.getLayoutParams().width;
		}

		final int item_position = position;

		// Replaced on every bind so the listener reports this item's current position. Down marks
		// the icon selected, up clears it and notifies, and other actions return false.
		holder.delete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder.delete.setSelected(true);
					break;

				case MotionEvent.ACTION_UP:
					holder.delete.setSelected(false);
					delete_listener.setOnDeleteIconListener(item_position);
					break;

				default:
					return false;
				}

				return true;
			}
		});

		return v;
	}

	private class Cell_ViewHolder {
		ImageView image;
		ImageView shadow;
		ImageView delete;
	}

	public int getSingleItemSize() {
		return singleItemSize;
	}

	/**
	 * Storing null leaves an empty reference, so the next get removes the key and getView reloads
	 * the thumbnail.
	 */
	public void memRemovePosition(int position) {
		MemCache.memCache.put("HorizontialPhotoListAdapter_" + position, null);
	}

}
