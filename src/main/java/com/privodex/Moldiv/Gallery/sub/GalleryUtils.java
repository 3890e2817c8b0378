/*
 * Holds the gallery's shared static state and its bitmap helpers. bucket_list orders the folder
 * names, picture_list maps each name to its PictureInfo list, and selected_folder indexes
 * bucket_list, with -1 meaning none. The position-based getters resolve through all three, so
 * selected_folder must be valid before they are called. cell_list holds the slots being filled,
 * and selected_cell is the current slot. Thumbnail helpers fetch MediaStore thumbnails by id and
 * rotate them by the stored orientation. Preview helpers decode the file with a sample size,
 * shrink the longer side to max_size, rotate, and record the final size on the PictureInfo.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.widget.Toast;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryUtils {
	public static final int PHOTOSTAMP_MAX_SIZE = 800;
	public static boolean cancelled = false;
	public static final int PREVIEW_MAX_SIZE_LARGE_FOR_SLOTVIEW = 700;
	public static final int PREVIEW_MAX_SIZE_LARGE_HEAP = 800;
	public static final int PREVIEW_MAX_SIZE_SMALL_HEAP = 640;

	public static ArrayList<String> bucket_list = new ArrayList<String>();
	public static HashMap<String, ArrayList<PictureInfo>> picture_list = new HashMap<String, ArrayList<PictureInfo>>();
	public static int selected_folder = -1;

	public static ArrayList<CellListUtils> cell_list = new ArrayList<CellListUtils>();
	public static int selected_cell = 0;

	/**
	 * Empties both collections together so names and lists stay matched; selected_folder is left
	 * as it is.
	 */
	public static void clearPictureList() {
		bucket_list.clear();
		picture_list.clear();
	}

	/**
	 * Clears each cell before dropping it from the list.
	 */
	public static void clearCellList() {
		for (int i = 0; i < cell_list.size(); i++) {
			cell_list.get(i).clear();
		}
		cell_list.clear();
	}

	/**
	 * Moves selected_cell to the next empty cell after it, wrapping to the start. Example: with
	 * cells 0 and 1 empty, cell 3 filled and selected_cell 2, it becomes 0. If no other cell is
	 * empty, selected_cell is unchanged.
	 */
	public static void countingSelectedCellPosition() {
		for (int i = selected_cell + 1; i < cell_list.size(); i++) {
			if (!cell_list.get(i).hasPicturePath()) {
				selected_cell = i;
				return;
			}
		}

		for (int i = 0; i < selected_cell; i++) {
			if (!cell_list.get(i).hasPicturePath()) {
				selected_cell = i;
				return;
			}
		}
	}

	/**
	 * Like the getters below, this throws when selected_folder is -1 or the position is out of
	 * range.
	 */
	public static long getPictureIdForLong(int position) {
		return picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position).id_long;
	}

	public static String getPicturePathForString(int position) {
		return picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position).path;
	}

	public static int getPictureOrientationInt(int position) {
		return picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position).orientation;
	}

	// 선택된 PICTURE의 정보들을 가져오는거임
	public static PictureInfo getPictureInfo(int position) {
		return picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position);
	}

	// 오류 발생 시 null을 반환함
	public static Bitmap getThumbFromPath(Context context, int position) {
		Bitmap thumb = null;

		// thumbnail of the first picture in the folder at the given position
		long id = picture_list.get(bucket_list.get(position)).get(0).id_long;
		int orientation = picture_list.get(bucket_list.get(position)).get(0).orientation;

		try {
			// MINI_KIND thumbnail with default options; any exception is printed and null, or the
			// unrotated thumbnail, is returned.
			thumb = Thumbnails.getThumbnail(context.getContentResolver(), id,
					Thumbnails.MINI_KIND, null);
			if (orientation != 0) {
				thumb = rotate(thumb, orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumb;
	}

	// 오류 발생 시 null을 반환함
	public static Bitmap getThumbFromPath(Context context, int position,
			boolean isCell) {
		Bitmap thumb = null;
		long id;
		// isCell selects the slot list; otherwise the picture comes from the selected folder.
		if (isCell) {
			id = cell_list.get(position).getIdLong();
		} else {
			// A picture already marked broken skips the MediaStore query.
			if (GalleryUtils.checkBrokenImage(position)) {
				return null;
			}
			id = getPictureIdForLong(position);
		}
		int orientation;
		if (isCell) {
			orientation = cell_list.get(position).getOrientation();
		} else {
			orientation = getPictureOrientationInt(position);
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, and inScaled false keeps the size
			// independent of screen density.
			opts.inPreferredConfig = Config.RGB_565;
			opts.inScaled = false;
			thumb = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, opts);

			if (orientation != 0) {
				thumb = rotate(thumb, orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed folder thumbnail marks the picture broken, so later calls return null at once;
		// cell thumbnails are never marked.
		if (!isCell) {
			if (thumb == null) {
				GalleryUtils.setBrokenImage(position);
			}
		}
		return thumb;
	}

	public static Bitmap getThumbFromPath(Context context, PictureInfo pictureInfo) {
		Bitmap thumb = null;
		
		long id = pictureInfo.id_long;
		int orientation = pictureInfo.orientation;
		try {
			thumb = Thumbnails.getThumbnail(context.getContentResolver(), id, Thumbnails.MINI_KIND, null);
			if (orientation != 0) {
				thumb = rotate(thumb, orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumb;
	}
	
	public static Bitmap getThumbFromPathForFilter(Context context, PictureInfo pictureInfo) {
		Bitmap thumb = null;

		long id = pictureInfo.id_long;
		int orientation = pictureInfo.orientation;

		try {
			// MICRO_KIND gives a smaller thumbnail than the MINI_KIND used above.
			thumb = Thumbnails.getThumbnail(context.getContentResolver(), id,
					Thumbnails.MICRO_KIND, null);
			if (orientation != 0) {
				thumb = rotate(thumb, orientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumb;
	}

	/*Preview 이미지 가져오기 (메모리에서 최대한 밖에 사용 안하기 위해 사용중)*/
	public static Bitmap getPreviewFromPath(Context context, int position) {
		int max_size = Common.getPreviewSize();
		String path = cell_list.get(position).getPath();
		int orientation = cell_list.get(position).getOrientation();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 메모리 사용을 줄이기 위해 해상도를 낮추는 용도 값이 클수록 줄어드는 비율이 올라감(2로 설정하면
		// 가로,세로가 각각 1/2로 줄어듬)
		options.inSampleSize = getSampleSize(path, max_size);

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int original_w = bitmap.getWidth();
		int original_h = bitmap.getHeight();
		float max_d = Math.max(original_w, original_h);
		// Example: a 4000x3000 file with max_size 800 decodes at sample size 4 to 1000x750, then
		// scales to 800x600.
		if (max_d > max_size) {

			bitmap = scaleBitmapForPreview(max_size, bitmap, original_w,
					original_h);
		}

		// Rotating after scaling keeps both sides within max_size whatever the orientation.
		if (orientation != 0) {
			bitmap = rotate(bitmap, orientation);
		}
		
		cell_list.get(position).getPictureInfo().setPreviewSize(bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}

	/*Preview 이미지 가져오기 (메모리에서 최대한 밖에 사용 안하기 위해 사용중)*/
	public static Bitmap getPreviewFromPath(Context context, int max_size, PictureInfo pictureInfo) {
		Bitmap bitmap;
		try {
			String path = pictureInfo.path;
			int orientation = pictureInfo.orientation;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = getSampleSize(path, max_size);

			bitmap = BitmapFactory.decodeFile(path, options);
			int original_w = bitmap.getWidth();
			int original_h = bitmap.getHeight();
			float max_d = Math.max(original_w, original_h);
			if (max_d > max_size) {
				bitmap = scaleBitmapForPreview(max_size, bitmap, original_w,
						original_h);
			}

			if (orientation != 0) {
				bitmap = rotate(bitmap, orientation);
			}
			pictureInfo.setPreviewSize(bitmap.getWidth(), bitmap.getHeight());
		} catch (NullPointerException e) {
			Toast.makeText(context,
					context.getString(R.string.and_bitmap_create_error),
					Toast.LENGTH_SHORT).show();
			bitmap = null;
		}
		return bitmap;
	}

	private static Bitmap scaleBitmapForPreview(int max_size, Bitmap bitmap,
	                                            int ow, int oh) {
		float max_d = max_size;
		// The ratio shrinks the longer side to exactly max_size; e.g. 1000x750 with 800 gives 0.8
		// and 800x600, with fractions cut off by the int casts.
		float ratio = max_d / Math.max(ow, oh);
		int tw = (int) (ow * ratio);
		int th = (int) (oh * ratio);
		Bitmap result = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.scale(ratio, ratio);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		// The source bitmap is recycled, so callers must use only the returned one.
		bitmap.recycle();
		return result;
	}

	public static Bitmap rotate(Bitmap b, int degrees) {

		// Rotates about the centre with filtering and recycles the input; 0 degrees or a null
		// bitmap returns the input untouched.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				b.recycle();
				if (b != b2) {
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}
		return b;
	}

	// 파일 사이즈에 가지고 메모리 사용량 줄이기 위한 용도
	public static int getSampleSize(String path, int max_size) {
		int sampleSize = 1;
		try {
			Options options = new Options();
			// Reads only the image dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;

			BitmapFactory.decodeFile(path, options);

			int origin_w = options.outWidth;
			int origin_h = options.outHeight;
			int target_size = Math.max(origin_w, origin_h);

			// Power-of-two steps: with max_size 800, a longer side of 3200 gives 4, 2000 gives 2
			// and 1500 gives 1. An undecodable file also yields 1.
			if (target_size >= max_size * 4) {
				sampleSize = 4;
			} else if (target_size >= max_size * 2) {
				sampleSize = 2;
			}
		} catch (Exception e) {
		}
		return sampleSize;
	}

	/**
	 * getThumbFromPath checks this flag so that later loads of the picture are skipped.
	 */
	public static void setBrokenImage(int position) {
		picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position).isBrokenImage = true;
	}

	public static boolean checkBrokenImage(int position) {
		return picture_list.get(bucket_list.get(GalleryUtils.selected_folder))
				.get(position).isBrokenImage;
	}
}
