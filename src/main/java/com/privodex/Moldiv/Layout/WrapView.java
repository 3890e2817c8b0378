/*
 * A RelativeLayout that passes touch-down and touch-up events to an optional delegate.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class WrapView extends RelativeLayout {

	public static interface WrapViewEventDelegate {

		public void onWrapViewTouchDown(MotionEvent ev);
		public void onWrapViewTouchUp(MotionEvent ev);

	}
	
	private WrapViewEventDelegate eventDelegate = null;

	
	public WrapView(Context context) {

		super(context);
		
	}
	
	public void setEventDelegate(WrapViewEventDelegate del) {
		eventDelegate = del;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			
			if (eventDelegate != null) eventDelegate.onWrapViewTouchDown(ev);
			
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			
			if (eventDelegate != null) eventDelegate.onWrapViewTouchUp(ev);
			
		}
		
		// Returning true consumes every touch, including moves, which are not forwarded. Consuming
		// the down event keeps the later events of that gesture coming to this view.
		return true;
		
	}

}
