/*
 * Computes the size at which a thumbnail fits inside a view while keeping its aspect ratio, and
 * records the factor used. isViewSet switches on once a non-zero shown size has been computed and
 * is never switched off here.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

public class ThumbnailController {
	/* ========================================================================================== *
	 * 
	 * Fields
	 * 
	 * ========================================================================================== */
	
	private boolean isViewSet;
	private int shownW, shownH;
	private float shownViewRatio;
	
	/* ========================================================================================== *
	 * 
	 * Shown Size
	 * 
	 * ========================================================================================== */
	
	public void setScaleShownSize(int thumbW, int thumbH, int view_width, int view_height) {
		float ratio;
		int imageWidth = view_width;
		int imageHeight = view_height;
		
		// kept at original size only when it fits and already touches one edge of the view
		boolean isCheck = true;
		// Any size that overflows the view, or touches neither edge, is rescaled.
		if (thumbW > view_width || thumbH > view_height
				|| (thumbW != view_width && thumbH != view_height)) {
			isCheck = false;
		}
		
		if (!isCheck) {
			float ratio_w = (float)imageWidth / (float) thumbW;
			float ratio_h = (float)imageHeight / (float) thumbH;

			// The smaller ratio makes both sides fit. Example: a 200x100 thumbnail in a 400x400
			// view gives ratio_w 2 and ratio_h 4, so ratio 2 and 400x200.
			if (ratio_w < ratio_h) { ratio = (float)imageWidth / (float) thumbW; }
			else { ratio = (float)imageHeight / (float) thumbH; } 
			
			shownW = Math.round(thumbW * ratio);
			shownH = Math.round(thumbH * ratio);
			shownViewRatio = ratio;
		}
		else { 
			shownW = thumbW;
			shownH = thumbH;
			shownViewRatio = 1;
		}
		
		checkShownSetting();
	}
	
	private void checkShownSetting() {
		int checkW = shownW;
		int checkH = shownH;
		
		if (checkW != 0 && checkH != 0) { isViewSet = true; }
	}
	
	public boolean isViewSet() { return isViewSet; }
	
	public int getShownWidth() { return shownW; }
	public int getShownHeight() { return shownH; }
	public float getShownRatio() { return shownViewRatio; }
	
	/**
	 * Replaces the shown size without changing the stored ratio or isViewSet.
	 */
	public void sizeChange(int width, int height) {
		shownW = width;
		shownH = height;
	}
}
