/*
 * Chains two animation stages. When the first animation ends, it asks the controller to animate
 * its slots and passes completion on unchanged, so the caller's callback runs only after the
 * second stage. Start and repeat events are ignored.
 */
package com.privodex.Moldiv.Layout;

import android.view.animation.Animation;

import com.privodex.Util.Executor;

/**
 * Ends the fade-in of a magazine layout's shapes and images by fading its slots in; completion
 * runs after those.
 */
class MagazineLayoutViewControllerAnimationListener implements Animation.AnimationListener {

	private final MagazineLayoutViewController controller;
	private final Executor completion;

	MagazineLayoutViewControllerAnimationListener(MagazineLayoutViewController controller, Executor completion) {
		this.controller = controller;
		this.completion = completion;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		controller.animateAppearSlots(completion);
	}
}
