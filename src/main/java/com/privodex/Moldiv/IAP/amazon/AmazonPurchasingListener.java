/*
 * Turns the Amazon store's asynchronous answers into calls on IAPAmazonManager. A failed status on
 * any of the four requests becomes onStoreError with its matching enum value, and user and product
 * data are not used further. Purchase updates arrive in pages: each successful page records its
 * receipts through IAPManager.checkPurchasedList, and further pages are requested until hasMore is
 * false. Only then is onPurchaseUpdatesFinished sent, once.
 */
package com.privodex.Moldiv.IAP.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.privodex.Moldiv.IAP.IAPManager;

/**
 * Receives the Amazon store's answers and hands them to IAPAmazonManager: owned items from the
 * purchase updates set the purchase flags, a successful purchase is reported by SKU, and every
 * failed request as a PURCHASE_RESPONSE_ERROR.
 */
public class AmazonPurchasingListener implements PurchasingListener {

	/**
	 * One value per request kind, so the delegate can tell which request failed.
	 */
	public enum PURCHASE_RESPONSE_ERROR {
		USER_DATA_FAIL,
		PRODUCT_DATA_FAIL,
		PURCHASE_UPDATES_FAIL,
		PURCHASE_FAIL
	}

	private final IAPAmazonManager manager;

	public AmazonPurchasingListener(IAPAmazonManager manager) {
		this.manager = manager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		if (response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL) {
			manager.onStoreError(PURCHASE_RESPONSE_ERROR.USER_DATA_FAIL);
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
			manager.onStoreError(PURCHASE_RESPONSE_ERROR.PRODUCT_DATA_FAIL);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			manager.onStoreError(PURCHASE_RESPONSE_ERROR.PURCHASE_UPDATES_FAIL);
			return;
		}
		// A cancelled (refunded) receipt unlocks nothing.
		for (Receipt receipt : response.getReceipts()) {
			if (!receipt.isCanceled()) {
				IAPManager.checkPurchasedList(receipt.getSku());
			}
		}
		if (response.hasMore()) {
			// false asks for the next updates instead of restarting from the beginning.
			PurchasingService.getPurchaseUpdates(false);
		} else {
			manager.onPurchaseUpdatesFinished();
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			// Only the SKU is passed on; the receipt itself goes no further.
			manager.onPurchased(response.getReceipt().getSku());
		} else {
			manager.onStoreError(PURCHASE_RESPONSE_ERROR.PURCHASE_FAIL);
		}
	}
}
