/*
 * Runs the SDK's Facebook functions end to end against a simulated Facebook app and the SDK
 * server. Each test starts the host activity, initializes the SDK, signs a test account into
 * FacebookAccount, and then sends Unity messages. Asynchronous jobs go through handleMessage and
 * awaitUnity, which return "0|" followed by JSON; isSocialConnected goes through doMessage, which
 * answers with JSON directly. Login screens and game requests are recorded as "fb" events, server
 * traffic is read through d.server.requests(), and tokens are compared with the values
 * Tokens.issue returns. Because the server keeps Facebook links for the whole run, signInAlice
 * makes a new Facebook id on each call.
 */
package com.bririvik.sdk2.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2.wrapper.PictoSDKWrapper;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Events;
import standin.FacebookAccount;
import standin.Tokens;
import standin.host.Device;

/** The Facebook jobs, through PictoSDKWrapper and FacebookConnector, with the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest
{
	/**
	 * A static count of accounts made so far, shared by every test in the class and never reset,
	 * so no two tests reuse a Facebook id.
	 */
	private static int s_nAccounts;

	/** Alice's Facebook id: a new one for each test, since the SDK server keeps its links for the whole run. */
	private String m_strFbId;

	/** Alice's friends: four play the game (two pages of friends), Finn doesn't. */
	private void signInAlice()
	{
		// The pre-increment runs before the multiply: the first call makes "1001" and the second
		// "2001", so no account id ever equals one of the fixed friend ids 1002 to 1006.
		m_strFbId = String.valueOf(1000 * ++s_nAccounts + 1);
		List<FacebookAccount.Friend> friends = new ArrayList<FacebookAccount.Friend>();
		for (String strFriend : new String[] { "1002:Bob", "1003:Carol", "1004:Dave", "1005:Erin", "1006:Finn:noapp" })
		{
			String[] parts = strFriend.split(":");
			// Only the number of parts decides whether a friend plays the game: "1006:Finn:noapp"
			// has three parts and gets false, and every other entry has two parts and gets true.
			friends.add(new FacebookAccount.Friend(parts[0], parts[1], parts.length == 2));
		}
		// Signing in replaces whichever Facebook account the device had before.
		FacebookAccount.signIn(m_strFbId, "Alice", friends);
	}

	/**
	 * Starts the host and completes reqInitialize, failing the test unless it succeeds, before any
	 * Facebook job runs.
	 */
	private static Device started() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		assertTrue(d.awaitUnity("reqInitialize").contains("\"procResCode\":1"));
		return d;
	}

	/** The JSON of the next result of that func; fails unless Unity got a JSON result. */
	private static JSONObject result(Device d, String strFunc) throws Exception
	{
		String strPayload = d.awaitUnity(strFunc);
		// An error that Unity receives as plain text fails here with the payload as the message,
		// before JSON parsing is attempted.
		assertTrue(strPayload, strPayload.startsWith("0|"));
		// substring(2) drops the two-character "0|" prefix.
		return new JSONObject(strPayload.substring(2));
	}

	/**
	 * Logs in with the given type and returns the loginInfo object; a failed login fails the test
	 * with the full result JSON.
	 */
	private static JSONObject login(Device d, int nType) throws Exception
	{
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":" + nType + "}}");
		JSONObject r = result(d, "reqLogin");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		return r.getJSONObject("result").getJSONObject("loginInfo");
	}

	private static boolean socialConnected(Device d) throws Exception
	{
		// Type 4 asks about the Facebook connection, and doMessage returns the answer
		// synchronously.
		String strOut = d.doMessage("{\"func\":\"isSocialConnected\",\"params\":{\"type\":4}}");
		return new JSONObject(strOut).getJSONObject("result").getBoolean("socialConnected");
	}

	@Test
	public void loginWithTheDeviceAccountUntilLogout() throws Exception
	{
		Device d = started();
		signInAlice();
		// An account signed in on the device does not count as connected until the SDK logs in
		// with it.
		assertFalse(socialConnected(d));

		JSONObject info = login(d, 4);
		assertEquals(4, info.getInt("type"));
		assertEquals(m_strFbId, info.getString("connFbId"));
		// The event records the login screen and the permissions it granted.
		assertTrue(Events.all("fb").toString(), Events.all("fb").contains(
				"login screen: continued as Alice (" + m_strFbId + "), granted [user_friends, public_profile]"));
		// The server saw the token the Facebook login issued for Alice.
		String strToken = Tokens.issue("facebook", m_strFbId);
		assertTrue(d.server.requests().stream().anyMatch(r -> r.params.containsValue(strToken)));
		assertTrue(socialConnected(d));

		// A second login reuses the session, and the same Facebook id finds the same account.
		int nScreens = Events.all("fb").size();
		assertEquals(info.getInt("userIdx"), login(d, 4).getInt("userIdx"));
		// An unchanged count of "fb" events shows the second login opened no login screen.
		assertEquals(nScreens, Events.all("fb").size());

		// The token is kept so it can be restored after logout.
		AccessToken token = AccessToken.getCurrentAccessToken();
		d.doMessage("{\"func\":\"logout\"}");
		assertFalse(socialConnected(d));
		// Logout clears the current Facebook access token as well as the connection.
		assertNull(AccessToken.getCurrentAccessToken());

		// A token again, before its profile is fetched: no picture yet, then Alice's.
		AccessToken.setCurrentAccessToken(token);
		FacebookConnector fb = PictoSDKWrapper.getInstance().getFacebookConnector();
		// With a token restored but no profile fetched yet, there is no picture URL.
		assertNull(fb.getPictureUrl(50, 50));
		// Running the pending work fetches the profile, after which the URL is built from the id
		// and the requested size.
		d.idle();
		assertEquals("https://graph.facebook.com/" + m_strFbId + "/picture?height=50&width=50", fb.getPictureUrl(50, 50));
	}

	@Test
	public void loginWithoutAnAccountIsCancelled() throws Exception
	{
		Device d = started();
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":4}}");
		JSONObject r = result(d, "reqLogin");
		// -3 is the cancel code; it is used when no Facebook account is signed in on the device.
		assertEquals(-3, r.getInt("procResCode"));
		assertEquals("Facebook login - Canceled.", r.getString("resMsg"));
		assertTrue(Events.all("fb").contains("login screen: no Facebook account on this device, login cancelled"));
		assertFalse(socialConnected(d));
	}

	@Test
	public void connectSocialAfterAGuestLoginThenDisconnect() throws Exception
	{
		Device d = started();
		signInAlice();
		// Not logged in: nothing to connect to.
		d.handleMessage("{\"func\":\"reqConnectSocial\",\"params\":{\"type\":4,\"width\":50,\"height\":50}}");
		JSONObject r = result(d, "reqConnectSocial");
		assertEquals(-1, r.getInt("procResCode"));
		assertTrue(r.getString("resMsg").startsWith("Facebook social SDK connection failed."));
		d.handleMessage("{\"func\":\"reqDisconnectSocial\",\"params\":{\"type\":4}}");
		assertEquals("Delete Social connection failed. Please check login status.", result(d, "reqDisconnectSocial").getString("resMsg"));

		// A guest login that the Facebook account is then linked to.
		JSONObject guest = login(d, 1);
		d.handleMessage("{\"func\":\"reqConnectSocial\",\"params\":{\"type\":4,\"width\":50,\"height\":50}}");
		r = result(d, "reqConnectSocial");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		JSONObject fb = r.getJSONObject("result");
		assertEquals(4, fb.getInt("type"));
		assertEquals(m_strFbId, fb.getString("id"));
		assertEquals("Alice", fb.getString("name"));
		// The picture URL carries the width and height from the request.
		assertEquals("https://graph.facebook.com/" + m_strFbId + "/picture?height=50&width=50", fb.getString("url"));
		assertEquals(50, fb.getInt("width"));
		assertEquals(50, fb.getInt("height"));
		assertTrue(socialConnected(d));

		d.handleMessage("{\"func\":\"reqDisconnectSocial\",\"params\":{\"type\":4}}");
		r = result(d, "reqDisconnectSocial");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		assertEquals(0x0504, r.getJSONObject("result").getInt("type"));	// the login type itself, not the account type
		assertFalse(socialConnected(d));
		assertNull(AccessToken.getCurrentAccessToken());
		// The link is gone: Alice's Facebook login now finds another account than the guest's.
		assertNotEquals(guest.getInt("userIdx"), login(d, 4).getInt("userIdx"));
	}

	@Test
	public void changeGuestAccountToFacebook() throws Exception
	{
		Device d = started();
		signInAlice();
		// Not a guest: refused at once.
		d.handleMessage("{\"func\":\"reqChangeGuestAccount\",\"params\":{\"type\":4}}");
		// Only a logged-in guest can be changed; with no login the request is refused at once.
		JSONObject r = result(d, "reqChangeGuestAccount");
		assertEquals(-1, r.getInt("procResCode"));
		assertEquals("Change Guest to Facebook account failed. Please check login status.", r.getString("resMsg"));

		JSONObject guest = login(d, 1);
		// The guest links Alice first: the id is its own, so the change takes it.
		d.handleMessage("{\"func\":\"reqConnectSocial\",\"params\":{\"type\":4,\"width\":50,\"height\":50}}");
		// The guest links the Facebook account first.
		assertEquals(1, result(d, "reqConnectSocial").getInt("procResCode"));
		d.handleMessage("{\"func\":\"reqChangeGuestAccount\",\"params\":{\"type\":4}}");
		r = result(d, "reqChangeGuestAccount");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		JSONObject info = r.getJSONObject("result").getJSONObject("loginInfo");
		assertEquals(m_strFbId, info.getString("connFbId"));
		assertEquals("Alice", info.getString("userName"));
		// The guest account itself becomes the Facebook account: its userIdx is kept.
		assertEquals(guest.getInt("userIdx"), info.getInt("userIdx"));
		// Alice's Facebook login now finds the former guest account.
		assertEquals(guest.getInt("userIdx"), login(d, 4).getInt("userIdx"));
	}

	@Test
	public void friendsListAcrossPages() throws Exception
	{
		Device d = started();
		signInAlice();
		// This request is reused below, with its path swapped for one the Graph API rejects.
		String strAsk = "{\"func\":\"reqGetFbFriendsList\",\"params\":{\"friendsType\":\"/me/friends\",\"width\":10,\"height\":10}}";
		d.handleMessage(strAsk);
		JSONObject r = result(d, "reqGetFbFriendsList");
		assertEquals(-1, r.getInt("procResCode"));
		// Friend lists need a Facebook login first.
		assertEquals("Facebook SDK is not connected.", r.getString("resMsg"));

		login(d, 4);
		d.handleMessage(strAsk);
		r = result(d, "reqGetFbFriendsList");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		JSONArray friends = r.getJSONObject("result").getJSONArray("friendsList");
		// Only the four friends who play are listed, gathered from both pages of friends; the
		// friend without the game is left out.
		assertEquals(friends.toString(), 4, friends.length());
		String[] names = { "Bob", "Carol", "Dave", "Erin" };
		for (int i = 0; i < 4; i++)
		{
			JSONObject f = friends.getJSONObject(i);
			// The friends come back in sign-in order, so index i has id 1002 + i.
			assertEquals(String.valueOf(1002 + i), f.getString("id"));
			assertEquals(names[i], f.getString("name"));
			JSONObject picture = f.getJSONObject("picture").getJSONObject("data");
			assertEquals(10, picture.getInt("width"));
			assertEquals(10, picture.getInt("height"));
			// Each picture URL is built from the friend's id and the requested size.
			assertEquals("https://graph.facebook.com/" + f.getString("id") + "/picture?height=10&width=10", picture.getString("url"));
		}

		// A path the Graph API doesn't know is an error.
		d.handleMessage(strAsk.replace("/me/friends", "/me/enemies"));
		r = result(d, "reqGetFbFriendsList");
		assertEquals(-1, r.getInt("procResCode"));
		// The Graph API's error text is passed on in resMsg.
		assertTrue(r.getString("resMsg"), r.getString("resMsg").contains("Unknown path components: /me/enemies"));
	}

	@Test
	public void gameRequests() throws Exception
	{
		Device d = started();
		signInAlice();
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"hi\",\"recipientList\":[\"1002\"],\"filter\":0}}");
		JSONObject r = result(d, "reqFbGameRequest");
		assertEquals(-1, r.getInt("procResCode"));
		// Game requests need a Facebook login first.
		assertEquals("Facebook SDK is not connected.", r.getString("resMsg"));

		login(d, 4);
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"hi\",\"recipientList\":[\"1002\",\"1003\"],\"filter\":0}}");
		r = result(d, "reqFbGameRequest");
		assertEquals(r.toString(), 1, r.getInt("procResCode"));
		String strRequestId = r.getString("resMsg");
		// The request id comes back in resMsg and is made of digits only.
		assertTrue(strRequestId, strRequestId.matches("\\d+"));
		assertEquals("[\"1002\",\"1003\"]", r.getJSONObject("result").getJSONArray("recipientList").toString());
		assertTrue(Events.all("fb").contains("game request " + strRequestId + " from Alice \"hi\" sent to [1002, 1003]"));

		// No recipients: the filter picks them (2: friends who don't play yet).
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"join\",\"filter\":2}}");
		r = result(d, "reqFbGameRequest");
		// Filter 2 chooses friends who do not play yet, which leaves only id 1006.
		assertEquals("[\"1006\"]", r.getJSONObject("result").getJSONArray("recipientList").toString());
		// Each request gets a new id.
		assertNotEquals(strRequestId, r.getString("resMsg"));

		// No filter: refused before anything is sent.
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"hi\",\"recipientList\":[\"1002\"]}}");
		// A missing filter is refused as invalid parameters, so the result is plain text and not
		// JSON.
		assertEquals("-1|Invalid requestFbGameRequest parameters.", d.awaitUnity("reqFbGameRequest"));

		// Nobody to send to (no friends at all now): the request screen is cancelled.
		FacebookAccount.signIn(m_strFbId, "Alice", new ArrayList<FacebookAccount.Friend>());
		// After signing in again with no friends, filter 0 finds nobody to send to, and the
		// request screen is cancelled with -3.
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"hi\",\"filter\":0}}");
		r = result(d, "reqFbGameRequest");
		assertEquals(-3, r.getInt("procResCode"));
		assertEquals("Canceled.", r.getString("resMsg"));

		// Signed out of the Facebook app meanwhile: the request screen reports an error.
		FacebookAccount.signOut();
		d.handleMessage("{\"func\":\"reqFbGameRequest\",\"params\":{\"msg\":\"hi\",\"filter\":1}}");
		r = result(d, "reqFbGameRequest");
		assertEquals(-1, r.getInt("procResCode"));
		assertEquals("Game request failed: no Facebook account is signed in on this device.", r.getString("resMsg"));
	}
}
