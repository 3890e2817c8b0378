/*
 * Gathers fixed values used across the app as public static fields: string keys, int codes, long
 * timing values, colours, storage paths and store URIs. Primitive and String fields set from
 * literals are compile-time constants, which Java copies into every class that reads them, so
 * after editing one each user must be recompiled to see the new value.
 */
package com.privodex.Moldiv;

import android.graphics.Color;
import android.os.Environment;

public class Constants {
	
	public static final String IS_SHUFFE_TAP_HERE_USED = "isShuffleTapHereUsed";
	
	public final static String PREF_KEY_SAVE_COUNT = "SaveCount" ;
	public final static String PREF_KEY_VERSION = "SaveVersion";
	public static final String PREF_KEY_STAMP_TAP = "isStampTapHereFirst";
	public static final String PREF_KEY_USER_STAMP_TAP = "isUserStampFirst";
	
	public static final String PREF_KEY_PICTURE_LOAD_FIRST = "isPictureLoadFirst";
	public static final String PREF_KEY_COLLAGE_MENU_FIRST = "isCollageMenuFirst";
	
	public static final long BOTTOM_MENU_TRANSITION_ANI_DURATION = 500;
	public static final long BOTTOM_MENU_SUB_TRANSITION_ANI_DECREASE_VALUE = 100;
	public static final long TITLE_NAVI_PUSH_IN_DURATION = 400;
	public static final long TITLE_NAVI_PUSH_OUT_DURATION = 800;
	public static final long SAVE_MENU_APPEAR_ANI_DURATION = 450;
	public static final long POPUP_MENU_APPEAR_DURATION = 100;
	
	public static final long BASIC_ANIMATION_DURATION = 600;
	public static final long UPGRADE_PUSH_UP_DURATUIN = 600;
	
	public static final long CLOSE_BUTTON_DURATION = 300;
	
	public static final long WRAPVIEW_ZOOM_IN_OUT_DURATION = 500;
	public static final long SLOT_ZOOM_IN_OUT_DURATION = 900;
	
	/**
	 * The fast zone (50) is narrower than the slow zone (150) and has the higher speed (80 against
	 * 30).
	 */
	public static final int STITCH_AUTOSCROLL_FAST_HEIGHT = 50;
	public static final int STITCH_AUTOSCROLL_FAST_SPEED = 80;
	public static final int STITCH_AUTOSCROLL_SLOW_HEIGHT = 150;
	public static final int STITCH_AUTOSCROLL_SLOW_SPEED = 30;
	
	public final static int BUTTON_SIZE = 20;

	public static final String PREF_KEY_IAP_PURCHASED_LIST = "IAP ITEM PURCHASED LIST";

	// the number of frame column
	public static final int FRAME_NUMBER_COLUMN = 4;
	
	public static final String PREF_KEY_STAMP_ITEM_INFO = "Stamp Group Info";
	
	/**
	 * These codes and REQ_INTENT_SHARE are pairwise different; a new code must not repeat any of
	 * them, or code comparing against them could no longer tell them apart.
	 */
	public static final int REQ_IMAGE_SELECT = 1004001;
	public static final int REQ_IMAGE_SELECT_FOR_KITKAT = 100400;
	public static final int REQ_TAKE_PICTURE = 1004002;
	public static final int REQ_PHOTO_BG_IMAGE = 1004003;
	
	public final static String EXTRA_SHOULD_SHOW_NAVI = "ShouldShowNavi";
	public final static String EXTRA_SELECTED_SLOT = "SelectedSlot";
	public final static String EXTRA_SHOULD_SHOW_SCREENSHOT_COVER = "ShouldShowScreenShotCover";
	public static final String EXTRA_FROM_MAIN_ACTIVITY = "MainActivity";
	public static final String EXTRA_APPLY_ACTIVITY = "ApplyActivity";
	public static final String EXTRA_SAVE_ACTIVITY = "SaveActivity";
	public static final String EXTRA_RETURN_ACTIVITY = "ReturnActivity";
	public static final String EXTRA_SHOULD_STITCH_SCROLL = "ShouldStitchScroll";
	
	/**
	 * Not a compile-time constant: Environment.getExternalStorageDirectory() is called once, when
	 * Constants is first initialized, and that path string is kept for the life of the process.
	 */
	public static final String folderPath = Environment.getExternalStorageDirectory().toString();
	
	/**
	 * Both paths begin with a slash and contain no storage root of their own.
	 */
	public static final String stampPath = "/Moldiv/.stamp";
	public static final String textPath = "/Moldiv/.text";
	/**
	 * Color.rgb packs the channels into an opaque ARGB int with alpha 255; the value is computed
	 * at class initialization rather than inlined.
	 */
	public static final int OrangeColor = Color.rgb(255, 133, 0);
	public static final int GrayColor = Color.rgb(180, 180, 180);
	
	/**
	 * Despite the PREF_KEY prefix, this value and the PREF_KEY_*_LINK_* and PREF_KEY_RATE_REVIEW_*
	 * values below are URIs for different app stores, not preference keys.
	 */
	public static final String PREF_KEY_RATE_REVIEW_GOOGLE = "market://details?id=com.privodex.Moldiv";
	public static final String PREF_KEY_PICSPLAY_LINK_GOOGLE = "market://details?id=com.privodex.fxfree";
	public static final String PREF_KEY_PICSPLAY_LINK_AMAZON = "amzn://apps/android?p=com.privodex.fxfree";
	public static final String PREF_KEY_PICSPLAY_LINK_SAMSUNG = "samsungapps://ProductDetail/com.privodex.fxfree";
	public static final String PREF_KEY_PICSPLAY_LINK_TSTORE= "http://tsto.re/0000287792";
	public static final String PREF_KEY_PICSPLAY_LINK_KT= "http://olleh.kr/s?2h37Fsz";

	public static final String PREF_KEY_RATE_REVIEW_AMAZON = "amzn://apps/android?p=com.privodex.Moldiv";
	public static final String PREF_KEY_RATE_REVIEW_SAMSUNG = "samsungapps://ProductDetail/com.privodex.Moldiv";
	public static final String PREF_KEY_RATE_REVIEW_TSTORE = "http://tsto.re/0000645647";
	public static final String PREF_KEY_RATE_REVIEW_NAVER = "http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=26724";

	/**
	 * Alpha factors from 0 to 1, with each name's suffix spelling out its value.
	 */
	public static final float SYSTEM_STRING_ALPHA_1 = 1.0f;
	public static final float SYSTEM_STRING_ALPHA_07 = 0.7f;
	public static final float SYSTEM_STRING_ALPHA_05 = 0.5f;
	
	public static final int REQ_INTENT_SHARE = 1004004;
	
	public static final String APP_FIRST_LAUNCH = "AppFirstLaunch";
	public static final String APP_SECOND_LAUNCH = "AppSecondLaunch";

	public static final String MAGAZINE_COLUMN_COUNT = "MagazineColumnCount";

	public static final float BG_PATTERN_BASE_SIZE = 1200.0f;
	
}
