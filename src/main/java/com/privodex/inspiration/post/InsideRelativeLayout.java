/*
 * Row container whose only child is a horizontally centred, full-height RelativeLayout of fixed
 * pixel width, exposed as insideLayout for callers to fill.
 */
package com.privodex.inspiration.post;

import android.content.Context;
import android.widget.RelativeLayout;

public class InsideRelativeLayout extends RelativeLayout {

	public RelativeLayout insideLayout;
	
	public InsideRelativeLayout(Context context) {
		// Without a width, the inner layout is 10 px wide.
		this(context, 10);
	}
	
	public InsideRelativeLayout(Context context, int insideLayoutWidth) {
		super(context);
		
		insideLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams ilParams = new RelativeLayout.LayoutParams(
				insideLayoutWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ilParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		insideLayout.setLayoutParams(ilParams);
		
		addView(insideLayout);
	}
}
