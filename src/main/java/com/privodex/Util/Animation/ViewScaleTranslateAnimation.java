/*
 * Moves a view's scale and translation together from the values it has at construction to the
 * given targets, linearly in the normalized time, by setting view properties directly on each
 * frame rather than through the Transformation.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:on

// @formatter:off

public class ViewScaleTranslateAnimation extends Animation {

	View targetView = null;

	float originalScaleX = 1.0f;
	float originalScaleY = 1.0f;
	float originalTranslationX = 0.0f;
	float originalTranslationY = 0.0f;

	float targetScaleX 	= 1.0f;
	float targetScaleY 	= 1.0f;
	float targetTranslationX = 0.0f;
	float targetTranslationY = 0.0f;
	
	/**
	 * Arguments take scale before translation, the opposite order to
	 * ViewTranslateThenScaleAnimation's constructor; the start values are read here, so construct
	 * it right before starting.
	 */
	public ViewScaleTranslateAnimation( View targetView, float targetSW, float targetSH, float targetTX, float targetTY ) {
		super();
		this.targetView = targetView;

		originalScaleX = this.targetView.getScaleX();
		originalScaleY = this.targetView.getScaleY();
		originalTranslationX = this.targetView.getTranslationX();
		originalTranslationY = this.targetView.getTranslationY();
		
		this.targetScaleX = targetSW;
		this.targetScaleY = targetSH;
		
		this.targetTranslationX = targetTX;
		this.targetTranslationY = targetTY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// Each value is start + (target - start) * time: scale 1 to 2 at time 0.25 gives 1.25, and
		// time 1 lands on the target exactly.
		float tx = originalTranslationX + ( ( targetTranslationX - originalTranslationX ) * interpolatedTime );
		float ty = originalTranslationY + ( ( targetTranslationY - originalTranslationY ) * interpolatedTime );

		float sx = originalScaleX + ( ( targetScaleX - originalScaleX ) * interpolatedTime );
		float sy = originalScaleY + ( ( targetScaleY - originalScaleY ) * interpolatedTime );
		
		targetView.setScaleX( sx );
		targetView.setScaleY( sy );
		
		targetView.setTranslationX( tx );
		targetView.setTranslationY( ty );
	}

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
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
