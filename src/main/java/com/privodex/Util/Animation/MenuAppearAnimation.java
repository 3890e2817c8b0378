/*
 * Writes translationY straight onto the view each frame rather than into the Transformation, so
 * the final offset of zero stays after the animation ends.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:off

/**
 * Slides a panel up into place from one own height below it, through the view's translationY.
 */
public class MenuAppearAnimation extends Animation {

	View targetView = null;

	public MenuAppearAnimation( View targetView ) {
		super();
		this.targetView = targetView;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The height is read every frame; for a 300 px panel, t = 0.5 gives 150 and t = 1 gives 0.
		targetView.setTranslationY( targetView.getHeight() * ( 1.0f - interpolatedTime ) );
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}
}
