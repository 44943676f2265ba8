// Stand-in for Google Play's in-app billing service (com.android.vending), the side that answers
// IInAppBillingService. It answers unpaid: its buy screen (PurchaseActivity) says the user cancelled.
// Only a test may switch it to paid (setPaid is protected: a test's subclass calls it); then the buy
// screen returns purchase data signed with this Play account's key, as Google Play signs with the
// app's license key. One Play account per process: its owned purchases are kept in memory.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static volatile boolean s_bPaid = false;
	private static KeyPair s_keyPair;
	private static int s_nOrderSeq = 0;
	// purchase token -> { packageName, sku, purchase data, signature }
	private static final Map<String, String[]> s_ownedPurchases = new LinkedHashMap<String, String[]>();

	private final Context m_context;

	public InAppBillingService(Context context)
	{
		m_context = context;
	}

	/** Test only: whether the buy screen pays. */
	protected static void setPaid(boolean bPaid)
	{
		s_bPaid = bPaid;
	}

	/** The app's license key as the Play console shows it (base64 X.509 RSA public key); game servers verify with it. */
	public static String getLicenseKey()
	{
		return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle b = new Bundle();
		if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK)
		{
			b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return b;
		}
		synchronized (s_ownedPurchases)
		{
			for (String[] owned : s_ownedPurchases.values())
			{
				if (owned[0].equals(packageName) && owned[1].equals(sku))
				{
					b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
					return b;
				}
			}
		}
		Intent i = new Intent(m_context, PurchaseActivity.class);
		i.putExtra("packageName", packageName);
		i.putExtra("sku", sku);
		i.putExtra("developerPayload", developerPayload);
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (s_ownedPurchases)
		{
			for (String[] owned : s_ownedPurchases.values())
			{
				if (owned[0].equals(packageName))
				{
					skus.add(owned[1]);
					data.add(owned[2]);
					signatures.add(owned[3]);
				}
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		synchronized (s_ownedPurchases)
		{
			String[] owned = s_ownedPurchases.get(purchaseToken);
			if (owned == null || !owned[0].equals(packageName))
				return RESULT_ITEM_NOT_OWNED;
			s_ownedPurchases.remove(purchaseToken);
		}
		standin.Events.post("store", "Google Play: consumed " + purchaseToken);
		return RESULT_OK;
	}

	/**
	 * The buy screen's answer to one buy intent: unpaid, the user cancelled (RESPONSE_CODE 1);
	 * paid, the signed purchase, now owned.
	 */
	static Intent answerPurchase(Intent request)
	{
		String strPackage = request.getStringExtra("packageName");
		String strSku = request.getStringExtra("sku");
		Intent data = new Intent();
		if (!s_bPaid)
		{
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			standin.Events.post("store", "Google Play: purchase of " + strSku + " not paid (user cancelled)");
			return data;
		}
		String strPurchaseData;
		String strSignature;
		String strToken;
		try
		{
			int nSeq;
			synchronized (s_ownedPurchases)
			{
				nSeq = ++s_nOrderSeq;
			}
			long lTime = System.currentTimeMillis();
			strToken = Long.toHexString(lTime) + "." + nSeq + "." + Long.toHexString(Double.doubleToLongBits(Math.random()));
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", nSeq, lTime % 10000, (lTime / 10000) % 10000, nSeq * 7 % 100000));
			purchase.put("packageName", strPackage);
			purchase.put("productId", strSku);
			purchase.put("purchaseTime", lTime);
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", request.getStringExtra("developerPayload"));
			purchase.put("purchaseToken", strToken);
			strPurchaseData = purchase.toString();

			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keyPair().getPrivate());
			s.update(strPurchaseData.getBytes(StandardCharsets.UTF_8));
			strSignature = Base64.getEncoder().encodeToString(s.sign());
		}
		catch (JSONException | GeneralSecurityException e)
		{
			data.putExtra("RESPONSE_CODE", 6);
			return data;
		}
		synchronized (s_ownedPurchases)
		{
			s_ownedPurchases.put(strToken, new String[] { strPackage, strSku, strPurchaseData, strSignature });
		}
		standin.Events.post("store", "Google Play: paid for " + strSku);
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", strPurchaseData);
		data.putExtra("INAPP_DATA_SIGNATURE", strSignature);
		return data;
	}

	static boolean isPaid()
	{
		return s_bPaid;
	}

	private static synchronized KeyPair keyPair()
	{
		if (s_keyPair == null)
		{
			try
			{
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				s_keyPair = g.generateKeyPair();
			}
			catch (GeneralSecurityException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return s_keyPair;
	}
}
