// Stand-in for the Samsung in-app purchase library's helper (SamsungIapHelper); the store is not
// rebuilt. It answers unpaid: the inbox of owned items and the product list are empty, and every
// payment fails with a "not paid" error and no PurchaseVo. Answers are posted to the main thread,
// as the store's are, so a caller may finish its own setup first.
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;

public class SamsungIapHelper {

    public static final int IAP_ERROR_NONE = 0;
    /** Not paid: the store took no payment. */
    public static final int IAP_ERROR_PAYMENT_NOT_MADE = 1;

    private static SamsungIapHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Context and mode are ignored here; in the real library the mode picks commercial or test
     * behaviour.
     */
    public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) instance = new SamsungIapHelper();
        return instance;
    }

    /**
     * The range and dates are ignored; the real call returns the owned items within them.
     */
    public void getItemInboxList(String itemGroupId, int startNum, int endNum, String startDate,
            String endDate, final OnGetInboxListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<InboxVo>());
            }
        });
    }

    public void getItemList(String itemGroupId, int startNum, int endNum, String itemType, int mode,
            final OnGetItemListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onGetItem(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<ItemVo>());
            }
        });
    }

    public void startPayment(String itemGroupId, final String itemId, boolean showSuccessDialog,
            final OnPaymentListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onPayment(new ErrorVo(IAP_ERROR_PAYMENT_NOT_MADE,
                        "Not paid: the store is not available in this build (" + itemId + ")."), null);
            }
        });
    }
}
