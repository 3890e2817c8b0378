// Stand-in for the Samsung in-app purchase library's product record (see SamsungIapHelper); the
// store is not rebuilt, so the product list it hands out is empty.
package com.sec.android.iap.lib.vo;

public class ItemVo {

    private final String itemId;
    private final String itemName;
    private final String itemPrice;

    /**
     * The real record is parsed from the store's JSON.
     */
    public ItemVo(String itemId, String itemName, String itemPrice) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
    }

    public String dump() {
        return "ItemId : " + itemId + "\nItemName : " + itemName + "\nItemPrice : " + itemPrice;
    }
}
