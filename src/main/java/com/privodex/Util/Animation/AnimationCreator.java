/*
 * Builds TranslateAnimation objects that slide a view vertically into or out of its layout
 * position, each with the caller's duration and listener, returned unstarted for the caller to
 * run. Offsets are fractions: RELATIVE_TO_SELF scales by the view's own size, RELATIVE_TO_PARENT
 * by the parent's.
 */
package com.privodex.Util.Animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

// @formatter:on

// @formatter:off

public class AnimationCreator {

	// create appearing Animation from bottom
	public static Animation createAppearFromBottomAnimation( long duration, Animation.AnimationListener animationListener ) {
		// Starts one parent height below the layout position (800 px down in an 800 px parent) and
		// ends at it.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		ani.setDuration( duration ); 
		ani.setAnimationListener( animationListener );
		
		return ani;
	}
	
	// create disappearing Animation to bottom
	public static Animation createDisappearToBottomAnimation( long duration, Animation.AnimationListener animationListener ) {
		// Ends one parent height down; fillAfter keeps its default, so the view is drawn back in
		// place after the end unless the listener hides it.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);

		ani.setDuration( duration ); 
		ani.setAnimationListener( animationListener );
		
		return ani;
	}

	// create disappearing Animation to bottom
	public static Animation createMenuAreaHideAnimation( long duration, Animation.AnimationListener arimationListener ) {
		// Moves down by the view's own height, not the parent's: a 120 px menu ends 120 px lower.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		
		ani.setDuration( duration ); 
		ani.setAnimationListener( arimationListener );
		
		return ani;
	}

	// create appearing Animation from bottom
	public static Animation createMenuAreaShowAnimation( long duration, Animation.AnimationListener arimationListener ) {
		// Starts one own height lower and rises to the layout position.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
		ani.setDuration( duration ); 
		ani.setAnimationListener( arimationListener );
		
		return ani;
	}
	
	public static Animation createMenuAreaToggleAnimation( long duration, float XFrom, float XTo, float YFrom, float YTo, Animation.AnimationListener animationListener ) {
		// Every value is a fraction of the view's own size, so (0, 0, 0, 1) matches the hide
		// animation above.
		Animation ani = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, XFrom, Animation.RELATIVE_TO_SELF, XTo,
				Animation.RELATIVE_TO_SELF, YFrom, Animation.RELATIVE_TO_SELF, YTo);

		ani.setDuration( duration );
		ani.setAnimationListener( animationListener );

		return ani;
	}

	// create appearing Animation from top
	public static Animation createMenuAreaShowAnimationFromTop( long duration, Animation.AnimationListener arimationListener ) {
		// -1 starts the view one own height above its layout position.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
		
		ani.setDuration( duration ); 
		ani.setAnimationListener( arimationListener );
		
		return ani;
	}

	// create disappearing Animation to top
	public static Animation createMenuAreaHideAnimationFromTop( long duration, Animation.AnimationListener arimationListener ) {
		// Ends one own height above the layout position.
		Animation ani = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
		
		ani.setDuration( duration ); 
		ani.setAnimationListener( arimationListener );
		
		return ani;
	}

}
