/*
 * Drives the ga* jobs through a started Device and checks the single hit each call records under
 * the "ga" event kind. setUp reads the tracking id from the app's string resources, and hit()
 * checks every new hit's tid against it, so setUp must run first. hit() counts "ga" events before
 * and after one doMessage call: a new last entry is the hit, and an unchanged count means the job
 * sent nothing. The ecommerce test logs in first, because the purchase hit carries the login token
 * as uid and the item's price.
 */
package com.bririvik.sdk2.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Events;
import standin.host.Device;

/** The ga* jobs: each sends one hit with its fields and the tracking id; a missing field sends none. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest
{
	private Device d;
	private String m_strTrackingId;

	@Before
	public void setUp() throws Exception
	{
		d = Device.start(UnityPlayerNativeActivity.class);
		Context app = RuntimeEnvironment.getApplication();
		// The id is looked up by resource name at run time, so the test compares against whatever
		// value the app is built with.
		m_strTrackingId = app.getString(app.getResources().getIdentifier("ga_tracking_id", "string", app.getPackageName()));
	}

	/** Sends func with params; returns the one hit it made, or null when it made none. */
	private JSONObject hit(String strFunc, String strParams) throws Exception
	{
		// Events keep growing within a test, so the count before the call is what tells a new hit
		// from earlier ones.
		int nBefore = Events.all("ga").size();
		d.doMessage("{\"func\":\"" + strFunc + "\",\"params\":" + strParams + "}");
		List<String> hits = Events.all("ga");
		// Two or more new hits from one call fail here.
		assertTrue("at most one hit", hits.size() <= nBefore + 1);
		// Callers that expect a hit then fail on the null when they read its fields.
		if (hits.size() == nBefore)
			return null;
		JSONObject jObj = new JSONObject(hits.get(hits.size() - 1));
		// Every hit, of any type, must carry the app's tracking id.
		assertEquals(m_strTrackingId, jObj.getString("tid"));
		return jObj;
	}

	@Test
	public void screenEventExceptionSocialTiming() throws Exception
	{
		JSONObject h = hit("gaSetScreenName", "{\"screenName\":\"Lobby\"}");
		assertEquals("screenview", h.getString("t"));
		assertEquals("Lobby", h.getString("cd"));

		// The numeric value 120 is read back as the text "120".
		h = hit("gaSetEvent", "{\"category\":\"Battle\",\"action\":\"Win\",\"label\":\"Stage 3\",\"value\":120}");
		assertEquals("event", h.getString("t"));
		assertEquals("Battle", h.getString("ec"));
		assertEquals("Win", h.getString("ea"));
		assertEquals("Stage 3", h.getString("el"));
		assertEquals("120", h.getString("ev"));
		// Only category and action are given here, so the hit has no label or value fields.
		h = hit("gaSetEvent", "{\"category\":\"Battle\",\"action\":\"Lose\"}");
		assertEquals("Lose", h.getString("ea"));
		assertFalse("value is optional", h.has("ev"));
		assertFalse(h.has("el"));

		h = hit("gaSetException", "{\"desc\":\"Out of memory\",\"isFatal\":true}");
		assertEquals("exception", h.getString("t"));
		assertEquals("Out of memory", h.getString("exd"));
		// The boolean isFatal true is sent as "1".
		assertEquals("1", h.getString("exf"));

		h = hit("gaSetSocial", "{\"network\":\"facebook\",\"action\":\"like\",\"target\":\"http://page.example\"}");
		assertEquals("social", h.getString("t"));
		assertEquals("facebook", h.getString("sn"));
		assertEquals("like", h.getString("sa"));
		assertEquals("http://page.example", h.getString("st"));

		h = hit("gaSetTiming", "{\"category\":\"Load\",\"value\":200,\"variable\":\"List\",\"label\":\"Main\"}");
		assertEquals("timing", h.getString("t"));
		assertEquals("Load", h.getString("utc"));
		assertEquals("200", h.getString("utt"));
		assertEquals("List", h.getString("utv"));
		assertEquals("Main", h.getString("utl"));
	}

	@Test
	public void missingRequiredFieldSendsNothing() throws Exception
	{
		// Each call leaves out fields that the matching test above sends, and each returns null
		// because no hit appears.
		assertEquals(null, hit("gaSetScreenName", "{}"));
		assertEquals(null, hit("gaSetEvent", "{\"category\":\"Battle\"}"));
		assertEquals(null, hit("gaSetSocial", "{\"network\":\"facebook\",\"action\":\"like\"}"));
		assertEquals(null, hit("gaSetTiming", "{\"category\":\"Load\"}"));
		// This holds only if nothing, including Device.start, recorded a "ga" event in this test.
		assertTrue(Events.all("ga").isEmpty());
	}

	@Test
	public void ecommercePurchaseAfterLogin() throws Exception
	{
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":1}}");
		// The reply is "code|json"; splitting with a limit of 2 keeps any '|' inside the JSON.
		JSONObject jObjLogin = new JSONObject(d.awaitUnity("reqLogin").split("\\|", 2)[1]);
		JSONObject jObjItem = jObjLogin.getJSONObject("result").getJSONArray("itemInfoList").getJSONObject(0);
		String strToken = jObjLogin.getJSONObject("result").getJSONObject("loginInfo").getString("token");
		// The login itself records the first "ga" event, a "User Sign In" hit whose uid is the
		// login token.
		JSONObject jObjSignIn = new JSONObject(Events.all("ga").get(0));
		assertEquals("User Sign In", jObjSignIn.getString("ea"));
		assertEquals(strToken, jObjSignIn.getString("uid"));

		String strCode = jObjItem.getString("code");
		// prodActIdx 6 yields a purchase action on a screenview hit with affiliation "GG".
		JSONObject h = hit("gaSetEcommerce", "{\"prodId\":\"" + strCode + "\",\"prodActIdx\":6,\"prodActTrId\":\"TR-1\"}");
		assertEquals("screenview", h.getString("t"));
		assertEquals("purchase", h.getString("pa"));
		assertEquals("TR-1", h.getString("ti"));
		assertEquals("GG", h.getString("ta"));
		assertEquals(strCode, h.getString("pr1id"));
		assertEquals(h.getDouble("pr1pr"), h.getDouble("tr"), 0.0001); // no revenue given: the price
		assertEquals(jObjItem.getDouble("price"), h.getDouble("tr"), 0.0001);
		assertEquals(strToken, h.getString("uid"));

		// An unknown product id sends nothing, and so does action index 8 with a known product.
		assertEquals(null, hit("gaSetEcommerce", "{\"prodId\":\"no-such-item\",\"prodActIdx\":6}"));
		assertEquals(null, hit("gaSetEcommerce", "{\"prodId\":\"" + strCode + "\",\"prodActIdx\":8}"));
	}
}
