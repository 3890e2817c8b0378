// Stand-in for the Google in-app billing helper's purchase record (see IabHelper): the billing
// service is not rebuilt, so the stand-in never makes one; only a test may.
package com.privodex.Moldiv.Billing;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    /**
     * The real record is parsed from the store's purchase JSON.
     */
    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
