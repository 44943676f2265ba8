/*
 * Runs the account jobs end to end: each test starts a Device, sends a func message, and reads the
 * reply that awaitUnity returns for that func. Replies are "code|json" strings; json() insists on
 * code 0 and info() on procResCode 1 before handing back loginInfo. Picto sign-in goes through a
 * WebViewActivity page, which signInOnPage drives by rewriting the page's URL, while d.server
 * records requests and accounts so tests can check what the SDK sent. Tests share the PictoSDK
 * singleton and the device's guest account, so none may assume a fresh account.
 */
package com.bririvik.sdk2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.activity.WebViewActivity;
import com.bririvik.sdk2.store.StoreManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Events;
import standin.host.Device;
import standin.host.WebNav;
import standin.server.Request;

/** Account jobs: reqLogin, getSavedLoginDataList, reqLoginSaveData, guest change and restore, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest
{
	/**
	 * Appended to generated ids so two sign-ins in one run differ even when the nanoTime part
	 * repeats.
	 */
	private static int s_nIds;

	/** The JSON of a "0|{...}" Unity payload. */
	private static JSONObject json(String strPayload) throws Exception
	{
		// The full payload is the failure message, so a "-1|..." reply shows its text.
		assertTrue(strPayload, strPayload.startsWith("0|"));
		// Drops the two characters "0|" and parses the rest.
		return new JSONObject(strPayload.substring(2));
	}

	private static JSONObject login(Device d, int nType) throws Exception
	{
		// handleMessage returns no reply; it arrives later through awaitUnity, unlike doMessage
		// which returns its result directly.
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":" + nType + "}}");
		return json(d.awaitUnity("reqLogin"));
	}

	private static JSONObject info(JSONObject jObj) throws Exception
	{
		// The whole reply is the failure message, so a refused login shows its procResCode and
		// text.
		assertEquals(jObj.toString(), 1, jObj.getInt("procResCode"));
		return jObj.getJSONObject("result").getJSONObject("loginInfo");
	}

	/** A person signs in on the Picto page on top with a new id (returned); the page then closes. */
	private static String signInOnPage(Device d) throws Exception
	{
		assertTrue(d.top() instanceof WebViewActivity);
		String strPage = WebNav.url(d);
		assertTrue(strPage, strPage.contains("/sdk/account/picto.php?encoded="));
		// For example, nanoTime ending in 12345 on the third call gives "knight12345x3".
		String strId = "knight" + System.nanoTime() % 100000 + "x" + (++s_nIds);
		// Swapping picto.php for pictosignin.php keeps the encoded query and adds id and pw, as if
		// the person had submitted the form.
		WebNav.nav(d, strPage.replace("/picto.php?", "/pictosignin.php?") + "&id=" + strId + "&pw=pw1");
		// The page must have closed once the sign-in went through.
		assertFalse(d.top() instanceof WebViewActivity);
		return strId;
	}

	/** Another device's guest login, straight to the server. */
	private static JSONObject otherDeviceGuest(Device d) throws Exception
	{
		// A deviceID unique per call makes the server create an account that is not this device's
		// guest.
		HttpURLConnection conn = (HttpURLConnection) new URL(d.server.baseUrl() + "/sdk/account/login.php?serviceCode=LKGL&market="
				+ PictoSDK.getInstance().getMarketCode() + "&type=1&deviceID=OTHER" + System.nanoTime()).openConnection();
		String strReply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The server wraps loginInfo in "data", while the SDK's reply to the game wraps it in
		// "result".
		return new JSONObject(strReply).getJSONObject("data").getJSONObject("loginInfo");
	}

	@Test
	public void guestLoginGivesAccountAndItemsAndIsTheSameAccountNextTime() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		JSONObject jObj = login(d, 1);
		JSONObject jInfo = info(jObj);
		assertEquals(1, jInfo.getInt("type"));
		assertTrue(jInfo.getString("restoreCode").length() > 0);
		assertTrue(jInfo.getString("token").length() > 0);
		// Three items come with the login; gem_100 is registered as consumable and no_ads is not.
		assertEquals(3, jObj.getJSONObject("result").getJSONArray("itemInfoList").length());
		assertTrue(StoreManager.isConsumableItem("gem_100"));
		assertFalse(StoreManager.isConsumableItem("no_ads"));
		// The last request to login.php shows the parameters the SDK sent for a guest login.
		Request r = d.server.lastRequest("/sdk/account/login.php");
		assertEquals("LKGL", r.param("serviceCode"));
		assertEquals(PictoSDK.getInstance().getDeviceId(d.main()), r.param("deviceID"));
		assertEquals("1", r.param("type"));
		assertTrue(Events.all("ga").toString().contains("User Sign In"));

		// A second guest login from the same device returns the same account.
		assertEquals(jInfo.getInt("userIdx"), info(login(d, 1)).getInt("userIdx"));
	}

	@Test
	public void pictoLoginThroughThePageItsCancelAndOtherTypes() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// Type 2 opens the Picto page instead of replying at once.
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":2}}");
		String strId = signInOnPage(d);
		JSONObject jInfo = info(json(d.awaitUnity("reqLogin")));
		assertEquals(2, jInfo.getInt("type"));
		assertEquals(strId, jInfo.getString("userName"));
		// The token in the reply is the one the SDK sent to login.php as loginToken.
		assertEquals(jInfo.getString("token"), d.server.lastRequest("/sdk/account/login.php").param("loginToken"));
		assertEquals(2, d.server.accounts.accountByToken(jInfo.getString("token")).getInt("type"));

		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":2}}");
		assertTrue(d.top() instanceof WebViewActivity);
		// Leaving the page with back answers procResCode -3 with "Canceled.".
		d.pressBack();
		JSONObject jCancel = json(d.awaitUnity("reqLogin"));
		assertEquals(-3, jCancel.getInt("procResCode"));
		assertEquals("Canceled.", jCancel.getString("resMsg"));

		// Type 6 starts nothing; type 0 is refused.
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":6}}");
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":0}}");
		// The refusal is a plain "-1|" string, not JSON, so json() is not used on it.
		assertEquals("-1|Invalid requestLogin parameters.", d.awaitUnity("reqLogin"));
	}

	@Test
	public void savedListIsNewestFirstSurvivesRestartLogsInAgainAndEmptiesOnLogout() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		int nGuest = info(login(d, 1)).getInt("userIdx");
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":2}}");
		String strId = signInOnPage(d);
		int nPicto = info(json(d.awaitUnity("reqLogin"))).getInt("userIdx");
		// Newest first: the Picto sign-in is at index 0, and the guest's user name is "Guest"
		// followed by its userIdx.
		String strList = "[{\"type\":2,\"userName\":\"" + strId + "\"},{\"type\":1,\"userName\":\"Guest" + nGuest + "\"}]";
		assertTrue(d.doMessage("{\"func\":\"getSavedLoginDataList\"}").contains("\"loginSaveDataList\":" + strList));

		// A new Device reads the saved list back, but no account is logged in until one is chosen.
		d = Device.start(UnityPlayerNativeActivity.class);
		assertTrue(d.doMessage("{\"func\":\"getSavedLoginDataList\"}").contains("\"loginSaveDataList\":" + strList));
		assertNull(PictoSDK.getInstance().getLoginManager().getCurrentLoginData());

		// saveIdx 1 picks the second entry, the guest; logging in with it moves it to the front of
		// the list.
		d.handleMessage("{\"func\":\"reqLoginSaveData\",\"params\":{\"saveIdx\":1}}");
		assertEquals(nGuest, info(json(d.awaitUnity("reqLogin"))).getInt("userIdx"));
		assertEquals(nGuest, PictoSDK.getInstance().getLoginManager().getSavedLoginDataList().get(0).m_nUserIdx);
		assertEquals(nPicto, PictoSDK.getInstance().getLoginManager().getSavedLoginDataList().get(1).m_nUserIdx);

		// Index 5 is past the two saved entries, so the login fails with procResCode -1.
		d.handleMessage("{\"func\":\"reqLoginSaveData\",\"params\":{\"saveIdx\":5}}");
		assertEquals(-1, json(d.awaitUnity("reqLogin")).getInt("procResCode"));

		// Cleared so that only events from the logout are checked below.
		Events.clear();
		// Logout returns no reply text.
		assertNull(d.doMessage("{\"func\":\"logout\"}"));
		assertTrue(Events.all("ga").toString().contains("User Sign Out"));
		// After logout the reply has no saved list at all, the account type is 0, and social types
		// 3 and 4 report not connected.
		assertFalse(d.doMessage("{\"func\":\"getSavedLoginDataList\"}").contains("loginSaveDataList"));
		assertNull(PictoSDK.getInstance().getLoginManager().getCurrentLoginData());
		assertEquals(0, PictoSDK.getInstance().getLoginManager().getLoginAccountType());
		assertTrue(d.doMessage("{\"func\":\"isSocialConnected\",\"params\":{\"type\":3}}").contains("\"socialConnected\":false"));
		assertTrue(d.doMessage("{\"func\":\"isSocialConnected\",\"params\":{\"type\":4}}").contains("\"socialConnected\":false"));
	}

	@Test
	public void guestChangesToPictoOnlyWhileAGuest() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// Another test may have turned this device's guest into a Picto account: a guest login then makes a new one.
		int nGuest = info(login(d, 1)).getInt("userIdx");
		// Changing a guest to Picto keeps its userIdx and switches the account type to 2.
		d.handleMessage("{\"func\":\"reqChangeGuestAccount\",\"params\":{\"type\":2}}");
		String strId = signInOnPage(d);
		JSONObject jInfo = info(json(d.awaitUnity("reqChangeGuestAccount")));
		assertEquals(nGuest, jInfo.getInt("userIdx"));
		assertEquals(2, jInfo.getInt("type"));
		assertEquals(strId, jInfo.getString("userName"));
		assertEquals(2, PictoSDK.getInstance().getLoginManager().getLoginAccountType());

		// Once the account is Picto, a second change fails with -1 without opening the page.
		d.handleMessage("{\"func\":\"reqChangeGuestAccount\",\"params\":{\"type\":2}}");
		JSONObject jObj = json(d.awaitUnity("reqChangeGuestAccount"));
		assertEquals(-1, jObj.getInt("procResCode"));
		assertEquals("Change Guest to Picto account failed. Please check login status.", jObj.getString("resMsg"));
		assertFalse(d.top() instanceof WebViewActivity);
	}

	@Test
	public void restoreGuestAccountByItsCode() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		int nGuest = info(login(d, 1)).getInt("userIdx");
		JSONObject jOther = otherDeviceGuest(d);
		assertNotEquals(nGuest, jOther.getInt("userIdx"));

		// An unknown code gives procResCode -2 and carries the server's reqResCode -6.
		d.handleMessage("{\"func\":\"reqRestoreGuestAccount\",\"params\":{\"restoreCode\":\"NOSUCHCODE\"}}");
		JSONObject jWrong = json(d.awaitUnity("reqRestoreGuestAccount"));
		assertEquals(-2, jWrong.getInt("procResCode"));
		assertEquals(-6, jWrong.getInt("reqResCode"));

		// Restoring the other device's code switches the current login to that account.
		d.handleMessage("{\"func\":\"reqRestoreGuestAccount\",\"params\":{\"restoreCode\":\"" + jOther.getString("restoreCode") + "\"}}");
		JSONObject jInfo = info(json(d.awaitUnity("reqRestoreGuestAccount")));
		assertEquals(jOther.getInt("userIdx"), jInfo.getInt("userIdx"));
		assertEquals(jOther.getInt("userIdx"), PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_nUserIdx);
		// The device's guest is now the restored one.
		assertEquals(jOther.getInt("userIdx"), info(login(d, 1)).getInt("userIdx"));

		// While logged in as Picto, restoring the same guest code is refused with -1.
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":2}}");
		signInOnPage(d);
		info(json(d.awaitUnity("reqLogin")));
		d.handleMessage("{\"func\":\"reqRestoreGuestAccount\",\"params\":{\"restoreCode\":\"" + jOther.getString("restoreCode") + "\"}}");
		assertEquals(-1, json(d.awaitUnity("reqRestoreGuestAccount")).getInt("procResCode"));
	}
}
