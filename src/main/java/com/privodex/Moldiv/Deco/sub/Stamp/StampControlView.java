/*
 * A stamp view built on the shared decoration control view, keeping the StampInfo it was created
 * with. checkTouch sorts a touch into the scale handle, the stamp body or nothing.
 * getStampDrawable reloads the image from a resource id, a file path or a magazine attachment.
 * dispose marks the view unset, stops drawing and releases the handle bitmap.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;

public class StampControlView extends DecoControlView {

	/**
	 * Zero means no resource id, so getStampDrawable loads from stamp_path or from the magazine
	 * attachment instead.
	 */
	public Integer stamp_index = 0;
	public String stamp_path = "";
	
	public boolean isTempSelectedItem = false;
	
	public StampInfo stampInfo;
	
	public StampControlView(Context context, int item_type, int w, int h, Drawable item_drawable, StampInfo stampElement) {
		
		super(context, item_type, w, h, item_drawable);
		stampInfo = stampElement; 
	}
	
	public StampControlView(Context context,  int item_type, Drawable item_drawable, StampInfo stamp_info) {
		super(context,  item_type, item_drawable);
		stampInfo = stamp_info;
	}

	@Override
	public TouchStatus checkTouch(float x, float y) {
		
		// 손가락이 스티커의 전체 영역에 있는지 확인한다.
		RectF touch_rect = new RectF(item_rect);

		// On tablets the hit area grows or shrinks about its own center by the configuration
		// ratio.
		if (Common.isTablet) {
			Matrix matrix = new Matrix();
			float ratio = DecoParentLayout.getCurrentConfigurationRatio();
			matrix.setScale(ratio, ratio, item_rect.centerX(), item_rect.centerY());
			matrix.mapRect(touch_rect);
		}
		
		mappingPosition(x, y);
		
		float scale = getScale();
        // The handle square is centered on the top-right corner with side 2*buttonW/scale, so it
        // keeps the same on-screen size as the view scales: buttonW 40 at scale 2 gives a 40-unit
        // square from right-20 to right+20.
        int left = (int)(touch_rect.right - (buttonW / scale));
        int top = (int)(touch_rect.top - (buttonW / scale));
        int right = left + (int)((buttonW * 2.0F) / scale);
        int bot = top + (int)((buttonW * 2.0F) / scale);
        
        // 각각의 버튼의 위치에 있는지 확인한다.
        Rect scale_but = new Rect(left, top, right, bot);
        
        // The handle is tested first, so a touch where it overlaps the stamp body counts as SCALE.
        if (scale_but.contains(mapped_point.x, mapped_point.y)) {
        	return TouchStatus.SCALE;
        } else if (touch_rect.contains(mapped_point.x, mapped_point.y)) {
        	return TouchStatus.STAMP;
        }
        
        return TouchStatus.NONE;
	}
	
	public Drawable getStampDrawable() {
		Drawable stampDrawable = null;
		 
		// A non-zero index is used directly as a drawable resource id; with zero, the magazine
		// flag decides between the attachment and the file path.
		if (stamp_index == 0) {
			if (stampInfo.isMagazineItem() == true) {
				stampDrawable = stampInfo.getMagazineAttachment().sourceImage(context);
			} else {
				stampDrawable = new BitmapDrawable(getResources(), stamp_path);
			}
		} else {
			stampDrawable = context.getResources().getDrawable(stamp_index);
		}
		
		return stampDrawable;
	}
	
	public StampInfo getStampInfo() {
		return stampInfo;
	}
	
	@Override
	public void dispose() {
		this.isViewSet = false;
		
		this.drawFlag = false;
		
		//Bitmap 해제
		if (size_button != null) {
			// Recycled and then nulled so the handle bitmap's memory is released once and the
			// check above skips it on a second dispose.
			size_button.recycle();
			size_button = null;
		}
	}
}
