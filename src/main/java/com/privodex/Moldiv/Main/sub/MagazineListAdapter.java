/*
 * Supplies the cells of a magazine-picker grid. Each of its 100 list slots is bound to a magazine
 * entry, real or placeholder. The cell's thumbnail is decoded, scaled to the column width, cached,
 * and given premium and selection overlays. setColumnCount fills left, center and right queues
 * from one of two fixed tables (two or three columns, with tablets forced to three) and sizes the
 * static slot array. setMagazineList then moves queue heads into slots, and
 * addFakeItemsToEmptyChild pads any slot still empty, so getView finds every slot filled.
 * getMagazineOffsetAt sums childSingleWidth times each layout's magazine ratio to find a
 * magazine's scroll offset within its column. The slot array and column count are static, so they
 * are shared by all instances and outlive any one adapter.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.R;
import com.privodex.inspiration.post.ListAdapter;

import java.util.ArrayList;

/**
 * Keeps no per-item objects for the framework: getItem returns null and the id is the position, so
 * callers map a position to a magazine through getMagazineIndexByListPosition.
 */
public class MagazineListAdapter extends ListAdapter {

    /**
     * positions of magazine
     */
    public enum MAGAZINE_LIST_POSITION {
        /**
         * Two-column mode uses only LEFT and RIGHT, which leaves the center queue empty.
         */
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Fixed count returned by getCount; both builder tables add exactly this many entries, so the
     * slot array sized from them has 100 slots as well.
     */
    private final int MAGAZINE_SIZE = 100;
    /**
     * convertPositionToListPosition compares the stored count against the two-column value and
     * treats every other count with the three-column mapping.
     */
    public final static int MAGAZINE_COLUME_2 = 2;
    public final static int MAGAZINE_COLUME_3 = 3;

    /**
     * Static, so it is shared by every instance; setColumnCount writes it only after the queues
     * are rebuilt, so anything reading it during a rebuild still sees the previous count.
     */
    public static int magazineColumnCount = MAGAZINE_COLUME_2;

    /**
     * Created once from the constructor's context and used by getView to inflate each new cell.
     */
    private LayoutInflater mInflater;

    /**
     * Per-instance queues of entries not yet placed in a slot. addMagazineItemPositionAt takes
     * from the head, removeLoadedItem drops entries that slots already hold, and
     * findListPositionIndex walks them to sum offsets.
     */
    private ArrayList<MagazineInfo> left   = new ArrayList<MagazineInfo>();
    private ArrayList<MagazineInfo> center = new ArrayList<MagazineInfo>();
    private ArrayList<MagazineInfo> right  = new ArrayList<MagazineInfo>();

    /**
     * ID at sequence of item
     */
    private static MagazineInfo magazineInfoList[] = null;

    /**
     * context
     */
    private Context context;

    /**
     * width of item
     */
    private int mColumnW;

    /**
     * option, for optimizing
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////   Initialize functions.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public MagazineListAdapter(Context context, int w) {
        // Only the context, width and inflater are set up here; no table is built, so
        // setColumnCount must run before setMagazineList, getView or the slot lookups can use the
        // slot array.
        super(context);

        this.context = context;
        // Target width that getView scales every decoded thumbnail to, keeping its aspect ratio.
        this.mColumnW = w;

        this.mInflater = LayoutInflater.from(context);
    }

    public int getColumnCount() {
        // Reads the static count, so it reports the last value stored by any instance.
        return MagazineListAdapter.magazineColumnCount;
    }

    /**
     * magazine column count change
     * @param columnCount 
     */
    public void changeColumnCount(int columnCount) {

        // Recycles the cached thumbnail for every slot key before release nulls the array. The
        // loop needs magazineInfoList.length, so the two steps cannot swap. Because the cache is
        // keyed by slot index, skipping this would let the new table's different magazines show
        // the old bitmaps.
        for (int i = 0; i < magazineInfoList.length; i++) {
            MemCache.memCache.recycleWithKey("MagazineListAdapter_" + i);
        }

        // release empties the queues and nulls the array, so setListPositionItem allocates a fresh
        // array and the queues are not appended onto the old contents.
        release();
        setColumnCount(columnCount);
    }

    public void setColumnCount(int columnCount) {
        
        // tablets always use three columns
        if (Common.isTablet) {
            // Overrides the argument, so changeColumnCount(2) on a tablet still builds the
            // three-column table and stores 3.
            columnCount = 3;
        }

        // These options are reused by every decode. RGB_565 takes two bytes per pixel instead of
        // four for ARGB_8888, halving decode memory. inScaled false stops BitmapFactory from
        // density-scaling the drawable, so getView's own scale to mColumnW is the only resize.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;

        // Any value other than 2 or 3 builds no queues and leaves the slot array as it was, yet
        // the value is still stored below.
        if (columnCount == 2) {
            setMagazineInfoList();
        } else if (columnCount == 3) {
            setMagazineInfoListTriple();
        }

        // Stored only after the build; notifyDataSetChanged then makes the list bind its visible
        // slots again.
        MagazineListAdapter.magazineColumnCount = columnCount;
        this.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////   BaseAdapter functions.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getCount() {
        // Constant no matter how many slots hold real entries. getView dereferences
        // magazineInfoList[position] for each of the 100 positions, so every slot must be filled,
        // real or fake, before the list draws.
        return MAGAZINE_SIZE;
    }

    /**
     * The magazine for a position is read through getMagazineIndexByListPosition instead of an
     * item object.
     */
    @Override
    public Object getItem(int index) {
        return null;
    }

    /**
     * The slot index itself serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one slot. It reuses the holder of a recycled cell, takes the thumbnail from the shared
     * cache or decodes and scales it, and then sets the premium badge and selection check from the
     * slot's magazine number.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MagazineList_ViewHolder holder;

        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its three image views are kept in a holder stored as the tag; recycled cells skip the
        // findViewById lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.magazine_list_layout, null);

            holder = new MagazineList_ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            holder.premium = (ImageView) convertView.findViewById(R.id.premium);

            convertView.setTag(holder);

        } else {
            holder = (MagazineList_ViewHolder) convertView.getTag();
        }

        // A fake slot yields -1 here. The layout looked up from this number decides the premium
        // badge, and the number itself is compared with the selected magazine below.
        int location = magazineInfoList[position].itemPosition; //マガジンの位置　(-1~100)
        Layout clickedLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(location); //マガジンに対応したレイアウト情報

        //キャッシュ利用
        Bitmap bitmap = MemCache.memCache.get("MagazineListAdapter_" + position);
        // The cache key is the slot index, not the magazine number, so a slot reuses its earlier
        // bitmap while the cache keeps it, until changeColumnCount recycles that key.
        if (bitmap == null) {
            // Decodes the drawable recorded in the slot's entry with the shared RGB_565, unscaled
            // options.
            bitmap = BitmapFactory.decodeResource(context.getResources(), magazineInfoList[position].id, options);

            //SCALES BY WIDTH RATIO
            if (bitmap.getWidth() != convertView.getWidth()) {
                // Height follows the source aspect ratio. A 300x450 decode with mColumnW 200 gives
                // r = 1.5 and a 200x300 result, and the int cast truncates any fraction. The check
                // compares against convertView's width, which is 0 for a freshly inflated,
                // unmeasured cell, so new cells are scaled on their first bind.
                float r = (float) bitmap.getHeight() / bitmap.getWidth();
                int w = mColumnW;
                int h = (int) (w * r);
                // filter false means nearest-neighbour sampling. The scaled bitmap replaces the
                // decoded one before caching, so later binds of this slot get the scaled size.
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            }

            //キャッシュに入れる
            MemCache.memCache.put("MagazineListAdapter_" + position, bitmap);
        }
        holder.image.setImageBitmap(bitmap);

        //manage for before purchase
        if (!IAPManager.upgrade_order && !IAPManager.frame_order && clickedLayout.getCategory() == Layout.LayoutCategory.Premium) {
            // The badge shows only while neither IAPManager.upgrade_order nor
            // IAPManager.frame_order is set and the layout is in the Premium category; either flag
            // hides it on every cell. The else branch resets a recycled cell that showed it
            // before.
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.INVISIBLE);
        }

        //CHECK SELECTED MAGAZINE
        if (MainActivity.selectedMagazineItemPosition == location) {
            // The check appears and the thumbnail drops to half opacity when the slot's number
            // equals MainActivity.selectedMagazineItemPosition. Both branches set visibility and
            // alpha, which clears state left on a recycled cell.
            holder.check.setVisibility(View.VISIBLE);
            holder.image.setAlpha(0.5f);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
            holder.image.setAlpha(1.0f);
        }

        return convertView;
    }

    /***
     * 指定したポジションがどのマガジンと一致するか
     *
     * @param listPosition index in the magazine list
     * @return (-1~100)
     */
    public int getMagazineIndexByListPosition(int listPosition) {
        // Reads the static array, so the slot at listPosition must already be filled; a fake slot
        // returns -1.
        return magazineInfoList[listPosition].itemPosition;
    }

    public int getMagazineLocationToIndex(int location) {
        // Reverse of getMagazineIndexByListPosition: scans slots from 0 and returns the first one
        // holding the given magazine number. A miss also returns 0, so the result cannot tell a
        // miss from a match in slot 0.
        for (int i = 0; i < magazineInfoList.length; i++) {
            if (magazineInfoList[i].itemPosition == location) {
                return i;
            }
        }

        return 0;
    }

    /////////////////////////////////////////////////////////////
    ////// Functions for inner-scroll.
    /////////////////////////////////////////////////////////////

    /**
     * 指定したマガジンのインデックスからスクロール位置を取得します
     *
     * @param list magazine list
     * @param selectedPosition column position
     * @param selectedItemPosition (-1~100)
     * @param childSingleWidth child view single width
     * @param offset offset from a previous call; returned unchanged if greater than 0
     * @return scroll offset of the selected magazine, or 0 if it is not in the list
     */
    private int findListPositionIndex(ArrayList<MagazineInfo> list, MAGAZINE_LIST_POSITION selectedPosition, int selectedItemPosition, int childSingleWidth, int offset) {

        // A positive offset means an earlier column already found the magazine, so it passes
        // through untouched; this is how getMagazineOffsetAt stops after the matching column. An
        // empty queue, such as CENTER in two-column mode, also returns the input.
        if (offset > 0 || list.isEmpty()) {
            return offset;
        }

        // Records the magazine number of the queue head; the slot scan below stops at a slot
        // holding that same magazine.
        int firstLocation = -1;

        // Walks the queue in order and adds childSingleWidth times the layout ratio for each entry
        // ahead of the match. Example with childSingleWidth 200: entries with ratios 1.5 and 1.0
        // add 300 and then 200, giving 500 when the match is reached. Each step is cast to int, so
        // fractions are dropped per entry.
        for (int i = 0; i < list.size(); i++) {
            int location = list.get(i).itemPosition; //-1~100
            if (firstLocation == -1) {
                firstLocation = location;
            }

            //selectedItemPositionとマッチした場合
            if (location == selectedItemPosition) {
                // On a match, slots are scanned from 0 and the ratio of each real slot in the same
                // column is added, until the first fake slot or a slot holding the queue head.
                // Continuing the example: slot 0 LEFT with ratio 1.2 adds 240, slot 1 RIGHT adds
                // nothing, and a fake slot 2 ends the scan, returning 740.
                for (int j = 0; j < magazineInfoList.length; j++) {

                    int loadedItemLocation = magazineInfoList[j].itemPosition;

                    //現在のposition座標にfirstLocationと同じマガジンがきた場合
                    if (loadedItemLocation == firstLocation) {
                        // Returns the running total without counting this slot or any later slot.
                        return offset;
                    }

                    MAGAZINE_LIST_POSITION listPosition = magazineInfoList[j].listPosition;
                    if (magazineInfoList[j].isFake) {
                        // Fake slots carry no real magazine number, so the scan ends before a
                        // layout lookup; slots after the first fake are never counted.
                        break;
                    }

                    Layout savedLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(loadedItemLocation);
                    float savedR = savedLayout.getMagazineRatio();
                    // Only slots placed in the column being searched contribute to the offset.
                    if (listPosition == selectedPosition) {
                        offset = (int) (offset + childSingleWidth * savedR);
                    }
                }
                return offset;

            } else { //マッチしなかった場合
                //スクロールホルダーを加算する
                Layout layout = LayoutManager.sharedInstance().magazineLayoutOfNumber(location);
                float r = layout.getMagazineRatio();
                offset = (int) (offset + childSingleWidth * r);
            }
        }

        // The queue held no entry for this magazine, so the sums gathered above are discarded and
        // 0 is returned, which lets the next column search from zero.
        return 0;
    }

    /**
     * 指定したマガジンのインデックスからスクロール位置を取得します
     *
     * @param childSingleWidth child view single width
     * @param selectedItemPosition (-1~100)
     * @return scrollholder
     */
    public int getMagazineOffsetAt(int childSingleWidth, int selectedItemPosition) {
        // Searches LEFT, then CENTER, then RIGHT, passing each result into the next call; once one
        // column returns a positive offset, the later calls return it unchanged. A magazine found
        // at offset 0, or in no queue, yields 0.
        int offset = 0;
        offset = findListPositionIndex(left, MAGAZINE_LIST_POSITION.LEFT, selectedItemPosition, childSingleWidth, offset);
        offset = findListPositionIndex(center, MAGAZINE_LIST_POSITION.CENTER, selectedItemPosition, childSingleWidth, offset);
        offset = findListPositionIndex(right, MAGAZINE_LIST_POSITION.RIGHT, selectedItemPosition, childSingleWidth, offset);
        return offset;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////   Get magazine info functions.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void setMagazineInfoList() {

        // Two-column table: the 50 odd magazine numbers 1 to 99 go LEFT and the 50 even numbers 2
        // to 100 go RIGHT, in ascending order, which is the order setMagazineInfoList's queues
        // hand them out. The list is only staging; setListPositionItem sorts it into the queues
        // and clears it.
        ArrayList<MagazineInfo> mlist = new ArrayList<MagazineInfo>();

        mlist.add(new MagazineInfo(R.drawable.magazine_00_thumb, 1, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_03_thumb, 3, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_05_thumb, 5, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_07_thumb, 7, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_09_thumb, 9, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_11_thumb, 11, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_13_thumb, 13, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_15_thumb, 15, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_17_thumb, 17, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_19_thumb, 19, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_21_thumb, 21, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_23_thumb, 23, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_25_thumb, 25, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_27_thumb, 27, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_29_thumb, 29, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_31_thumb, 31, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_33_thumb, 33, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_35_thumb, 35, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_37_thumb, 37, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_39_thumb, 39, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_41_thumb, 41, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_43_thumb, 43, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_45_thumb, 45, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_47_thumb, 47, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_49_thumb, 49, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_51_thumb, 51, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_53_thumb, 53, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_55_thumb, 55, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_57_thumb, 57, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_59_thumb, 59, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_61_thumb, 61, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_63_thumb, 63, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_65_thumb, 65, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_67_thumb, 67, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_69_thumb, 69, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_71_thumb, 71, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_73_thumb, 73, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_75_thumb, 75, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_77_thumb, 77, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_79_thumb, 79, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_81_thumb, 81, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_83_thumb, 83, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_85_thumb, 85, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_87_thumb, 87, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_89_thumb, 89, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_91_thumb, 91, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_93_thumb, 93, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_95_thumb, 95, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_97_thumb, 97, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_99_thumb, 99, MAGAZINE_LIST_POSITION.LEFT));

        mlist.add(new MagazineInfo(R.drawable.magazine_02_thumb, 2, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_04_thumb, 4, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_06_thumb, 6, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_08_thumb, 8, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_10_thumb, 10, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_12_thumb, 12, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_14_thumb, 14, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_16_thumb, 16, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_18_thumb, 18, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_20_thumb, 20, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_22_thumb, 22, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_24_thumb, 24, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_26_thumb, 26, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_28_thumb, 28, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_30_thumb, 30, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_32_thumb, 32, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_34_thumb, 34, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_36_thumb, 36, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_38_thumb, 38, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_40_thumb, 40, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_42_thumb, 42, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_44_thumb, 44, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_46_thumb, 46, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_48_thumb, 48, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_50_thumb, 50, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_52_thumb, 52, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_54_thumb, 54, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_56_thumb, 56, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_58_thumb, 58, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_60_thumb, 60, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_62_thumb, 62, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_64_thumb, 64, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_66_thumb, 66, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_68_thumb, 68, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_70_thumb, 70, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_72_thumb, 72, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_74_thumb, 74, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_76_thumb, 76, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_78_thumb, 78, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_80_thumb, 80, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_82_thumb, 82, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_84_thumb, 84, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_86_thumb, 86, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_88_thumb, 88, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_90_thumb, 90, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_92_thumb, 92, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_94_thumb, 94, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_96_thumb, 96, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_98_thumb, 98, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_100_thumb, 100, MAGAZINE_LIST_POSITION.RIGHT));

        setListPositionItem(mlist);
    }

    private void setMagazineInfoListTriple() {

        // Three-column table of the same 100 magazine numbers: 33 go LEFT, 32 CENTER and 35 RIGHT,
        // in a set order that is not strictly ascending. Table order is the order slots receive
        // magazines, so moving lines changes which magazine lands in which slot.
        ArrayList<MagazineInfo> mlist = new ArrayList<MagazineInfo>();

        mlist.add(new MagazineInfo(R.drawable.magazine_00_thumb, 1, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_03_thumb, 3, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_08_thumb, 8, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_11_thumb, 11, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_13_thumb, 13, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_20_thumb, 20, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_21_thumb, 21, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_23_thumb, 23, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_25_thumb, 25, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_29_thumb, 29, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_33_thumb, 33, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_37_thumb, 37, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_42_thumb, 42, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_43_thumb, 43, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_47_thumb, 47, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_49_thumb, 49, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_53_thumb, 53, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_58_thumb, 58, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_56_thumb, 56, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_61_thumb, 61, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_65_thumb, 65, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_67_thumb, 67, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_71_thumb, 71, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_73_thumb, 73, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_77_thumb, 77, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_79_thumb, 79, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_82_thumb, 82, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_85_thumb, 85, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_88_thumb, 88, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_89_thumb, 89, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_94_thumb, 94, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_95_thumb, 95, MAGAZINE_LIST_POSITION.LEFT));
        mlist.add(new MagazineInfo(R.drawable.magazine_99_thumb, 99, MAGAZINE_LIST_POSITION.LEFT));

        mlist.add(new MagazineInfo(R.drawable.magazine_02_thumb, 2, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_06_thumb, 6, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_07_thumb, 7, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_10_thumb, 10, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_14_thumb, 14, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_16_thumb, 16, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_22_thumb, 22, MAGAZINE_LIST_POSITION.CENTER));

        mlist.add(new MagazineInfo(R.drawable.magazine_19_thumb, 19, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_24_thumb, 24, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_30_thumb, 30, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_31_thumb, 31, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_34_thumb, 34, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_35_thumb, 35, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_39_thumb, 39, MAGAZINE_LIST_POSITION.CENTER));

        mlist.add(new MagazineInfo(R.drawable.magazine_46_thumb, 46, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_44_thumb, 44, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_52_thumb, 52, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_51_thumb, 51, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_57_thumb, 57, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_59_thumb, 59, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_62_thumb, 62, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_66_thumb, 66, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_68_thumb, 68, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_72_thumb, 72, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_76_thumb, 76, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_78_thumb, 78, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_83_thumb, 83, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_87_thumb, 87, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_91_thumb, 91, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_93_thumb, 93, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_97_thumb, 97, MAGAZINE_LIST_POSITION.CENTER));
        mlist.add(new MagazineInfo(R.drawable.magazine_100_thumb, 100, MAGAZINE_LIST_POSITION.CENTER));



        mlist.add(new MagazineInfo(R.drawable.magazine_04_thumb, 4, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_05_thumb, 5, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_09_thumb, 9, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_12_thumb, 12, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_15_thumb, 15, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_18_thumb, 18, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_17_thumb, 17, MAGAZINE_LIST_POSITION.RIGHT));

        mlist.add(new MagazineInfo(R.drawable.magazine_26_thumb, 26, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_28_thumb, 28, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_27_thumb, 27, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_32_thumb, 32, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_36_thumb, 36, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_40_thumb, 40, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_38_thumb, 38, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_41_thumb, 41, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_48_thumb, 48, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_50_thumb, 50, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_45_thumb, 45, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_54_thumb, 54, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_55_thumb, 55, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_60_thumb, 60, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_63_thumb, 63, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_64_thumb, 64, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_70_thumb, 70, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_69_thumb, 69, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_74_thumb, 74, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_75_thumb, 75, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_80_thumb, 80, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_81_thumb, 81, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_84_thumb, 84, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_86_thumb, 86, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_90_thumb, 90, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_92_thumb, 92, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_96_thumb, 96, MAGAZINE_LIST_POSITION.RIGHT));
        mlist.add(new MagazineInfo(R.drawable.magazine_98_thumb, 98, MAGAZINE_LIST_POSITION.RIGHT));

        setListPositionItem(mlist);
    }

    private void setListPositionItem(ArrayList<MagazineInfo> mlist) {

        // Created only when null. Both tables hold 100 entries, so the array gets 100 slots, all
        // starting null until setMagazineList fills them. If the static array already exists, its
        // placements are kept and only the queues are refilled.
        if (magazineInfoList == null) {
            magazineInfoList = new MagazineInfo[mlist.size()];
        }

        // Appends each entry to its column's queue, keeping table order within the column. The
        // queues are appended to, not replaced, so release must run between rebuilds.
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).listPosition == MAGAZINE_LIST_POSITION.LEFT) {
                left.add(mlist.get(i));

            } else if (mlist.get(i).listPosition == MAGAZINE_LIST_POSITION.CENTER) {
                center.add(mlist.get(i));

            } else if (mlist.get(i).listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
                right.add(mlist.get(i));
            }
        }

        // Only the staging list is emptied; the entry objects live on in the queues.
        mlist.clear();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////   Add-remove MagazineItemPosition functions.
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * convert column-position to magazine-list-position
     * @param position
     * @return magazine list position (left/center/right)
     */
    private MAGAZINE_LIST_POSITION convertPositionToListPosition(int position) {
        // Maps a cell's column index to a queue. With two columns, 0 is LEFT and any other index
        // is RIGHT; otherwise 0 is LEFT, 1 is CENTER and anything higher is RIGHT. It reads the
        // static count, so the current column count must already be stored.
        MAGAZINE_LIST_POSITION listPosition;

        if (magazineColumnCount == MAGAZINE_COLUME_2) {
            listPosition = (position == 0) ? MAGAZINE_LIST_POSITION.LEFT : MAGAZINE_LIST_POSITION.RIGHT;

        } else {
            if (position == 0) {
                listPosition = MAGAZINE_LIST_POSITION.LEFT;

            } else if (position == 1) {
                listPosition = MAGAZINE_LIST_POSITION.CENTER;

            } else {
                listPosition = MAGAZINE_LIST_POSITION.RIGHT;
            }
        }

        return listPosition;
    }

    /**
     * 指定したアイテムを位置に移動する
     * @param itemPosition index in the magazine list
     * @param position column-position
     */
    private void addMagazineItemPositionAt(int itemPosition, int position) {

        // Takes the head of the chosen column's queue, stores it in slot itemPosition, clears its
        // fake flag and removes it from the queue, so the next call for that column gets the
        // following entry. For example, a LEFT queue of 1, 3, 5 puts 1 in the slot and leaves 3,
        // 5. An empty queue leaves the slot as it was, null or fake.
        MagazineInfo magazineInfo = null;

        MAGAZINE_LIST_POSITION listPosition = convertPositionToListPosition(position);

        //LEFT
        if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {
            if (left.isEmpty()) {
                return;
            }

            magazineInfo = left.get(0);

        }
        //CENTER
        else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {
            if (center.isEmpty()) {
                return;
            }

            magazineInfo = center.get(0);
        }
        //RIGHT
        else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
            if (right.isEmpty()) {
                return;
            }

            magazineInfo = right.get(0);
        }

        if (magazineInfo != null) {
            // The queued object itself goes into the slot, so clearing isFake changes that same
            // instance.
            magazineInfoList[itemPosition] = magazineInfo;
            magazineInfoList[itemPosition].isFake = false;

            //LEFT
            if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {
                left.remove(magazineInfo);
            }

            //CENTER
            else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {
                center.remove(magazineInfo);

            }
            //RIGHT
            else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
                right.remove(magazineInfo);
            }
        }
    }

    /**
     * magazine添加イベント
     * @param currentPosition
     * @param position
     */
    public void setMagazineList(int currentPosition, int position) {

        // Fills the slot for a cell at column index position: an empty or fake slot takes the next
        // entry from that column's queue. A slot that already holds a real entry keeps it, and its
        // magazine number is removed from the column's queue so it is not placed a second time.
        // currentPosition must be below the array length.
        if (magazineInfoList[currentPosition] == null) {
            addMagazineItemPositionAt(currentPosition, position);

        } else {
            if (magazineInfoList[currentPosition].isFake) {
                addMagazineItemPositionAt(currentPosition, position);

            } else {

                // The column comes from position, not from the stored entry's own listPosition, so
                // the removal targets the queue for the cell's column.
                MAGAZINE_LIST_POSITION listPosition = convertPositionToListPosition(position);

                //LEFT
                if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {
                    if (left.isEmpty()) {
                        return;
                    }

                    removeLoadedItem(left, magazineInfoList[currentPosition].itemPosition, listPosition);
                }
                //CENTER
                else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {
                    if (center.isEmpty()) {
                        return;
                    }

                    removeLoadedItem(center, magazineInfoList[currentPosition].itemPosition, listPosition);
                }
                //RIGHT
                else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
                    if (right.isEmpty()) {
                        return;
                    }

                    removeLoadedItem(right, magazineInfoList[currentPosition].itemPosition, listPosition);
                }
            }
        }
    }

    /**
     * remove the item with the given item position from the list
     * @param list
     * @param id
     * @param test
     */
    private void removeLoadedItem(ArrayList<MagazineInfo> list, int id, MAGAZINE_LIST_POSITION test) {
        // Matches by magazine number, not object identity, so it also finds a separate entry with
        // the same number created when the queues were rebuilt.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemPosition == id) {
                list.remove(i);
            }
        }
    }

    /**
     * fill empty slots of the magazine list with fake items
     */
    public void addFakeItemsToEmptyChild() {
        // Each slot that is still null gets a new entry with drawable id -1, magazine number -1
        // and no column, flagged fake; real slots are left untouched. setMagazineList treats these
        // like empty slots, and findListPositionIndex ends its slot scan at the first one.
        for (int i = 0; i < magazineInfoList.length; i++) {
            if (magazineInfoList[i] == null) {
                magazineInfoList[i] = new MagazineInfo(-1, -1, null);
                magazineInfoList[i].isFake = true;
            }
        }
    }

    /////////////////////////////////////////////////////////////
    /////   View Holder class
    /////////////////////////////////////////////////////////////

    private class MagazineList_ViewHolder {
        /**
         * Child views of one cell, found once at inflation: the thumbnail, the selection check and
         * the premium badge.
         */
        ImageView image;
        ImageView check;
        ImageView premium;
    }


    /**
     * One magazine record; the same object moves from a column queue into a slot.
     */
    private class MagazineInfo {
        /**
         * Drawable resource id decoded by getView; -1 for fake entries.
         */
        private Integer id; //id
        /**
         * Null for fake entries, whose column is unknown.
         */
        private MAGAZINE_LIST_POSITION listPosition; //left, center or right
        /**
         * Set true only by addFakeItemsToEmptyChild and cleared when addMagazineItemPositionAt
         * places an entry.
         */
        private boolean isFake = false;
        /**
         * Magazine number passed to LayoutManager and compared with the selected magazine; 1 to
         * 100 for table entries and -1 for fakes.
         */
        private int itemPosition; //-1~100

        /**
         * isFake keeps its default of false; addFakeItemsToEmptyChild sets it after construction
         * for placeholders.
         */
        public MagazineInfo(Integer id, int pos, MAGAZINE_LIST_POSITION listPosition) {
            this.id = id;
            this.itemPosition = pos;
            this.listPosition = listPosition;
        }
    }

    /**
     * clear the column lists and the magazine list
     */
    public void release() {
        // Nulling the static array affects every instance at once, so getView and the slot lookups
        // have nothing to read until setColumnCount runs again. The thumbnail cache is not touched
        // here; changeColumnCount recycles it before calling this.
        left.clear();
        center.clear();
        right.clear();

        magazineInfoList = null;
    }

}
