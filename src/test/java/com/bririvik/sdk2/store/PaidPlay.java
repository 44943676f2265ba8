/*
 * Replaces the Google Play billing binding with an in-memory service that reports billing as
 * supported and sells without asking. getBuyIntent refuses a sku it still holds; otherwise it
 * returns a PendingIntent to BuyScreen. When BuyScreen is created it calls sell on the instance
 * install made last. sell records the purchase, signs its JSON with Tokens.issue and returns it as
 * the activity result. getPurchases lists what is held and consumePurchase drops an entry by
 * token, so a sku can be bought again only once it is consumed.
 */
package com.bririvik.sdk2.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.Events;
import standin.Tokens;

/**
 * Tests only: a Google Play billing service that pays. install() puts it in place of Google Play's
 * stand-in for this device; its buy screen pays at once and signs the purchase data the way the SDK
 * server stand-in checks (a "googleplay" token issued for the data). It keeps what it sold until consumed.
 */
public class PaidPlay extends IInAppBillingService.Stub
{
	/**
	 * The only route from BuyScreen to the service, because the activity is built from an Intent;
	 * null until install runs, and a buy screen opened before that fails in sell's call.
	 */
	private static PaidPlay s_current;
	/**
	 * Keyed by the token that consumePurchase receives; insertion order makes getPurchases list
	 * purchases in the order they were sold.
	 */
	private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();	// token -> sku, data
	/**
	 * Counts from 1 within one instance and goes into both the token and the orderId.
	 */
	private int m_nOrders;

	public static void install()
	{
		Application app = RuntimeEnvironment.getApplication();
		s_current = new PaidPlay();
		// Registers under the same bind intent Device registers its default service with, so binds
		// made after this reach this paying instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), s_current);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// 0 is returned for every API version and type.
		return 0;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
	{
		Bundle b = new Bundle();
		// Linear scan by sku: one held entry is enough to refuse, until consumePurchase removes
		// it.
		for (String[] owned : m_owned.values())
			if (owned[0].equals(sku))
			{
				b.putInt("RESPONSE_CODE", 7);	// item already owned
				return b;
			}
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, BuyScreen.class).putExtra("packageName", packageName).putExtra("sku", sku);
		b.putInt("RESPONSE_CODE", 0);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new buy intent overwrites the extras
		// of the previous one, so the screen reads the latest sku.
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// continuationToken is ignored and everything comes in one page; no signature list is
		// returned.
		ArrayList<String> data = new ArrayList<String>();
		for (String[] owned : m_owned.values())
			data.add(owned[1]);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		// A token that is unknown or already consumed is absent from the map, so consuming the
		// same token twice fails the second time.
		if (m_owned.remove(purchaseToken) == null)
			return 8;	// item not owned
		Events.post("store", "Google Play: consumed " + purchaseToken);
		return 0;
	}

	private synchronized Intent sell(String strPackage, String strSku) throws Exception
	{
		m_nOrders++;
		// For example, the first sale of gem_100 gives "token.gem_100.1." followed by nanoTime,
		// which keeps tokens distinct across instances.
		String strToken = "token." + strSku + "." + m_nOrders + "." + System.nanoTime();
		// orderId becomes "GPA.1234-5678-" plus nanoTime mod 10000, a dash and the order number,
		// for example "GPA.1234-5678-4821-1"; the test only checks the "GPA." prefix.
		String strData = new JSONObject().put("orderId", "GPA.1234-5678-" + System.nanoTime() % 10000 + "-" + m_nOrders)
				.put("packageName", strPackage).put("productId", strSku).put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0).put("developerPayload", "").put("purchaseToken", strToken).toString();
		// Signed over the exact string that is stored and returned.
		String strSignature = Tokens.issue("googleplay", strData);
		// Stored only after the JSON is built and signing succeeds; if either throws, m_nOrders
		// has still advanced.
		m_owned.put(strToken, new String[] { strSku, strData });
		Events.post("store", "Google Play: paid for " + strSku);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", strData).putExtra("INAPP_DATA_SIGNATURE", strSignature);
	}

	/** The paying service's buy screen: pays and closes. */
	public static class BuyScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			try
			{
				// Anything sell throws, such as a JSONException, turns into the cancelled result
				// below.
				setResult(RESULT_OK, s_current.sell(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("sku")));
			}
			catch (Exception e)
			{
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
			}
			// Once finishing, Device's finishDone closes the screen and hands this result to the
			// caller's onActivityResult.
			finish();
		}
	}
}
