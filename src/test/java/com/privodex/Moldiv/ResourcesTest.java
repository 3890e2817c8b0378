/*
 * Checks against the app's resources that the stamp group array and the stamp price array each
 * hold one entry per element of Billing_sub.INAPP_STAMP_ITEM, and that isTablet is false in the
 * default configuration.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import com.privodex.Moldiv.IAP.Billing_sub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The stamp shop indexes both arrays by the Billing_sub.STAMP_* group index. */
    @Test
    public void stampArraysHaveOneEntryPerStampGroup() {
        // No qualifiers are set, so the default resource values apply, including the isTablet
        // value checked below.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(Billing_sub.INAPP_STAMP_ITEM.length, res.getStringArray(R.array.stamp_group).length);
        assertEquals(Billing_sub.INAPP_STAMP_ITEM.length, res.getStringArray(R.array.stamp_price).length);
        assertFalse(res.getBoolean(R.bool.isTablet));
    }
}
