/*
 * Supplies the stamp shop screens with data drawn from the shared stampItemState list: stamp file
 * entries, English group names, small and big group icons, list heights in pixels, and whether any
 * paid group is bought. A group is identified either by the fixed order of
 * Billing_sub.INAPP_STAMP_ITEM or, when isMixed is true, by the group ID that stampItemState holds
 * at the same position. stampItemState must be filled, for example by
 * Billing_sub.addDefaultStampList, before these methods index it. saveStampInfoValues writes its
 * current contents to preferences as one JSON array string.
 */
package com.privodex.Moldiv.IAP;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.sub.Stamp.StampItemInfo;
import com.privodex.Moldiv.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DecoShopUtil {

	/**
	 * Thumbnails per grid row; getListHeight divides each group's thumbnail count by this and
	 * rounds up.
	 */
	public static final int ColCount = 4;

	/**
	 * Only its length is read here, by the non-grid branch of getListHeight, so it must be
	 * assigned before that branch runs.
	 */
	public static String[] stamp_group;

	public static String[] stamp_price;

	public static int SHOP_PAGE_DND = 0;
	public static int SHOP_PAGE_EXPAND = 1;
	public static int SHOP_PAGE_DETAIL = 2;

	/**
	 * Purchase state for each stamp group position, read by every method here and appended to by
	 * Billing_sub.addDefaultStampList.
	 */
	public static ArrayList<StampItemInfo> stampItemState = new ArrayList<StampItemInfo>();

	/**
	 * Returns a map with the keys GroupName and FileName. Both values are null when the group at
	 * groupPosition is not purchased or its group index matches no STAMP_ constant. Otherwise id
	 * indexes that group's StampIndexList array, so it must be below that array's length, and
	 * FileName holds the Integer found there.
	 */
	public static HashMap<String, Object> getStampList(int groupPosition, int id) {
		HashMap<String, Object> stampInfo = new HashMap<String, Object>();

		Integer group_item = null;
		String group_name = null;

		// groupPosition must be below stampItemState's size, or get throws an
		// IndexOutOfBoundsException.
		if (stampItemState.get(groupPosition).getPurchaseState()) {
			int groupIndex = stampItemState.get(groupPosition).getGroupIndex();
			group_name = getGroupNameInEnglish(groupIndex);

			if (groupIndex == Billing_sub.STAMP_HEART)
				group_item = StampIndexList.basic_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_BUBBLE)
				group_item = StampIndexList.bubble_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_PRINCESS)
				group_item = StampIndexList.princess_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_FASION)
				group_item = StampIndexList.fashionista_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_BLACK)
				group_item = StampIndexList.black_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_WHITE)
				group_item = StampIndexList.white_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_LOVELY)
				group_item = StampIndexList.lovely_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_ENGLISH)
				 group_item = StampIndexList.english_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_JAPANES)
				 group_item = StampIndexList.japan_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_KOREAN)
				 group_item = StampIndexList.korea_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_COTTON)
				group_item = StampIndexList.cotton_stamp[id];
			else if (groupIndex == Billing_sub.STAMP_MASQ)
				group_item = StampIndexList.masq_stamp[id];
		}

		stampInfo.put("GroupName", group_name);
		stampInfo.put("FileName", group_item);

		return stampInfo;
	}

	/**
	 * Gives the display name for each STAMP_ constant; any other index gives null, which
	 * getStampList stores unchanged.
	 */
	private static String getGroupNameInEnglish(int groupIndex) {
		if(groupIndex == Billing_sub.STAMP_HEART)
			return "Heart, Star, Flower";
		else if(groupIndex == Billing_sub.STAMP_BUBBLE)
			return "Speech Bubble";
		else if(groupIndex == Billing_sub.STAMP_PRINCESS)
			return "Princess Diary";
		else if(groupIndex == Billing_sub.STAMP_FASION)
			return "Fashionista";
		else if(groupIndex == Billing_sub.STAMP_BLACK)
			return "Black Pencil";
		else if(groupIndex == Billing_sub.STAMP_WHITE)
			return "White Pencil";
		else if (groupIndex == Billing_sub.STAMP_LOVELY)
			return "Lovely girl";
		else if (groupIndex == Billing_sub.STAMP_ENGLISH)
			return "English Collection";
		else if (groupIndex == Billing_sub.STAMP_JAPANES)
			return "Japanese Collection";
		else if (groupIndex == Billing_sub.STAMP_KOREAN)
			return "Korean Collection";
		else if (groupIndex == Billing_sub.STAMP_COTTON)
			return "Cotton Candy";
		else if (groupIndex == Billing_sub.STAMP_MASQ)
			return "Masquerade";
		return null;
	}

	// 기타 상태일 때 Icon 값을 가져오기 위함.
	public static void setSmallGroupIcon(ImageView v, boolean isMixed, int groupPosition) {
		// Without isMixed, the position is read as a catalog index, so groupPosition 2 always
		// shows the cotton candy icon; with isMixed, the ID stored in stampItemState at that
		// position decides. An ID that matches no branch leaves the view's image unchanged.
		String groupIapID = Billing_sub.INAPP_STAMP_ITEM[groupPosition];
		if (isMixed)
			groupIapID = stampItemState.get(groupPosition).getGroupIapID();

		if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_HEART])) {
			v.setImageResource(R.drawable.stamp_shop_icon_heart_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BUBBLE])) {
			v.setImageResource(R.drawable.stamp_shop_icon_bubble_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_PRINCESS])) {
			v.setImageResource(R.drawable.stamp_shop_icon_princess_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_FASION])) {
			v.setImageResource(R.drawable.stamp_shop_icon_fashion_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BLACK])) {
			v.setImageResource(R.drawable.stamp_shop_icon_black_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_WHITE])) {
			v.setImageResource(R.drawable.stamp_shop_icon_white_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_LOVELY])) {
			v.setImageResource(R.drawable.stamp_shop_icon_lovely_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_ENGLISH])) {
			v.setImageResource(R.drawable.stamp_shop_icon_eng_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_JAPANES])) {
			v.setImageResource(R.drawable.stamp_shop_icon_jp_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_KOREAN])) {
			v.setImageResource(R.drawable.stamp_shop_icon_kr_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_COTTON])) {
			v.setImageResource(R.drawable.stamp_shop_icon_cotton_s);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_MASQ])) {
			v.setImageResource(R.drawable.stamp_shop_icon_masq_s);
		}
	}

	// 큰 아이콘 세팅.
	public static void setBigGroupIcon(ImageView v, boolean isMixed, int groupPosition) {
		// Same lookup as setSmallGroupIcon, but sets each group's full-size drawable.
		String groupIapID = Billing_sub.INAPP_STAMP_ITEM[groupPosition];
		if (isMixed)
			groupIapID = stampItemState.get(groupPosition).getGroupIapID();

		if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_HEART])) {
			v.setImageResource(R.drawable.stamp_shop_icon_heart);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BUBBLE])) {
			v.setImageResource(R.drawable.stamp_shop_icon_bubble);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_PRINCESS])) {
			v.setImageResource(R.drawable.stamp_shop_icon_princess);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_FASION])) {
			v.setImageResource(R.drawable.stamp_shop_icon_fashion);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BLACK])) {
			v.setImageResource(R.drawable.stamp_shop_icon_black);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_WHITE])) {
			v.setImageResource(R.drawable.stamp_shop_icon_white);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_LOVELY])) {
			v.setImageResource(R.drawable.stamp_shop_icon_lovely);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_ENGLISH])) {
			v.setImageResource(R.drawable.stamp_shop_icon_eng);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_JAPANES])) {
			v.setImageResource(R.drawable.stamp_shop_icon_jp);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_KOREAN])) {
			v.setImageResource(R.drawable.stamp_shop_icon_kr);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_COTTON])) {
			v.setImageResource(R.drawable.stamp_shop_icon_cotton);
		}
		else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_MASQ])) {
			v.setImageResource(R.drawable.stamp_shop_icon_masq);
		}
	}
	
	// 뷰의 높이를 계산해주는 함수.
	public static int getListHeight(Context context, boolean isGrid, boolean isMixed, int groupPosition) {
	    float ROW_HEIGHT;
	    int rowCount = 0;
	    int stampListHeight;
	    	    
	    // In grid mode the height is the number of thumbnail rows times a row height in pixels: 65
	    // dp, or with isMixed 75 dp on phones and 81 dp on tablets. Example: a group with 10
	    // thumbnails gives ceil(10 / 4) = 3 rows, and mixed on a phone at density 2.0 that is 150
	    // px × 3 = 450 px.
	    if (isGrid) {
	    	ROW_HEIGHT = (float) (context.getResources().getDisplayMetrics().density * 65.0);

	    	String groupIapID = Billing_sub.INAPP_STAMP_ITEM[groupPosition];
	    	if (isMixed) {
	    		// Mixed mode overrides both the row height and the group ID, so the same position
	    		// can measure a different group than the catalog order gives.
	    		ROW_HEIGHT = (float) (context.getResources().getDisplayMetrics().density * (Common.isTablet ? 81.0 : 75.0));
	    		groupIapID = stampItemState.get(groupPosition).getGroupIapID();
	    	}
	    	
            if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_HEART])) {
            	// Adding 0.0 makes the division floating point so Math.ceil can round a partial
            	// row up; integer division would drop it.
            	rowCount = (int) Math.ceil((StampIndexList.basic_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BUBBLE])) {
            	rowCount = (int) Math.ceil((StampIndexList.bubble_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_PRINCESS])) {
            	rowCount = (int) Math.ceil((StampIndexList.princess_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_FASION])) {
            	rowCount = (int) Math.ceil((StampIndexList.fashionista_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_BLACK])) {
            	rowCount = (int) Math.ceil((StampIndexList.black_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_WHITE])) {
            	rowCount = (int) Math.ceil((StampIndexList.white_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_LOVELY])) {
            	rowCount = (int) Math.ceil((StampIndexList.lovely_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_ENGLISH])) {
            	rowCount = (int) Math.ceil((StampIndexList.english_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_JAPANES])) {
            	rowCount = (int) Math.ceil((StampIndexList.japan_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_KOREAN])) {
            	rowCount = (int) Math.ceil((StampIndexList.korea_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_COTTON])) {
            	rowCount = (int) Math.ceil((StampIndexList.cotton_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
            else if (groupIapID.equals(Billing_sub.INAPP_STAMP_ITEM[Billing_sub.STAMP_MASQ])) {
            	rowCount = (int) Math.ceil((StampIndexList.masq_stamp_ThumbIds.length + 0.0) / DecoShopUtil.ColCount);
            }
	        
	        // An ID that matches no branch leaves rowCount at 0, giving a height of 0.
	        stampListHeight = Math.round(ROW_HEIGHT * rowCount);
    	} else {
    		// In list mode the height is the small bubble icon's intrinsic pixel height times the
    		// group count minus an adjustment. Example: 12 groups, a 60 px icon and density 2.0
    		// give 60 × 10.3 = 618 px; at density 3.0 the factor is 10.7.
    		float densityFactor = context.getResources().getDisplayMetrics().density;	// 몇 배 크기인지.
    		float ICON_HEIGHT = context.getResources().getDrawable(R.drawable.stamp_shop_icon_bubble_s).getIntrinsicHeight();
	    	// density 3.0 이상은 조정값을 1.3, 그 외는 1.7 로 한다.
    		float hIcon = stamp_group.length - 1.7f;
    		if (densityFactor >= 3.0f)
				hIcon = stamp_group.length - 1.3f;
    		stampListHeight = Math.round(ICON_HEIGHT * hIcon);
    	}
	    
	    return stampListHeight;
	}

	// 무료가 아닌 스탬프 중 구매된 것이 있는 지 확인하는 함수.
	public static boolean isStampPurchased() {
		boolean stampPurchased = false;
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			// Free groups are skipped, so only a purchased paid group makes this return true; an
			// empty stampItemState returns false.
			if (!DecoShopUtil.stampItemState.get(i).isFreeStamp() && DecoShopUtil.stampItemState.get(i).getPurchaseState()) {
				stampPurchased = true;
				break;
			}
		}

		return stampPurchased;
	}

////// Preferences 접근하는 부분 (setting 제외) //////////////////////
	// StampGroup Preferences 저장.
	public static void saveStampInfoValues() {
		// Serializes each group in list order through getStampItemInfoToString and stores them all
		// as one JSON array string under "Stamp Group Info".
		ArrayList<String> stampInfoString = new ArrayList<String>();
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++)
			stampInfoString.add(DecoShopUtil.stampItemState.get(i).getStampItemInfoToString());

		DecoShopUtil.setStringArrayPref("Stamp Group Info", stampInfoString);
	}

	// SharedPreference 에 String 배열 값을 저장함.
	public static void setStringArrayPref(String key, ArrayList<String> values) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < values.size(); i++) {
			a.put(values.get(i));
		}
		// An empty list stores null under the key instead of the string of an empty JSON array.
		if (!values.isEmpty()) {
			Common.editor.putString(key, a.toString());
		} else {
			Common.editor.putString(key, null);
		}
		Common.editor.commit();
	}

}
