/*
 * Sits between the Amazon store listener and the app's purchase delegate. Store results arrive
 * through the package-private onPurchased, onPurchaseUpdatesFinished and onStoreError. Each is
 * wrapped in a Runnable and passed to deliver, which runs it at once while active and otherwise
 * queues it. activate drains the queue in arrival order. The delegate must be set before any
 * result runs, since each Runnable calls it.
 */
package com.privodex.Moldiv.IAP.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;

import java.util.ArrayList;

/**
 * Amazon store purchases. Registers an AmazonPurchasingListener with the store and passes its
 * results to the purchase-finish delegate; results that come while the app is paused (between
 * deactivate and activate) wait until it is active again.
 */
public class IAPAmazonManager {

	private IAPPurchaseFinishDelegate purchaseFinishListener;

	/**
	 * Starts false, so results that arrive before the first activate are queued.
	 */
	private boolean isActive = false;
	/**
	 * Results held while inactive, in the order they came.
	 */
	private final ArrayList<Runnable> pendingResults = new ArrayList<Runnable>();

	/**
	 * False until the startup requests have been answered: the purchase updates have all come,
	 * or an error has been reported.
	 */
	private boolean isStartupChecked = false;

	public IAPAmazonManager(Activity activity) {
		PurchasingService.registerListener(activity.getApplicationContext(), new AmazonPurchasingListener(this));
	}

	public void setAmazonPurchaseFinishListener(IAPPurchaseFinishDelegate purchaseFinishListener) {
		this.purchaseFinishListener = purchaseFinishListener;
	}

	public void onBuyItemClick(String sku) {
		PurchasingService.purchase(sku);
	}

	public void activate() {
		isActive = true;
		// Copied and cleared first, so the loop never iterates a list that a running result could
		// add to.
		ArrayList<Runnable> results = new ArrayList<Runnable>(pendingResults);
		pendingResults.clear();
		for (Runnable result : results) {
			result.run();
		}
	}

	public void deactivate() {
		isActive = false;
	}

	/**
	 * Reports isStartupChecked, which changes only when the finishing or error result is actually
	 * delivered, not when the store first answered.
	 */
	public boolean isCoverAnimationFin() {
		return isStartupChecked;
	}

	void onPurchased(final String sku) {
		deliver(new Runnable() {
			@Override
			public void run() {
				purchaseFinishListener.purchaseFinish(sku);
			}
		});
	}

	void onPurchaseUpdatesFinished() {
		deliver(new Runnable() {
			@Override
			public void run() {
				isStartupChecked = true;
				purchaseFinishListener.onSucceedIap();
			}
		});
	}

	/**
	 * The delegate sees the error before the startup check counts as finished, so it can tell a
	 * startup failure from a later one.
	 */
	void onStoreError(final AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR error) {
		deliver(new Runnable() {
			@Override
			public void run() {
				purchaseFinishListener.purchaseError(error);
				isStartupChecked = true;
			}
		});
	}

	private void deliver(Runnable result) {
		if (isActive) {
			result.run();
		} else {
			pendingResults.add(result);
		}
	}
}
