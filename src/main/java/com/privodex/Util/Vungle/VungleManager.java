/*
 * Wraps the Vungle ad SDK behind a process-wide instance. Construction initializes the SDK with an
 * app id chosen by market type and prepares a shared AdConfig, and playAd schedules the actual ad
 * on a Handler after a delay. A save counter kept in preferences gates ads: isReadyForVungle
 * becomes true once the stored count reaches three through countVungleSave. The context-free
 * getInstance returns null until getInstance(Context) has run, and resetInstance makes the next
 * call build a new wrapper.
 */
package com.privodex.Util.Vungle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.MarketValues;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleManager {
	
	public enum Vungle_Mode {
		FRAME,
		BG,
		STAMP
	}
	
	public final String PREF_KEY_VUNGLE_SAVE_COUNT = "VungleSaveCount";
	
	private final int VUNGLE_SAVE_COUNT = 3;
	
	/////////////////////////////////////////////////////////////////////////
	
	private static VungleManager manager = null;
	
	private VunglePub vunglePub;
	
	/////////////////////////////////////////////////////////////////////////
	
	public static VungleManager getInstance() {

		return manager;
    }

	public static VungleManager getInstance(Context context) {

		if( manager == null ) manager=new VungleManager(context);

		return manager;
    }
	
	public static void resetInstance() {
		manager = null;
	}
	
	/////////////////////////////////////////////////////////////////////////
	
	public VungleManager(Context context) {
		
		init(context);
		
	}
	
	public boolean isReadyForVungle() {
		return Common.pref.getInt(PREF_KEY_VUNGLE_SAVE_COUNT, 0) >= VUNGLE_SAVE_COUNT;
	}
	
	public void countVungleSave() {
		
		int n = Common.pref.getInt(PREF_KEY_VUNGLE_SAVE_COUNT, 0);
		n++;
		Common.editor.putInt(PREF_KEY_VUNGLE_SAVE_COUNT, n);
		Common.editor.commit();
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	
	private AdConfig adConfig = new AdConfig();
	private void init(Context context) {
		
		vunglePub = VunglePub.getInstance();
		if( MarketValues.curMarketType == MarketValues.MarketType.AMAZON ) {
			vunglePub.init(context, "moldiv_amazon");
		} else {
			vunglePub.init(context, "moldiv_googleplay");
		}
		
		adConfig.setIncentivized(true); // TRUE: 동영상 완주해야함
		adConfig.setBackButtonImmediatelyEnabled(false);
		adConfig.setImmersiveMode(true);
		
	}
	
	public void setVungleEventListener(EventListener listener) {
		vunglePub.setEventListeners(listener);
	}
	
	public void setIncentivized(boolean flag) {
		adConfig.setIncentivized(flag);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the manager, so the ad starts on that
	 * thread. The message contents are ignored.
	 */
	private final Handler playAd_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			vunglePub.playAd(adConfig);
			
		}
		
	};
	
	public void playAd(long delay) {
		// A pending request is dropped, so repeated calls within the delay start only one ad,
		// timed from the latest call.
		if( playAd_handler.hasMessages(0) ) playAd_handler.removeMessages(0);
		playAd_handler.sendEmptyMessageDelayed(0, delay);
	}
	
	public void playAd(long delay, EventListener listener) {
		setVungleEventListener(listener);
		playAd(delay);
	}
	
	public void onPause() {
		if( vunglePub != null ) vunglePub.onPause();
	}
	
	public void onResume() {
		if( vunglePub != null ) vunglePub.onResume();
	}
	
}
