/*
 * Checks that the background indicator adapter shows one row per premium background page and
 * lights only the dot of the page BottomMenuController marks as selected.
 */
package com.privodex.Moldiv.Edit.sub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontialIndicatorBgListAdapterTest {

    /** One dot per background pager page, the selected page's dot lit. */
    @Test
    public void dotsFollowTheBackgroundPager() {
        HorizontialIndicatorBgListAdapter adapter = new HorizontialIndicatorBgListAdapter(RuntimeEnvironment.getApplication(), 5);
        // The expectations assume the premium page list with page 1 selected.
        BottomMenuController.isPremiumPage = true;
        BottomMenuController.selectedBgPagePosition = 1;
        assertEquals(BgIndexList.getBGpageCount(BgIndexList.PREMIUM_BG), adapter.getCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(R.drawable.home_page_on, dot(adapter, 1, parent));
        assertEquals(R.drawable.home_page_off, dot(adapter, 0, parent));
        // Puts the shared static fields back to non-premium and page 0 so later tests don't
        // inherit this selection.
        BottomMenuController.isPremiumPage = false;
        BottomMenuController.selectedBgPagePosition = 0;
    }

    private static int dot(HorizontialIndicatorBgListAdapter adapter, int position, FrameLayout parent) {
        // A null convertView makes the adapter build a fresh row; getCreatedFromResId gives the
        // drawable's resource id, which compares directly with R.drawable values.
        ImageView image = (ImageView) adapter.getView(position, null, parent).findViewById(R.id.image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
