/*
 * Describes one MediaStore picture: its bucket, date, id, file path, orientation in degrees and
 * broken flag. It also keeps an original size measured lazily from the file and a preview size
 * that the preview loaders set.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.Util.Size;

public class PictureInfo {

	public PictureInfo(String bucket, String date, long id_long, String path, int orientation) {
		this.bucket = bucket;
		this.date = date;
		this.id_long = id_long;
		this.path = path;
		this.orientation = orientation;
	}
	
	public String bucket;
	public String date;
	public long id_long;
	public String path;
	public int orientation;
	public boolean isBrokenImage;
	
	public Size<Integer> originalSize = null;
	public Size<Integer> previewSize = null;
	
	/**
	 * Reads only the file header. Width and height are swapped for 90 or 270 degrees so the size
	 * matches the upright image; e.g. 4000x3000 at 90 gives 3000x4000. Any exception falls back to
	 * 2500x2500.
	 */
	public Size<Integer> setOriginalSize(int orientation) {
		BitmapFactory.Options opt = new BitmapFactory.Options();		
		try {
			opt.inJustDecodeBounds = true;
			opt.inSampleSize = 1;
			BitmapFactory.decodeFile(path, opt);
			
			if ( orientation == 90 || orientation == 270 ) {
				originalSize = new Size<Integer>(opt.outHeight, opt.outWidth);
			} else {
				originalSize = new Size<Integer>(opt.outWidth, opt.outHeight);
			}	
			
		
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		} catch (Exception e) {
			originalSize = new Size<Integer>(2500, 2500);
		} 
		
		return originalSize;
	}

	/**
	 * Measures on the first call only; later calls return the stored size even with a different
	 * orientation.
	 */
	public Size<Integer> getOriginalSize(int orientation) {
		if ( originalSize == null ) {
			setOriginalSize(orientation);
		}
		
		return originalSize;
	}

	public void setPreviewSize(int width, int height) {
		previewSize = new Size<Integer>(width, height);
	}

	public Size<Integer> getPreviewSize() {
		return previewSize;
	}
}
