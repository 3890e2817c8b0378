/*
 * Callbacks a deco layout sends its owner about collage double taps, item touch begin, end and
 * dragging, and checks for removal positions.
 */
package com.privodex.Moldiv.Deco;

import android.graphics.Point;

import com.privodex.Moldiv.Deco.sub.DecoControlView;

public interface DecoLayoutDelegate {
	
	public void onCollageDoubleTap(int selectedCollageNumber);
	
	public void onDecoItemTouchBegin(int type);
	
	public void onDecoItemTouchEnd(int type);
	
	public void onDecoItemDragging(DecoControlView item, Point currentPoint, int dx, int dy);
	
	public boolean isRemovePosition(int itemNum);
	
}
