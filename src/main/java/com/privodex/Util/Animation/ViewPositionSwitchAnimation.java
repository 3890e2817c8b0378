/*
 * Runs one half of a swap of two views: with isFirstHalf each view slides so its center lands on
 * the other's center while both fade out, otherwise both only fade back in without moving.
 * Positions are read once in the constructor from translation and size, and the optional
 * afterEveryFrame callback runs after each frame in either half.
 */
package com.privodex.Util.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privodex.Util.Executor;

// @formatter:on

// @formatter:off

public class ViewPositionSwitchAnimation extends Animation {

	View targetView1 = null;
	View targetView2 = null;
	
	float xv1 = 0f;
	float yv1 = 0f;
	float wv1 = 0f;
	float hv1 = 0f;

	float xv2 = 0f;
	float yv2 = 0f;
	float wv2 = 0f;
	float hv2 = 0f;

	float tx1 = 0f;
	float ty1 = 0f;

	float tx2 = 0f;
	float ty2 = 0f;
	
	boolean isFirstHalf = true;

	Executor afterEveryFrame = null;
	
	
	public ViewPositionSwitchAnimation( boolean isFirstHalf, View targetView1, View targetView2, Executor afterEveryFrame ) {
		super();
		
		this.isFirstHalf = isFirstHalf;
		
		this.targetView1 = targetView1;
		this.targetView2 = targetView2;
		
		this.afterEveryFrame = afterEveryFrame;
		
		xv1 = targetView1.getTranslationX();
		yv1 = targetView1.getTranslationY();
		wv1 = targetView1.getWidth();
		hv1 = targetView1.getHeight();

		xv2 = targetView2.getTranslationX();
		yv2 = targetView2.getTranslationY();
		wv2 = targetView2.getWidth();
		hv2 = targetView2.getHeight();
	
		// Moving by the translation difference plus half the size difference swaps centers: view1
		// at x 0 width 100 and view2 at x 200 width 50 give tx1 = 175, so view1's center goes from
		// 50 to 225, view2's old center.
		tx1 = ( xv2 - xv1 ) + ( ( wv2 - wv1 ) / 2 );
		ty1 = ( yv2 - yv1 ) + ( ( hv2 - hv1 ) / 2 );

		tx2 = ( xv1 - xv2 ) + ( ( wv1 - wv2 ) / 2 );
		ty2 = ( yv1 - yv2 ) + ( ( hv1 - hv2 ) / 2 );

	}

	@Override
	protected void applyTransformation( float interpolatedTime, Transformation t) {
		
		if ( isFirstHalf ) {
			
			float x1 = xv1 + ( tx1 * interpolatedTime );
			float y1 = yv1 + ( ty1 * interpolatedTime );

			float x2 = xv2 + ( tx2 * interpolatedTime );
			float y2 = yv2 + ( ty2 * interpolatedTime );
		
			targetView1.setTranslationX( x1 );
			targetView1.setTranslationY( y1 );

			targetView2.setTranslationX( x2 );
			targetView2.setTranslationY( y2 );
			
			targetView1.setAlpha( 1 - interpolatedTime );
			targetView2.setAlpha( 1 - interpolatedTime );
		}
		else {
			
			// Nothing is translated here, so the views stay wherever their translation already is.
			targetView1.setAlpha( interpolatedTime );
			targetView2.setAlpha( interpolatedTime );
		}
		
		if ( afterEveryFrame != null ) {
			
			afterEveryFrame.execute();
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
