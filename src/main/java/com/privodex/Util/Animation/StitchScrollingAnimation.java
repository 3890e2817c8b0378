/*
 * Scrolls a BaseViewStitch vertically from its offset at construction to targetY, keeping the
 * starting x, by calling scrollTo on every frame.
 */
package com.privodex.Util.Animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privodex.Moldiv.Layout.BaseViewStitch;

// @formatter:on

// @formatter:off

public class StitchScrollingAnimation extends Animation {

	private BaseViewStitch stitchView = null;
	
	int startX = 0;
	int startY = 0;
	int targetY = 0;
	
	float diff = 0f;
	
	public StitchScrollingAnimation( BaseViewStitch targetView, int targetY ) {
		
		this.stitchView = targetView;

		startX = this.stitchView.getOffset().x;
		startY = this.stitchView.getOffset().y;
		
		this.targetY = targetY;
		diff = this.targetY - startY;
	}
	
	public StitchScrollingAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		// The int cast truncates: from y 100 to 300 at time 0.5 it scrolls to 200, and it reaches
		// targetY exactly at time 1.
		stitchView.scrollTo(startX, startY + (int)( diff * interpolatedTime ) );
	}
}
