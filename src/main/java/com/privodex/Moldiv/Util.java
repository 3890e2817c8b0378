/*
 * Stateless helpers that read only their arguments, the system and Build. The two listeners are
 * single shared objects, so every view or animation they are set on uses the same instance, and
 * basic_listener's flag shows whichever animation started or ended last.
 */
package com.privodex.Moldiv;

import com.privodex.Moldiv.Edit.EditArea;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the app: unit conversion, thumbnail sizing, device and storage checks,
 * and the common touch and animation listeners.
 */
public class Util {

	/**
	 * Swallows every touch, so the views under the one it is set on get none.
	 */
	public static View.OnTouchListener none_listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every event, including ACTION_DOWN, so this view keeps the
			// whole gesture.
			return true;
		}
	};

	/**
	 * Blocks input through Common.isAnimationWorking while the animation it is set on runs.
	 */
	public static Animation.AnimationListener basic_listener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Common.isAnimationWorking = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			Common.isAnimationWorking = false;
		}
	};

	/**
	 * True when external storage is mounted writable, so photos can be read and saved.
	 */
	public static boolean CheckSDCardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static float changeDipToPixels(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static float changePixelToDip(Context context, float pixels) {
		// The inverse of changeDipToPixels: at density 2.0, 300 px gives 150 dip.
		return pixels / getDensity(context);
	}

	public static float changePixelsToSp(Context context, float pixels) {
		// scaledDensity includes the user's font scale, so 48 px at density 2 with font scale 1.5
		// gives 16 sp.
		return pixels / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Side of a square cell when count cells, each followed by spacingDip, share length pixels
	 * inside a marginDip margin at both ends.
	 */
	public static int getLayoutThumbnailSize(Context context, int length, int count, int spacingDip, int marginDip) {
		// Worked example: length 1080, count 4, spacing 2 and margin 10 at density 3 give free =
		// 1080 − 60 = 1020, then 1020 / 4 − 6 = 249. Spacing is taken once per cell. Count 0 makes
		// the float division infinite, and the cast turns that into Integer.MAX_VALUE.
		float free = length - 2 * changeDipToPixels(context, marginDip);
		return (int) (free / count - changeDipToPixels(context, spacingDip));
	}

	/**
	 * The whole screen: the display size, which leaves out the navigation bar, plus that bar's
	 * height where the system defines it.
	 */
	public static Rect getBaseArea(Activity activity) {
		// The activity must implement EditArea; any other activity makes this cast throw
		// ClassCastException.
		return ((EditArea) activity).getBaseArea();
	}

	public static boolean isNetworkConnectionAvailable(Context context) {
		// Delegates to the Util of the inspiration package, which has the same simple name, so the
		// full name is needed.
		return com.privodex.inspiration.Util.isNetworkConnectionAvailable(context);
	}

	public static boolean isKindleFire() {
		// The manufacturer comparison ignores case, but the model prefixes are matched
		// case-sensitively.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
				&& (Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("Kindle Fire"));
	}

	/**
	 * Today as yyyyMMdd, the form the Flurry date values use.
	 */
	public static String getDate() {
		// Locale.US keeps the digits ASCII whatever the device locale. A new formatter on each
		// call avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean arrayContainsNum(ArrayList<Integer> array, int num) {
		// num is boxed to Integer, so contains compares by value; a null list counts as not
		// containing it.
		return array != null && array.contains(num);
	}

	/**
	 * True on devices whose stamp thumbnails must be decoded as ARGB_8888. No such device is
	 * known, so every device takes RGB_565.
	 */
	public static boolean checkDeviceExceptionStampChild() {
		return false;
	}

	/**
	 * Logs message at priority (Log.VERBOSE to Log.ASSERT) when isOn.
	 */
	public static void setLogMessage(boolean isOn, int priority, String tag, String message) {
		// With isOn false the call writes nothing, so one flag per caller switches a group of
		// messages off.
		if (isOn) {
			Log.println(priority, tag, message);
		}
	}
}
