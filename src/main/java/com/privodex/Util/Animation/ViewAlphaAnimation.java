/*
 * Writes alpha onto the view each frame instead of into the Transformation, which is why the end
 * value stays; bounds never change.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:off

/**
 * Moves the view's own alpha from its value at construction to targetAlpha, so the result stays
 * after the animation ends.
 */
public class ViewAlphaAnimation extends Animation {

	View targetView = null;

	float originalAlpha = 1.0f;
	float targetAlpha = 1.0f;

	public ViewAlphaAnimation( View targetView, float targetAlpha ) {
		super();
		this.targetView = targetView;

		// The start alpha is read here, not when the animation starts.
		originalAlpha = this.targetView.getAlpha();
		this.targetAlpha = targetAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A linear blend: going from 0.2 to 1.0, t = 0.5 gives 0.6.
		targetView.setAlpha( originalAlpha + ( ( targetAlpha - originalAlpha ) * interpolatedTime ) );
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
