// Stand-in for the Amazon in-app purchasing SDK (com.amazon.device.iap.PurchasingService); the
// store is not rebuilt. It answers unpaid: user and product requests succeed, the purchase
// updates hold no receipt, and every purchase fails with no receipt. Answers go to the registered
// listener on the main thread, as the store's do.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

public final class PurchasingService {

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
            }
        });
    }

    /**
     * The skus are ignored, and the answer holds no product data, only its status.
     */
    public static void getProductData(Set<String> skus) {
        post(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL));
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.<Receipt>emptyList(), false));
            }
        });
    }

    /**
     * The sku is ignored; the real methods also return a RequestId, which these do not.
     */
    public static void purchase(String sku) {
        post(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
    }

    /** Answers nothing while no listener is registered. */
    private static void post(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) answer.run();
            }
        });
    }
}
