/*
 * ViewPager whose swiping stays off until togglePagingFlag(true) is called; while off it neither
 * intercepts nor handles touches, so its children get them. An ACTION_UP reaching onTouchEvent
 * turns paging off again, so each enabling covers one gesture.
 */
package com.privodex.Util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainModeViewPager extends ViewPager {
	private boolean isPagingEnable = false;
	
	public MainModeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MainModeViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(isPagingEnable)
			return super.onInterceptTouchEvent(event);
		else
			return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		if(isPagingEnable) {
			if(event.getAction()==MotionEvent.ACTION_UP)
				isPagingEnable = false;
			res = super.onTouchEvent(event);
		}
		return res;
	}
	
	public void togglePagingFlag(boolean isTurnOn) {
		isPagingEnable = isTurnOn;
	}
	
	public boolean isPagingEnable() {
		return isPagingEnable;
	}
}
