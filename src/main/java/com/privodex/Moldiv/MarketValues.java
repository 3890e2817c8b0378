/*
 * Picks store-specific URIs from the compile-time constant curMarketType. Each getter compares
 * that constant against a few store types in turn and returns the matching URI, or the default
 * market URI when none match.
 */
package com.privodex.Moldiv;

public class MarketValues {
	
	public static final MarketType curMarketType = MarketType.GOOGLE;

	public enum MarketType {
		TEST,
		GOOGLE,
		NAVER,
		AMAZON,
		SAMSUNG,
		AppFree,
		SmartPass
	}
	
	/**
	 * With the current constant, none of the earlier comparisons match, so this returns the final
	 * default URI.
	 */
	public static String getRateReviewLink() {
        return curMarketType == MarketType.NAVER ?
        		"http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=26724" : // 네이버 마켓
        		curMarketType == MarketType.AMAZON ?
                "amzn://apps/android?p=com.privodex.Moldiv" :
                curMarketType == MarketType.SAMSUNG ?
                "samsungapps://ProductDetail/com.privodex.Moldiv" :
                "market://details?id=com.privodex.Moldiv";
	}

    public static String getPicsPlayLink() {
        return curMarketType == MarketType.AMAZON ?
                "amzn://apps/android?p=com.privodex.fxfree" :
                curMarketType == MarketType.AppFree ?
                        "http://olleh.kr/s?2h37Fsz" : // app free
                        curMarketType == MarketType.SAMSUNG ?
                        "samsungapps://ProductDetail/com.privodex.fxfree" :
                        "market://details?id=com.privodex.fxfree";
    }

}
