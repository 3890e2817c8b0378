/*
 * Animates a view from a rectangle it used to occupy into its current translation, scale 1 and
 * rotation. The constructor reads the view's current state as the end state and then immediately
 * repositions, shrinks and un-rotates the view to the start pose, so it must be built just before
 * starting. Each frame then writes view properties directly instead of using the Transformation.
 */
package com.privodex.Util.Animation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// @formatter:on

// @formatter:off

public class SlotShuffleAnimation extends Animation {

	View targetView = null;
	RectF previousRect = null;

	float targetRotation = 0f;
	RectF targetRect = null;
	
	float startX = 0f, startY = 0f;
	float startScale = 1f;

	public SlotShuffleAnimation( View targetView, RectF previousRect ) {
		super();
		
		this.targetView = targetView;
		this.previousRect = previousRect;

		targetRotation = this.targetView.getRotation();

		// The target rectangle must be captured from the current translation before the
		// setTranslation calls below overwrite it.
		float x = targetView.getTranslationX();
		float y = targetView.getTranslationY();
		targetRect = new RectF( x, y, x + targetView.getWidth(), y + targetView.getHeight() );
		
		// calculate center position
		PointF previousCenter = new PointF( previousRect.centerX(), previousRect.centerY() );
		
		// fit to center
		startX = previousCenter.x - ( targetRect.width() / 2 );
		startY = previousCenter.y - ( targetRect.height() / 2 );
		
		// fit position
		this.targetView.setTranslationX( startX );
		this.targetView.setTranslationY( startY );
		
		// scale before
		float scaleW = previousRect.width() / targetView.getWidth();
		float scaleH = previousRect.height() / targetView.getHeight();
		// The smaller ratio keeps the whole view inside previousRect: a 200x200 view over a 100x50
		// rect gives 0.5 and 0.25, so 0.25. A view with zero width or height gives no finite
		// scale.
		startScale = Math.min(scaleW, scaleH);
		
		// set scale
		this.targetView.setScaleX( startScale );
		this.targetView.setScaleY( startScale );

		this.targetView.setRotation( 0 );
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        
		float curX = startX + ( ( targetRect.left - startX ) * interpolatedTime );
		float curY = startY + ( ( targetRect.top - startY ) * interpolatedTime );
		targetView.setTranslationX( curX );
		targetView.setTranslationY( curY );

		float curScale = startScale + ( ( 1 - startScale ) * interpolatedTime );
		targetView.setScaleX( curScale );
		targetView.setScaleY( curScale );

		targetView.setRotation( targetRotation * interpolatedTime );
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
