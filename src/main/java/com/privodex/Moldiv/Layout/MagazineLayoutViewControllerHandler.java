/*
 * Lets the slot fade-in start from a message instead of an animation end. The handler is bound to
 * the main looper, so handleMessage runs on the UI thread whichever thread sends the message, and
 * the message's content is ignored.
 */
package com.privodex.Moldiv.Layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privodex.Util.Executor;

/**
 * Stands in for the shape fade-in when a magazine layout has none: its message starts the slots'
 * fade-in; completion runs after those.
 */
class MagazineLayoutViewControllerHandler extends Handler {

	private final MagazineLayoutViewController controller;
	private final Executor completion;

	MagazineLayoutViewControllerHandler(MagazineLayoutViewController controller, Executor completion) {
		super(Looper.getMainLooper());
		this.controller = controller;
		this.completion = completion;
	}

	@Override
	public void handleMessage(Message msg) {
		controller.animateAppearSlots(completion);
	}
}
