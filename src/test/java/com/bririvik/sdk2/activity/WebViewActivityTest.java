/*
 * Drives the SDK's web-view screens through Unity messages and checks both what the screens show
 * and what is reported back to Unity. Each test starts the host activity with Device.start and
 * sends a func message with handleMessage. It then works the WebViewActivity that comes to the top
 * and reads the result string with awaitUnity. A success result starts with "0|" and carries
 * procResCode 1, while a rejected call gets a plain "-1|" message. WebNav loads pages, Events
 * keeps what each rendered page showed, and config values written through Utils persist between
 * messages, which the once-a-day notice rule depends on.
 */
package com.bririvik.sdk2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Events;
import standin.host.Device;
import standin.host.WebNav;
import standin.server.Request;

/** Web views: the common web view, the notices and their once-a-day rule, customer service. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest
{
	/**
	 * Finds a view in the current top activity by its resource name, resolving the id at run time
	 * with getIdentifier in that activity's package so the tests need no generated id constants.
	 */
	private static View view(Device d, String strId)
	{
		// d.top() is read again on each call, so the lookup always targets whichever activity is
		// on top at that moment, not the one from an earlier step.
		return d.top().findViewById(d.top().getResources().getIdentifier(strId, "id", d.top().getPackageName()));
	}

	/**
	 * Returns the text of the most recently rendered page, taken from the last "web" event.
	 */
	private static String lastWeb()
	{
		List<String> pages = Events.all("web");
		// Returns an empty string when no page was recorded, so callers can use the result in
		// contains() and as an assertion message without a null check.
		return pages.isEmpty() ? "" : pages.get(pages.size() - 1);
	}

	@Test
	public void commonWebViewOpensOnTheUrlWalksItsHistoryAndReportsItsClose() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// Type 2 is the page titled "Notice"; type 1, used below, is "Opening notice", the same
		// type the opening notice requests in the next test.
		String strUrl = d.server.baseUrl() + "/sdk/notice/notice.php?serviceCode=LKGL&market=GG&lang=en&type=2";
		// The URL is pasted into the JSON by plain concatenation, so it must not contain quote
		// characters.
		d.handleMessage("{\"func\":\"reqShowCommonWebView\",\"params\":{\"url\":\"" + strUrl + "\"}}");
		assertTrue(d.top() instanceof WebViewActivity);
		// The screen opens on exactly the URL given, unchanged.
		assertEquals(strUrl, WebNav.url(d));
		// The top bar in the settings' colours; the page's title shows in it once the page has loaded.
		assertEquals(PictoSDK.getInstance().getSettings().webStyle.topBarColor, ((ColorDrawable) view(d, "ll_top_bar").getBackground()).getColor());
		TextView tvTitle = (TextView) view(d, "tv_title");
		assertEquals(PictoSDK.getInstance().getSettings().webStyle.titleTextColor, tvTitle.getCurrentTextColor());
		// An empty target finishes loading the current page; the title is only checked after this
		// step.
		WebNav.nav(d, "");
		assertEquals("Notice", tvTitle.getText().toString());
		// With one page in the history there is nothing to go back to, so the back button starts
		// disabled.
		assertFalse(view(d, "ibtn_history_back").isEnabled());
		// No result reaches Unity while the screen stays open.
		assertTrue(Events.all("unity").isEmpty());

		// A link: history back becomes possible; the back key walks back first, then closes the screen.
		String strUrl2 = d.server.baseUrl() + "/sdk/notice/notice.php?serviceCode=LKGL&market=GG&lang=en&type=1";
		// Following a link adds a second history entry and changes the title to that page's title.
		WebNav.nav(d, strUrl2);
		assertEquals("Opening notice", tvTitle.getText().toString());
		assertTrue(view(d, "ibtn_history_back").isEnabled());
		d.pressView("ibtn_history_back");
		assertEquals(strUrl, WebNav.url(d));
		assertTrue(view(d, "ibtn_history_forward").isEnabled());
		d.pressView("ibtn_history_forward");
		assertEquals(strUrl2, WebNav.url(d));
		d.pressView("ibtn_reload");
		// The shadow counts WebView.reload calls; exactly one shows the reload button reloads once
		// and that none of the navigation above reloaded.
		assertEquals(1, shadowOf(WebNav.webView(d)).getReloadInvocations());
		d.pressBack();
		// The first back-key press only steps back in the page history, so the screen stays open.
		assertTrue(d.top() instanceof WebViewActivity);
		d.pressBack();
		// The second press has no history left, so it closes the screen and reports the close as a
		// success.
		String strResult = d.awaitUnity("reqShowCommonWebView");
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);

		// The close button reports the same way.
		d.handleMessage("{\"func\":\"reqShowCommonWebView\",\"params\":{\"url\":\"" + strUrl + "\"}}");
		d.pressView("ibtn_close");
		strResult = d.awaitUnity("reqShowCommonWebView");
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));

		// No URL: an error, nothing opens.
		d.handleMessage("{\"func\":\"reqShowCommonWebView\",\"params\":{\"url\":\"\"}}");
		// An empty URL is refused before any screen opens: the result is a bare "-1|" message, not
		// JSON.
		assertEquals("-1|Invalid requestShowCommonWebView parameters.", d.awaitUnity("reqShowCommonWebView"));
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);
	}

	@Test
	public void noticesComeFromTheServerAndTheCheckHidesThemForTheDayUnlessForced() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// Today in the yyyyMMdd form the notice rule stores; Locale.US keeps the digits ASCII
		// whatever the device locale is.
		String strToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

		// No params, so the call is not forced and the daily rule applies.
		d.handleMessage("{\"func\":\"reqShowOpeningNotice\"}");
		assertTrue(d.top() instanceof WebViewActivity);
		String strUrl = WebNav.url(d);
		assertTrue(strUrl, strUrl.startsWith(d.server.baseUrl() + "/sdk/notice/notice.php?"));
		WebNav.nav(d, "");
		// The server's record of the last notice.php request shows which notice was asked for.
		Request r = d.server.lastRequest("/sdk/notice/notice.php");
		assertEquals("LKGL", r.param("serviceCode"));
		assertEquals("GG", r.param("market"));
		assertEquals(PictoSDK.getInstance().getLangCode(), r.param("lang"));
		// The opening notice requests type 1.
		assertEquals("1", r.param("type"));
		// The rendered page names its notice between bars.
		assertTrue(lastWeb(), lastWeb().contains("| Opening notice |"));
		// The popup background colour, and the check with its text.
		assertEquals(PictoSDK.getInstance().getSettings().popupBgColor,
				((ColorDrawable) ((android.view.ViewGroup) d.top().findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
		CompoundButton chk = (CompoundButton) view(d, "picto_notice_today_show_chk");
		// The checkbox label comes from a string resource, looked up by name in the same way as
		// the views.
		assertEquals(d.top().getString(d.top().getResources().getIdentifier("picto_notice_today_show", "string", d.top().getPackageName())), chk.getText().toString());

		// Ticked and closed: today's date is stored, and the notice is not shown again today.
		d.pressView("picto_notice_today_show_chk");
		// Pressing the check ticks it; the date is only written when the screen closes.
		assertTrue(chk.isChecked());
		d.pressView("ibtn_close");
		String strResult = d.awaitUnity("reqShowOpeningNotice");
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));
		// Closing with the box ticked writes today's date under the opening notice's key.
		assertEquals(strToday, Utils.getConfig(d.main(), Utils.OPENING_NOTICE_INFO));
		d.handleMessage("{\"func\":\"reqShowOpeningNotice\"}");
		strResult = d.awaitUnity("reqShowOpeningNotice");
		// Asked again on the same day, the call reports success at once without opening anything.
		assertTrue(strResult, strResult.contains("\"procResCode\":1"));
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);

		// The other notice keeps its own date: it shows, and closing it unticked stores nothing.
		d.handleMessage("{\"func\":\"reqShowNotice\",\"params\":{\"bShowForce\":false}}");
		assertTrue(d.top() instanceof WebViewActivity);
		// The regular notice requests type 2.
		assertTrue(WebNav.url(d).endsWith("&type=2"));
		WebNav.nav(d, "");
		d.pressBack();
		strResult = d.awaitUnity("reqShowNotice");
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));
		// Closing with the box unticked writes nothing, so the key stays unset.
		assertNull(Utils.getConfig(d.main(), Utils.NOTICE_INFO));

		// Forced, the opening notice shows anyway; a date of another day does not hide it either.
		d.handleMessage("{\"func\":\"reqShowOpeningNotice\",\"params\":{\"bShowForce\":true}}");
		assertTrue(d.top() instanceof WebViewActivity);
		d.pressView("ibtn_close");
		d.awaitUnity("reqShowOpeningNotice");
		// A stored date other than today's does not hide the notice.
		Utils.setConfig(d.main(), Utils.OPENING_NOTICE_INFO, "20000101");
		d.handleMessage("{\"func\":\"reqShowOpeningNotice\"}");
		// The test ends with this screen open; no result is awaited.
		assertTrue(d.top() instanceof WebViewActivity);
	}

	@Test
	public void customerServiceAsksFirstThenOpensTheEncodedPage() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// Before a login: the page opens without a login token.
		d.handleMessage("{\"func\":\"reqShowCustomerService\"}");
		// Customer service first shows a confirmation dialog, and the page opens only on its
		// positive button.
		d.pressButton(DialogInterface.BUTTON_POSITIVE);
		WebNav.nav(d, "");
		// Before any login, the page reports that it received no login token.
		assertTrue(lastWeb(), lastWeb().contains("login: none (no login token)"));
		d.pressView("ibtn_close");
		d.awaitUnity("reqShowCustomerService");

		// A type 1 login creates the session whose token the page should receive next.
		d.handleMessage("{\"func\":\"reqLogin\",\"params\":{\"type\":1}}");
		String strLogin = d.awaitUnity("reqLogin");
		assertTrue(strLogin, strLogin.contains("\"procResCode\":1"));
		// The token of the current login, compared below with the loginToken the server receives.
		String strToken = PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_strPictoToken;

		// Cancel: the dialog closes and nothing opens.
		d.handleMessage("{\"func\":\"reqShowCustomerService\"}");
		String strMsg = d.main().getString(d.main().getResources().getIdentifier("picto_cs_alert_title_connecting_msg", "string", d.main().getPackageName()));
		// If no dialog was ever shown, null is compared instead, so a missing dialog fails on this
		// assertion rather than with an exception.
		assertEquals(strMsg, ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		d.pressButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(d.top() instanceof UnityPlayerNativeActivity);
		// Cancel both dismisses the dialog and leaves the host activity on top.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// OK: customer/app.php with the encoded parameters and the device id; the page shows what it got.
		d.handleMessage("{\"func\":\"reqShowCustomerService\"}");
		d.pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.top() instanceof WebViewActivity);
		String strDeviceId = PictoSDK.getInstance().getDeviceId(d.main());
		// The parameters travel inside a single encoded query value.
		assertTrue(WebNav.url(d), WebNav.url(d).startsWith(d.server.baseUrl() + "/sdk/customer/app.php?encoded="));
		// The device id is appended at the end, outside the encoded value.
		assertTrue(WebNav.url(d), WebNav.url(d).endsWith("&deviceID=" + strDeviceId));
		WebNav.nav(d, "");
		// The server's record of the request carries the parameters sent inside the encoded value.
		Request r = d.server.lastRequest("/sdk/customer/app.php");
		assertEquals("LKGL", r.param("serviceCode"));
		assertEquals("GG", r.param("market"));
		assertEquals("1.0.0", r.param("version"));
		assertEquals(PictoSDK.getInstance().getLangCode(), r.param("lang"));
		assertEquals(strToken, r.param("loginToken"));
		String strPage = lastWeb();
		assertTrue(strPage, strPage.contains("serviceCode: LKGL") && strPage.contains("deviceID: " + strDeviceId));
		// The page also shows the name of the logged-in account.
		assertTrue(strPage, strPage.contains("login: " + PictoSDK.getInstance().getLoginManager().getCurrentLoginData().m_strName));
		d.pressView("ibtn_close");
		String strResult = d.awaitUnity("reqShowCustomerService");
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));
	}
}
