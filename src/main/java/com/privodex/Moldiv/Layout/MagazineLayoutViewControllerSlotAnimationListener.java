/*
 * Final stage of the magazine fade-in chain: when the slots' animation ends, completion runs. A
 * null completion is allowed and skipped, and start and repeat events do nothing.
 */
package com.privodex.Moldiv.Layout;

import android.view.animation.Animation;

import com.privodex.Util.Executor;

/**
 * Runs completion, if any, when the slots of a magazine layout have faded in.
 */
class MagazineLayoutViewControllerSlotAnimationListener implements Animation.AnimationListener {

	private final Executor completion;

	MagazineLayoutViewControllerSlotAnimationListener(MagazineLayoutViewController controller, Executor completion) {
		this.completion = completion;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (completion != null) {
			completion.execute();
		}
	}
}
