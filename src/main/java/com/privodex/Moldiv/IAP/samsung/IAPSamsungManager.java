/*
 * Drives the Samsung IAP helper for a single item group. setDefaultIapValues obtains the helper
 * and at once requests the purchase inbox, and onGetItemInbox then marks each owned item in
 * IAPManager and notifies the delegate. itemPurchaseClicked starts a payment that reports back
 * through onPayment, while getItemList only logs the group's items. Billing_sub maps market
 * product IDs to the app's default IDs before they reach IAPManager or the delegate.
 * setDefaultIapValues and setSamsungPurchaseFinishListener must be called first, because the other
 * methods dereference mIapHelper and purchaseFinishListener.
 */
package com.privodex.Moldiv.IAP.samsung;

import android.app.Activity;
import android.util.Log;

import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class IAPSamsungManager implements OnGetInboxListener, OnGetItemListener, OnPaymentListener {

    public static final String ITEM_GROUP_ID = "YOUR_ITEM_GROUP_ID";
    /**
     * Passed as the helper's mode both to getInstance and to getItemList.
     */
    public static final int IAP_MODE = 0;


    private SamsungIapHelper mIapHelper;

    /**
     * Each successful onGetItemInbox appends to this list without clearing it, so repeated
     * getInboxList calls can add the same entries again.
     */
    private ArrayList<InboxVo> mInboxVoList = new ArrayList<InboxVo>();

    public void setDefaultIapValues(Activity activity) {

        mIapHelper = SamsungIapHelper.getInstance(activity.getApplicationContext(), IAP_MODE);

        getInboxList();
    }

    public void getInboxList() {

        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());


        // The end date is always today, in the same yyyyMMdd form as the fixed start date.
        String endDate = dateFormat.format(today);

        mIapHelper.getItemInboxList(ITEM_GROUP_ID, 1, 15, "20130101", endDate,
                this);
    }


    @Override
    public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> vec) {

        // Items are marked only when errorVo is non-null, its code is 0 and the list is non-empty.
        // Any other case skips the loop.
        if (errorVo != null) {
            if (errorVo.getErrorCode() == 0) {
                if (vec != null && vec.size() > 0) {
                    mInboxVoList.addAll(vec);

                    for (int i = 0; i < vec.size(); i++) {

                        String productID = vec.get(i).getItemId();
                        String productID_change = Billing_sub.changeMarketPIDToDefaultPID(productID);
                        IAPManager.checkPurchasedList(productID_change);
                    }
                }
            }
        }
        // Runs whatever the inbox request returned, so the delegate hears of completion even after
        // an error.
        purchaseFinishListener.onSucceedIap();
    }


    public void getItemList() {

        mIapHelper.getItemList(ITEM_GROUP_ID, 1, 15, "01", IAP_MODE, this);
    }

    @Override
    public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> itemList) {
        if (errorVo.getErrorCode() == 0) {
            String allItemText = "";
            for (ItemVo vo : itemList) {
                // Each item's dump is followed by a separator line. The text goes only to the log.
                allItemText = allItemText + vo.dump() + "\n" + "---------------------------------" + "\n";
            }
            Log.i("test", "get item\n" + allItemText);
        } else {
            Log.e("test", "get item error : " + errorVo.getErrorString());

        }
    }

    public void itemPurchaseClicked(String productId) {

        // The result arrives asynchronously in onPayment, because this object is passed as the
        // listener.
        mIapHelper.startPayment(ITEM_GROUP_ID, productId, true, this); // Item Purchase

    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {

        if (errorVo != null) {
            // A null errorVo or a nonzero code reaches no callback, so the delegate hears only of
            // successful payments.
            if (errorVo.getErrorCode() == 0) {
                String productID = purchaseVo.getItemId();
                String productID_Change = Billing_sub.changeMarketPIDToDefaultPID(productID);
                purchaseFinishListener.purchaseFinish(productID_Change);

            }

        }
    }

    public IAPPurchaseFinishDelegate purchaseFinishListener;

    public void setSamsungPurchaseFinishListener(IAPPurchaseFinishDelegate purchaseFinishListener) {
        this.purchaseFinishListener = purchaseFinishListener;
    }
}
