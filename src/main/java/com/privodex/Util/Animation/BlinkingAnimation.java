/*
 * Sets the view's alpha property each frame instead of filling the Transformation, so the view
 * itself changes; willChangeBounds reports no layout effect.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:off

/**
 * Fades the view's own alpha from 1 to 0 and back each second, repeating until the animation is
 * cleared.
 */
public class BlinkingAnimation extends Animation {

	View targetView = null;

	public BlinkingAnimation( View targetView ) {
		super();
		this.targetView = targetView;

		setDuration( 1000L );
		setRepeatCount( Animation.INFINITE );
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The value |1 − 2t| gives 1 at t = 0, 0 at t = 0.5 and 1 at t = 1.
		targetView.setAlpha( Math.abs( 1.0f - 2.0f * interpolatedTime ) );
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
