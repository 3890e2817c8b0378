/*
 * Wraps an IabHelper for in-app billing. setIapHelper creates the helper and starts its setup, and
 * once setup succeeds it queries the inventory so IAPManager.checkPurchasedList can record owned
 * items. itemPurchaseClicked launches a purchase flow whose result comes back through
 * mainPurchaseFinishedListener, which passes the SKU to the delegate set by
 * setGooglePurchaseFinishListener. mHelper is shared state: removeIapHelper disposes it and sets
 * it to null, and both async callbacks check for null so that results arriving after disposal are
 * dropped. setIapHelper must run before itemPurchaseClicked, which dereferences mHelper directly.
 */
package com.privodex.Moldiv.IAP.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privodex.Moldiv.Billing.IabHelper;
import com.privodex.Moldiv.Billing.IabResult;
import com.privodex.Moldiv.Billing.Inventory;
import com.privodex.Moldiv.Billing.Purchase;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;

import java.lang.ref.WeakReference;

public class IAPGoogleManager {


    // Sub Class(IAPQueryFinishListener)
    //
    public class IAPQueryFinishListener implements IabHelper.QueryInventoryFinishedListener {
        /**
         * Held weakly so a pending query does not keep the Context reachable, which means get()
         * may return null when the callback runs. The field starts null, so setContextRef must be
         * called before the query finishes.
         */
        private WeakReference<Context> contextRef = null;

        public void setContextRef(Context contextRef) {
            this.contextRef = new WeakReference<Context>(contextRef);
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                // A failed query leaves the purchased list untouched.
                return;
            }
            IAPManager.checkPurchasedList(contextRef.get(), inventory);
        }

    }

    /**
     * Set by setIapHelper and cleared by removeIapHelper, so null means the helper was never set
     * up or has been disposed.
     */
    public IabHelper mHelper;
    /**
     * Set only while itemPurchaseClicked launches a flow, not until the purchase result arrives.
     */
    public boolean isPurchaseWorking = false;


    public void setIapHelper(Context context) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        //initializing iapHelper
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // initializing query listener
        final IAPQueryFinishListener queryFinishListener = new IAPQueryFinishListener();
        // The listener keeps the Context because IAPManager.checkPurchasedList needs it along with
        // the inventory.
        queryFinishListener.setContextRef(context);

        // try start setup
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // querying iap products which are set on google iap console
                mHelper.queryInventoryAsync(queryFinishListener);

            }
        });

    }


    // The payload is only logged; every purchase is accepted.
    public boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        Log.i("test", "payload : " + payload);
        return true;
    }

    public void itemPurchaseClicked(Activity activity, final String itemSKU) {
        if (!isPurchaseWorking) {

            isPurchaseWorking = true;
            if (mHelper.subscriptionsSupported()) {
                try {
                    String payload = "";
                    // Request code 10001 tags this flow's activity result, and an empty developer
                    // payload is passed.
                    mHelper.launchPurchaseFlow(activity, itemSKU, IabHelper.ITEM_TYPE_INAPP, 10001,
                            mainPurchaseFinishedListener, payload);
                } catch (IllegalStateException e) {
                    // If launchPurchaseFlow throws IllegalStateException, the user is asked to
                    // retry, and the flag below is still reset.
                    Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                }
                isPurchaseWorking = false;
            }

        }
    }

    public void removeIapHelper() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    // purchase run
    //-------------------------------------------------------------------------------------------------------------

    public IabHelper.OnIabPurchaseFinishedListener mainPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Drops results that arrive after removeIapHelper has disposed the helper.
            if (mHelper == null) return;

            if (result.isFailure()) {

                return;

            } else if (verifyDeveloperPayload(purchase)) {
                // Only the SKU string reaches the delegate, so purchaseFinishListener must already
                // be set.
                purchaseFinishListener.purchaseFinish(purchase.getSku());

            }
        }
    };

    public IAPPurchaseFinishDelegate purchaseFinishListener;

    public void setGooglePurchaseFinishListener(IAPPurchaseFinishDelegate purchaseFinishListener) {
        this.purchaseFinishListener = purchaseFinishListener;
    }
}
