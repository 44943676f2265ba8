/*
 * Runs Google sign-in and the Play Games functions through Unity messages. started sets a Google
 * account on the device, or none, and completes reqInitialize. handle sends a message
 * asynchronously and parses the JSON after "0|", while doMsg uses doMessage and gets its JSON back
 * at once. GoogleAccount keeps each account's unlocked achievements, steps, best scores and saved
 * games in memory for the whole run, and the tests read them back through GoogleAccount.of.
 * Sign-in is recorded as "gpg" events and Play Games screens as "screen" events, with
 * PlayGamesScreen as the activity shown for those screens.
 */
package com.bririvik.sdk2.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Events;
import standin.GoogleAccount;
import standin.PlayGamesScreen;
import standin.Tokens;
import standin.host.Device;

/** The Google+ / Play Games jobs, through PictoSDKWrapper and GooglePlusConnector, with the Google stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusJobsTest
{
	// Play Games data stays in memory per account for the whole run, so each test has its own account.
	private static Device started(String strGoogleId) throws Exception
	{
		// Passing null leaves the device without a Google account; otherwise the account gets a
		// display name and photo URL built from its id.
		Device d = Device.start(UnityPlayerNativeActivity.class);
		if (strGoogleId != null)
			GoogleAccount.set(strGoogleId, "Gina " + strGoogleId, "https://photos.example/" + strGoogleId + ".jpg");
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		assertTrue(d.awaitUnity("reqInitialize").contains("\"procResCode\":1"));
		return d;
	}

	private static JSONObject result(Device d, String strFunc) throws Exception
	{
		String strPayload = d.awaitUnity(strFunc);
		assertTrue(strPayload, strPayload.startsWith("0|"));
		return new JSONObject(strPayload.substring(2));
	}

	private static JSONObject handle(Device d, String strFunc, String strParams) throws Exception
	{
		// strParams is pasted in as it is, so it must be the text of a JSON object.
		d.handleMessage("{\"func\":\"" + strFunc + "\",\"params\":" + strParams + "}");
		return result(d, strFunc);
	}

	private static JSONObject doMsg(Device d, String strFunc, String strParams) throws Exception
	{
		return new JSONObject(d.doMessage("{\"func\":\"" + strFunc + "\",\"params\":" + strParams + "}"));
	}

	/**
	 * Checks the result code, and the message too unless strMsg is null.
	 */
	private static void assertResult(int nCode, String strMsg, JSONObject r) throws Exception
	{
		assertEquals(r.toString(), nCode, r.getInt("procResCode"));
		if (strMsg != null)
			assertEquals(strMsg, r.getString("resMsg"));
	}

	/**
	 * Fails the test unless the login succeeds, then returns its loginInfo.
	 */
	private static JSONObject login(Device d, int nType) throws Exception
	{
		JSONObject r = handle(d, "reqLogin", "{\"type\":" + nType + "}");
		assertResult(1, null, r);
		return r.getJSONObject("result").getJSONObject("loginInfo");
	}

	private static boolean connected(Device d) throws Exception
	{
		// Type 3 asks about the Google connection.
		return doMsg(d, "isSocialConnected", "{\"type\":3}").getJSONObject("result").getBoolean("socialConnected");
	}

	@Test
	public void loginWithTheDeviceAccountThenPlayGames() throws Exception
	{
		Device d = started("g-login");
		assertFalse(connected(d));

		JSONObject info = login(d, 3);
		assertEquals(3, info.getInt("type"));
		assertEquals("g-login", info.getString("connGpId"));
		// The sign-in event shows the display name and then the id.
		assertTrue(Events.all("gpg").contains("Google sign-in: signed in as Gina g-login (g-login)."));
		String strToken = Tokens.issue("google", "g-login");
		assertTrue(d.server.requests().stream().anyMatch(r -> r.params.containsValue(strToken)));
		assertTrue(connected(d));

		// A second login needs no screen, and the same Google id finds the same account.
		int nSignIns = Events.all("gpg").size();
		assertEquals(info.getInt("userIdx"), login(d, 3).getInt("userIdx"));
		// No new "gpg" event shows that the second login needed no sign-in screen.
		assertEquals(nSignIns, Events.all("gpg").size());

		// These Play Games calls are synchronous and answer "Success." at once.
		assertResult(1, "Success.", doMsg(d, "gpgUnlockAchiev", "{\"gpgItemId\":\"a1\"}"));
		assertResult(1, "Success.", doMsg(d, "gpgIncrementAchiev", "{\"gpgItemId\":\"a2\",\"gpgAchievStep\":2}"));
		assertResult(1, "Success.", doMsg(d, "gpgSubmitScore", "{\"gpgItemId\":\"l1\",\"gpgScore\":100}"));
		JSONObject r = doMsg(d, "gpgIncrementAchiev", "{\"gpgItemId\":\"a2\"}");
		assertResult(-1, null, r);
		// Without gpgAchievStep, parsing fails and the JSONException text is returned with -1.
		assertTrue(r.getString("resMsg"), r.getString("resMsg").startsWith("JSON exception:org.json.JSONException"));

		GoogleAccount account = GoogleAccount.of("g-login");
		assertTrue(account.m_setUnlocked.contains("a1"));
		assertTrue(Events.all("gpg").contains("Achievement unlocked: a1"));
		// Increments are stored as the step count and scores as a best score per leaderboard.
		assertEquals(Integer.valueOf(2), account.m_mapSteps.get("a2"));
		assertEquals(Long.valueOf(100), account.m_mapBestScores.get("l1"));

		// The screens open from doNativeMessage too; closing them reports nothing.
		assertResult(1, "Success.", doMsg(d, "gpgShowAchiev", "{}"));
		assertTrue(d.top() instanceof PlayGamesScreen);
		assertTrue(Events.all("screen").toString(), Events.all("screen").stream().anyMatch(e -> e.contains("a1 unlocked")));
		d.pressBack();
		assertResult(1, "Success.", doMsg(d, "gpgShowLeaderBoard", "{}"));
		assertTrue(Events.all("screen").stream().anyMatch(e -> e.contains("l1: best 100")));
		d.pressBack();
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);
		// Closing screens opened this way sends nothing to Unity.
		assertFalse(Events.all("unity").stream().anyMatch(e -> e.contains("reqLaunchSocialFunc")));

		// After the screens, the session is back (onStart reconnects it); logout ends it.
		assertTrue(connected(d));
		d.doMessage("{\"func\":\"logout\"}");
		assertFalse(connected(d));
		// After logout, Play Games calls are refused until there is a new login.
		assertResult(-1, "G+ login first.", doMsg(d, "gpgUnlockAchiev", "{\"gpgItemId\":\"a3\"}"));
	}

	@Test
	public void withoutAnAccountLoginIsCancelledAndGamesNeedALogin() throws Exception
	{
		Device d = started(null);
		// With no device account, the sign-in is cancelled with -3.
		assertResult(-3, "Google+ login - Canceled.", handle(d, "reqLogin", "{\"type\":3}"));
		assertTrue(Events.all("gpg").contains("Google sign-in: no Google account on this device, cancelled."));
		assertFalse(connected(d));

		assertResult(-1, "G+ login first.", doMsg(d, "gpgUnlockAchiev", "{\"gpgItemId\":\"a1\"}"));
		assertResult(-1, "G+ login first.", doMsg(d, "gpgIncrementAchiev", "{\"gpgItemId\":\"a2\",\"gpgAchievStep\":2}"));
		assertResult(-1, "G+ login first.", doMsg(d, "gpgSubmitScore", "{\"gpgItemId\":\"l1\",\"gpgScore\":100}"));
		assertResult(-1, "G+ login first.", doMsg(d, "gpgShowAchiev", "{}"));
		assertResult(-1, "G+ login first.", doMsg(d, "gpgShowLeaderBoard", "{}"));
		// Launch codes 1 to 3 are refused with a message that differs in wording from the Play
		// Games calls above.
		for (int nCode = 1; nCode <= 3; nCode++)
			assertResult(-1, "Google+ login first.", handle(d, "reqLaunchSocialFunc", "{\"launchCode\":" + nCode + "}"));
		d.handleMessage("{\"func\":\"reqLaunchSocialFunc\",\"params\":{\"launchCode\":9}}");
		// Code 9 is outside the accepted codes and is refused as invalid parameters, in plain
		// text.
		assertEquals("-1|Invalid requestLaunchSocialFunc parameters.", d.awaitUnity("reqLaunchSocialFunc"));
		// Loading saved data also needs a login.
		assertResult(-1, "Google+ login first.", handle(d, "reqGameData", "{\"bSave\":false,\"saveName\":\"s1\"}"));
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);
	}

	@Test
	public void connectSocialAndChangeGuestAccount() throws Exception
	{
		// With no login, connecting and changing a guest are both refused.
		Device d = started("g-link");
		// Not logged in: nothing to connect to, and no guest to change.
		assertResult(-1, "Google+ social SDK connection failed. Please check login status.",
				handle(d, "reqConnectSocial", "{\"type\":3}"));
		assertResult(-1, "Change Guest to Google+ account failed. Please check login status.",
				handle(d, "reqChangeGuestAccount", "{\"type\":3}"));

		JSONObject guest = login(d, 1);
		// Connecting links the Google id to the guest logged in just before.
		JSONObject r = handle(d, "reqConnectSocial", "{\"type\":3,\"width\":50,\"height\":50}");
		assertResult(1, null, r);
		JSONObject gp = r.getJSONObject("result");
		assertEquals(3, gp.getInt("type"));
		assertEquals("g-link", gp.getString("id"));
		assertEquals("Gina g-link", gp.getString("name"));
		// The photo URL is the one set on the device account.
		assertEquals("https://photos.example/g-link.jpg", gp.getString("url"));
		assertTrue(connected(d));
		// The guest account is now the one the Google id logs in to.
		assertEquals(guest.getInt("userIdx"), login(d, 3).getInt("userIdx"));

		// Another device account changes a new guest account into a Google+ account.
		d.doMessage("{\"func\":\"logout\"}");
		// Switching the device to another Google account before the next guest login, so the
		// change below uses a new id.
		GoogleAccount.set("g-change", "Gus", null);
		JSONObject guest2 = login(d, 1);
		r = handle(d, "reqChangeGuestAccount", "{\"type\":3}");
		assertResult(1, null, r);
		JSONObject info = r.getJSONObject("result").getJSONObject("loginInfo");
		assertEquals("g-change", info.getString("connGpId"));
		// The new guest's userIdx is kept, so the guest account itself becomes the Google+
		// account.
		assertEquals(guest2.getInt("userIdx"), info.getInt("userIdx"));
		assertTrue(connected(d));
	}

	@Test
	public void launchSocialScreens() throws Exception
	{
		Device d = started("g-screens");
		login(d, 3);
		// Saves s1 first, so the saved-games screen below has an existing save to offer.
		assertResult(1, "Success.", handle(d, "reqGameData", "{\"bSave\":true,\"saveName\":\"s1\",\"saveDesc\":\"first\",\"saveData\":\"AQ==\"}"));

		// Codes 1 and 2 open a Play Games screen; backing out reports success.
		for (int nCode = 1; nCode <= 2; nCode++)
		{
			d.handleMessage("{\"func\":\"reqLaunchSocialFunc\",\"params\":{\"launchCode\":" + nCode + "}}");
			assertTrue(d.top() instanceof PlayGamesScreen);
			d.pressBack();
			assertResult(1, "Success.", result(d, "reqLaunchSocialFunc"));
		}

		// Saved games: a new save, an existing one, or backing out.
		d.handleMessage("{\"func\":\"reqLaunchSocialFunc\",\"params\":{\"launchCode\":3}}");
		// The saved-games screen lists a new-save choice along with s1 and its size.
		assertTrue(Events.all("screen").stream().anyMatch(e -> e.contains("[new save]") && e.contains("s1: first, 1 bytes")));
		assertEquals(null, PlayGamesScreen.answer(d.top(), "new"));
		// Running the pending work delivers the result of the choice to Unity.
		d.idle();
		JSONObject r = result(d, "reqLaunchSocialFunc");
		assertResult(1, "Success.", r);
		assertTrue(r.getJSONObject("result").getBoolean("bSave"));
		// A new save gets a generated name that starts with "snapshot-".
		assertTrue(r.getJSONObject("result").getString("saveName").startsWith("snapshot-"));

		d.handleMessage("{\"func\":\"reqLaunchSocialFunc\",\"params\":{\"launchCode\":3}}");
		assertEquals(null, PlayGamesScreen.answer(d.top(), "pick s1"));
		d.idle();
		r = result(d, "reqLaunchSocialFunc");
		assertResult(1, "Success.", r);
		// Picking an existing save reports bSave false along with its name.
		assertFalse(r.getJSONObject("result").getBoolean("bSave"));
		assertEquals("s1", r.getJSONObject("result").getString("saveName"));

		d.handleMessage("{\"func\":\"reqLaunchSocialFunc\",\"params\":{\"launchCode\":3}}");
		d.pressBack();
		// Backing out of the saved-games screen is a cancel, -3.
		assertResult(-3, "Canceled.", result(d, "reqLaunchSocialFunc"));
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);
	}

	@Test
	public void saveThenLoadGameData() throws Exception
	{
		Device d = started("g-data");
		login(d, 3);
		byte[] data = "level=7;gold=1200".getBytes("UTF-8");
		// NO_WRAP keeps the encoding free of line breaks, which could not go unescaped inside the
		// JSON built below.
		String strData = Base64.encodeToString(data, Base64.NO_WRAP);

		assertResult(1, "Success.", handle(d, "reqGameData",
				"{\"bSave\":true,\"saveName\":\"s1\",\"saveDesc\":\"d\",\"saveData\":\"" + strData + "\"}"));
		// The stored save has the description and the decoded bytes that were sent.
		GoogleAccount.SavedGame saved = GoogleAccount.of("g-data").m_mapSavedGames.get("s1");
		assertEquals("d", saved.m_strDesc);
		assertEquals(new String(data, "UTF-8"), new String(saved.m_data, "UTF-8"));

		JSONObject r = handle(d, "reqGameData", "{\"bSave\":false,\"saveName\":\"s1\"}");
		assertResult(1, "Success.", r);
		// trim ignores any whitespace around the returned Base64 text.
		assertEquals(strData, r.getJSONObject("result").getString("saveData").trim());

		r = handle(d, "reqGameData", "{\"bSave\":false,\"saveName\":\"never\"}");
		assertResult(-1, null, r);
		// Loading a name that was never saved fails with -1.
		assertTrue(r.getString("resMsg"), r.getString("resMsg").startsWith("Snapshot load failed: 26570"));
		// Even on failure, the result carries an empty saveData.
		assertEquals("", r.getJSONObject("result").getString("saveData"));
		// Missing parameters are refused by the wrapper.
		d.handleMessage("{\"func\":\"reqGameData\",\"params\":{\"bSave\":true,\"saveName\":\"s2\"}}");
		// A save without saveDesc and saveData is refused before any saving starts.
		assertEquals("-1|Invalid requestGameData parameters.", d.awaitUnity("reqGameData"));
	}
}
