// Stand-in for the Samsung in-app purchase library's owned-item (inbox) record (see SamsungIapHelper); the
// store is not rebuilt, so the stand-in never makes one; only a test may.
package com.sec.android.iap.lib.vo;

public class InboxVo {

    private final String itemId;

    /**
     * Real ones are parsed from JSON.
     */
    public InboxVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
