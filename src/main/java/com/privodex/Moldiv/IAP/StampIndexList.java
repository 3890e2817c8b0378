/*
 * Holds thirteen pairs of fixed lookup tables of Android drawable resource IDs, one pair per stamp
 * set, and nothing else: there are no methods and no state beyond the tables. Each pair is a main
 * array, such as basic_stamp, and a matching _ThumbIds array whose element at the same index names
 * the same-numbered drawable with a "_t" suffix. All main arrays come first and the _ThumbIds
 * arrays follow in the same set order. A reader picks a set, then an index, and reads both arrays
 * at that index. Every table is static and filled when the class is initialized, so no call order
 * is needed before reading them.
 */
package com.privodex.Moldiv.IAP;

import com.privodex.Moldiv.R;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, but nothing needs
 * an instance: every member is static and is read directly as StampIndexList.basic_stamp and so
 * on. The sets differ in size (20, 24, 28 or 32 entries), so any loop or bounds check must use the
 * length of the array it reads rather than a shared constant.
 */
public class StampIndexList {
    
    /**
     * Holds 32 entries, basic_stamp_1 through basic_stamp_32, in numeric order, so stamp number N
     * sits at index N-1: index 0 gives basic_stamp_1, index 31 gives basic_stamp_32, and index 32
     * throws ArrayIndexOutOfBoundsException. The final modifier fixes only the array reference;
     * the language still allows element writes, and any such write would be seen by every reader
     * of this shared static array. The elements are Integer, so each int constant from R.drawable
     * is autoboxed once, during class initialization.
     */
    public static final Integer[] basic_stamp = {
            R.drawable.basic_stamp_1,
            R.drawable.basic_stamp_2,
            R.drawable.basic_stamp_3,
            R.drawable.basic_stamp_4,
            R.drawable.basic_stamp_5,
            R.drawable.basic_stamp_6,
            R.drawable.basic_stamp_7,
            R.drawable.basic_stamp_8,
            R.drawable.basic_stamp_9,
            R.drawable.basic_stamp_10,
            R.drawable.basic_stamp_11,
            R.drawable.basic_stamp_12,
            R.drawable.basic_stamp_13,
            R.drawable.basic_stamp_14,
            R.drawable.basic_stamp_15,
            R.drawable.basic_stamp_16,
            R.drawable.basic_stamp_17,
            R.drawable.basic_stamp_18,
            R.drawable.basic_stamp_19,
            R.drawable.basic_stamp_20,
            R.drawable.basic_stamp_21,
            R.drawable.basic_stamp_22,
            R.drawable.basic_stamp_23,
            R.drawable.basic_stamp_24,
            R.drawable.basic_stamp_25,
            R.drawable.basic_stamp_26,
            R.drawable.basic_stamp_27,
            R.drawable.basic_stamp_28,
            R.drawable.basic_stamp_29,
            R.drawable.basic_stamp_30,
            R.drawable.basic_stamp_31,
            R.drawable.basic_stamp_32
    };
    
    /**
     * Holds 24 entries, bubble_stamp_1 through bubble_stamp_24, so valid indexes run from 0 to 23.
     * Its partner bubble_stamp_ThumbIds also has 24 entries, which keeps index i meaningful in
     * both arrays.
     */
    public static final Integer[] bubble_stamp= {
            R.drawable.bubble_stamp_1,
            R.drawable.bubble_stamp_2,
            R.drawable.bubble_stamp_3,
            R.drawable.bubble_stamp_4,
            R.drawable.bubble_stamp_5,
            R.drawable.bubble_stamp_6,
            R.drawable.bubble_stamp_7,
            R.drawable.bubble_stamp_8,
            R.drawable.bubble_stamp_9,
            R.drawable.bubble_stamp_10,
            R.drawable.bubble_stamp_11,
            R.drawable.bubble_stamp_12,
            R.drawable.bubble_stamp_13,
            R.drawable.bubble_stamp_14,
            R.drawable.bubble_stamp_15,
            R.drawable.bubble_stamp_16,
            R.drawable.bubble_stamp_17,
            R.drawable.bubble_stamp_18,
            R.drawable.bubble_stamp_19,
            R.drawable.bubble_stamp_20,
            R.drawable.bubble_stamp_21,
            R.drawable.bubble_stamp_22,
            R.drawable.bubble_stamp_23,
            R.drawable.bubble_stamp_24
    };

    /**
     * Holds 20 entries, princess_stamp_1 through princess_stamp_20. Twenty is the smallest set
     * size here, shared with lovely_stamp and japan_stamp, so index 19 (princess_stamp_20) is the
     * last valid one and index 20 is out of bounds.
     */
    public static final Integer[] princess_stamp = {
            R.drawable.princess_stamp_1,
            R.drawable.princess_stamp_2,
            R.drawable.princess_stamp_3,
            R.drawable.princess_stamp_4,
            R.drawable.princess_stamp_5,
            R.drawable.princess_stamp_6,
            R.drawable.princess_stamp_7,
            R.drawable.princess_stamp_8,
            R.drawable.princess_stamp_9,
            R.drawable.princess_stamp_10,
            R.drawable.princess_stamp_11,
            R.drawable.princess_stamp_12,
            R.drawable.princess_stamp_13,
            R.drawable.princess_stamp_14,
            R.drawable.princess_stamp_15,
            R.drawable.princess_stamp_16,
            R.drawable.princess_stamp_17,
            R.drawable.princess_stamp_18,
            R.drawable.princess_stamp_19,
            R.drawable.princess_stamp_20
    };

    /**
     * The field is called fashionista_stamp, but the drawables it lists are named fashion_stamp_N.
     * A search for one spelling will not find the other. It holds 28 entries, the only set of that
     * size, so index 27 gives fashion_stamp_28.
     */
    public static final Integer[] fashionista_stamp = {
            R.drawable.fashion_stamp_1,
            R.drawable.fashion_stamp_2,
            R.drawable.fashion_stamp_3,
            R.drawable.fashion_stamp_4,
            R.drawable.fashion_stamp_5,
            R.drawable.fashion_stamp_6,
            R.drawable.fashion_stamp_7,
            R.drawable.fashion_stamp_8,
            R.drawable.fashion_stamp_9,
            R.drawable.fashion_stamp_10,
            R.drawable.fashion_stamp_11,
            R.drawable.fashion_stamp_12,
            R.drawable.fashion_stamp_13,
            R.drawable.fashion_stamp_14,
            R.drawable.fashion_stamp_15,
            R.drawable.fashion_stamp_16,
            R.drawable.fashion_stamp_17,
            R.drawable.fashion_stamp_18,
            R.drawable.fashion_stamp_19,
            R.drawable.fashion_stamp_20,
            R.drawable.fashion_stamp_21,
            R.drawable.fashion_stamp_22,
            R.drawable.fashion_stamp_23,
            R.drawable.fashion_stamp_24,
            R.drawable.fashion_stamp_25,
            R.drawable.fashion_stamp_26,
            R.drawable.fashion_stamp_27,
            R.drawable.fashion_stamp_28
    };

    /**
     * Holds 32 entries, black_stamp_1 through black_stamp_32. This and basic_stamp are the only
     * two sets of 32, so code that assumes 32 entries holds only for these two.
     */
    public static final Integer[] black_stamp = {
            R.drawable.black_stamp_1,
            R.drawable.black_stamp_2,
            R.drawable.black_stamp_3,
            R.drawable.black_stamp_4,
            R.drawable.black_stamp_5,
            R.drawable.black_stamp_6,
            R.drawable.black_stamp_7,
            R.drawable.black_stamp_8,
            R.drawable.black_stamp_9,
            R.drawable.black_stamp_10,
            R.drawable.black_stamp_11,
            R.drawable.black_stamp_12,
            R.drawable.black_stamp_13,
            R.drawable.black_stamp_14,
            R.drawable.black_stamp_15,
            R.drawable.black_stamp_16,
            R.drawable.black_stamp_17,
            R.drawable.black_stamp_18,
            R.drawable.black_stamp_19,
            R.drawable.black_stamp_20,
            R.drawable.black_stamp_21,
            R.drawable.black_stamp_22,
            R.drawable.black_stamp_23,
            R.drawable.black_stamp_24,
            R.drawable.black_stamp_25,
            R.drawable.black_stamp_26,
            R.drawable.black_stamp_27,
            R.drawable.black_stamp_28,
            R.drawable.black_stamp_29,
            R.drawable.black_stamp_30,
            R.drawable.black_stamp_31,
            R.drawable.black_stamp_32
    };

    /**
     * Holds 24 entries, white_stamp_1 through white_stamp_24, in the same N-1 index order as the
     * other sets. Index 23 is the last valid index.
     */
    public static final Integer[] white_stamp = {
            R.drawable.white_stamp_1,
            R.drawable.white_stamp_2,
            R.drawable.white_stamp_3,
            R.drawable.white_stamp_4,
            R.drawable.white_stamp_5,
            R.drawable.white_stamp_6,
            R.drawable.white_stamp_7,
            R.drawable.white_stamp_8,
            R.drawable.white_stamp_9,
            R.drawable.white_stamp_10,
            R.drawable.white_stamp_11,
            R.drawable.white_stamp_12,
            R.drawable.white_stamp_13,
            R.drawable.white_stamp_14,
            R.drawable.white_stamp_15,
            R.drawable.white_stamp_16,
            R.drawable.white_stamp_17,
            R.drawable.white_stamp_18,
            R.drawable.white_stamp_19,
            R.drawable.white_stamp_20,
            R.drawable.white_stamp_21,
            R.drawable.white_stamp_22,
            R.drawable.white_stamp_23,
            R.drawable.white_stamp_24
    };

    /**
     * Holds 20 entries, lovely_stamp_1 through lovely_stamp_20. Its 20-entry partner,
     * lovely_stamp_ThumbIds, keeps the pairing exact.
     */
    public static final Integer[] lovely_stamp= {
            R.drawable.lovely_stamp_1,
            R.drawable.lovely_stamp_2,
            R.drawable.lovely_stamp_3,
            R.drawable.lovely_stamp_4,
            R.drawable.lovely_stamp_5,
            R.drawable.lovely_stamp_6,
            R.drawable.lovely_stamp_7,
            R.drawable.lovely_stamp_8,
            R.drawable.lovely_stamp_9,
            R.drawable.lovely_stamp_10,
            R.drawable.lovely_stamp_11,
            R.drawable.lovely_stamp_12,
            R.drawable.lovely_stamp_13,
            R.drawable.lovely_stamp_14,
            R.drawable.lovely_stamp_15,
            R.drawable.lovely_stamp_16,
            R.drawable.lovely_stamp_17,
            R.drawable.lovely_stamp_18,
            R.drawable.lovely_stamp_19,
            R.drawable.lovely_stamp_20
    };

    /**
     * The field uses the word english, while the drawables are named eng_stamp_N. It holds 24
     * entries, so index 0 is eng_stamp_1 and index 23 is eng_stamp_24.
     */
    public static final Integer[] english_stamp = {
            R.drawable.eng_stamp_1,
            R.drawable.eng_stamp_2,
            R.drawable.eng_stamp_3,
            R.drawable.eng_stamp_4,
            R.drawable.eng_stamp_5,
            R.drawable.eng_stamp_6,
            R.drawable.eng_stamp_7,
            R.drawable.eng_stamp_8,
            R.drawable.eng_stamp_9,
            R.drawable.eng_stamp_10,
            R.drawable.eng_stamp_11,
            R.drawable.eng_stamp_12,
            R.drawable.eng_stamp_13,
            R.drawable.eng_stamp_14,
            R.drawable.eng_stamp_15,
            R.drawable.eng_stamp_16,
            R.drawable.eng_stamp_17,
            R.drawable.eng_stamp_18,
            R.drawable.eng_stamp_19,
            R.drawable.eng_stamp_20,
            R.drawable.eng_stamp_21,
            R.drawable.eng_stamp_22,
            R.drawable.eng_stamp_23,
            R.drawable.eng_stamp_24
    };

    /**
     * The field uses the word japan, while the drawables are named jp_stamp_N. It holds 20
     * entries, indexes 0 to 19, matching the 20 entries of japan_stamp_ThumbIds.
     */
    public static final Integer[] japan_stamp= {
            R.drawable.jp_stamp_1,
            R.drawable.jp_stamp_2,
            R.drawable.jp_stamp_3,
            R.drawable.jp_stamp_4,
            R.drawable.jp_stamp_5,
            R.drawable.jp_stamp_6,
            R.drawable.jp_stamp_7,
            R.drawable.jp_stamp_8,
            R.drawable.jp_stamp_9,
            R.drawable.jp_stamp_10,
            R.drawable.jp_stamp_11,
            R.drawable.jp_stamp_12,
            R.drawable.jp_stamp_13,
            R.drawable.jp_stamp_14,
            R.drawable.jp_stamp_15,
            R.drawable.jp_stamp_16,
            R.drawable.jp_stamp_17,
            R.drawable.jp_stamp_18,
            R.drawable.jp_stamp_19,
            R.drawable.jp_stamp_20
    };
    
    /**
     * The field uses the word korea, while the drawables are named kr_stamp_N. It holds 24
     * entries, with kr_stamp_N at index N-1.
     */
    public static final Integer[] korea_stamp= {
            R.drawable.kr_stamp_1,
            R.drawable.kr_stamp_2,
            R.drawable.kr_stamp_3,
            R.drawable.kr_stamp_4,
            R.drawable.kr_stamp_5,
            R.drawable.kr_stamp_6,
            R.drawable.kr_stamp_7,
            R.drawable.kr_stamp_8,
            R.drawable.kr_stamp_9,
            R.drawable.kr_stamp_10,
            R.drawable.kr_stamp_11,
            R.drawable.kr_stamp_12,
            R.drawable.kr_stamp_13,
            R.drawable.kr_stamp_14,
            R.drawable.kr_stamp_15,
            R.drawable.kr_stamp_16,
            R.drawable.kr_stamp_17,
            R.drawable.kr_stamp_18,
            R.drawable.kr_stamp_19,
            R.drawable.kr_stamp_20,
            R.drawable.kr_stamp_21,
            R.drawable.kr_stamp_22,
            R.drawable.kr_stamp_23,
            R.drawable.kr_stamp_24
    };

    /**
     * These drawable names drop the word "stamp" and use two-digit, zero-padded numbers, cotton_01
     * through cotton_24. Index i still holds number i+1: index 8 is cotton_09 and index 9 is
     * cotton_10, so numeric position, not name length, decides where an entry goes. The array
     * holds 24 entries.
     */
    public static final Integer[] cotton_stamp= {
            R.drawable.cotton_01,
            R.drawable.cotton_02,
            R.drawable.cotton_03,
            R.drawable.cotton_04,
            R.drawable.cotton_05,
            R.drawable.cotton_06,
            R.drawable.cotton_07,
            R.drawable.cotton_08,
            R.drawable.cotton_09,
            R.drawable.cotton_10,
            R.drawable.cotton_11,
            R.drawable.cotton_12,
            R.drawable.cotton_13,
            R.drawable.cotton_14,
            R.drawable.cotton_15,
            R.drawable.cotton_16,
            R.drawable.cotton_17,
            R.drawable.cotton_18,
            R.drawable.cotton_19,
            R.drawable.cotton_20,
            R.drawable.cotton_21,
            R.drawable.cotton_22,
            R.drawable.cotton_23,
            R.drawable.cotton_24
    };

    /**
     * The drawables are girl_talk_01 through girl_talk_24, zero-padded like the cotton set, while
     * the field name girltalk_stamp has no underscore between the two words. The array holds 24
     * entries, indexes 0 to 23.
     */
    public static final Integer[] girltalk_stamp= {
            R.drawable.girl_talk_01,
            R.drawable.girl_talk_02,
            R.drawable.girl_talk_03,
            R.drawable.girl_talk_04,
            R.drawable.girl_talk_05,
            R.drawable.girl_talk_06,
            R.drawable.girl_talk_07,
            R.drawable.girl_talk_08,
            R.drawable.girl_talk_09,
            R.drawable.girl_talk_10,
            R.drawable.girl_talk_11,
            R.drawable.girl_talk_12,
            R.drawable.girl_talk_13,
            R.drawable.girl_talk_14,
            R.drawable.girl_talk_15,
            R.drawable.girl_talk_16,
            R.drawable.girl_talk_17,
            R.drawable.girl_talk_18,
            R.drawable.girl_talk_19,
            R.drawable.girl_talk_20,
            R.drawable.girl_talk_21,
            R.drawable.girl_talk_22,
            R.drawable.girl_talk_23,
            R.drawable.girl_talk_24
    };

    /**
     * Holds 24 entries, masq_stamp_01 through masq_stamp_24, zero-padded. It is the last main
     * array. Its partner masq_stamp_ThumbIds uses a shorter base name for its drawables, so the
     * two are tied only by position.
     */
    public static final Integer[] masq_stamp= {
            R.drawable.masq_stamp_01,
            R.drawable.masq_stamp_02,
            R.drawable.masq_stamp_03,
            R.drawable.masq_stamp_04,
            R.drawable.masq_stamp_05,
            R.drawable.masq_stamp_06,
            R.drawable.masq_stamp_07,
            R.drawable.masq_stamp_08,
            R.drawable.masq_stamp_09,
            R.drawable.masq_stamp_10,
            R.drawable.masq_stamp_11,
            R.drawable.masq_stamp_12,
            R.drawable.masq_stamp_13,
            R.drawable.masq_stamp_14,
            R.drawable.masq_stamp_15,
            R.drawable.masq_stamp_16,
            R.drawable.masq_stamp_17,
            R.drawable.masq_stamp_18,
            R.drawable.masq_stamp_19,
            R.drawable.masq_stamp_20,
            R.drawable.masq_stamp_21,
            R.drawable.masq_stamp_22,
            R.drawable.masq_stamp_23,
            R.drawable.masq_stamp_24
    };

    /**
     * First of the _ThumbIds group: element i names basic_stamp_(i+1)_t, so basic_stamp[i] and
     * basic_stamp_ThumbIds[i] refer to the same numbered stamp; for example, index 4 gives
     * basic_stamp_5 and basic_stamp_5_t. Both arrays hold 32 entries. The comma after the last
     * element is allowed by Java array initializer syntax and adds no element, so the length stays
     * 32. The pairing depends only on position, so a new stamp must go into both arrays at the
     * same index, or every later pair shifts out of step.
     */
    public static final Integer[] basic_stamp_ThumbIds = {
            R.drawable.basic_stamp_1_t,
            R.drawable.basic_stamp_2_t,
            R.drawable.basic_stamp_3_t,
            R.drawable.basic_stamp_4_t,
            R.drawable.basic_stamp_5_t,
            R.drawable.basic_stamp_6_t,
            R.drawable.basic_stamp_7_t,
            R.drawable.basic_stamp_8_t,
            R.drawable.basic_stamp_9_t,
            R.drawable.basic_stamp_10_t,
            R.drawable.basic_stamp_11_t,
            R.drawable.basic_stamp_12_t,
            R.drawable.basic_stamp_13_t,
            R.drawable.basic_stamp_14_t,
            R.drawable.basic_stamp_15_t,
            R.drawable.basic_stamp_16_t,
            R.drawable.basic_stamp_17_t,
            R.drawable.basic_stamp_18_t,
            R.drawable.basic_stamp_19_t,
            R.drawable.basic_stamp_20_t,
            R.drawable.basic_stamp_21_t,
            R.drawable.basic_stamp_22_t,
            R.drawable.basic_stamp_23_t,
            R.drawable.basic_stamp_24_t,
            R.drawable.basic_stamp_25_t,
            R.drawable.basic_stamp_26_t,
            R.drawable.basic_stamp_27_t,
            R.drawable.basic_stamp_28_t,
            R.drawable.basic_stamp_29_t,
            R.drawable.basic_stamp_30_t,
            R.drawable.basic_stamp_31_t,
            R.drawable.basic_stamp_32_t,
    };

    /**
     * Holds 24 entries, bubble_stamp_1_t through bubble_stamp_24_t, the same count as
     * bubble_stamp. Index 23 gives bubble_stamp_24_t, which pairs with bubble_stamp[23],
     * bubble_stamp_24.
     */
    public static final Integer[] bubble_stamp_ThumbIds = {
            R.drawable.bubble_stamp_1_t,
            R.drawable.bubble_stamp_2_t,
            R.drawable.bubble_stamp_3_t,
            R.drawable.bubble_stamp_4_t,
            R.drawable.bubble_stamp_5_t,
            R.drawable.bubble_stamp_6_t,
            R.drawable.bubble_stamp_7_t,
            R.drawable.bubble_stamp_8_t,
            R.drawable.bubble_stamp_9_t,
            R.drawable.bubble_stamp_10_t,
            R.drawable.bubble_stamp_11_t,
            R.drawable.bubble_stamp_12_t,
            R.drawable.bubble_stamp_13_t,
            R.drawable.bubble_stamp_14_t,
            R.drawable.bubble_stamp_15_t,
            R.drawable.bubble_stamp_16_t,
            R.drawable.bubble_stamp_17_t,
            R.drawable.bubble_stamp_18_t,
            R.drawable.bubble_stamp_19_t,
            R.drawable.bubble_stamp_20_t,
            R.drawable.bubble_stamp_21_t,
            R.drawable.bubble_stamp_22_t,
            R.drawable.bubble_stamp_23_t,
            R.drawable.bubble_stamp_24_t,
    };

    /**
     * Holds 20 entries, princess_stamp_1_t through princess_stamp_20_t, in the same order as
     * princess_stamp. The trailing comma leaves the length at 20.
     */
    public static final Integer[] princess_stamp_ThumbIds = {
            R.drawable.princess_stamp_1_t,
            R.drawable.princess_stamp_2_t,
            R.drawable.princess_stamp_3_t,
            R.drawable.princess_stamp_4_t,
            R.drawable.princess_stamp_5_t,
            R.drawable.princess_stamp_6_t,
            R.drawable.princess_stamp_7_t,
            R.drawable.princess_stamp_8_t,
            R.drawable.princess_stamp_9_t,
            R.drawable.princess_stamp_10_t,
            R.drawable.princess_stamp_11_t,
            R.drawable.princess_stamp_12_t,
            R.drawable.princess_stamp_13_t,
            R.drawable.princess_stamp_14_t,
            R.drawable.princess_stamp_15_t,
            R.drawable.princess_stamp_16_t,
            R.drawable.princess_stamp_17_t,
            R.drawable.princess_stamp_18_t,
            R.drawable.princess_stamp_19_t,
            R.drawable.princess_stamp_20_t,
    };

    /**
     * Holds 28 entries, fashion_stamp_1_t through fashion_stamp_28_t. It uses the same
     * fashion_stamp drawable prefix as fashionista_stamp, so here the names and the positions
     * agree.
     */
    public static final Integer[] fashionista_stamp_ThumbIds = {
            R.drawable.fashion_stamp_1_t,
            R.drawable.fashion_stamp_2_t,
            R.drawable.fashion_stamp_3_t,
            R.drawable.fashion_stamp_4_t,
            R.drawable.fashion_stamp_5_t,
            R.drawable.fashion_stamp_6_t,
            R.drawable.fashion_stamp_7_t,
            R.drawable.fashion_stamp_8_t,
            R.drawable.fashion_stamp_9_t,
            R.drawable.fashion_stamp_10_t,
            R.drawable.fashion_stamp_11_t,
            R.drawable.fashion_stamp_12_t,
            R.drawable.fashion_stamp_13_t,
            R.drawable.fashion_stamp_14_t,
            R.drawable.fashion_stamp_15_t,
            R.drawable.fashion_stamp_16_t,
            R.drawable.fashion_stamp_17_t,
            R.drawable.fashion_stamp_18_t,
            R.drawable.fashion_stamp_19_t,
            R.drawable.fashion_stamp_20_t,
            R.drawable.fashion_stamp_21_t,
            R.drawable.fashion_stamp_22_t,
            R.drawable.fashion_stamp_23_t,
            R.drawable.fashion_stamp_24_t,
            R.drawable.fashion_stamp_25_t,
            R.drawable.fashion_stamp_26_t,
            R.drawable.fashion_stamp_27_t,
            R.drawable.fashion_stamp_28_t,
    };

    /**
     * Holds 32 entries, black_stamp_1_t through black_stamp_32_t. Index 31 gives black_stamp_32_t,
     * which pairs with black_stamp[31].
     */
    public static final Integer[] black_stamp_ThumbIds = {
            R.drawable.black_stamp_1_t,
            R.drawable.black_stamp_2_t,
            R.drawable.black_stamp_3_t,
            R.drawable.black_stamp_4_t,
            R.drawable.black_stamp_5_t,
            R.drawable.black_stamp_6_t,
            R.drawable.black_stamp_7_t,
            R.drawable.black_stamp_8_t,
            R.drawable.black_stamp_9_t,
            R.drawable.black_stamp_10_t,
            R.drawable.black_stamp_11_t,
            R.drawable.black_stamp_12_t,
            R.drawable.black_stamp_13_t,
            R.drawable.black_stamp_14_t,
            R.drawable.black_stamp_15_t,
            R.drawable.black_stamp_16_t,
            R.drawable.black_stamp_17_t,
            R.drawable.black_stamp_18_t,
            R.drawable.black_stamp_19_t,
            R.drawable.black_stamp_20_t,
            R.drawable.black_stamp_21_t,
            R.drawable.black_stamp_22_t,
            R.drawable.black_stamp_23_t,
            R.drawable.black_stamp_24_t,
            R.drawable.black_stamp_25_t,
            R.drawable.black_stamp_26_t,
            R.drawable.black_stamp_27_t,
            R.drawable.black_stamp_28_t,
            R.drawable.black_stamp_29_t,
            R.drawable.black_stamp_30_t,
            R.drawable.black_stamp_31_t,
            R.drawable.black_stamp_32_t,
    };

    /**
     * Holds 24 entries, white_stamp_1_t through white_stamp_24_t, matching the length and order of
     * white_stamp.
     */
    public static final Integer[] white_stamp_ThumbIds = {
            R.drawable.white_stamp_1_t,
            R.drawable.white_stamp_2_t,
            R.drawable.white_stamp_3_t,
            R.drawable.white_stamp_4_t,
            R.drawable.white_stamp_5_t,
            R.drawable.white_stamp_6_t,
            R.drawable.white_stamp_7_t,
            R.drawable.white_stamp_8_t,
            R.drawable.white_stamp_9_t,
            R.drawable.white_stamp_10_t,
            R.drawable.white_stamp_11_t,
            R.drawable.white_stamp_12_t,
            R.drawable.white_stamp_13_t,
            R.drawable.white_stamp_14_t,
            R.drawable.white_stamp_15_t,
            R.drawable.white_stamp_16_t,
            R.drawable.white_stamp_17_t,
            R.drawable.white_stamp_18_t,
            R.drawable.white_stamp_19_t,
            R.drawable.white_stamp_20_t,
            R.drawable.white_stamp_21_t,
            R.drawable.white_stamp_22_t,
            R.drawable.white_stamp_23_t,
            R.drawable.white_stamp_24_t,
    };

    /**
     * Holds 20 entries, lovely_stamp_1_t through lovely_stamp_20_t, one for each entry of
     * lovely_stamp at the same index.
     */
    public static final Integer[] lovely_stamp_ThumbIds = {
            R.drawable.lovely_stamp_1_t,
            R.drawable.lovely_stamp_2_t,
            R.drawable.lovely_stamp_3_t,
            R.drawable.lovely_stamp_4_t,
            R.drawable.lovely_stamp_5_t,
            R.drawable.lovely_stamp_6_t,
            R.drawable.lovely_stamp_7_t,
            R.drawable.lovely_stamp_8_t,
            R.drawable.lovely_stamp_9_t,
            R.drawable.lovely_stamp_10_t,
            R.drawable.lovely_stamp_11_t,
            R.drawable.lovely_stamp_12_t,
            R.drawable.lovely_stamp_13_t,
            R.drawable.lovely_stamp_14_t,
            R.drawable.lovely_stamp_15_t,
            R.drawable.lovely_stamp_16_t,
            R.drawable.lovely_stamp_17_t,
            R.drawable.lovely_stamp_18_t,
            R.drawable.lovely_stamp_19_t,
            R.drawable.lovely_stamp_20_t,
    };

    /**
     * Holds 24 entries, eng_stamp_1_t through eng_stamp_24_t. It uses the short eng prefix of the
     * drawables, while the field name spells out english, like its partner english_stamp.
     */
    public static final Integer[] english_stamp_ThumbIds = {
            R.drawable.eng_stamp_1_t,
            R.drawable.eng_stamp_2_t,
            R.drawable.eng_stamp_3_t,
            R.drawable.eng_stamp_4_t,
            R.drawable.eng_stamp_5_t,
            R.drawable.eng_stamp_6_t,
            R.drawable.eng_stamp_7_t,
            R.drawable.eng_stamp_8_t,
            R.drawable.eng_stamp_9_t,
            R.drawable.eng_stamp_10_t,
            R.drawable.eng_stamp_11_t,
            R.drawable.eng_stamp_12_t,
            R.drawable.eng_stamp_13_t,
            R.drawable.eng_stamp_14_t,
            R.drawable.eng_stamp_15_t,
            R.drawable.eng_stamp_16_t,
            R.drawable.eng_stamp_17_t,
            R.drawable.eng_stamp_18_t,
            R.drawable.eng_stamp_19_t,
            R.drawable.eng_stamp_20_t,
            R.drawable.eng_stamp_21_t,
            R.drawable.eng_stamp_22_t,
            R.drawable.eng_stamp_23_t,
            R.drawable.eng_stamp_24_t,
    };

    /**
     * Holds 20 entries, jp_stamp_1_t through jp_stamp_20_t, so index 19 is the last valid index,
     * as in japan_stamp.
     */
    public static final Integer[] japan_stamp_ThumbIds = {
            R.drawable.jp_stamp_1_t,
            R.drawable.jp_stamp_2_t,
            R.drawable.jp_stamp_3_t,
            R.drawable.jp_stamp_4_t,
            R.drawable.jp_stamp_5_t,
            R.drawable.jp_stamp_6_t,
            R.drawable.jp_stamp_7_t,
            R.drawable.jp_stamp_8_t,
            R.drawable.jp_stamp_9_t,
            R.drawable.jp_stamp_10_t,
            R.drawable.jp_stamp_11_t,
            R.drawable.jp_stamp_12_t,
            R.drawable.jp_stamp_13_t,
            R.drawable.jp_stamp_14_t,
            R.drawable.jp_stamp_15_t,
            R.drawable.jp_stamp_16_t,
            R.drawable.jp_stamp_17_t,
            R.drawable.jp_stamp_18_t,
            R.drawable.jp_stamp_19_t,
            R.drawable.jp_stamp_20_t,
    };

    /**
     * Holds 24 entries, kr_stamp_1_t through kr_stamp_24_t, in the same N-1 order as korea_stamp.
     */
    public static final Integer[] korea_stamp_ThumbIds = {
            R.drawable.kr_stamp_1_t,
            R.drawable.kr_stamp_2_t,
            R.drawable.kr_stamp_3_t,
            R.drawable.kr_stamp_4_t,
            R.drawable.kr_stamp_5_t,
            R.drawable.kr_stamp_6_t,
            R.drawable.kr_stamp_7_t,
            R.drawable.kr_stamp_8_t,
            R.drawable.kr_stamp_9_t,
            R.drawable.kr_stamp_10_t,
            R.drawable.kr_stamp_11_t,
            R.drawable.kr_stamp_12_t,
            R.drawable.kr_stamp_13_t,
            R.drawable.kr_stamp_14_t,
            R.drawable.kr_stamp_15_t,
            R.drawable.kr_stamp_16_t,
            R.drawable.kr_stamp_17_t,
            R.drawable.kr_stamp_18_t,
            R.drawable.kr_stamp_19_t,
            R.drawable.kr_stamp_20_t,
            R.drawable.kr_stamp_21_t,
            R.drawable.kr_stamp_22_t,
            R.drawable.kr_stamp_23_t,
            R.drawable.kr_stamp_24_t,
    };
    
    /**
     * Holds 24 entries, cotton_01_t through cotton_24_t. It keeps the two-digit padding of
     * cotton_stamp, so cotton_stamp[9] is cotton_10 and cotton_stamp_ThumbIds[9] is cotton_10_t.
     */
    public static final Integer[] cotton_stamp_ThumbIds = {
            R.drawable.cotton_01_t,
            R.drawable.cotton_02_t,
            R.drawable.cotton_03_t,
            R.drawable.cotton_04_t,
            R.drawable.cotton_05_t,
            R.drawable.cotton_06_t,
            R.drawable.cotton_07_t,
            R.drawable.cotton_08_t,
            R.drawable.cotton_09_t,
            R.drawable.cotton_10_t,
            R.drawable.cotton_11_t,
            R.drawable.cotton_12_t,
            R.drawable.cotton_13_t,
            R.drawable.cotton_14_t,
            R.drawable.cotton_15_t,
            R.drawable.cotton_16_t,
            R.drawable.cotton_17_t,
            R.drawable.cotton_18_t,
            R.drawable.cotton_19_t,
            R.drawable.cotton_20_t,
            R.drawable.cotton_21_t,
            R.drawable.cotton_22_t,
            R.drawable.cotton_23_t,
            R.drawable.cotton_24_t,
    };

    /**
     * Holds 24 entries, girl_talk_01_t through girl_talk_24_t, zero-padded and in the same order
     * as girltalk_stamp.
     */
    public static final Integer[] girltalk_stamp_ThumbIds = {
            R.drawable.girl_talk_01_t,
            R.drawable.girl_talk_02_t,
            R.drawable.girl_talk_03_t,
            R.drawable.girl_talk_04_t,
            R.drawable.girl_talk_05_t,
            R.drawable.girl_talk_06_t,
            R.drawable.girl_talk_07_t,
            R.drawable.girl_talk_08_t,
            R.drawable.girl_talk_09_t,
            R.drawable.girl_talk_10_t,
            R.drawable.girl_talk_11_t,
            R.drawable.girl_talk_12_t,
            R.drawable.girl_talk_13_t,
            R.drawable.girl_talk_14_t,
            R.drawable.girl_talk_15_t,
            R.drawable.girl_talk_16_t,
            R.drawable.girl_talk_17_t,
            R.drawable.girl_talk_18_t,
            R.drawable.girl_talk_19_t,
            R.drawable.girl_talk_20_t,
            R.drawable.girl_talk_21_t,
            R.drawable.girl_talk_22_t,
            R.drawable.girl_talk_23_t,
            R.drawable.girl_talk_24_t,
    };

    /**
     * Last table. Its drawables are named masq_NN_t, without the "stamp" word that masq_stamp's
     * names carry, so the pairing rests on index alone: masq_stamp[0] is masq_stamp_01 and
     * masq_stamp_ThumbIds[0] is masq_01_t. Unlike the other _ThumbIds arrays, it ends without a
     * trailing comma, which makes no difference to its length of 24.
     */
    public static final Integer[] masq_stamp_ThumbIds = {
            R.drawable.masq_01_t,
            R.drawable.masq_02_t,
            R.drawable.masq_03_t,
            R.drawable.masq_04_t,
            R.drawable.masq_05_t,
            R.drawable.masq_06_t,
            R.drawable.masq_07_t,
            R.drawable.masq_08_t,
            R.drawable.masq_09_t,
            R.drawable.masq_10_t,
            R.drawable.masq_11_t,
            R.drawable.masq_12_t,
            R.drawable.masq_13_t,
            R.drawable.masq_14_t,
            R.drawable.masq_15_t,
            R.drawable.masq_16_t,
            R.drawable.masq_17_t,
            R.drawable.masq_18_t,
            R.drawable.masq_19_t,
            R.drawable.masq_20_t,
            R.drawable.masq_21_t,
            R.drawable.masq_22_t,
            R.drawable.masq_23_t,
            R.drawable.masq_24_t
    };
}
