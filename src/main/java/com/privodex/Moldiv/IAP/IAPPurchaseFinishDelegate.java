/*
 * Callbacks through which market purchase managers report a finished purchase, an Amazon error
 * code, or success.
 */
package com.privodex.Moldiv.IAP;

import com.privodex.Moldiv.IAP.amazon.AmazonPurchasingListener;

public interface IAPPurchaseFinishDelegate {
	void purchaseFinish(String product);
	void purchaseError(AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR errorCode);
	void onSucceedIap();
}
