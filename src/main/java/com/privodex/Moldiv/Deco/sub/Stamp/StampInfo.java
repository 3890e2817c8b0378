/*
 * Holds the category, file name and type flags that describe one stamp image, all set in one call
 * after construction. Magazine items also carry a MagazineAttachment, set separately, which
 * StampControlView reads to load the image.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import com.privodex.Moldiv.Layout.MagazineAttachment;

public class StampInfo {

	private String stampCategoryEnName;
	private String stampFileName;
	private boolean isPhotoStamp;
	private boolean isMagazineItem;
	private MagazineAttachment magazineAttachment;
	
	public StampInfo() {
		
	}
	    
	public void setStampInfo(String catName, String fileName, boolean isPhotoDeco) {
		// Defaults to a non-magazine stamp.
		setStampInfo(catName, fileName, isPhotoDeco, false);
	}
	
	public void setStampInfo(String catName, String fileName, boolean isPhotoDeco, boolean isMagazine) {
		stampCategoryEnName = catName;
    	stampFileName = fileName;
    	isPhotoStamp= isPhotoDeco;
    	isMagazineItem = isMagazine;
	}

	public String getCategoryEnName() {
		return this.stampCategoryEnName;
	}
	
	public String getFileName() {
		return this.stampFileName;
	}
	
	public boolean getPhotoStampState() {
		return this.isPhotoStamp;
	}
	
	public boolean isMagazineItem() {
		return this.isMagazineItem;
	}
	
	/**
	 * Read only for magazine items; setStampInfo does not set or clear it.
	 */
	public void setMagazineAttachment(MagazineAttachment ma) {
		this.magazineAttachment = ma;
	}
	
	public MagazineAttachment getMagazineAttachment() {
		return this.magazineAttachment;
	}
}
