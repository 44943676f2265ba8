/*
 * Checks push handling on a started Device: registration after reqInitialize, how incoming
 * messages become notifications, taps and dismissals, the alarm notification, the install referrer
 * and sendGCM. PushConsole injects messages, notification taps and dismissals, alarms and
 * referrers; results are read from the NotificationManager shadow, the PushMsgBox unread count in
 * shared preferences, the Events kinds "service", "popup", "notify", "screen" and "ga", and the
 * requests d.server recorded. The message notifications checked here sit at id 0 and the alarm at
 * 111, so each read sees the latest state. setUp turns logging on because registration is detected
 * through a log line.
 */
package com.bririvik.sdk2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.gcm.PictoGCM;
import com.bririvik.sdk2.util.LogUtil;
import com.google.android.gms.iid.InstanceID;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Events;
import standin.host.Device;
import standin.host.PushConsole;
import standin.server.Request;

/** Push registration, push notifications (tap, dismiss, popup), the alarm, the install referrer, sendGCM. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	private Device d;
	private Context app;

	@Before
	public void setUp() throws Exception
	{
		d = Device.start(UnityPlayerNativeActivity.class);
		app = RuntimeEnvironment.getApplication();
		LogUtil.m_bShowLog = true; // message 10 is seen in the log
	}

	private void push(String strJson) throws Exception
	{
		PushConsole.message(d, new JSONObject(strJson));
	}

	private Notification notification(int nId)
	{
		// The shadow returns what is posted under that id, or null once it has been cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(nId);
	}

	private int unread()
	{
		// Reads 0 when the count was never written.
		return app.getSharedPreferences(PushMsgBox.PREF_NAME, Context.MODE_PRIVATE).getInt(PushMsgBox.KEY_UNREAD_COUNT, 0);
	}

	private int drawable(String strName)
	{
		// Resource id by name, compared against the notification's small icon.
		return app.getResources().getIdentifier(strName, "drawable", app.getPackageName());
	}

	private static boolean logged(String strTag, String strMsg)
	{
		// Only an exact message match under the tag counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(strTag))
			if (item.msg.equals(strMsg))
				return true;
		return false;
	}

	@Test
	public void registrationAfterInitialize() throws Exception
	{
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		// Registration finishes later than the reply, so the loop ticks in 200 ms steps for up to
		// 15 seconds and stops as soon as the log line appears; the assertion below fails if the
		// deadline passes first.
		long lDeadline = System.currentTimeMillis() + 15000;
		while (!logged("PictoWrapper", "ON_REGISTER_GCM") && System.currentTimeMillis() < lDeadline)
			d.tick(200);

		assertTrue(Events.all("service").contains("RegistrationIntentService started"));
		assertTrue("message 10 follows the registration", logged("PictoWrapper", "ON_REGISTER_GCM"));
		PictoSDK sdk = PictoSDK.getInstance();
		// The token is read again with the same sender id and scope to compare with the
		// devicetoken parameter.
		String strToken = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
		// Map equality requires exactly these seven parameters, including channel "4" and
		// appversion "1.0.0", and no others.
		assertEquals(Map.of("clientid", sdk.getDeviceId(app), "devicetoken", strToken, "appname", sdk.getPushCode(), "appversion", "1.0.0",
				"channel", "4", "phone_model", Build.MODEL, "lang", sdk.getLangCode()), d.server.lastRequest("/gcm/gcm.php").params);
		assertTrue(sdk.getPushCode().length() > 0);

		// A later resume with the same channel does not register again.
		PictoGCM.initialize();
		d.idle();
		// Only one registration service start was recorded.
		assertEquals(1, Events.all("service").stream().filter(s -> s.startsWith("RegistrationIntentService")).count());
	}

	@Test
	public void noTokenWithoutNetworkRegistersNothing() throws Exception
	{
		// With no active network no token can be fetched.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Requests made before this point, such as those from Device.start, are left out of the
		// check.
		int nBefore = d.server.requests().size();
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		d.awaitUnity("reqInitialize");
		d.idle();
		assertTrue(Events.all("service").contains("RegistrationIntentService started"));
		List<Request> requests = d.server.requests();
		assertTrue(requests.subList(nBefore, requests.size()).stream().noneMatch(r -> r.path.equals("/gcm/gcm.php")));
	}

	@Test
	public void messagesBecomeNotifications() throws Exception
	{
		// Fields arrive URL-encoded: both "%20" and "+" decode to a space.
		push("{\"ticker\":\"New%20event\",\"msg\":\"Double%20gold%20today\",\"title\":\"Lady+Knights\"}");
		Notification n = notification(0);
		assertEquals("Lady Knights", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double gold today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("New event", n.tickerText.toString());
		// The notification number is the unread count, 1 here with the single-message icon and no
		// inbox lines.
		assertEquals(1, n.number);
		assertEquals(drawable("single_msg_small"), n.getSmallIcon().getResId());
		assertNull(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		// Without gcm_pop_up no popup is shown.
		assertTrue(Events.all("popup").isEmpty());

		// A second one: inbox style with both, the multi-message icons, and a popup when asked.
		push("{\"ticker\":\"t\",\"msg\":\"Boss%20raid\",\"title\":\"Raid\",\"gcm_pop_up\":\"1\"}");
		n = notification(0);
		assertEquals(2, n.number);
		assertEquals("2 new messages", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		// Inbox lines run newest first: the second message above the first.
		assertEquals("Boss raid", lines[0].toString());
		assertEquals("Double gold today", lines[1].toString());
		assertEquals(drawable("multi_msg_small"), n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		// The popup text joins title and message as "title | msg".
		assertEquals(List.of("Raid | Boss raid"), Events.all("popup"));

		// All three empty: skipped, nothing stored or counted.
		int nNotified = Events.all("notify").size();
		// The "notify" count before and after shows nothing was posted, and the unread count stays
		// at 2.
		push("{\"ticker\":\"\",\"msg\":\"\",\"title\":\"\"}");
		assertEquals(nNotified, Events.all("notify").size());
		assertEquals(2, unread());

		// Dismissing clears the count: the next one is a single message again.
		PushConsole.notification(d, false, 0);
		assertEquals(0, unread());
		// Dismissing also removes notification 0.
		assertNull(notification(0));
		push("{\"ticker\":\"t\",\"msg\":\"Again\",\"title\":\"T\"}");
		assertEquals(1, notification(0).number);
		assertEquals(drawable("single_msg_small"), notification(0).getSmallIcon().getResId());
	}

	@Test
	public void tapOpensLinkOrGame() throws Exception
	{
		push("{\"ticker\":\"t\",\"msg\":\"Sale\",\"title\":\"Shop\",\"gcm_on_click\":\"http://shop.example/sale\"}");
		// true taps the notification; false, as in the dismissal above, dismisses it.
		PushConsole.notification(d, true, 0);
		List<String> screens = Events.all("screen");
		assertTrue(screens.toString(), screens.contains("opened android.intent.action.VIEW http://shop.example/sale"));
		// The tap passes through GCMResponseOnClick, which closes after opening the link.
		assertTrue(screens.toString(), screens.stream().anyMatch(s -> s.startsWith("closed GCMResponseOnClick")));
		assertNull("auto-cancelled", notification(0));
		assertEquals("the game's resume cleared the messages", 0, unread());

		Events.clear();
		// Without gcm_on_click a tap brings the game back and opens nothing.
		push("{\"ticker\":\"t\",\"msg\":\"Come back\",\"title\":\"Game\"}");
		PushConsole.notification(d, true, 0);
		screens = Events.all("screen");
		assertTrue(screens.toString(), screens.contains("back to UnityPlayerNativeActivity"));
		assertTrue(screens.toString(), screens.stream().noneMatch(s -> s.startsWith("opened")));
	}

	@Test
	public void alarmNotificationOpensGame() throws Exception
	{
		// An empty alarm argument still posts notification 111 titled "IronLady".
		PushConsole.alarm(d, "");
		Notification n = notification(111);
		assertEquals("IronLady", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		PushConsole.notification(d, true, 111);
		assertTrue(Events.all("screen").contains("back to UnityPlayerNativeActivity"));
		// Tapping returns to the game and removes the alarm notification.
		assertNull(notification(111));
	}

	@Test
	public void installReferrerReachesPictoAndAnalytics() throws Exception
	{
		PushConsole.referrer(d, "utm_source=ads&utm_medium=cpc");
		assertEquals("utm_source=ads&utm_medium=cpc", PictoSDK.getInstance().getGoogleMarketReferrer());
		// The list must be exactly this one entry, so nothing else in this test recorded a "ga"
		// event.
		assertEquals(List.of("{\"campaign\":\"utm_source=ads&utm_medium=cpc\"}"), Events.all("ga"));
	}

	@Test
	public void sendGcmReachesThePushServer() throws Exception
	{
		d.handleMessage("{\"func\":\"reqInitialize\"}"); // the push code comes with it
		d.awaitUnity("reqInitialize");
		// The map below shows the argument order: device uid, ticker, title, message; the '&' and
		// '%' in the message reach the server unchanged.
		PictoGCM.sendGCM("dev-2", "tick", "Hello Kay", "Come play & win 100%");
		// Lets the send finish before the last request is read.
		d.idle();
		assertEquals(Map.of("deviceuid", "dev-2", "appname", PictoSDK.getInstance().getPushCode(), "msg", "Come play & win 100%", "ticker", "tick",
				"title", "Hello Kay"), d.server.lastRequest("/gcm/gcm_message.php").params);
	}
}
