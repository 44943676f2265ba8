/*
 * Sends purchase-completion and coupon-verification requests for the store. Each
 * completePurchaseFor method packs its market's receipt into a pipe-joined string and passes it,
 * with a two-letter billing code, to requestPurchase. requestPurchase builds a form query,
 * XOR-encodes it with the device ID, and posts it to the in-app agent address or the default
 * purchase URL. When that address is not http or https, the unsent parameters come back prefixed
 * with "MSG_BODY:" for RequestResultData to recognise. Coupon checks run on a new thread and hand
 * a RequestResultData to the main handler as message 110, while a static item list set through
 * setItemBuildInfo backs the consumable lookups.
 */
package com.bririvik.sdk2.store;

import android.content.Context;
import android.os.Message;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.defender.DeviceCipher;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManager implements DontProguard
{
	public static boolean isConsumableItem(int nItemType)
	{
		// itemType 2: 소모성
		if (nItemType == 2)
			return true;
		else
			return false;
	}

	public static final void setItemBuildInfo(ArrayList<ItemBuildInfo> itemBuildInfos)
	{
		StoreManager.itemBuildInfos = itemBuildInfos;
	}
	
	public static final ArrayList<ItemBuildInfo> getItemBuildInfo()
	{
		return	itemBuildInfos;
	}
	
	/**
	 * Linear scan that returns the index of the first entry whose code matches. It returns -1 when
	 * nothing matches or the list was never set.
	 */
	public static int findItemIndexByItemCode(String strItemCode)
	{
		if (itemBuildInfos != null)
		{
			for (int i = 0; i < itemBuildInfos.size(); i++)
			{
				ItemBuildInfo itemInfo =  itemBuildInfos.get(i);
				if (itemInfo.m_strCode.equals(strItemCode) == true)
					return i;
			}
			return	-1;
		}
		else
			return	-1;
	}
	
	public static boolean isConsumableItem(String strItemCode)
	{
		// Codes missing from the item list count as non-consumable.
		int nIndex = findItemIndexByItemCode(strItemCode);
		if (nIndex == -1)
			return false;
		else
			return itemBuildInfos.get(nIndex).m_bConsumable;
	}
	
	/**
	 * Returns the reply body, an empty string for a non-200 status, null when the POST throws, or
	 * the "MSG_BODY:" string; callers feed this to RequestResultData.
	 */
	private static String requestPurchase(Context context, String strBillingCode, String strCipherKey, String strChargeCode,
					String strExtraReceiptData, String strExtraHttpPostParam)
	{
		String		strPlainData = "serviceCode=" + PictoSDK.getInstance().getServiceCode()
				+ "&market=" + PictoSDK.getInstance().getMarketCode()
				+ "&billing=" + strBillingCode
				+ "&loginToken=" + PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_strPictoToken
				+ "&chargeCode=" + strChargeCode
				+ "&isDev=" + (PictoSDK.getInstance().isDevData() ? "1" : "0")
				+ "&debug=" + (PictoSDK.getInstance().isDebugMode() ? "1" : "0");
		// Only the receipt is URL-encoded, so an & or = inside pipe-joined receipt data cannot
		// split the query; the other values go in as they are.
		if (strExtraReceiptData != null)
		{
			strPlainData += "&receipt=" + Utils.urlEncode(strExtraReceiptData, "UTF-8");
		}
		// The device ID is both the XOR key and a clear field beside the encoded block. Extra post
		// parameters are appended after encoding and stay unencoded.
		String		strEncodedParam = DeviceCipher.xorEncrypt(strPlainData, PictoSDK.getInstance().getDeviceId(context));
		String		strPostParam = "encoded=" + strEncodedParam + "&deviceID=" + PictoSDK.getInstance().getDeviceId(context);
		if (strExtraHttpPostParam != null)
			strPostParam += "&" + strExtraHttpPostParam;
		String	strUrl = PictoSDK.getInstance().getInAppAgentServerAddress();
		if (strUrl == null || strUrl.length() == 0)
			strUrl = purchaseUrl;
		// Only an http or https address leads to a network call; any other value returns the
		// would-be POST body instead.
		if (strUrl.matches("^(http|https)://.*"))
		{
			String		strResult = Utils.openHttpPostUrl(strUrl, strPostParam, "UTF-8");
			return strResult;
		}
		else
		{
			// 별도 에이전트 요청 케이스
			return "MSG_BODY:" + strPostParam;
		}
	}
	
	public static String completePurchaseForOlleh(Context context, String strCipherKey, String strChargeCode, String strExtraHttpPostParam)
	{
		return requestPurchase(context, "OL", strCipherKey, strChargeCode, null, strExtraHttpPostParam);
	}
	
	public static String completePurchaseForTStore(Context context, String strCipherKey, String strChargeCode, String strTID, String strExtraHttpPostParam)
	{
		// With a null TID the receipt stays an empty string, not null, so requestPurchase still
		// appends an empty "receipt=" field. For example, TID "T1" gives "T1|1" in debug mode and
		// "T1|2" otherwise.
		String		strExtraReceiptData = new String();
		if (strTID != null)
		{
			strExtraReceiptData = strTID;
			if (PictoSDK.getInstance().isDebugMode())
				strExtraReceiptData += "|1";
			else
				strExtraReceiptData += "|2";
		}
		return requestPurchase(context, "TS", strCipherKey, strChargeCode, strExtraReceiptData, strExtraHttpPostParam);
	}
	
	public static String completePurchaseForGoogle(Context context, String strCipherKey, String strChargeCode, String strSignedData, String strSignature, String strExtraHttpPostParam)
	{
		String		strExtraReceiptData = strSignedData + "|" + strSignature;
		return requestPurchase(context, "GG", strCipherKey, strChargeCode, strExtraReceiptData, strExtraHttpPostParam);
	}

	public static String completePurchaseForAmazon(Context context, String strCipherKey, String strSku, String strReceiptId, String strUserId, String strExtraHttpPostParam)
	{
		String		strExtraReceiptData = strReceiptId + "|" + strUserId;
		// The sandbox flag goes into the unencoded extra parameters, and the SKU travels in the
		// chargeCode slot.
		if (PictoSDK.getInstance().isDebugMode())
			strExtraHttpPostParam += "&isSandbox=1";
		else
			strExtraHttpPostParam += "&isSandbox=0";
		return requestPurchase(context, "AM", strCipherKey, strSku, strExtraReceiptData, strExtraHttpPostParam);
	}
	
	public static String completePurchaseForNaver(Context context, String strCipherKey, String strChargeCode, String strSignedData, String strSignature, String strVer, String strExtraHttpPostParam)
	{
		String	strExtraReceiptData = new String();
		
		// The receipt is signed data, signature and version joined by pipes.
		strExtraReceiptData = strSignedData + "|" + strSignature + "|" + strVer;
		
		return requestPurchase(context, "NV", strCipherKey, strChargeCode, strExtraReceiptData, strExtraHttpPostParam);
	}
	
	public static String completePurchaseForOZ(Context context, String strCipherKey, String strChargeCode, boolean bGift, String strUKEY, String strTXID, String strExtraHttpPostParam)
	{
		String	strExtraReceiptData = new String();
		
		// For example, UKEY "U" and TXID "X" in debug mode give "U|X|1".
		strExtraReceiptData = strUKEY + "|" + strTXID;
		if (PictoSDK.getInstance().isDebugMode())
			strExtraReceiptData += "|1";
		else
			strExtraReceiptData += "|2";
		
		return requestPurchase(context, "OZ", strCipherKey, strChargeCode, strExtraReceiptData, strExtraHttpPostParam);
	}
	
	private static final String purchaseUrl = PictoSDKDefine.BASE_URL + "/sdk/charge/purchase.php";
	private static final String couponVerifyUrl = PictoSDKDefine.BASE_URL + "/sdk/coupon/verifycode.php";
	
	public static void requestVerifyCoupon(Context context, String strCouponCode)
	{
		// Uses the same encoding as requestPurchase and runs on the calling thread. Only the POST
		// and the parsing happen on the background thread.
		String		strPlainData = "serviceCode=" + PictoSDK.getInstance().getServiceCode()
				+ "&market=" + PictoSDK.getInstance().getMarketCode()
				+ "&couponCode=" + strCouponCode
				+ "&loginToken=" + PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_strPictoToken;
		String		strEncodedParam = DeviceCipher.xorEncrypt(strPlainData, PictoSDK.getInstance().getDeviceId(context));
		final String		strPostParam = "encoded=" + strEncodedParam + "&deviceID=" + PictoSDK.getInstance().getDeviceId(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String	strUrl = PictoSDK.getInstance().getCouponAgentServerAddress();
				if (strUrl == null || strUrl.length() == 0)
					strUrl = couponVerifyUrl;
				RequestResultData		resData = null;
				if (strUrl.matches("^(http|https)://.*"))
				{
					String		strResult = Utils.openHttpPostUrl(strUrl, strPostParam, "UTF-8");
					if (strResult != null)
					{
						resData = new RequestResultData(strResult);
						// Item info is read only when the request code is 1. A missing "itemInfo"
						// key throws and becomes the -1 parse error, while an empty array gets
						// "Item is not exist."
						if (resData.m_nReqResCode == 1)
						{
							// data 필드 메시지 해석 처리
							try
							{
								JSONArray itemInfoArray = resData.getDataJSONObject().getJSONArray("itemInfo");
								if (itemInfoArray != null && itemInfoArray.length() > 0)
								{
									// Each element needs a string "code" and an integer "count".
									// The CouponItemInfo array, in server order, is returned
									// through m_objExt1.
									CouponItemInfo[] itemInfo = new CouponItemInfo[itemInfoArray.length()];
									for (int i = 0; i < itemInfoArray.length(); i++)
									{
										JSONObject currentItemInfoObj = itemInfoArray.getJSONObject(i);
										CouponItemInfo currentItemInfo = new CouponItemInfo(currentItemInfoObj.getString("code"), currentItemInfoObj.getInt("count"));
										itemInfo[i] = currentItemInfo;
									}
									resData.m_objExt1 = itemInfo;
								}
								else
								{
									// itemInfo가 없으면 오류가 발생한 것
									resData.setServerResultData(-1, "Item is not exist.");
								}
							}
							catch (JSONException e)
							{
								resData.setServerResultData(-1, "Response JSON data parsing error: " + e.toString());
							}
						}
					}
					else
					{
						// A null body means the POST threw; it becomes request code 2 with
						// "Network error."
						resData = new RequestResultData(2, "Network error.");
					}
				}
				else
				{
					// 별도 에이전트 요청 케이스
					resData = new RequestResultData("MSG_BODY:" + strPostParam, null, null);
				}
				// The result goes to the main handler as message 110, so it is handled on that
				// handler's thread rather than on this worker.
				Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), 110, resData);
				PictoSDK.getInstance().getMainHandler().sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Stays null until setItemBuildInfo is called; until then lookups return -1 and
	 * non-consumable.
	 */
	private static ArrayList<ItemBuildInfo> itemBuildInfos = null;
}
