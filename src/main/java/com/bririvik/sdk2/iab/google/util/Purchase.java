package com.bririvik.sdk2.iab.google.util;

import com.bririvik.sdk2.DontProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, read from its signed purchase data (JSON). The data and its
 * signature themselves pass to the server unchanged, beside this object.
 */
public class Purchase implements DontProguard
{
	private String m_strOrderId;
	private String m_strSku;
	private String m_strToken;
	private String m_strOriginalJson;

	public Purchase(String strJsonPurchaseInfo) throws JSONException
	{
		m_strOriginalJson = strJsonPurchaseInfo;
		JSONObject o = new JSONObject(strJsonPurchaseInfo);
		m_strOrderId = o.optString("orderId");
		m_strSku = o.optString("productId");
		m_strToken = o.optString("purchaseToken");
	}

	public String getOrderId()
	{
		return m_strOrderId;
	}

	public String getSku()
	{
		return m_strSku;
	}

	public String getToken()
	{
		return m_strToken;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo:" + m_strOriginalJson;
	}
}
