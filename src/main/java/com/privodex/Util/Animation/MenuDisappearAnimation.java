/*
 * Moves translationY on the view itself, from its value at construction to the view's height.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:off

/**
 * Slides a panel down out of place by one own height, through the view's translationY; it stays
 * there until a MenuAppearAnimation brings it back.
 */
public class MenuDisappearAnimation extends Animation {

	View targetView = null;

	float originalTranslationY = 0.0f;

	public MenuDisappearAnimation( View targetView ) {
		super();
		this.targetView = targetView;

		// Read once here, so a change to translationY between construction and the first frame is
		// lost.
		originalTranslationY = this.targetView.getTranslationY();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Starting from 0 with height 300, t = 0.5 gives 150; starting from 100, it gives 200.
		targetView.setTranslationY( originalTranslationY + ( ( targetView.getHeight() - originalTranslationY ) * interpolatedTime ) );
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
