/*
 * Routes in-app purchases to a Google, Samsung or Amazon purchase manager, chosen by
 * MarketValues.curMarketType, and keeps the static purchase flags and the shared
 * DecoShopUtil.stampItemState list in step with what was bought. setIAPManager must run first to
 * build the market managers; buyIAPItem, setOnActivityResult and the Amazon lifecycle calls
 * (onStart, onResume, onPause) then use them. Each market manager reports back to this class as
 * its IAPPurchaseFinishDelegate, and every callback is forwarded to the listener given to
 * setIAPFinishListener. The static checkPurchasedList overloads turn one SKU or a whole Inventory
 * into set flags and stamp purchase states, then move unpurchased stamps to the end of the list.
 */
package com.privodex.Moldiv.IAP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.privodex.Moldiv.Billing.Inventory;
import com.privodex.Moldiv.Billing.Purchase;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.sub.Stamp.StampItemInfo;
import com.privodex.Moldiv.IAP.amazon.AmazonPurchasingListener;
import com.privodex.Moldiv.IAP.amazon.IAPAmazonManager;
import com.privodex.Moldiv.IAP.google.IAPGoogleManager;
import com.privodex.Moldiv.IAP.samsung.IAPSamsungManager;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class IAPManager implements IAPPurchaseFinishDelegate {
	
	private final boolean TEST_MODE = false;								//무료앱 테스트 모드
	private final boolean PURCHASE_TEST_MODE = false;						//유료앱 마켓별 테스트 모드 (Google, NAVER, SAMSUNG, KT...)
	private final boolean IGNORE_GOOGLE_IAP = false;						//GOOGLE 구글 설치 유무체크 광고버전 무시하기
	
	public final static String TStoreAppId = "YOUR_TSTORE_APP_ID";			//TStore 앱아이디

	private IAPGoogleManager iapGoogleManager;
	private IAPAmazonManager iapAmazonManager;
	private IAPSamsungManager iapSamsungManager;
	
	public IAPPurchaseFinishDelegate purchaseFinishListener;

	public static final int REQ_IAP_PURCHASE = 10001;	//IAP Activity 요청 Code

	public enum StampKeys {
		GROUP_LIST,
		EXPAND_TOGGLE,
		PURCHASED_LIST
	}

	//구매한 이력이 있는 지 체크하는 변수들
	public static boolean frame_order = false;
	/**
	 * These flags and frame_order above are static, so every IAPManager and the static checks
	 * share them; nothing in this class sets them back to false, so they only accumulate while the
	 * process lives.
	 */
	public static boolean filter_order = false;
	public static boolean bg_order = false;
	public static boolean upgrade_order = false;

	/**
	 * IAP 매니져 설정
	 **/

	private void setTestMode(Context context) {

		// Only reached from setIAPManager for AppFree or SmartPass markets, so in practice it ends
		// with upgrade_order set, unlocking everything for those builds.
		if(MarketValues.curMarketType != MarketValues.MarketType.AppFree && MarketValues.curMarketType != MarketValues.MarketType.SmartPass)
			Toast.makeText(context, "Purchase Test mode", Toast.LENGTH_LONG).show();
		else {
			if(MarketValues.curMarketType != MarketValues.MarketType.AppFree && MarketValues.curMarketType != MarketValues.MarketType.SmartPass)
				Toast.makeText(context, "IAP Full Upgrade Test mode", Toast.LENGTH_LONG).show();

			IAPManager.upgrade_order = true;
		}
	}

	public void setIAPManager(Activity activity,  boolean checkPurchase) {

		// Purchase state (test unlock, stamp arrays, saved stamp list) is loaded only when
		// checkPurchase is true; the Google setup below runs either way.
		if(checkPurchase) {
			//테스트 모드 설정
			if(MarketValues.curMarketType == MarketValues.MarketType.AppFree || MarketValues.curMarketType == MarketValues.MarketType.SmartPass)
				setTestMode(activity);

			setDefaultPurchasedValues(activity);
		}


		setDefaultIapValuesForGoogle(activity);

		//Google 제외 다른 마켓 별 IAP 작업들
		if ( MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG ) {

			// Samsung gets a manager only when purchases are checked, but Amazon always does,
			// since setDefaultIapValues reuses an existing Amazon manager and just rebinds the
			// listener.
			if(checkPurchase)
				setDefaultIapValues(activity);

		} else if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON ) {
			setDefaultIapValues(activity);
		}
	}

	private void setDefaultIapValuesForGoogle(Activity activity) {
	
		// Taken together, these nested checks set up Google IAP for every market except AppFree,
		// SmartPass, AMAZON and TEST, so a SAMSUNG build can also get a Google helper.
		if ( MarketValues.curMarketType != MarketValues.MarketType.AppFree ) // 무료앱일때는 처리되지 않음
		{
			if (MarketValues.curMarketType != MarketValues.MarketType.SmartPass) // 스마트패스일 때는 처리되지 않음
			{
				if ( MarketValues.curMarketType != MarketValues.MarketType.AMAZON ) // 아마존 일때는 Google 관련 처리되지 않음
				{
					if ( MarketValues.curMarketType != MarketValues.MarketType.TEST ) // 테스트 일때는 Google 관련 처리되지 않음
					{
						try
						{
							// Play 스토어가 설치되어 있지 않으면 Google IAP를 설정하지 않음
							String packageName = "com.android.vending";
							PackageManager pm = activity.getPackageManager();
							// getPackageInfo throws NameNotFoundException when the Play Store
							// package is absent, jumping to the empty catch, so iapGoogleManager
							// keeps its previous value (null on a first call).
							pm.getPackageInfo(packageName, 0);

							iapGoogleManager = new IAPGoogleManager();
							iapGoogleManager.setIapHelper(activity);
							iapGoogleManager.setGooglePurchaseFinishListener(this);
						} catch (PackageManager.NameNotFoundException e) {
						}
					}
				}

			}
		}
	}

	private void setDefaultIapValues(Activity activity)
	{
		if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON)
		{

			// The Amazon manager survives repeated calls from onStart, while Samsung gets a new
			// manager on every call.
			if ( iapAmazonManager == null )
				iapAmazonManager = new IAPAmazonManager(activity);

			iapAmazonManager.setAmazonPurchaseFinishListener(this);
		}
		else if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG)
		{
			iapSamsungManager = new IAPSamsungManager();

			iapSamsungManager.setDefaultIapValues(activity);

			iapSamsungManager.setSamsungPurchaseFinishListener(this);
		}

	}

	public void setDefaultPurchasedValues(Activity activity) {
		// Caches the stamp group and price resource arrays in DecoShopUtil before the stamp list
		// is rebuilt from preferences.
		String[] stamp_group = activity.getResources().getStringArray(R.array.stamp_group);
		DecoShopUtil.stamp_group = stamp_group;

		String[] stamp_price = activity.getResources().getStringArray(R.array.stamp_price);
		DecoShopUtil.stamp_price = stamp_price;

		getStampInfoStringArrayPref(activity, "Stamp Group Info");
	}

	public void getStampInfoStringArrayPref(Context context, String key) {
		// The preference holds a JSON array of strings; each string becomes one StampItemInfo, in
		// stored order.
		String json = Common.pref.getString(key, null);
		ArrayList<String> urls = new ArrayList<>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					String url = a.optString(i);
					urls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The list is replaced only when saved data exists; the default branch below appends
			// to whatever is already there.
			DecoShopUtil.stampItemState.clear();

			for (int i=0; i < urls.size(); i++) {

				StampItemInfo addStampItem;
				addStampItem = new StampItemInfo(urls.get(i));

				DecoShopUtil.stampItemState.add(addStampItem);
			}
		} else {
			DecoShopUtil.stampItemState.addAll(com.privodex.Moldiv.IAP.Billing_sub.addDefaultStampList());
		}
	}

	public static void setFullItemUpdate() {

		upgrade_order = true;
		filter_order = true;
		frame_order = true;
		bg_order = true;

		ArrayList<StampItemInfo> temp = new ArrayList<>();

		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			StampItemInfo stampitem_childs = DecoShopUtil.stampItemState.get(i);
			// Paid stamps (group ID not starting with "FREE") become purchased, shown expanded
			// only when Common.MAX_MEMORY is above 256.
			if (!stampitem_childs.getGroupIapID().startsWith("FREE") && !stampitem_childs.getPurchaseState()) {

				stampitem_childs.setPurchaseState(true);

				if(Common.MAX_MEMORY <= 256)
					stampitem_childs.setExpandState(false);
				else
					stampitem_childs.setExpandState(true);
			} else if (stampitem_childs.getGroupIapID().startsWith("FREE") && !stampitem_childs.getPurchaseState()){
				// Unpurchased free stamps are moved to the end, e.g. [FREE_a, paid_b, FREE_c]
				// becomes [paid_b, FREE_a, FREE_c].
				temp.add(stampitem_childs);
			}
		}

		// 무료 이모티콘을 리스트 맨 아래로 정렬
		if(!temp.isEmpty()) {
			DecoShopUtil.stampItemState.removeAll(temp);
			DecoShopUtil.stampItemState.addAll(temp);
		}
	}

	public void buyIAPItem(Activity activity, int type, int index)
	{
		// Samsung needs the SKU converted to its own product ID; Google, NAVER and Amazon take it
		// as is, and any other market does nothing.
		String sku = Billing_sub.getIAPItem(type, index);
		String pid;
		if (MarketValues.curMarketType == MarketValues.MarketType.GOOGLE || MarketValues.curMarketType == MarketValues.MarketType.NAVER
				) {
			iapGoogleManager.itemPurchaseClicked(activity, sku);
		}
		else if (MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG) {
			pid = Billing_sub.changeDefaultPIDToMarketPID(sku);
			iapSamsungManager.itemPurchaseClicked(pid);
		}
		else if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON)
		{
			iapAmazonManager.onBuyItemClick(sku);
		}


	}


	public boolean setOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

		// True means the Google helper did not consume this result, so the caller should handle
		// it; every other market gets false.
		boolean bSkipHandleEvent = false;

		// Pass on the activity result to the helper for handling
		if ((MarketValues.curMarketType == MarketValues.MarketType.GOOGLE || MarketValues.curMarketType == MarketValues.MarketType.NAVER)
				) {
			if(!iapGoogleManager.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				bSkipHandleEvent = true;
			}
			else {
				bSkipHandleEvent = false;
			}
		}

		return bSkipHandleEvent;
	}

	public void removeIapHelper(Activity activity, boolean bAppFinish)	{
		//IapHelper 제거
		if(bAppFinish) {
			if (iapGoogleManager != null)
				iapGoogleManager.removeIapHelper();
			iapGoogleManager = null;
		}

		if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON) {
			iapAmazonManager.deactivate();
		}
	}

	public static void checkPurchasedAllItemExceptUpgrade(){

		// upgrade_order is set only when all three category flags are true and no paid stamp is
		// still unpurchased; the first unpurchased paid stamp returns early.
		if(filter_order && frame_order && bg_order) {
			for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
				StampItemInfo stampitem_childs = DecoShopUtil.stampItemState.get(i);
				if (!stampitem_childs.getGroupIapID().startsWith("FREE") && !stampitem_childs.getPurchaseState()) {
					return;
				}
			}
			upgrade_order = true;
		}
	}

	public static void checkPurchasedList(String sku) {

		// The full-upgrade SKU sets all four flags, each category SKU sets one flag, and any other
		// SKU is treated as a stamp group ID.
		if(sku!=null && sku.equals("moldiv.iap004.full")) {
			upgrade_order = true;
			filter_order = true;
			frame_order = true;
			bg_order = true;
		} else if(sku!=null && sku.equals("moldiv.iap003.background")) {
			bg_order = true;
		} else if(sku!=null && sku.equals("moldiv.iap002.effect")) {
			filter_order = true;
		} else if(sku!=null && sku.equals("moldiv.iap001.frame")) {
			frame_order = true;
		} else {

			for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
				StampItemInfo stampitem_childs = DecoShopUtil.stampItemState.get(i);
				if(!stampitem_childs.getGroupIapID().startsWith("FREE")) {
					// Once upgrade_order is set, every paid stamp is marked purchased, not only
					// the group that matches sku.
					if (upgrade_order || stampitem_childs.equalsGroupID(sku)) {
						stampitem_childs.setPurchaseState(true);
					}
				}
			}

			// Reordering happens only in the stamp branch; the category branches go straight to
			// the upgrade check.
			sortStampList();
		}

		checkPurchasedAllItemExceptUpgrade();
	}

	public static void checkPurchasedList(Context context, Inventory inventory) {

		// Each category SKU is checked on its own, so a full purchase and individual purchases all
		// add up; stamps are then matched by group ID.
		Purchase purchase = inventory.getPurchase("moldiv.iap004.full");

		if (purchase != null) {
			upgrade_order = true;
			filter_order = true;
			frame_order = true;
			bg_order = true;
		}

		purchase = inventory.getPurchase("moldiv.iap003.background");
		if (purchase != null) {
			bg_order = true;
		}

		purchase = inventory.getPurchase("moldiv.iap002.effect");
		if (purchase != null) {
			filter_order = true;
		}

		purchase = inventory.getPurchase("moldiv.iap001.frame");
		if (purchase != null) {
			frame_order = true;
		}

		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			StampItemInfo stampitem_childs = DecoShopUtil.stampItemState.get(i);
			if(!stampitem_childs.getGroupIapID().startsWith("FREE")) {
				purchase = inventory.getPurchase(stampitem_childs.getGroupIapID());
				if (upgrade_order || purchase != null) {
					stampitem_childs.setPurchaseState(true);
				}
			}
		}

		sortStampList();
		checkPurchasedAllItemExceptUpgrade();
	}

	public static void sortStampList() {

		ArrayList<StampItemInfo> temp = new ArrayList<>();

		// Moves unpurchased stamps to the end while keeping relative order, e.g. [A unbought, B
		// bought, C unbought] becomes [B, A, C].
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			StampItemInfo stampitem_childs = DecoShopUtil.stampItemState.get(i);

			if (!stampitem_childs.getPurchaseState())
				temp.add(stampitem_childs);
		}

		if(!temp.isEmpty())
		{
			DecoShopUtil.stampItemState.removeAll(temp);
			DecoShopUtil.stampItemState.addAll(temp);
		}
	}


	public boolean isCoverAnimationFin() {
		// Only the Amazon manager can report an unfinished cover animation; every other market
		// reports it as finished.
		if ( MarketValues.curMarketType == MarketValues.MarketType.AMAZON )
			return iapAmazonManager.isCoverAnimationFin();

		return true;
	}

	public void setIAPFinishListener(IAPPurchaseFinishDelegate purchaseFinishListener) {
		this.purchaseFinishListener = purchaseFinishListener;
	}

	@Override
	public void purchaseFinish(String itemName) {
		// The forwarding callbacks need setIAPFinishListener to have been called before any market
		// reports back.
		purchaseFinishListener.purchaseFinish(itemName);
	}

	@Override
	public void purchaseError(AmazonPurchasingListener.PURCHASE_RESPONSE_ERROR errorCode) {
		purchaseFinishListener.purchaseError(errorCode);
	}

	@Override
	public void onSucceedIap() {
		purchaseFinishListener.onSucceedIap();
	}

	public void onStart(Activity activity) {

		if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON) {
			// Rebinds the Amazon manager, then asks Amazon for product data on every SKU from
			// Billing_sub.getAll().
			setDefaultIapValues(activity);

			// 아마존 상품 정보 요청
			final Set<String> productSkus = Billing_sub.getAll();
			PurchasingService.getProductData(productSkus);
		}
	}

	public void onResume() {

		if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON) {
			// The listener is activated before the requests, and getPurchaseUpdates(true) asks
			// Amazon for the full purchase history rather than only changes since the last call.
			iapAmazonManager.activate();
			PurchasingService.getUserData();
			PurchasingService.getPurchaseUpdates(true);
		}
	}

	public void onPause() {
		if (MarketValues.curMarketType == MarketValues.MarketType.AMAZON) {
			// Pairs with activate in onResume, so the Amazon listener is live only while the
			// activity is resumed.
			iapAmazonManager.deactivate();
		}
	}
}
