// Stand-in for the Amazon in-app purchasing SDK's receipt (see PurchasingService); the stand-in
// never makes one; only a test may.
package com.amazon.device.iap.model;

/**
 * Real receipts also hold ids and dates.
 */
public class Receipt {

    private final String sku;
    private final boolean canceled;

    public Receipt(String sku, boolean canceled) {
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
