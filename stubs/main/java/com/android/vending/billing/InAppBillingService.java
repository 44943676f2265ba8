// Stand-in for Google Play's in-app billing service (com.android.vending), the side that answers
// IInAppBillingService. This Play account pays for nothing: it owns no purchases, and its buy screen
// (PurchaseActivity) answers that the user cancelled. (A test that needs a paid purchase registers a
// paying service of its own for the bind intent.)
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context m_context;

	public InAppBillingService(Context context)
	{
		m_context = context;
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
		int nResponse = isBillingSupported(apiVersion, packageName, type);
		b.putInt("RESPONSE_CODE", nResponse);
		if (nResponse == RESULT_OK)
		{
			Intent i = new Intent(m_context, PurchaseActivity.class);
			i.putExtra("sku", sku);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return RESULT_ITEM_NOT_OWNED;
	}
}
