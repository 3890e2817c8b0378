package com.privodex.Util;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

// @formatter:on

// @formatter:off

public class ViewAssist {
	
	// insert View at specific index
	public static final void insertViewAt( View view, int index ) {
		
		// Only a view that already has a parent is moved; a detached view is left untouched, and
		// the index is read after the view has been removed.
		final ViewGroup parent = (ViewGroup) view.getParent();
		if ( parent != null ) {
			parent.removeView(view);
			parent.addView( view, index );
		}
	}

	// get View Point on screen
	public static final Point getViewLocationOnScreen( View view ) {
		// Filled with the x then the y of the view's top-left corner, in screen pixels.
		int[] location = new int[2];
		view.getLocationOnScreen( location );

		return new Point( location[0], location[1] );
	}

}
