/*
 * Animates a view's rotation, translation and scale to targets one after another: by default
 * rotate, then translate, then scale, or scale, translate, rotate once setReverse(true) is called.
 * Start values are read from the view in the constructor, and the two checkpoints split the
 * normalized time into three phases, each remapped to its own 0..1 range. Checkpoints and reverse
 * mode must be set before the animation runs, as each frame reads them.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:on

// @formatter:off

public class ViewRotateTranslateThenScaleAnimation extends Animation {

	private View targetView = null;

	private float originalDegree = 0.0f;
	private float targetDegree 	= 0.0f;
	private float originalScaleX = 1.0f;
	private float originalScaleY = 1.0f;
	private float originalTranslationX = 0.0f;
	private float originalTranslationY = 0.0f;

	private float targetScaleX 	= 1.0f;
	private float targetScaleY 	= 1.0f;
	private float targetTranslationX = 0.0f;
	private float targetTranslationY = 0.0f;

	/**
	 * Default phases are 0..0.33, 0.33..0.66 and 0.66..1; any change needs 0 < first < second < 1
	 * so every phase has a nonzero length to divide by.
	 */
	private float firstCheckPoint = 0.33f;
	private float secondCheckPoint = 0.66f;

	private boolean isReverse = false;

	public ViewRotateTranslateThenScaleAnimation( View targetView, float degree, float targetTX, float targetTY, float targetSW, float targetSH ) {
		super();
		
		this.targetView = targetView;

		originalDegree = this.targetView.getRotation();
		originalScaleX = this.targetView.getScaleX();
		originalScaleY = this.targetView.getScaleY();
		originalTranslationX = this.targetView.getTranslationX();
		originalTranslationY = this.targetView.getTranslationY();
		
		this.targetDegree = degree;

		this.targetScaleX = targetSW;
		this.targetScaleY = targetSH;
		
		this.targetTranslationX = targetTX;
		this.targetTranslationY = targetTY;
	}

	/**
	 * set first Checkpoint
	 */
	public void setFirstCheckPoint( float t ) {

		firstCheckPoint = t;
	}

	/**
	 * get first Checkpoint
	 */
	public float getFirstCheckPoint() {

		return firstCheckPoint;
	}

	/**
	 * set second Checkpoint
	 */
	public void setSecondCheckPoint( float t ) {

		secondCheckPoint = t;
	}

	/**
	 * get second Checkpoint
	 */
	public float getSecondCheckPoint() {

		return secondCheckPoint;
	}

	/**
	 * Reverse mode
	 * Scale - Translate - Rotate
	 */
	public void setReverse( boolean b ) {

		isReverse = b;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		if( isReverse ) {

			if( interpolatedTime <= firstCheckPoint ) {

				float adjustedInterpolatedTime = interpolatedTime / firstCheckPoint;

				float sx = originalScaleX + ( ( targetScaleX - originalScaleX ) * adjustedInterpolatedTime );
				float sy = originalScaleY + ( ( targetScaleY - originalScaleY ) * adjustedInterpolatedTime );

				targetView.setScaleX( sx );
				targetView.setScaleY( sy );

			} else if( interpolatedTime <= secondCheckPoint ) {

				// Pinning the previous phase's end value covers a frame that jumped past the first
				// checkpoint before the scale reached its target.
				targetView.setScaleX( targetScaleX );
				targetView.setScaleY( targetScaleY );


				float adjustedInterpolatedTime = interpolatedTime - firstCheckPoint;
				// (1 - first) - (1 - second) equals second - first, the length of the middle
				// phase: with the defaults, time 0.5 gives (0.5 - 0.33) / 0.33, about 0.52.
				adjustedInterpolatedTime /= ( 1f - firstCheckPoint ) - ( 1f - secondCheckPoint );

				float tx = originalTranslationX + ( ( targetTranslationX - originalTranslationX ) * adjustedInterpolatedTime );
				float ty = originalTranslationY + ( ( targetTranslationY - originalTranslationY ) * adjustedInterpolatedTime );

				targetView.setTranslationX( tx );
				targetView.setTranslationY( ty );

			} else {

				targetView.setTranslationX( targetTranslationX );
				targetView.setTranslationY( targetTranslationY );

				float adjustedInterpolatedTime = interpolatedTime - secondCheckPoint;
				adjustedInterpolatedTime /= 1f - secondCheckPoint;

				// Both angles are first shifted into 0..360, then the target is moved by 360 so
				// the difference lies within -180..180 and the view turns the shorter way: from
				// 350 to 10 the target becomes 370, a 20 degree turn instead of 340.
				if( targetDegree < 0 ) {

					targetDegree += 360;
				}

				if( originalDegree < 0 ) {

					originalDegree += 360;
				}

				// Because the fields are overwritten, later frames see the adjusted angles;
				// repeating the steps yields the same pair, so the result is stable across frames.
				if( targetDegree - originalDegree > 180 ) {

					targetDegree -= 360;
				}

				if( targetDegree - originalDegree < -180 ) {

					targetDegree += 360;
				}

				float d = originalDegree + ( ( targetDegree - originalDegree ) * adjustedInterpolatedTime );
				targetView.setRotation( d );
			}

		} else {

			if( interpolatedTime <= firstCheckPoint ) {

				float adjustedInterpolatedTime = interpolatedTime / firstCheckPoint;

				// Same shortest-turn normalization as in reverse mode, here run during the first
				// phase.
				if( targetDegree < 0 ) {

					targetDegree += 360;
				}

				if( originalDegree < 0 ) {

					originalDegree += 360;
				}

				if( targetDegree - originalDegree > 180 ) {

					targetDegree -= 360;
				}

				if( targetDegree - originalDegree < -180 ) {

					targetDegree += 360;
				}

				float d = originalDegree + ( ( targetDegree - originalDegree ) * adjustedInterpolatedTime );
				targetView.setRotation( d );

			} else if( interpolatedTime <= secondCheckPoint ) {

				// Sets the final rotation, possibly the shifted value such as 370, which draws the
				// same as 10.
				targetView.setRotation( targetDegree );

				float adjustedInterpolatedTime = interpolatedTime - firstCheckPoint;
				adjustedInterpolatedTime /= ( 1f - firstCheckPoint ) - ( 1f - secondCheckPoint );

				float tx = originalTranslationX + ( ( targetTranslationX - originalTranslationX ) * adjustedInterpolatedTime );
				float ty = originalTranslationY + ( ( targetTranslationY - originalTranslationY ) * adjustedInterpolatedTime );

				targetView.setTranslationX( tx );
				targetView.setTranslationY( ty );

			} else {

				targetView.setTranslationX( targetTranslationX );
				targetView.setTranslationY( targetTranslationY );

				// Local time for the last phase: with defaults, time 0.83 gives (0.83 - 0.66) /
				// 0.34 = 0.5.
				float adjustedInterpolatedTime = interpolatedTime - secondCheckPoint;
				adjustedInterpolatedTime /= 1f - secondCheckPoint;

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
