/*
 * Static helpers that build feed request URLs from a configurable server base, report whether a
 * network is up, estimate the physical screen size to tell tablets from phones, and decode
 * drawable resources into tiled, scaled or nine-patch drawables. isTablet relies on
 * getDisplayRealSize, which picks an API-specific way to read the full pixel size and falls back
 * to the display metrics if that fails.
 */
package com.privodex.inspiration;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class Util {

	
	/**
	  * media path of an instagram user name
	  */
	public static String getMediaPath(String instagramUserName) {
		// The server base, user name and "media" are joined with slashes, e.g. base S and user
		// "abc" give "S/abc/media"; the user name is inserted exactly as given.
		return String.format(
				"%s/%s/media", getServer(),
				instagramUserName);
	}

	/**
	  * media path accompanied with maxid
	  */
	public static String getMediaPathMaxId(String instagramUserName, String maxId) {
		// Same shape as getMediaPath, with maxId appended unchanged as the max_id query parameter.
		return String.format(
				"%s/%s/media?max_id=%s", getServer(),
				instagramUserName,
				maxId);
	}

	/**
	 * The feed's server: the system property inspiration.server (e.g. a stand-in on this machine), else instagram.com.
	 */
	public static String getServer() {
		// The property is read on every call, so setting it changes the base for all later URLs;
		// without it the public Instagram host is used.
		return System.getProperty("inspiration.server", "http://instagram.com");
	}
	
	
	/**
	 * Whether network connection is available or not
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnectionAvailable(Context context) {
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which is reported as
		// unavailable.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// CONNECTING also counts, so true can be returned before the link can carry data.
		return activeNetwork == null ? 
						false : 
						activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING;
	}
	
	
	/**
	 * If a device has navigation bar, this will aquire real display size.
	 * 
	 * @param display
	 * @param outSize
	 */
	public static void getDisplayRealSize(Display display, Point outSize) {
		try {
			// getRealSize exists only from API 17; older versions read the hidden raw size through
			// reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				getDisplayRealSizeUpperJellybean(display, outSize);
			} else {
				getDisplayRealSizeLowerJellybean(display, outSize);
			}
		} catch (Exception e) {
			// Any failure in either path ends here; these metrics may leave out the navigation
			// bar, so the size can be smaller than the physical screen.
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			outSize.x = metrics.widthPixels;
			outSize.y = metrics.heightPixels;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void getDisplayRealSizeUpperJellybean(Display display, Point outSize) throws Exception {
		display.getRealSize(outSize);
	}

	private static void getDisplayRealSizeLowerJellybean(Display display, Point outSize) throws Exception {
		// getMethod throws if the device lacks these methods, which sends the caller to its
		// metrics fallback.
		Method getRawWidthMethod = Display.class.getMethod("getRawWidth");
		Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
		outSize.x = (Integer) getRawWidthMethod.invoke(display);
		outSize.y = (Integer)getRawHeightMethod.invoke(display);
	}
	
	/**
	 * A device counts as a tablet when its estimated diagonal is at least 6.6 inches, computed
	 * from the real pixel size divided by the pixel density on each axis.
	 */
	public static boolean isTablet(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		Point realSize = new Point();
		Util.getDisplayRealSize(display, realSize);

		float wdpi, hdpi;
		// In the 90 and 270 degree rotations the current width is paired with ydpi and the height
		// with xdpi.
		if( display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270 ) {
			wdpi = metrics.ydpi;
			hdpi = metrics.xdpi;
		} else {
			wdpi = metrics.xdpi;
			hdpi = metrics.ydpi;
		}

		double xwidth = realSize.x / wdpi;
		double ywidth = realSize.y / hdpi;
		// Example: 1200x1920 px at 240 dpi gives 5.0 by 8.0 inches, a diagonal of about 9.43, so a
		// tablet; 720x1280 at 320 dpi gives 2.25 by 4.0, about 4.59, so not.
		double diagonalInches = Math.sqrt( Math.pow(xwidth, 2) + Math.pow(ywidth, 2) );
		
		if( diagonalInches >= 6.6 ) {
			return true;
		} else {
			return false;
		}
	}
	
	@SuppressWarnings( "deprecation" )
	public static Drawable getTileDrawable(Context context, int drawableId, boolean xrepeat, boolean yrepeat) {
		// Width and height 0 keep the bitmap at its decoded size.
		return getTileDrawable(context, drawableId, xrepeat, yrepeat, 0, 0);
	}
	
	@SuppressWarnings( "deprecation" )
	public static Drawable getTileDrawable(Context context, int drawableId, boolean xrepeat, boolean yrepeat, int width, int height) {

		Bitmap original = BitmapFactory.decodeResource(context.getResources(), drawableId);
		Bitmap scaledBitmap;
		
		if( width == 0 && height == 0 ) {
			scaledBitmap = original;
		} else {
			
			// A zero on only one side keeps the original size on that side, e.g. width 100 and
			// height 0 on a 40x60 bitmap give 100x60.
			if( width == 0 ) {
				width = original.getWidth();
			}
			if( height == 0 ) {
				height = original.getHeight();
			}
			
			scaledBitmap = Bitmap.createScaledBitmap(original, width, height, false);
			// createScaledBitmap can hand back the same bitmap when the size is unchanged;
			// recycling it then would destroy the bitmap about to be drawn.
			if( scaledBitmap != original ) {
				original.recycle();
			}
		}
		
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), scaledBitmap);
		// Each axis repeats independently; an axis not asked for keeps BitmapDrawable's default
		// drawing.
		if( xrepeat ) {
			bd.setTileModeX(Shader.TileMode.REPEAT);
		}
		if( yrepeat ) {
			bd.setTileModeY(Shader.TileMode.REPEAT);
		}
		
		return bd;
	}
	
	public static Drawable getDrawable(Context context, int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		final byte[] chunk = bitmap.getNinePatchChunk();
		
		Drawable drawable;
		// Only a bitmap decoded with nine-patch data carries a valid chunk; all others become a
		// plain BitmapDrawable.
		if(NinePatch.isNinePatchChunk(chunk)){
			Log.i("test-getDrawable", "isNinePatchChunk");
			// An empty Rect is passed as the padding, so this drawable adds no padding.
			drawable = new NinePatchDrawable(context.getResources(), 
					bitmap, chunk, new Rect(), null);
		}else{
			Log.i("test-getDrawable", "isNotNinePatch");
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		}
		
		return drawable;
	}
}
