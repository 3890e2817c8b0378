/*
 * Describes one purchasable stamp group: its store id, display name, price, index and the expand
 * and purchase flags. The id maps through a fixed lookup to the index, name and price from
 * DecoShopUtil, both on construction and after parsing. getStampItemInfoToString and
 * setStampInfoFromStringValues turn the id and two flags into a delimited string and back, so the
 * state can be saved and restored.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.DecoShopUtil;

public class StampItemInfo {
	private String groupIapID;
	private String groupName;
	private String groupPrice;
	private int groupIndex;
	
	private boolean isExpand;
	private boolean isPurchase;
	
	/**
	 * String.split reads this as a regular expression, so each dot matches any character:
	 * "abc.JB.true.JB.false" splits into abc, true and false.
	 */
	private final String SPLIT_MSG = ".JB.";
	
	public StampItemInfo(String values) {
		isExpand = true;
		isPurchase = false;
		
		setStampInfoFromStringValues(values);
	}
	
	public StampItemInfo(String groupID, boolean expand, boolean purchase) {
		// These defaults are overwritten by the arguments just below.
		isExpand = true;
		isPurchase = false;
		
		groupIapID = groupID;
		isExpand = expand;
		isPurchase = purchase;
		getIAP_ToGroupName(groupID);
	}
	
	public void setStampID(String groupID) {
		groupIapID = groupID;
	}
	
	public void setPurchaseState(boolean state) {
		isPurchase = state;		
	}
	
	public void setExpandState(boolean state) {
		isExpand = state;
	}
	
	public String getGroupIapID() {
		return groupIapID;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}
	
	public boolean getPurchaseState() {
		return isPurchase;
	}
	
	public boolean getExpandState() {
		return isExpand;
	}
	
	public String getGroupPrice() {
		return groupPrice;
	}
	
	public boolean equalsGroupID(String value) {
		return groupIapID.equalsIgnoreCase(value);
	}
	
	public boolean equalsGroupIndex(int value) {
		return (groupIndex == value);
	}
	
	/**
	 * Groups 0 and 1 are free; in a new object an id matching no entry leaves groupIndex at 0, so
	 * it also counts as free.
	 */
	public boolean isFreeStamp() {
		
		if (groupIndex == 0 || groupIndex == 1) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Tests each known id in turn and copies the matching slot's price, name and index; with no
	 * match the fields keep their previous values, and a null id throws.
	 */
	private void getIAP_ToGroupName(String id) {
		if (id.equals(Billing_sub.INAPP_STAMP_ITEM[1])) {
			groupPrice = DecoShopUtil.stamp_price[1];
			groupName = DecoShopUtil.stamp_group[1];
			groupIndex = 1;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[0])) {
			groupPrice = DecoShopUtil.stamp_price[0];
			groupName = DecoShopUtil.stamp_group[0];
			groupIndex = 0;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[6])) {
			groupPrice = DecoShopUtil.stamp_price[6];
			groupName = DecoShopUtil.stamp_group[6];
			groupIndex = 6;			
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[7])) {
			groupPrice = DecoShopUtil.stamp_price[7];
			groupName = DecoShopUtil.stamp_group[7];
			groupIndex = 7;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[3])) {
			groupPrice = DecoShopUtil.stamp_price[3];
			groupName = DecoShopUtil.stamp_group[3];
			groupIndex = 3;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[4])) {
			groupPrice = DecoShopUtil.stamp_price[4];
			groupName = DecoShopUtil.stamp_group[4];
			groupIndex = 4;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[8])) {
			groupPrice = DecoShopUtil.stamp_price[8];
			groupName = DecoShopUtil.stamp_group[8];
			groupIndex = 8;			
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[9])) {
			groupPrice = DecoShopUtil.stamp_price[9];
			groupName = DecoShopUtil.stamp_group[9];
			groupIndex = 9;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[10])) {
			groupPrice = DecoShopUtil.stamp_price[10];
			groupName = DecoShopUtil.stamp_group[10];
			groupIndex = 10;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[11])) {
			groupPrice = DecoShopUtil.stamp_price[11];
			groupName = DecoShopUtil.stamp_group[11];
			groupIndex = 11;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[2])) {
			groupPrice = DecoShopUtil.stamp_price[2];
			groupName = DecoShopUtil.stamp_group[2];
			groupIndex = 2;
		} else if (id.equals(Billing_sub.INAPP_STAMP_ITEM[5])) {
			groupPrice = DecoShopUtil.stamp_price[5];
			groupName = DecoShopUtil.stamp_group[5];
			groupIndex = 5;
		}	
	}
	
	/**
	 * Produces id.JB.expand.JB.purchase, e.g. "abc.JB.true.JB.false"; the name, price and index
	 * are left out because they are looked up again from the id.
	 */
	public String getStampItemInfoToString() {
		return getGroupIapID()
        				.concat(SPLIT_MSG)
        				.concat(String.valueOf(getExpandState()))
        				.concat(SPLIT_MSG)
        				.concat(String.valueOf(getPurchaseState()));
	}
	
	/**
	 * Needs at least three parts or the indexing throws; parseBoolean gives false for anything but
	 * "true" in any letter case, so a garbled flag reads as collapsed or not purchased.
	 */
	public void setStampInfoFromStringValues(String values) {
		String[] info = values.split(SPLIT_MSG);
		
		groupIapID = info[0];
		isExpand = Boolean.parseBoolean(info[1]);
		isPurchase = Boolean.parseBoolean(info[2]);
		
		getIAP_ToGroupName(groupIapID);
	}
}
