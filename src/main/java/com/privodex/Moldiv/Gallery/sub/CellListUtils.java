/*
 * Holds the state for one gallery cell: on and off icon bitmaps, an image key, a new-item flag,
 * and optional picture data. The picture data is a PictureInfo plus the folder index captured when
 * it was set. clear recycles both icons and drops the picture data. removePicturePath resets the
 * cell to folder -1 with no picture.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.graphics.Bitmap;

public class CellListUtils {

	private Bitmap cell_icon_on;
	private Bitmap cell_icon_off;
	private PictureInfo pictureInfo;
	private boolean hasPicturePath;
	private boolean isNewItem;

	private int folder_position = -1;
	private int imageKey = 0;

	public void setImageKey(int imageKey)
	{
		this.imageKey = imageKey;
	}

	public int getImageKey()
	{
		return imageKey;
	}

	public void setCellBitmap(boolean isOn, Bitmap bitmap) {

		if (isOn) {
			cell_icon_on = bitmap;
		} else {
			cell_icon_off = bitmap;
		}
	}

	public Bitmap getCellBitmap(boolean isOn) {
		return isOn ? cell_icon_on : cell_icon_off;
	}

	/**
	 * The size comes from the height of the "on" icon, so that icon must be set before this is
	 * called.
	 */
	public int getCellBitmapSize()
	{
		return cell_icon_on.getHeight();
	}

	public void clear() {

		if (cell_icon_on != null)
			cell_icon_on.recycle();
		if (cell_icon_off != null)
			cell_icon_off.recycle();

		removePicturePath();
	}

	public boolean hasPicturePath()
	{
		return hasPicturePath;
	}

	public void setPictureInfo(PictureInfo info) {
		// The folder index is read from GalleryUtils.selected_folder at the moment the picture is
		// set. Changing the folder later does not update it.
		folder_position = GalleryUtils.selected_folder;
		pictureInfo = info;
		hasPicturePath = true;
	}

	public void setNewItemFlagOn()
	{
		isNewItem = true;
	}

	public void setNewItemFlagOff()
	{
		isNewItem = false;
	}

	public boolean isNewItem()
	{
		return isNewItem;
	}

	public PictureInfo getPictureInfo()
	{
		return pictureInfo;
	}

	/**
	 * getIdLong, getPath and getOrientation read pictureInfo directly. Calling them before
	 * setPictureInfo or after removePicturePath throws a NullPointerException.
	 */
	public long getIdLong() {
		return pictureInfo.id_long;
	}

	public String getPath() {
		return pictureInfo.path;
	}

	public int getFolder() {
		return folder_position;
	}

	public int getOrientation() {
		return pictureInfo.orientation;
	}
	
	public void removePicturePath()
	{
		folder_position = -1;
		pictureInfo = null;
		hasPicturePath = false;
	}
}
