/*
 * SDK server stand-in: the store endpoints. charge/purchase.php verifies a purchase receipt for the
 * logged-in account: the receipt is "<signed purchase data>|<signature>", where the signature is a
 * standin.Tokens token of provider "googleplay" issued for exactly that purchase data (as a paying
 * Play stand-in signs; Google Play's own stand-in never pays); each receipt (order id) counts once.
 * coupon/verifycode.php hands out a coupon's items from the data file's "coupons", once per account.
 */
package standin.server;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Tokens;

public class StoreEndpoints
{
	// server codes, as def/ResultCode.Req.Server names them
	private static final int ERR_PARAM = -1;
	private static final int ERR_SERVICE_CODE_NOT_EXIST = -3;
	private static final int ERR_PARAM_LOGIN_TOKEN = -201;
	private static final int ERR_LOGIN_TOKEN_DEC = -203;
	private static final int ERR_ALREADY_USED_RECEIPT = -301;
	private static final int ERR_NOT_PRODUCT_ID = -501;
	private static final int ERR_GOOGLE_INVALID_RECEIPT = -900;
	private static final int ERR_GOOGLE_NOT_EXIST_ORDER_ID = -901;
	private static final int ERR_GOOGLE_PURCHASE_STATE = -930;
	private static final int ERR_GOOGLE_SIGNED_DATA_LICENSE = -998;
	private static final int ERR_GOOGLE_SIGNED_DATA_PKGNAME = -999;
	private static final int ERR_NOT_EXIST_COUPON = -1001;
	private static final int ERR_EXPIRED_COUPON = -1003;
	private static final int ERR_USER_USED_COUPON = -1007;

	private final SdkServer m_server;
	private final Set<String> m_usedOrderIds = new HashSet<String>();
	// "<userIdx>|<coupon code>"
	private final Set<String> m_usedCoupons = new HashSet<String>();

	StoreEndpoints(SdkServer server)
	{
		m_server = server;
		server.on("/sdk/charge/purchase.php", this::purchase);
		server.on("/sdk/coupon/verifycode.php", this::verifyCoupon);
	}

	private synchronized String purchase(Request r) throws Exception
	{
		JSONObject jService = m_server.service.service(r.param("serviceCode"));
		if (jService == null)
			return SdkServer.reply(ERR_SERVICE_CODE_NOT_EXIST, "Service code does not exist.", null);
		String strError = checkLogin(r);
		if (strError != null)
			return strError;
		String strChargeCode = r.param("chargeCode");
		if (item(strChargeCode) == null)
			return SdkServer.reply(ERR_NOT_PRODUCT_ID, "No such product: " + strChargeCode, null);
		String strReceipt = r.param("receipt");
		int nBar = strReceipt == null ? -1 : strReceipt.lastIndexOf('|');
		if (nBar < 0)
			return SdkServer.reply(ERR_PARAM, "No receipt.", null);
		String strSignedData = strReceipt.substring(0, nBar);
		if (!strSignedData.equals(Tokens.verify("googleplay", strReceipt.substring(nBar + 1))))
			return SdkServer.reply(ERR_GOOGLE_SIGNED_DATA_LICENSE, "The receipt's signature does not match its data.", null);

		JSONObject jPurchase = new JSONObject(strSignedData);
		if (!jService.getString("package").equals(jPurchase.optString("packageName")))
			return SdkServer.reply(ERR_GOOGLE_SIGNED_DATA_PKGNAME, "The receipt is for another package.", null);
		if (!strChargeCode.equals(jPurchase.optString("productId")))
			return SdkServer.reply(ERR_GOOGLE_INVALID_RECEIPT, "The receipt is for another product.", null);
		if (jPurchase.optInt("purchaseState", -1) != 0)
			return SdkServer.reply(ERR_GOOGLE_PURCHASE_STATE, "The purchase is not completed.", null);
		String strOrderId = jPurchase.optString("orderId");
		if (strOrderId.length() == 0)
			return SdkServer.reply(ERR_GOOGLE_NOT_EXIST_ORDER_ID, "The receipt has no order id.", null);
		if (!m_usedOrderIds.add(strOrderId))
			return SdkServer.reply(ERR_ALREADY_USED_RECEIPT, "The receipt was used before.", null);

		return SdkServer.reply(1, "OK", new JSONObject().put("trId", strOrderId).put("code", strChargeCode));
	}

	private synchronized String verifyCoupon(Request r) throws Exception
	{
		if (m_server.service.service(r.param("serviceCode")) == null)
			return SdkServer.reply(ERR_SERVICE_CODE_NOT_EXIST, "Service code does not exist.", null);
		String strError = checkLogin(r);
		if (strError != null)
			return strError;
		String strCode = r.param("couponCode");
		JSONObject jCoupon = null;
		JSONArray jCoupons = m_server.data().getJSONArray("coupons");
		for (int i = 0; i < jCoupons.length(); i++)
			if (jCoupons.getJSONObject(i).getString("code").equals(strCode))
				jCoupon = jCoupons.getJSONObject(i);
		if (jCoupon == null)
			return SdkServer.reply(ERR_NOT_EXIST_COUPON, "Coupon doesn't exist.", null);
		if (LocalDate.now().isAfter(LocalDate.parse(jCoupon.getString("expires"))))
			return SdkServer.reply(ERR_EXPIRED_COUPON, "Expired coupon.", null);
		JSONObject jAccount = m_server.accounts.accountByToken(r.param("loginToken"));
		if (!m_usedCoupons.add(jAccount.get("userIdx") + "|" + strCode))
			return SdkServer.reply(ERR_USER_USED_COUPON, "The coupon was used by this user.", null);

		JSONArray jItemInfo = new JSONArray();
		JSONArray jItems = jCoupon.getJSONArray("items");
		for (int i = 0; i < jItems.length(); i++)
			jItemInfo.put(new JSONObject().put("code", jItems.getJSONObject(i).getString("code"))
					.put("count", jItems.getJSONObject(i).getInt("count")));
		return SdkServer.reply(1, "OK", new JSONObject().put("itemInfo", jItemInfo));
	}

	private String checkLogin(Request r)
	{
		String strToken = r.param("loginToken");
		if (strToken == null || strToken.length() == 0 || "null".equals(strToken))
			return SdkServer.reply(ERR_PARAM_LOGIN_TOKEN, "No login token.", null);
		if (m_server.accounts.accountByToken(strToken) == null)
			return SdkServer.reply(ERR_LOGIN_TOKEN_DEC, "Invalid login token.", null);
		return null;
	}

	private JSONObject item(String strCode) throws Exception
	{
		JSONArray jItems = m_server.data().getJSONArray("items");
		for (int i = 0; i < jItems.length(); i++)
			if (jItems.getJSONObject(i).getString("code").equals(strCode))
				return jItems.getJSONObject(i);
		return null;
	}
}
