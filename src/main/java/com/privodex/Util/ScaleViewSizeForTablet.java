/*
 * Static helpers that size views for tablet layouts. One scales a view against a given size. The
 * others pad a view equally on all four sides by a share of the shorter screen side, chosen by
 * orientation and, for event pop-ups, by the view's tag. The padding helpers do nothing unless
 * Common.isTablet is set.
 */
package com.privodex.Util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;

public class ScaleViewSizeForTablet {
	// Scales the view so its width becomes 40% of the given size
	public static void setScaleMainCoverView(View view, int puzzleSmallSize, boolean isTablet) {
		if(view != null) {
			float staticValue = 0.4f;
			// For example, 1000 with a view 800 wide gives 400/800 = 0.5 on both axes.
			float staticDivisionValue = puzzleSmallSize*staticValue;
			float valueScale = staticDivisionValue/view.getWidth();
	    	// A view that has not been laid out has width 0, which gives infinity or NaN; those
	    	// results and any non-positive ones fall back to scale 1.
	    	if(valueScale <= 0.0f || Float.isInfinite(valueScale) || Float.isNaN(valueScale)) {
	    		valueScale = 1.0f;
        	}
	    	view.setScaleX(valueScale);
	    	view.setScaleY(valueScale);
		}
	}
	
	//태블릿용 업그레이드
    public static void resizeUpgradeView(Context context,View v){
        if(Common.isTablet){
            Resources resources	= context.getResources();
            int w 					= resources.getDisplayMetrics().widthPixels;
            int h 					= resources.getDisplayMetrics().heightPixels;
            int left_right_size = 0;
            // Landscape pads by 10% of the shorter screen side and portrait by 20%; e.g. a
            // 1600x2560 portrait screen gives 320 px per side.
            if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                left_right_size=(int)((float)Math.min(w, h)*0.1f);
                v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
            }else{
                left_right_size=(int)((float)Math.min(w, h)*0.2f);
                v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
            }
        }
    }
	
	//태블릿용 이벤트 팝업
	public static void resizeEventView(Context context,View v){
		// Views without a tag are left unchanged.
		if(Common.isTablet && v.getTag()!=null){
			Resources resources	= context.getResources();
			int w 					= resources.getDisplayMetrics().widthPixels;
			int h 					= resources.getDisplayMetrics().heightPixels;
			int orientation			= context.getResources().getConfiguration().orientation;
			int left_right_size = 0;
			// Matches only an Integer tag equal to this drawable id. That view gets 10% in
			// landscape or 20% in portrait, and any other tagged view gets 30% in landscape or 20%
			// in portrait.
			if(v.getTag().equals(R.drawable.cross_promotion)){
				if(orientation==Configuration.ORIENTATION_LANDSCAPE){
					left_right_size=(int)((float)Math.min(w, h)*0.1f);
					v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
				}else{
					left_right_size=(int)((float)Math.min(w, h)*0.2f);
					v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
				}
			}else{
				if(orientation==Configuration.ORIENTATION_LANDSCAPE){
					left_right_size=(int)((float)Math.min(w, h)*0.3f);
					v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
				}else{
					left_right_size=(int)((float)Math.min(w, h)*0.2f);
					v.setPadding(left_right_size, left_right_size, left_right_size, left_right_size);
				}
			}
		}
	}
	
}
