/*
 * Static wrappers that pick a framework method by Build.VERSION.SDK_INT, so callers need no
 * version checks of their own.
 */
package com.privodex.Util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls that differ between Android versions, made through the form each version has.
 */
public class OSVersionException {

	/**
	 * Removes a global layout listener from the view's tree observer; the method took its current
	 * name in API 16.
	 */
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// JELLY_BEAN is API 16. Older devices only have the old spelling, and both forms remove
		// the same listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}
}
