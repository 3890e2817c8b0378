/*
 * Fills process-wide static fields in Common when the application is created: UI language, API
 * level, maximum heap in megabytes, shared preferences, and the tablet and square-screen flags. It
 * then sets up layout margins and the Vungle manager. All of this runs in onCreate, before any
 * activity of the process starts.
 */
package com.privodex.Moldiv.Main;

import android.app.Application;
import android.os.Build;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.R;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Vungle.VungleManager;

import java.util.Locale;

public class MoldivApplication extends Application  {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 언어 설정
		Locale systemLocale = getResources().getConfiguration().locale;
		Common.language = systemLocale.getLanguage();
		
		BitmapResourceManager.setContext(this);
		
		Common.API_VERSION = android.os.Build.VERSION.SDK_INT;
		// maxMemory is in bytes, and dividing by 1048576 (1024*1024) gives whole megabytes. For
		// example, 268435456 bytes becomes 256.
		Common.MAX_MEMORY = (int)( Runtime.getRuntime().maxMemory() / 1048576L);
		
		// The preferences and their editor are created only when not already set. Mode 0 is
		// MODE_PRIVATE.
		if (Common.pref == null) {
			Common.pref = getSharedPreferences("pref", 0);
			Common.editor = Common.pref.edit();
		}
		
		// When isNotTablet returns true the device is forced to non-tablet. Otherwise the
		// R.bool.isTablet resource decides, and its value can differ by resource qualifier.
		if (isNotTablet())
			Common.isTablet = false;
		else
			Common.isTablet = getResources().getBoolean(R.bool.isTablet);
			
		LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());
		
		// vungle 동영상 광고 설정 관련 인스턴스 생성(변경된 설정 제거 및 초기화)
		VungleManager.resetInstance();
		
		VungleManager.getInstance(getApplicationContext());
	}

	/**
	 * Returns true for the Samsung SHV-E310 model or melius device prefixes. It also returns true
	 * for any screen whose long side is at most about 1.3667 times its short side, and only that
	 * case sets Common.isViewSquareResolution. For example, 1280x800 gives 1.6 and returns false,
	 * while 1024x768 gives 1.333 and returns true.
	 */
	private boolean isNotTablet() {
		boolean isManufacturerSamsung = android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
		boolean isManufacturerLG =android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE");

		int fullW = getResources().getDisplayMetrics().widthPixels;
    	int fullH = getResources().getDisplayMetrics().heightPixels;

    	// 기기에 따른 isTablet boolean값 주입.
		if (isManufacturerSamsung && (android.os.Build.MODEL.startsWith("SHV-E310") || android.os.Build.DEVICE.startsWith("melius"))) {
			return true;
		} else {
			
			// 화면 비율이 정사각형에 가까우면 tablet이 아닌 것으로 처리
			if (((float)Math.max(fullW, fullH)/(float)Math.min(fullW, fullH)) <= 1.3666667f) {
				Common.isViewSquareResolution = true;
				return true;
			}		
		}
		
		return false;
	}
}
