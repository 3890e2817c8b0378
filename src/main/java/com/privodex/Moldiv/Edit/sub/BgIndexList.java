/*
 * Holds the static drawable resource id tables for background choices, split into a free set (menu
 * code 100) and a premium set (menu code 200). Each set has an index list and a pattern list of
 * forty entries each. BackgroundListAdapter reads the index lists page by page. The two helpers
 * derive the page count from the index lists and the total count from the pattern lists, using the
 * per-page sizes defined in BackgroundListAdapter.
 */
package com.privodex.Moldiv.Edit.sub;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;

public class BgIndexList {

    /**
     * Menu codes compared by the helpers and the adapter; any value other than FREE_BG is treated
     * as premium.
     */
    public static final int FREE_BG = 100;
    public static final int PREMIUM_BG = 200;
    
    /**
     * Boxed Integer ids, unboxed when passed to setImageResource. The adapter indexes this as page
     * * pageSize + position, so its length bounds the valid pages.
     */
    public static final Integer[] basic_bg_index_list = { R.drawable.frame_bg_ptn_i_1, R.drawable.frame_bg_ptn_i_2, R.drawable.frame_bg_ptn_i_3,
            R.drawable.frame_bg_ptn_i_4, R.drawable.frame_bg_ptn_i_5, R.drawable.frame_bg_ptn_i_6, R.drawable.frame_bg_ptn_i_7,
            R.drawable.frame_bg_ptn_i_8, R.drawable.frame_bg_ptn_i_9, R.drawable.frame_bg_ptn_i_10, R.drawable.frame_bg_ptn_i_11,
            R.drawable.frame_bg_ptn_i_12, R.drawable.frame_bg_ptn_i_13, R.drawable.frame_bg_ptn_i_14, R.drawable.frame_bg_ptn_i_15,
            R.drawable.frame_bg_ptn_i_16, R.drawable.frame_bg_ptn_i_17, R.drawable.frame_bg_ptn_i_18, R.drawable.frame_bg_ptn_i_19,
            R.drawable.frame_bg_ptn_i_20, R.drawable.frame_bg_ptn_i_21, R.drawable.frame_bg_ptn_i_22, R.drawable.frame_bg_ptn_i_23,
            R.drawable.frame_bg_ptn_i_24, R.drawable.frame_bg_ptn_i_25, R.drawable.frame_bg_ptn_i_26, R.drawable.frame_bg_ptn_i_27,
            R.drawable.frame_bg_ptn_i_28, R.drawable.frame_bg_ptn_i_29, R.drawable.frame_bg_ptn_i_30, R.drawable.frame_bg_ptn_i_31,
            R.drawable.frame_bg_ptn_i_32, R.drawable.frame_bg_ptn_i_33, R.drawable.frame_bg_ptn_i_34, R.drawable.frame_bg_ptn_i_35,
            R.drawable.frame_bg_ptn_i_36, R.drawable.frame_bg_ptn_i_37, R.drawable.frame_bg_ptn_i_38, R.drawable.frame_bg_ptn_i_39,
            R.drawable.frame_bg_ptn_i_40 };

    /**
     * Premium counterpart of the free index list, read for any menu other than FREE_BG.
     */
    public static final Integer[] premium_bg_index_list = { R.drawable.frame_bg_ptn_i_41, R.drawable.frame_bg_ptn_i_42, R.drawable.frame_bg_ptn_i_43,
            R.drawable.frame_bg_ptn_i_44, R.drawable.frame_bg_ptn_i_45, R.drawable.frame_bg_ptn_i_46, R.drawable.frame_bg_ptn_i_47,
            R.drawable.frame_bg_ptn_i_48, R.drawable.frame_bg_ptn_i_49, R.drawable.frame_bg_ptn_i_50, R.drawable.frame_bg_ptn_i_51,
            R.drawable.frame_bg_ptn_i_52, R.drawable.frame_bg_ptn_i_53, R.drawable.frame_bg_ptn_i_54, R.drawable.frame_bg_ptn_i_55,
            R.drawable.frame_bg_ptn_i_56, R.drawable.frame_bg_ptn_i_57, R.drawable.frame_bg_ptn_i_58, R.drawable.frame_bg_ptn_i_59,
            R.drawable.frame_bg_ptn_i_60, R.drawable.frame_bg_ptn_i_61, R.drawable.frame_bg_ptn_i_62, R.drawable.frame_bg_ptn_i_63,
            R.drawable.frame_bg_ptn_i_64, R.drawable.frame_bg_ptn_i_65, R.drawable.frame_bg_ptn_i_66, R.drawable.frame_bg_ptn_i_67,
            R.drawable.frame_bg_ptn_i_68, R.drawable.frame_bg_ptn_i_69, R.drawable.frame_bg_ptn_i_70, R.drawable.frame_bg_ptn_i_71,
            R.drawable.frame_bg_ptn_i_72, R.drawable.frame_bg_ptn_i_73, R.drawable.frame_bg_ptn_i_74, R.drawable.frame_bg_ptn_i_75,
            R.drawable.frame_bg_ptn_i_76, R.drawable.frame_bg_ptn_i_77, R.drawable.frame_bg_ptn_i_78, R.drawable.frame_bg_ptn_i_79,
            R.drawable.frame_bg_ptn_i_80 };

    /**
     * Within this class the pattern lists only feed getBgTotalCount.
     */
    public static final Integer[] basic_bg_pattern_list = { R.drawable.frame_bg_ptn_01, R.drawable.frame_bg_ptn_02, R.drawable.frame_bg_ptn_03,
            R.drawable.frame_bg_ptn_04, R.drawable.frame_bg_ptn_05, R.drawable.frame_bg_ptn_06, R.drawable.frame_bg_ptn_07,
            R.drawable.frame_bg_ptn_08, R.drawable.frame_bg_ptn_09, R.drawable.frame_bg_ptn_10, R.drawable.frame_bg_ptn_11,
            R.drawable.frame_bg_ptn_12, R.drawable.frame_bg_ptn_13, R.drawable.frame_bg_ptn_14, R.drawable.frame_bg_ptn_15,
            R.drawable.frame_bg_ptn_16, R.drawable.frame_bg_ptn_17, R.drawable.frame_bg_ptn_18, R.drawable.frame_bg_ptn_19,
            R.drawable.frame_bg_ptn_20, R.drawable.frame_bg_ptn_21, R.drawable.frame_bg_ptn_22, R.drawable.frame_bg_ptn_23,
            R.drawable.frame_bg_ptn_24, R.drawable.frame_bg_ptn_25, R.drawable.frame_bg_ptn_26, R.drawable.frame_bg_ptn_27,
            R.drawable.frame_bg_ptn_28, R.drawable.frame_bg_ptn_29, R.drawable.frame_bg_ptn_30, R.drawable.frame_bg_ptn_31,
            R.drawable.frame_bg_ptn_32, R.drawable.frame_bg_ptn_33, R.drawable.frame_bg_ptn_34, R.drawable.frame_bg_ptn_35,
            R.drawable.frame_bg_ptn_36, R.drawable.frame_bg_ptn_37, R.drawable.frame_bg_ptn_38, R.drawable.frame_bg_ptn_39,
            R.drawable.frame_bg_ptn_40 };

    /**
     * Premium pattern ids, counted by getBgTotalCount for non-free menus.
     */
    public static final Integer[] premium_bg_pattern_list = { R.drawable.frame_bg_ptn_41, R.drawable.frame_bg_ptn_42, R.drawable.frame_bg_ptn_43,
            R.drawable.frame_bg_ptn_44, R.drawable.frame_bg_ptn_45, R.drawable.frame_bg_ptn_46, R.drawable.frame_bg_ptn_47,
            R.drawable.frame_bg_ptn_48, R.drawable.frame_bg_ptn_49, R.drawable.frame_bg_ptn_50, R.drawable.frame_bg_ptn_51,
            R.drawable.frame_bg_ptn_52, R.drawable.frame_bg_ptn_53, R.drawable.frame_bg_ptn_54, R.drawable.frame_bg_ptn_55,
            R.drawable.frame_bg_ptn_56, R.drawable.frame_bg_ptn_57, R.drawable.frame_bg_ptn_58, R.drawable.frame_bg_ptn_59,
            R.drawable.frame_bg_ptn_60, R.drawable.frame_bg_ptn_61, R.drawable.frame_bg_ptn_62, R.drawable.frame_bg_ptn_63,
            R.drawable.frame_bg_ptn_64, R.drawable.frame_bg_ptn_65, R.drawable.frame_bg_ptn_66, R.drawable.frame_bg_ptn_67,
            R.drawable.frame_bg_ptn_68, R.drawable.frame_bg_ptn_69, R.drawable.frame_bg_ptn_70, R.drawable.frame_bg_ptn_71,
            R.drawable.frame_bg_ptn_72, R.drawable.frame_bg_ptn_73, R.drawable.frame_bg_ptn_74, R.drawable.frame_bg_ptn_75,
            R.drawable.frame_bg_ptn_76, R.drawable.frame_bg_ptn_77, R.drawable.frame_bg_ptn_78, R.drawable.frame_bg_ptn_79,
            R.drawable.frame_bg_ptn_80 };

    /**
     * Integer division drops a partial last page: forty entries give 40 / 10 = 4 pages on a phone
     * and 40 / 20 = 2 on a tablet, while forty-five would still give four.
     */
    public static int getBGpageCount(int menu) {
    	int single_page_count = Common.isTablet ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT;
        // The count comes from the index lists, which are the arrays the adapter reads.
        return menu == BgIndexList.FREE_BG ? basic_bg_index_list.length / single_page_count : premium_bg_index_list.length / single_page_count;
    }

    /**
     * Counts the pattern lists rather than the index lists, which gives forty for either menu
     * code.
     */
    public static int getBgTotalCount(int menu) {
        return menu == BgIndexList.FREE_BG ? basic_bg_pattern_list.length : premium_bg_pattern_list.length;
    }
}
