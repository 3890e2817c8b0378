/*
 * Holds process-wide mutable settings and picks collage and preview sizes from the memory figure
 * stored in MAX_MEMORY.
 */
package com.privodex.Moldiv;

import android.content.SharedPreferences;

public class Common {

	// Memory
	public static int MAX_MEMORY = 0;
	public static int DEVICE_OPENGL_TEXTURE_SIZE = 0;
	public static final int MEMORY_STANDARD_SIZE = 256;
	public static final int MEMORY_STANDARD_SIZE_FOR_PREVIEW = 512;
	public static int DEVICE_OPENGL_TEXTURE_SIZE_SMALL = 2048;

	// * S Set Collage Common Const
	public static float getCollageItemStandardSize() {
		// MAX_MEMORY starts at 0, so until something assigns it both size getters return their
		// smaller value; from 512 up they switch, e.g. 512 gives 640f here and 800 in
		// getPreviewSize.
		return MAX_MEMORY < MEMORY_STANDARD_SIZE_FOR_PREVIEW ? 500f : 640f;
	}
	// * E Set Collage Common Const

	public static int getPreviewSize() {
		return MAX_MEMORY < MEMORY_STANDARD_SIZE_FOR_PREVIEW ? 640 : 800;
	}

	public static SharedPreferences pref;
	public static SharedPreferences.Editor editor;

	public static boolean isTablet = false;

	public static boolean isAnimationWorking = false;

	public static boolean isViewSquareResolution;

	public static int API_VERSION;

	public static String language;
	public static String stitchThumbText;
	public static String collageThumbText;

	/**
	 * The order of the constants fixes their ordinal() values, so inserting one shifts every later
	 * ordinal.
	 */
	public static enum DialogIndex {SDCard, FilterPack, UpgradePack, FramePack,
		BgPack, AllReset, EscapeGallery, Save_ShareSNS, Save_ShareSNSPost, Save_RateReview,
		ToFrame, ToMagazine, SNS_SharePost, AmazonNetworkError, NETWORK_DISCONNECTED,
		// Vungle
		VUNGLE, VUNGLE_AD_FIN, VUNGLE_NO_AD};

}
