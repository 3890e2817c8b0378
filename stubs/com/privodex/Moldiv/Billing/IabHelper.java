// Stand-in for the Google Play in-app billing helper (IabHelper); the billing service is not
// rebuilt. Setup succeeds, the inventory holds no purchase, and every purchase answers unpaid
// (a failed result, no Purchase). Results are posted to the main thread, as the store's are.
package com.privodex.Moldiv.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** Not paid: the store took no payment. */
    public static final int BILLING_RESPONSE_RESULT_UNPAID = 1;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;

    /**
     * The context and key are ignored here; the real helper keeps the key to check purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        handler.post(new Runnable() {
            public void run() {
                if (disposed) return;
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Fixed true here; the real helper reports what the billing service said during setup.
     */
    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        handler.post(new Runnable() {
            public void run() {
                if (disposed) return;
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory());
            }
        });
    }

    /** Answers unpaid at once: a failed result and no Purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        checkSetupDone();
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_UNPAID,
                "Not paid: billing is not available in this build (" + sku + ")."), null);
    }

    /** No store screen is ever started, so no result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only sets flags here; the real helper also unbinds from the billing service.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of.");
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up.");
    }
}
