/*
 * Robolectric tests of start-up through a Device helper that starts an activity, sends JSON
 * messages and watches the results. doMessage answers synchronously with a string; handleMessage
 * is asynchronous and its reply is fetched with awaitUnity in the form "code|json". Events records
 * what reached the screen, web views, dialogs and Unity, and d.server records the requests sent.
 * Each check starts its own Device, and the tests check PictoSDK's singleton state after the
 * device has been started.
 */
package com.bririvik.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2.activity.IntroActivity;
import com.bririvik.sdk2.activity.TermsActivity;
import com.bririvik.sdk2.push.PushMsgBox;
import com.bririvik.sdk2sample.PictoSDK2SampleUnity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Events;
import standin.host.Device;
import standin.server.Request;

/** Start-up jobs: the activities' start, the synchronous queries, reqInitialize, the terms, the illegal-tool check, the intros. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest
{
	@Test
	public void bothActivitiesStartTheSdkAndResumeClearsPushMessages() throws Exception
	{
		// The same start-up checks run for both the game activity and the sample activity.
		for (Class<? extends android.app.Activity> cls : List.of(UnityPlayerNativeActivity.class, PictoSDK2SampleUnity.class))
		{
			Context app = org.robolectric.RuntimeEnvironment.getApplication();
			// The unread count is seeded with 3 before the start, so reading 0 afterwards proves
			// that starting and resuming cleared it.
			app.getSharedPreferences(PushMsgBox.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(PushMsgBox.KEY_UNREAD_COUNT, 3).commit();
			Device d = Device.start(cls);
			assertEquals(0, app.getSharedPreferences(PushMsgBox.PREF_NAME, Context.MODE_PRIVATE).getInt(PushMsgBox.KEY_UNREAD_COUNT, 0));
			// The illegal-tool list was asked for at start.
			assertNotNull(d.server.lastRequest("/sdk/service/tools.php"));
		}
	}

	@Test
	public void synchronousQueries() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		String strId = d.doMessage("{\"func\":\"getDeviceId\"}");
		// The device id is 32 uppercase hexadecimal digits inside the JSON reply.
		assertTrue(strId, strId.matches(".*\"deviceId\":\"[0-9A-F]{32}\".*"));
		assertTrue(d.doMessage("{\"func\":\"getGameVersion\"}").contains("1.0.0"));
		assertTrue(d.doMessage("{\"func\":\"setLangCode\",\"params\":{\"lang\":\"en\"}}").contains("\"procResCode\":1"));
		assertTrue(d.doMessage("{\"func\":\"getLangCode\"}").contains("\"en\""));
		String strNoParams = d.doMessage("{\"func\":\"setLangCode\"}");
		// A function that needs parameters and gets none answers with procResCode -1 and the
		// message "NO Parameters.".
		assertTrue(strNoParams, strNoParams.contains("\"procResCode\":-1") && strNoParams.contains("NO Parameters."));
		// Text that is not JSON yields null from doMessage, not an error reply.
		assertNull(d.doMessage("not json"));

		// A second start of the game keeps the stored device id.
		Device again = Device.start(UnityPlayerNativeActivity.class);
		// The whole reply must match, so the id is the one stored at the first start.
		assertEquals(strId, again.doMessage("{\"func\":\"getDeviceId\"}"));
	}

	@Test
	public void initializeAsksTheServerShowsTheIntroThenReports() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		// The check request carries the service code, market, version and package name of the
		// running build.
		Request check = d.server.lastRequest("/sdk/service/check.php");
		assertEquals("LKGL", check.param("serviceCode"));
		assertEquals("GG", check.param("market"));
		assertEquals("1.0.0", check.param("version"));
		assertEquals("com.bririvik.ladyknights.google.gl", check.param("package"));
		// The intro screen must appear before the reply arrives, and the reply is checked after
		// it.
		assertTrue(Events.all("screen").toString(), Events.all("screen").stream().anyMatch(s -> s.startsWith("IntroActivity")));
		String strResult = d.awaitUnity("reqInitialize");
		// The reply starts with code 0 and carries procResCode 1, after which the SDK reports
		// itself initialised.
		assertTrue(strResult, strResult.startsWith("0|") && strResult.contains("\"procResCode\":1"));
		assertTrue(PictoSDK.getInstance().isInit());
		assertTrue(Events.all("screen").contains("closed IntroActivity, back to UnityPlayerNativeActivity"));
		// The permission check asks for GET_ACCOUNTS; once that is denied, the next check says why it is needed.
		assertTrue(Events.all("screen").toString(), Events.all("screen").stream().anyMatch(s -> s.contains("permission [android.permission.GET_ACCOUNTS]")));
		// Denying the requested permission makes the next reqInitialize show the "Need permission"
		// dialog.
		d.answerPermission(false);
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		d.awaitUnity("reqInitialize");
		assertEquals("Need permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		d.handleMessage("{\"func\":\"noSuchFunc\"}");
		// An unknown function name and an unparsable message both reply with -1 and a fixed
		// message.
		assertEquals("-1|Invalid function name.", d.awaitUnity(null));
		d.handleMessage("{oops");
		assertEquals("-1|JSON Message parse error.", d.awaitUnity(null));
	}

	@Test
	public void updateDialogsAndUnknownService() throws Exception
	{
		// Compulsory: the only button opens the download page and closes the game.
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// The version is set to 0.9.0 before reqInitialize, which brings up the compulsory update
		// dialog with no negative button.
		PictoSDK.getInstance().setTestValues("LKGL", "GG", "0.9.0");
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		// Time is advanced so the dialog shows after the check request completes.
		d.tick(5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		d.pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Events.all("screen").toString(), Events.all("screen").contains("opened android.intent.action.VIEW market://details?id=com.bririvik.ladyknights.google.gl"));
		assertTrue(d.main().isFinishing());
		// A compulsory update closes the game without any reply to Unity.
		assertTrue(Events.all("unity").isEmpty());

		// Selective: "No" goes on with the game.
		d = Device.start(UnityPlayerNativeActivity.class);
		PictoSDK.getInstance().setTestValues("LKGL", "GG", "0.9.5");
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		d.tick(5000);
		// The selective dialog holds back the reply until a button is pressed.
		assertTrue(Events.all("unity").isEmpty());
		d.pressButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(d.awaitUnity("reqInitialize").contains("\"procResCode\":1"));

		// An unknown service: the server's error.
		d = Device.start(UnityPlayerNativeActivity.class);
		PictoSDK.getInstance().setTestValues("NOPE", "GG", "1.0.0");
		d.handleMessage("{\"func\":\"reqInitialize\"}");
		String strResult = d.awaitUnity("reqInitialize");
		// An unknown service code gives procResCode -2 with the server's reqResCode -3, and the
		// SDK stays uninitialised.
		assertTrue(strResult, strResult.contains("\"procResCode\":-2") && strResult.contains("\"reqResCode\":-3"));
		assertFalse(PictoSDK.getInstance().isInit());
	}

	@Test
	public void termsAgreementQuitDialogAndDeletion() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		d.handleMessage("{\"func\":\"reqShowTerms\"}");
		assertTrue(d.top() instanceof TermsActivity);
		// Both pages that the settings name are shown.
		assertTrue(Events.all("web").toString(), Events.all("web").stream().anyMatch(s -> s.contains("Lady Knights - Terms of Service"))
				&& Events.all("web").stream().anyMatch(s -> s.contains("Lady Knights - Privacy Policy")));

		// Back asks whether to quit; "No" leaves without agreeing.
		WebView page = d.top().findViewById(d.top().getResources().getIdentifier("wv_picto_terms1_web", "id", d.top().getPackageName()));
		d.pressBack();
		d.pressButton(DialogInterface.BUTTON_NEGATIVE);
		// Leaving through the quit dialog without agreeing replies with procResCode -3.
		assertTrue(d.awaitUnity("reqShowTerms").contains("\"procResCode\":-3"));
		// A page that finishes loading after the screen closed is let be.
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

		d.handleMessage("{\"func\":\"reqShowTerms\"}");
		// Checking one agreement box is not enough; the terms screen stays until both are checked.
		d.pressView("chk_picto_terms1_agreement");
		assertTrue(d.top() instanceof TermsActivity);
		d.pressView("chk_picto_terms2_agreement");
		assertTrue(d.awaitUnity("reqShowTerms").contains("\"procResCode\":1"));
		// With both checked, the reply is success and the agreement is remembered.
		assertTrue(TermsActivity.isAgreedTerms());

		// Agreed: answered at once, no screen.
		d.handleMessage("{\"func\":\"reqShowTerms\"}");
		assertTrue(d.awaitUnity("reqShowTerms").contains("\"procResCode\":1"));
		// Once agreed, reqShowTerms replies at once without opening the screen.
		assertFalse(d.top() instanceof TermsActivity);

		// After deleteTermsAgreement the screen opens again on the next request.
		d.doMessage("{\"func\":\"deleteTermsAgreement\"}");
		d.handleMessage("{\"func\":\"reqShowTerms\"}");
		assertTrue(d.top() instanceof TermsActivity);
	}

	@Test
	public void illegalToolIsCaughtWithTheServersListKeptForTheNextStart() throws Exception
	{
		// Only in the server's list, not in the built-in one.
		Device.runProcess("com.sb.tools.speedhack");

		// The running process is in the server's list only, so the dialog proves that the fetched
		// list was applied.
		Device d = Device.start(UnityPlayerNativeActivity.class);
		// The fresh list arrived after the first check; the SDK checks again on message 11.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Illegal Tools", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("com.sb.tools.speedhack"));
		d.pressButton(DialogInterface.BUTTON_POSITIVE);
		// The dialog's only answer closes the game.
		assertTrue(d.main().isFinishing());

		// The saved list is used at once on the next start, before any refresh.
		int nBefore = d.server.requests().size();
		// A later start with the other activity already reports the tool from the saved list, and
		// it still sends requests to the server.
		Device again = Device.start(PictoSDK2SampleUnity.class);
		assertTrue(Events.all("dialog").toString(), Events.all("dialog").stream().anyMatch(s -> s.contains("com.sb.tools.speedhack")));
		assertTrue(again.server.requests().size() > nBefore);
	}

	@Test
	public void logoAndRatingsIntrosReportWhenDone() throws Exception
	{
		Device d = Device.start(UnityPlayerNativeActivity.class);
		final List<Integer> whats = new ArrayList<Integer>();
		// The handler records each message's what value, so the test can wait for the intros to
		// report completion.
		Handler h = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				whats.add(msg.what);
			}
		};
		PictoSDK.getInstance().initSettings(d.main(), h);

		int nStudioLogo = d.main().getResources().getIdentifier("app_icon", "drawable", d.main().getPackageName());
		// The SDK's generated resource id must match the id resolved by name in the app's
		// resources.
		assertEquals(d.main().getResources().getIdentifier("picto_logo_landscape", "drawable", d.main().getPackageName()),
				com.bririvik.sdk2.res.R.drawable.picto_logo_landscape);
		PictoSDK.getInstance().showIntroLogoActivity(1, nStudioLogo, 0.5f, 0.3f);
		d.idle();
		assertTrue(d.top() instanceof IntroActivity);
		int nVersion = d.top().getResources().getIdentifier("picto_txt_version", "id", d.top().getPackageName());
		String strVersion = ((TextView) d.top().findViewById(nVersion)).getText().toString();
		// The intro screen shows the common module's version and a billing module version.
		assertTrue(strVersion, strVersion.contains("Common Module v1.0.2") && strVersion.contains("Billing Module v"));
		// Time is advanced in 200 ms steps, at most 50 of them (10 s), until message 200 arrives.
		for (int i = 0; i < 50 && !whats.contains(200); i++)
			d.tick(200);
		assertTrue(whats.toString(), whats.contains(200));
		assertFalse(d.top() instanceof IntroActivity);

		PictoSDK.getInstance().showIntroRatingsActivity("picto_game_ratings_12age", 0x3);
		d.idle();
		assertTrue(d.top() instanceof IntroActivity);
		String strRatings = d.describe(d.top());
		assertTrue(strRatings, strRatings.contains("12"));
		// After 1600 ms the ratings intro has sent message 201 and closed.
		d.tick(1600);
		assertTrue(whats.toString(), whats.contains(201));
		assertFalse(d.top() instanceof IntroActivity);
	}
}
