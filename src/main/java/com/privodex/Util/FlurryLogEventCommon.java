/*
 * Routes analytics calls by the current market type: in SmartPass nothing happens, in TEST the
 * event is only written to Logcat, and in any other market it goes to FlurryAgent. Session start
 * and end, single-value events and multi-value events all follow that same rule, and the nested
 * enums supply category and key names as strings.
 */
package com.privodex.Util;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.Util;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogEventCommon {

	private static final String TAG = "FlurryLogEventCommon";

	private static final boolean isLogMsgOn = false;
	/**
	 * Set true to send real events from TEST builds too; while false, TEST only logs locally.
	 */
	private static final boolean forceSendFlurry = false;
	
	public static final String PhotoStamp = "PhotoStamp";
	
	public static void startFlurrySession(Context context){
		if(MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
			if(MarketValues.curMarketType != MarketValues.MarketType.TEST || forceSendFlurry) {
				FlurryAgent.onStartSession(context, "FLURRY_API_KEY");
			} else {
				Log.d(TAG, "Start Session");
			}
		}
	}
	
	public static void endFlurrySession(Context context){		
		if(MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
			if(MarketValues.curMarketType != MarketValues.MarketType.TEST || forceSendFlurry) {
				FlurryAgent.onEndSession(context);
			} else {
				Log.d(TAG, "End Session");
			}
		}
	}

	public static void logEventFlurryDate(String Category, String Key, String Value) {
		if (MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
			if (!(MarketValues.curMarketType == MarketValues.MarketType.TEST) || forceSendFlurry) {
				HashMap<String, String> flurry_value = new HashMap<String, String>();
				flurry_value.put(Key, Value);
				FlurryAgent.logEvent(Category, flurry_value);
				Util.setLogMessage(isLogMsgOn, 4, TAG, Category + " / values : " + flurry_value.toString());
			} else {
				Log.d(TAG, "Category: " + Category + " / Key: " + Key + " / Value: " + Value);
			}
		}
	}

	// 한번에 2가지 이상을 보낼 때
	public static void logEventFlurryDate(String Category, Map<String, String> flurry_values){
		if(MarketValues.curMarketType != MarketValues.MarketType.SmartPass) {
			if(MarketValues.curMarketType != MarketValues.MarketType.TEST || forceSendFlurry) {
				// Sends a copy of the caller's map, so later edits to that map do not change the
				// logged event.
				Map<String, String> sendItem = new HashMap<String, String>(flurry_values);
				FlurryAgent.logEvent(Category, sendItem);
				Util.setLogMessage(isLogMsgOn, 4, TAG, Category + " / values : " + sendItem.toString());
			} else {
				Log.d(TAG, "Category: " + Category + " / MultipleKeys&Values: " + flurry_values.toString());
			}
		}
	}
	
	/**
	 * Constants are sent through toString, which returns the constant's name here, so renaming one
	 * changes the event category recorded in analytics.
	 */
	public static enum FlurryCategory {
		Market,
		
		Layout,
		Filter,
		PopUpMenu,
		Background,
		Text,
		StampModule,
		SaveQuality1,
		SaveQuality2,
		SNS,
		HiddenMenu,
		WelcomeTutorial,
		AskRating,
		ShuffleLayout,
		Promotion,
		UpdateNoti,
		Inspiration,
		OpenWithLocalNotification,
		Ad_Vungle,
		Ad_Vungle_Stamp,
	}
	
	/**
	 * Used as event keys in the same way; CheckUpdate, for one, sends PopUpView and Choice under
	 * UpdateNoti.
	 */
	public static enum FlurryKey {
		LayoutName,
		FrameName,
		MagazineName,
		MagazineRatio,
		MagazineListView,
		
		Ratio,
		
		FilterName,
		FilterApply,
		
		PopUpMenuButton,
		
		BackgroundType,
		BackgroundColor,
		BackgroundPattern,
		
		FontName,
		FontSpacing,
		FontSpacing2,
		Fill,
		Style,
		Label,
		
		StampCategoryName,
		Stamp,
		
		FileName,
		StampFileName,
		StampRecommendSNSName,
		StampBannerCategoryName,
		
		Quality,
		SNSValue,
		
		HiddenMenuButton,
		EntryFrequency,
		
		Shuffle,
		ShuffleMagazine,
		Reset,
		ResetMagazine,
		
		PopUpView,
		Choice,
		
		GoHashTags,
		GoInstagram,
		                                  
		LoadPics,
		NotificationDate,
		Portion,
		FillRate,
		FreeStamp
	}
}
