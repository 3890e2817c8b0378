/*
 * Keeps the catalog of in-app product IDs for the stamp groups and for the frame, vintage-effect,
 * background and full-upgrade items, and translates between these default IDs and Samsung's IDs.
 * INAPP_STAMP_ITEM and Samsung_IAP_STAMP are parallel arrays. The STAMP_ constants index both, and
 * each converter maps an ID by finding its position in one array and reading the same position in
 * the other. addDefaultStampList seeds the purchase state of each stamp group, and isFreeStamp
 * decides which groups start unlocked; both depend on MarketValues.curMarketType.
 */
package com.privodex.Moldiv.IAP;

import com.privodex.Moldiv.Deco.sub.Stamp.StampItemInfo;
import com.privodex.Moldiv.MarketValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Billing_sub {

    public static final String INAPP_FRAME_ITEM = "moldiv.iap001.frame";		//frame
    public static final String INAPP_VINTAGE_ITEM = "moldiv.iap002.effect";		//vintage film
    public static final String INAPP_BG_ITEM = "moldiv.iap003.background";		//BG
    public static final String INAPP_UPGRADE_ITEM = "moldiv.iap004.full";		//Full Upgrade

    /**
     * These are positions in INAPP_STAMP_ITEM and Samsung_IAP_STAMP, not arbitrary codes:
     * STAMP_COTTON is 2, so INAPP_STAMP_ITEM[2] is the cotton candy ID.
     */
    public static final int STAMP_BUBBLE = 0;
    public static final int STAMP_HEART = 1;
    public static final int STAMP_COTTON = 2;
    public static final int STAMP_BLACK = 3;
    public static final int STAMP_WHITE = 4;
    public static final int STAMP_MASQ = 5;
    public static final int STAMP_PRINCESS = 6;
    public static final int STAMP_FASION = 7;
    public static final int STAMP_LOVELY = 8;
    public static final int STAMP_ENGLISH = 9;
    public static final int STAMP_JAPANES = 10;
    public static final int STAMP_KOREAN = 11;

    /**
     * Category codes read by getIAPItem; any other value makes it return null.
     */
    public static final int IAP_CATEGORY_STAMP = 1;
    public static final int IAP_CATEGORY_UPGRADE = 2;
    public static final int IAP_CATEGORY_FILTER = 3;
    public static final int IAP_CATEGORY_FRAME = 4;
    public static final int IAP_CATEGORY_BACKGROUND = 5;

    // 반드시 INAPP_STAMP_ITEM, Samsung_IAP_STAMP 순서 같게 하세요
    public static String[] INAPP_STAMP_ITEM = {
            "FREE1",
			"FREE2",
            "moldiv.stamp009.cottoncandy",
			"moldiv.stamp002.blackpencil",
			"moldiv.stamp003.whitepencil",
			"moldiv.stamp010.masquerade",
			"moldiv.stamp008.princessdiary",
			"moldiv.stamp001.fashionista",
			"moldiv.stamp004.lovelygirl",
			"moldiv.stamp005.englishcollection",
			"moldiv.stamp006.japanesecollection",
			"moldiv.stamp007.koreancollection",
     };

    /**
     * Holds every ID in INAPP_STAMP_ITEM plus the four single items, filled once when the class
     * loads. Being a set, repeated IDs collapse, and getAll hands out this same instance rather
     * than a copy.
     */
    private static Set<String> SKUS = new HashSet<String>();

    static {
		for (int i = 0; i < INAPP_STAMP_ITEM.length; i++) {
			SKUS.add(INAPP_STAMP_ITEM[i]);
		}

		SKUS.add(INAPP_FRAME_ITEM);
		SKUS.add(INAPP_VINTAGE_ITEM);
		SKUS.add(INAPP_BG_ITEM);
		SKUS.add(INAPP_UPGRADE_ITEM);
    }

    public static Set<String> getAll() {
        return SKUS;
    }

	/**
	 * For stamps, stampGroupPage indexes INAPP_STAMP_ITEM directly and must be 0 to 11, otherwise
	 * an ArrayIndexOutOfBoundsException is thrown; for the other categories it is ignored.
	 */
	public static String getIAPItem(int category, int stampGroupPage) {
		String iapItem = null;

		if (category == IAP_CATEGORY_STAMP)
			iapItem = INAPP_STAMP_ITEM[stampGroupPage];
		else if (category == IAP_CATEGORY_UPGRADE)
			iapItem = INAPP_UPGRADE_ITEM;
        else if (category == IAP_CATEGORY_FILTER)
            iapItem = INAPP_VINTAGE_ITEM;
		else if (category == IAP_CATEGORY_FRAME)
			iapItem = INAPP_FRAME_ITEM;
		else if (category == IAP_CATEGORY_BACKGROUND)
			iapItem = INAPP_BG_ITEM;

		return iapItem;
	}

    /**
     * In AppFree and SmartPass markets, every group is added to the returned list with both flags
     * true. In any other market, the entries are appended straight to DecoShopUtil.stampItemState
     * with the third argument taken from isFreeStamp, and the returned list stays empty; calling
     * it twice there appends every group twice.
     */
    public static ArrayList<StampItemInfo> addDefaultStampList() {
        ArrayList<StampItemInfo> stampItemState = new ArrayList<StampItemInfo>();

        if (MarketValues.curMarketType == MarketValues.MarketType.AppFree || MarketValues.curMarketType == MarketValues.MarketType.SmartPass) {
            for (int i = 0; i < Billing_sub.INAPP_STAMP_ITEM.length; i++) {
                stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, true));
            }
        } else {
            // 그 외 마켓은 DecoShopUtil.stampItemState 에 직접 추가함.
            for (int i = 0; i < Billing_sub.INAPP_STAMP_ITEM.length; i++) {
                if (isFreeStamp(Billing_sub.INAPP_STAMP_ITEM[i])) {
                    DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, true));
                } else
                    DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, false));
            }
        }

        return stampItemState;
    }

    /**
     * Returns true for every item in AppFree and SmartPass markets; elsewhere only the ID at index
     * 0 matches. Outside those two markets, item must be non-null, since equals is called on it.
     */
    public static boolean isFreeStamp(String item) {
        return (MarketValues.curMarketType == MarketValues.MarketType.AppFree ||
                MarketValues.curMarketType == MarketValues.MarketType.SmartPass ||
                item.equals(INAPP_STAMP_ITEM[0]));
    }

    /* Samsung */

    private static final String Samsung_IAP_FRAME = "000001011314";
    private static final String Samsung_IAP_VINTAGE = "000001011316";
    private static final String Samsung_IAP_BG = "000001011313";
    private static final String Samsung_IAP_UPGRADE = "000001011308";

    // 반드시 INAPP_STAMP_ITEM, Samsung_IAP_STAMP 순서 같게 하세요
    private static final String Samsung_IAP_STAMP[] = {
            "FREE1",
			"FREE2",
            "000001011305",
			"000001011304",
			"000001011317",
			"000001011312",
			"000001011315",
			"000001011307",
			"000001011311",
			"000001011306",
			"000001011309",
			"000001011310"
    };

    // 기본 PID -> 삼성의 PID로.
    public static String changeDefaultPIDToMarketPID(String pID) {
        // Returns null for any market other than Samsung and for an ID that matches nothing.
        // Matching ignores case, and pID must be non-null.
        if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG) {
            if (pID.equalsIgnoreCase(INAPP_UPGRADE_ITEM))
                return Samsung_IAP_UPGRADE;
            else if(pID.equalsIgnoreCase(INAPP_FRAME_ITEM))
                return Samsung_IAP_FRAME;
            else if(pID.equalsIgnoreCase(INAPP_BG_ITEM))
                return Samsung_IAP_BG;
            else if(pID.equalsIgnoreCase(INAPP_VINTAGE_ITEM))
                return Samsung_IAP_VINTAGE;
            else {
                // Relies on the two stamp arrays staying in the same order:
                // "moldiv.stamp009.cottoncandy" is at index 2, so it maps to Samsung_IAP_STAMP[2],
                // "000001011305".
                for (int i = 0; i < INAPP_STAMP_ITEM.length; i++) {
                    if (pID.equalsIgnoreCase(INAPP_STAMP_ITEM[i]))
                        return Samsung_IAP_STAMP[i];
                }
            }

        }

        return null;
    }

    // 삼성의 PID -> 기본 PID로.
    public static String changeMarketPIDToDefaultPID(String pID) {
        if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG) {
            if (pID.equalsIgnoreCase(Samsung_IAP_UPGRADE))
                return INAPP_UPGRADE_ITEM;
            else if(pID.equalsIgnoreCase(Samsung_IAP_FRAME))
                return INAPP_FRAME_ITEM;
            else if(pID.equalsIgnoreCase(Samsung_IAP_BG))
                return INAPP_BG_ITEM;
            else if(pID.equalsIgnoreCase(Samsung_IAP_VINTAGE))
                return INAPP_VINTAGE_ITEM;
            else {
                // Reverse of changeDefaultPIDToMarketPID over the same parallel arrays; the
                // "FREE1" and "FREE2" entries map to themselves.
                for (int i = 0; i < Samsung_IAP_STAMP.length; i++) {
                    if (pID.equalsIgnoreCase(Samsung_IAP_STAMP[i]))
                        return INAPP_STAMP_ITEM[i];
                }
            }

        }

        return null;
    }

}
