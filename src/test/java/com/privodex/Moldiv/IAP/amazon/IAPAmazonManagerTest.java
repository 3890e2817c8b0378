/*
 * Checks how the Amazon store manager passes store answers to its purchase delegate. An answer
 * that arrives before activate does not reach the delegate. activate then delivers the load
 * callback and turns the cover-animation flag on. A buy tap ends in a purchase error and leaves
 * the upgrade flag off. The delegate records each callback as a string, so the order of events can
 * be checked in one comparison.
 */
package com.privodex.Moldiv.IAP.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPAmazonManagerTest {

    /** Store answers wait while the app is paused; a buy tap answers unpaid and unlocks nothing. */
    @Test
    public void answersReachTheDelegateOnlyWhileActiveAndPurchasesStayUnpaid() {
        IAPAmazonManager manager = new IAPAmazonManager(Robolectric.buildActivity(Activity.class).get());
        final ArrayList<String> events = new ArrayList<String>();
        manager.setAmazonPurchaseFinishListener(new IAPPurchaseFinishDelegate() {
            public void purchaseFinish(String product) { events.add("finish " + product); }
            public void purchaseError(AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR errorCode) { events.add("error " + errorCode); }
            public void onSucceedIap() { events.add("loaded"); }
        });

        // The update request is answered through the main looper, so the looper is idled before
        // checking that nothing reached the inactive manager.
        PurchasingService.getPurchaseUpdates(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertFalse(manager.isCoverAnimationFin());

        manager.activate();
        // No idle is needed here: the held answer has already been delivered when activate
        // returns.
        assertEquals("[loaded]", events.toString());
        assertTrue(manager.isCoverAnimationFin());

        manager.onBuyItemClick("moldiv.iap004.full");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, error PURCHASE_FAIL]", events.toString());
        // upgrade_order is a static on IAPManager, read directly after the failed buy.
        assertFalse(IAPManager.upgrade_order);
    }
}
