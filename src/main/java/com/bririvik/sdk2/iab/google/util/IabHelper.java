/*
 * startSetup binds the store's service; its connection callback checks billing support and only
 * then calls the setup listener, so a query, purchase or consume belongs after a successful setup,
 * since each of them reads m_service. m_service is set on connect and cleared on disconnect and in
 * dispose. One purchase can be pending at a time: launchPurchaseFlow stores its request code and
 * listener, and handleActivityResult takes the listener back and reports exactly once. m_bDisposed
 * stops a late connection or a posted query result from reaching a listener after dispose.
 */
package com.bririvik.sdk2.iab.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.util.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3, item type "inapp"): binds it,
 * queries the owned purchases, starts a purchase through the service's buy intent and reads its
 * activity result, and consumes purchases. Store response codes are 0 and up; this helper's own
 * errors are -1001 and below.
 */
public class IabHelper implements DontProguard
{
	private static final String TAG = "sdk2.iab.google.util.IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * details is null (listings are not queried); strSignedData and strSignature are the store's
	 * purchase data and signature as received, null on failure.
	 */
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase, SkuDetails details,
				String strSignedData, String strSignature);
	}

	/**
	 * results.get(i) is the outcome for purchases.get(i).
	 */
	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context m_context;
	/**
	 * The inventory query runs on a worker thread and posts its outcome through this handler, so
	 * query listeners run on the main thread.
	 */
	private Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService m_service;
	private ServiceConnection m_serviceConn;
	/**
	 * Set first thing in dispose; the connection callback and the posted query result both test it
	 * and then stay silent.
	 */
	private boolean m_bDisposed = false;

	/**
	 * Request code of the open buy screen; handleActivityResult compares against it, so only the
	 * most recent launch is recognised.
	 */
	private int m_nRequestCode;
	/**
	 * Non-null only while a buy screen is open; clearing it makes any later result for the same
	 * request code return false.
	 */
	private OnIabPurchaseFinishedListener m_purchaseListener;

	public IabHelper(Context context)
	{
		// Binding and unbinding go through the application context, so the helper keeps no
		// reference to the activity that created it.
		m_context = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		m_serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				LogUtil.d(TAG, "Billing service disconnected.");
				// After a disconnect, a query reports code 3 through queryPurchases' null check.
				m_service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection that arrives after dispose is ignored and the setup listener is
				// never called.
				if (m_bDisposed)
					return;
				m_service = IInAppBillingService.Stub.asInterface(service);
				if (m_service == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try
				{
					// The store's code passes straight through: for example 3 gives a failed
					// result that InAppHelper forwards to its inventory listener with a null
					// inventory.
					int nResponse = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
					if (nResponse != BILLING_RESPONSE_RESULT_OK)
						listener.onIabSetupFinished(new IabResult(nResponse, "Error checking for billing v3 support."));
					else
						listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};

		// setPackage makes the bind intent explicit, because newer Android refuses to bind a
		// service from an implicit intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!m_context.bindService(serviceIntent, m_serviceConn, Context.BIND_AUTO_CREATE))
		{
			// When the bind fails, the connection is dropped so dispose will not unbind something
			// that was never bound, and the listener hears code 3 before startSetup returns.
			m_serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Reads the owned purchases on a worker thread; the listener runs on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// getPurchases is a blocking call to another process, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The inventory is passed to the listener even on failure, and may then hold the
				// purchases from the pages read before the error.
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					result = queryPurchases(m_service, inventory);
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// The inner Runnable can only capture a final variable, so the result is copied
				// into one first.
				final IabResult finalResult = result;
				m_mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if (!m_bDisposed)
							listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException
	{
		// With no service (never connected, disconnected or disposed) the query gives code 3
		// instead of calling it.
		if (service == null)
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service disconnected.");
		String strContinueToken = null;
		// Pages are read until the store stops returning a continuation token: a first page with
		// token "t" and a second with none make two calls, and an empty token ends the loop like a
		// missing one.
		do
		{
			Bundle ownedItems = service.getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, strContinueToken);
			// A bundle without a response code counts as success, as getResponseCode decides.
			int nResponse = getResponseCode(ownedItems.get(RESPONSE_CODE));
			if (nResponse != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(nResponse, "Error refreshing inventory (querying owned items).");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			// A missing list fails the whole query, although purchases from earlier pages stay in
			// the inventory.
			if (purchaseDataList == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			for (String strPurchaseData : purchaseDataList)
				inventory.addPurchase(new Purchase(strPurchaseData));
			strContinueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		}
		while (strContinueToken != null && strContinueToken.length() > 0);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Opens the store's buy screen for the SKU; the outcome reaches the listener from
	 * handleActivityResult, or at once when the screen cannot be opened.
	 */
	public void launchPurchaseFlow(Activity act, String strSku, int nRequestCode,
			OnIabPurchaseFinishedListener listener, String strExtraData)
	{
		try
		{
			// strExtraData goes to the store as the developer payload; InAppHelper passes an empty
			// string.
			Bundle buyIntentBundle = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), strSku, ITEM_TYPE_INAPP, strExtraData);
			int nResponse = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (nResponse != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(nResponse, "Unable to buy item"), null, null, null, null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			LogUtil.d(TAG, "Launching buy intent for " + strSku + ". Request code: " + nRequestCode);
			// The code and listener are stored before the screen starts, so a result that comes
			// back is matched to them.
			m_nRequestCode = nRequestCode;
			m_purchaseListener = listener;
			// An empty fill-in intent and zero flags start the PendingIntent exactly as the store
			// built it.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), nRequestCode, new Intent(), 0, 0, 0);
		}
		catch (SendIntentException e)
		{
			// The listener stored just before the failed start is cleared, so a stray activity
			// result cannot report a second time.
			m_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null, null, null, null);
		}
		catch (RemoteException e)
		{
			m_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null, null, null, null);
		}
	}

	/**
	 * Returns false when the result is not the buy screen's.
	 */
	public boolean handleActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		// False tells the caller the result belongs to another screen, or that no purchase is
		// pending.
		if (nRequestCode != m_nRequestCode || m_purchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// Cleared before the callback runs, so a duplicate result for the same request code is not
		// delivered again.
		m_purchaseListener = null;

		if (data == null)
		{
			// With no data, a cancelled screen means the user backed out (-1005); any other result
			// code gives -1002.
			int nResponse = (nResultCode == Activity.RESULT_CANCELED) ? IABHELPER_USER_CANCELLED : IABHELPER_BAD_RESPONSE;
			listener.onIabPurchaseFinished(new IabResult(nResponse, "Null data in IAB activity result."), null, null, null, null);
			return true;
		}

		// No extras, or no code among them, reads as success; the activity result code still
		// decides below.
		int nResponse = getResponseCode(data.getExtras() != null ? data.getExtras().get(RESPONSE_CODE) : null);
		String strPurchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String strSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Success needs both the activity's RESULT_OK and the store's code 0.
		if (nResultCode == Activity.RESULT_OK && nResponse == BILLING_RESPONSE_RESULT_OK)
		{
			if (strPurchaseData == null || strSignature == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"IAB returned null purchaseData or dataSignature"), null, null, null, null);
				return true;
			}
			Purchase purchase;
			try
			{
				purchase = new Purchase(strPurchaseData);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."),
						null, null, null, null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase, null,
					strPurchaseData, strSignature);
		}
		else if (nResultCode == Activity.RESULT_OK)
		{
			// The screen closed normally but the store reported an error, and its code is passed
			// on unchanged.
			listener.onIabPurchaseFinished(new IabResult(nResponse, "Problem purchasing item."), null, null, null, null);
		}
		else if (nResultCode == Activity.RESULT_CANCELED)
		{
			// The store's own code when it gave one (1: the user cancelled), else this helper's.
			listener.onIabPurchaseFinished(new IabResult(nResponse != BILLING_RESPONSE_RESULT_OK ? nResponse : IABHELPER_USER_CANCELLED,
					"Purchase canceled."), null, null, null, null);
		}
		else
		{
			// Any activity result other than OK or cancelled, such as a custom code, is reported
			// as -1006.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."),
					null, null, null, null);
		}
		return true;
	}

	/**
	 * Consumes one purchase on the calling thread.
	 */
	public IabResult consume(Purchase purchase)
	{
		// Purchase reads the token with optString, which yields an empty string when the key is
		// absent, so the empty check catches a missing token.
		String strToken = purchase.getToken();
		if (strToken == null || strToken.length() == 0)
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		try
		{
			// A blocking call to the store made on the caller's thread; InAppHelper runs a whole
			// batch through it on one thread.
			int nResponse = m_service.consumePurchase(API_VERSION, m_context.getPackageName(), strToken);
			if (nResponse == BILLING_RESPONSE_RESULT_OK)
				return new IabResult(nResponse, "Successful consume of sku " + purchase.getSku());
			return new IabResult(nResponse, "Error consuming sku " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	public void dispose()
	{
		// Set before anything else, so a query result already posted to the main thread finds the
		// flag and is dropped.
		m_bDisposed = true;
		m_purchaseListener = null;
		if (m_serviceConn != null)
		{
			// Unbinding happens only when setup bound successfully, because a failed bind cleared
			// m_serviceConn.
			m_context.unbindService(m_serviceConn);
			m_serviceConn = null;
		}
		m_service = null;
	}

	// The store puts the code as an Integer, sometimes a Long; none means OK.
	private static int getResponseCode(Object o)
	{
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer)
			return ((Integer) o).intValue();
		if (o instanceof Long)
			return (int) ((Long) o).longValue();
		// Any other type counts as a bad response: a Long 5 reads as 5, but a String "0" gives
		// -1002.
		return IABHELPER_BAD_RESPONSE;
	}
}
