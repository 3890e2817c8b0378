// Stand-in for the Google in-app billing helper's inventory (see IabHelper): the billing service
// is not rebuilt. The inventory that IabHelper hands out is empty: nothing is owned. Only a
// test's own call to addPurchase puts a purchase in one.
package com.privodex.Moldiv.Billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds purchases only; the real inventory also holds SKU details.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The purchase of the SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** For tests only. */
    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
