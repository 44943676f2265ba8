/*
 * Drives the store and coupon requests as Unity would. Each test sends a JSON message with
 * handleMessage, waits for the matching reply with awaitUnity and parses its "code|json" payload.
 * Before each test, setUp starts a fresh Device and logs in as a guest (type 1), so purchases
 * carry that login's token. The tests check the default unpaid billing service, PaidPlay once
 * installed, and coupons. They use the replies, the events Device and PaidPlay post, and the
 * requests the SDK server recorded.
 */
package com.bririvik.sdk2.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Events;
import standin.host.Device;
import standin.server.Request;

/** reqBuyItem against Google Play's stand-in (unpaid) and a paying one of the tests (PaidPlay), and reqVerifyCoupon, after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest
{
	private Device d;

	@Before
	public void setUp() throws Exception
	{
		// Device.start clears the SDK's static state and the events, so no login carries over
		// between tests.
		d = Device.start(UnityPlayerNativeActivity.class);
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":1}}");
		assertEquals(1, result(d.awaitUnity("reqLogin")).getInt("procResCode"));
	}

	/** The JSON of a Unity payload "code|json", checking the code. */
	private static JSONObject result(String strPayload) throws Exception
	{
		// The payload is passed as the assertion message so a failure shows it; e.g.
		// "0|{\"procResCode\":1}" yields {"procResCode":1}.
		assertTrue(strPayload, strPayload.startsWith("0|"));
		return new JSONObject(strPayload.substring(2));
	}

	private JSONObject buy(String strCode) throws Exception
	{
		// The code is spliced in unescaped, so it must not contain a quote.
		d.handleMessage("{\"func\":\"reqBuyItem\",\"params\":{\"code\":\"" + strCode + "\"}}");
		return result(d.awaitUnity("reqBuyItem"));
	}

	private List<Request> purchaseRequests()
	{
		// Covers every request to the purchase path since the server started, so callers compare
		// counts or take the last.
		return d.server.requests().stream().filter(r -> r.path.equals("/sdk/charge/purchase.php")).toList();
	}

	@Test
	public void unpaidStoreRefusesAndBadRequests() throws Exception
	{
		int nPurchases = purchaseRequests().size();	// the server serves the whole run
		JSONObject r = buy("gem_100");
		// The default service's buy screen comes back as cancelled, so no purchase is verified.
		assertEquals(r.toString(), -4, r.getInt("procResCode"));
		assertEquals(r.toString(), 1, r.getInt("iabResCode"));	// Google Play: user cancelled
		List<String> screens = Events.all("screen");
		assertTrue(screens.toString(), screens.contains("GoogleBillingActivity"));
		assertTrue(screens.toString(), screens.contains("PurchaseActivity"));
		assertTrue(screens.toString(), screens.contains("closed GoogleBillingActivity, back to UnityPlayerNativeActivity"));

		r = buy("no_such_item");
		assertEquals(r.toString(), -2, r.getInt("procResCode"));

		// Without a code the request is rejected at once; awaitUnity(null) takes the next unread
		// message whatever its func.
		d.handleMessage("{\"func\":\"reqBuyItem\",\"params\":{\"extraParam\":\"x\"}}");
		assertEquals("-1|Invalid requestBuyItem parameters.", d.awaitUnity(null));
		// None of the three attempts reached the server's purchase endpoint.
		assertEquals(nPurchases, purchaseRequests().size());
	}

	@Test
	public void paidPurchasesAreVerifiedAndOnlyConsumablesConsumed() throws Exception
	{
		// Must come before buying so that BuyScreen sells through the new instance.
		PaidPlay.install();
		String strToken = com.bririvik.sdk2.PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_strPictoToken;

		// a consumable: consumed at Google Play, then verified by the server
		JSONObject r = buy("gem_100");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		assertEquals(r.toString(), 1, r.getInt("reqResCode"));
		JSONObject jResult = r.getJSONObject("result");
		assertEquals("gem_100", jResult.getString("code"));
		assertTrue(jResult.getString("trId").startsWith("GPA."));
		assertTrue(Events.all("store").toString(), Events.all("store").stream().anyMatch(s -> s.startsWith("Google Play: consumed")));
		// The newest "ga" event is taken as this purchase's hit: pa, ti (the order id) and tr (the
		// price).
		JSONObject jHit = new JSONObject(Events.all("ga").get(Events.all("ga").size() - 1));
		assertEquals("purchase", jHit.getString("pa"));
		assertEquals(jResult.getString("trId"), jHit.getString("ti"));
		assertEquals("1.99", jHit.getString("tr"));
		// The newest purchase request belongs to the buy above.
		Request req = purchaseRequests().get(purchaseRequests().size() - 1);
		assertEquals("GG", req.param("billing"));
		assertEquals("gem_100", req.param("chargeCode"));
		assertEquals(strToken, req.param("loginToken"));
		assertTrue(req.param("receipt").contains("\"orderId\":\"" + jResult.getString("trId") + "\""));

		// a non-consumable: verified without consuming, so Google Play keeps it
		int nConsumed = Events.all("store").size();
		r = buy("no_ads");
		assertEquals(r.toString(), 1, r.getInt("reqResCode"));
		assertFalse(Events.all("store").subList(nConsumed, Events.all("store").size()).stream().anyMatch(s -> s.contains("consumed")));
		// Refused because PaidPlay still holds the unconsumed no_ads purchase.
		r = buy("no_ads");
		assertEquals(r.toString(), -4, r.getInt("procResCode"));
		assertEquals(r.toString(), 7, r.getInt("iabResCode"));	// item already owned
	}

	private JSONObject coupon(String strCode) throws Exception
	{
		d.handleMessage("{\"func\":\"reqVerifyCoupon\",\"params\":{\"code\":\"" + strCode + "\"}}");
		return result(d.awaitUnity("reqVerifyCoupon"));
	}

	@Test
	public void couponsOncePerUser() throws Exception
	{
		JSONObject r = coupon("KNIGHTPACK");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		assertEquals("[{\"itemCode\":\"gem_550\",\"itemCount\":1},{\"itemCode\":\"no_ads\",\"itemCount\":1}]",
				r.getJSONObject("result").getJSONArray("itemInfoList").toString());
		// The same user redeeming the same coupon again gets -1007.
		assertEquals(-1007, coupon("KNIGHTPACK").getInt("reqResCode"));

		// An empty code counts as missing and is rejected before any request.
		d.handleMessage("{\"func\":\"reqVerifyCoupon\",\"params\":{\"code\":\"\"}}");
		assertEquals("-1|Invalid requestVerifyCoupon parameters.", d.awaitUnity(null));
	}
}
