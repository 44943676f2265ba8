package com.bririvik.sdk2.iab.google;

import android.app.Activity;
import android.content.Intent;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.iab.google.util.IabHelper;
import com.bririvik.sdk2.iab.google.util.IabResult;
import com.bririvik.sdk2.iab.google.util.Purchase;
import com.bririvik.sdk2.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase flow of one billing screen. init() connects to Google Play's billing service and
 * then queries the owned purchases; the inventory listener also hears a failed connection. A
 * purchase's outcome goes to the purchase listener, each consumption batch to the consume listener.
 */
public class InAppHelper implements DontProguard
{
	private static final String TAG = "sdk2.iab.google.InAppHelper";

	// request code of the store's buy screen
	private static final int RC_REQUEST = 10001;

	private Activity m_activity;
	private IabHelper m_iabHelper;
	private IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener;
	private IabHelper.OnConsumeMultiFinishedListener m_consumeMultiFinishedListener;

	public void init(Activity activity, final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener,
			IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener,
			IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener)
	{
		m_activity = activity;
		m_purchaseFinishedListener = purchaseFinishedListener;
		m_consumeMultiFinishedListener = consumeMultiFinishedListener;

		m_iabHelper = new IabHelper(activity);
		m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				LogUtil.d(TAG, "Setup finished: " + result);
				if (m_iabHelper == null)
					return;
				if (result.isFailure())
				{
					queryInventoryFinishedListener.onQueryInventoryFinished(result, null);
					return;
				}
				m_iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
			}
		});
	}

	public void buyItemAsync(String strSku)
	{
		// No developer payload: the server verifies the signed purchase data itself.
		m_iabHelper.launchPurchaseFlow(m_activity, strSku, RC_REQUEST, m_purchaseFinishedListener, "");
	}

	/**
	 * Consumes each purchase in turn on this thread, then reports all of them at once (also an
	 * empty list).
	 */
	public void consumeItemSync(List<Purchase> purchases)
	{
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases)
			results.add(m_iabHelper.consume(purchase));
		m_consumeMultiFinishedListener.onConsumeMultiFinished(purchases, results);
	}

	public boolean onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		if (m_iabHelper == null)
			return false;
		return m_iabHelper.handleActivityResult(nRequestCode, nResultCode, data);
	}

	public void destroy()
	{
		if (m_iabHelper != null)
		{
			m_iabHelper.dispose();
			m_iabHelper = null;
		}
	}
}
