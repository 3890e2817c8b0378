/*
 * Animates a view's translation and then its scale in two phases split at mid, or scale first and
 * translation second after setReverse(true). Start values come from the view in the constructor,
 * and each phase remaps its slice of the normalized time to 0..1 before interpolating linearly.
 * The properties are set on the view directly each frame.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:on

// @formatter:off

public class ViewTranslateThenScaleAnimation extends Animation {

	private View targetView = null;

	private float originalScaleX = 1.0f;
	private float originalScaleY = 1.0f;
	private float originalTranslationX = 0.0f;
	private float originalTranslationY = 0.0f;

	private float targetScaleX 	= 1.0f;
	private float targetScaleY 	= 1.0f;
	private float targetTranslationX = 0.0f;
	private float targetTranslationY = 0.0f;

	/**
	 * Split point in normalized time; must lie strictly between 0 and 1 because both phases divide
	 * by their length (mid and 1 - mid).
	 */
	private float mid = 0.5f;

	private boolean isReverse = false;

	public ViewTranslateThenScaleAnimation( View targetView, float targetTX, float targetTY, float targetSW, float targetSH ) {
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

	public void setMid( float m ) {

		mid = m;
	}

	public float getMid() {

		return mid;
	}

	/**
	 * Read on every frame, so it should be set before the animation starts.
	 */
	public void setReverse( boolean b ) {

		isReverse = b;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		if( isReverse ) {

			if( interpolatedTime <= mid ) {

				// At time exactly mid this branch runs and the local time is 1, so the first phase
				// ends precisely on its target.
				float adjustedInterpolatedTime = interpolatedTime / mid;

				float sx = originalScaleX + ( ( targetScaleX - originalScaleX ) * adjustedInterpolatedTime );
				float sy = originalScaleY + ( ( targetScaleY - originalScaleY ) * adjustedInterpolatedTime );

				targetView.setScaleX( sx );
				targetView.setScaleY( sy );

			} else  if( interpolatedTime >= mid ) {

				// Pins the scale to its target first, covering a frame that skipped past mid
				// before the first phase finished.
				targetView.setScaleX( targetScaleX );
				targetView.setScaleY( targetScaleY );

				// With mid 0.5, time 0.75 gives (0.75 - 0.5) / 0.5 = 0.5, halfway through the
				// second phase.
				float adjustedInterpolatedTime = ( interpolatedTime - mid ) / ( 1 - mid );

				float tx = originalTranslationX + ( ( targetTranslationX - originalTranslationX ) * adjustedInterpolatedTime );
				float ty = originalTranslationY + ( ( targetTranslationY - originalTranslationY ) * adjustedInterpolatedTime );

				targetView.setTranslationX( tx );
				targetView.setTranslationY( ty );
			}

		} else {

			if( interpolatedTime <= mid ) {

				float adjustedInterpolatedTime = interpolatedTime / mid;

				float tx = originalTranslationX + ( ( targetTranslationX - originalTranslationX ) * adjustedInterpolatedTime );
				float ty = originalTranslationY + ( ( targetTranslationY - originalTranslationY ) * adjustedInterpolatedTime );

				targetView.setTranslationX( tx );
				targetView.setTranslationY( ty );

			} else  if( interpolatedTime >= mid ) {

				// Same pinning as in reverse mode, for translation.
				targetView.setTranslationX( targetTranslationX );
				targetView.setTranslationY( targetTranslationY );

				float adjustedInterpolatedTime = ( interpolatedTime - mid ) / ( 1 - mid );

				float sx = originalScaleX + ( ( targetScaleX - originalScaleX ) * adjustedInterpolatedTime );
				float sy = originalScaleY + ( ( targetScaleY - originalScaleY ) * adjustedInterpolatedTime );

				targetView.setScaleX( sx );
				targetView.setScaleY( sy );
			}
		}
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
