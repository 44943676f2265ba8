/*
 * The start: a Unity host console. It does Unity's and the device's part and no more: it starts the SDK
 * server stand-in and the chosen activity under Robolectric, reads lines from standard input and prints
 * every message the SDK sends Unity, every screen, dialog and notification.
 *
 * Its lines (do, handle, press, button, back, wait, screen, nav, facebook, google, gpg, push, referrer, alarm,
 * process, permission, quit) are listed in README.md.
 *
 * Run: mvn -q test-compile exec:java [-Dexec.args=sample]
 */
package standin.host;

import android.app.Activity;
import android.content.DialogInterface;

import com.bririvik.ladyknights.google.gl.UnityPlayerNativeActivity;
import com.bririvik.sdk2sample.PictoSDK2SampleUnity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Events;

@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	private static final String END = "\u0000end";

	public static void main(String[] args)
	{
		System.setProperty("unityhost.activity", args.length > 0 ? args[0] : "game");
		boolean bOk = JUnitCore.runClasses(UnityHost.class).wasSuccessful();
		System.exit(bOk ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		Class<? extends Activity> cls = "sample".equals(System.getProperty("unityhost.activity"))
				? PictoSDK2SampleUnity.class : UnityPlayerNativeActivity.class;
		Events.listener = (strKind, strText) -> System.out.println("[" + strKind + "] " + strText);
		System.out.println("Starting " + cls.getSimpleName() + " ...");
		Device d = Device.start(cls);
		System.out.println("Ready. SDK server at " + d.server.baseUrl() + ". Type a line (do/handle {json}, press, button, back, wait, screen, quit).");

		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8")))
			{
				String strLine;
				while ((strLine = in.readLine()) != null)
					lines.put(strLine);
			}
			catch (Exception e)
			{
				// standard input closed
			}
			lines.add(END);
		}, "console-input");
		reader.setDaemon(true);
		reader.start();

		while (true)
		{
			String strLine = lines.poll(100, TimeUnit.MILLISECONDS);
			if (strLine == null)
			{
				// Nothing typed: time passes on the device as it does here.
				d.tick(100);
				continue;
			}
			if (strLine.equals(END))
				break;
			strLine = strLine.trim();
			if (strLine.length() == 0 || strLine.startsWith("#"))
				continue;
			String strWord = strLine.split("\\s+", 2)[0];
			String strRest = strLine.substring(strWord.length()).trim();
			try
			{
				if (!command(d, strWord, strRest))
					break;
			}
			catch (Exception | AssertionError e)
			{
				System.out.println("! " + e);
			}
		}
		// Let what was started finish before the console closes.
		d.tick(1000);
	}

	/** Runs one console line; false ends the console. */
	private static boolean command(Device d, String strWord, String strRest) throws Exception
	{
		switch (strWord)
		{
			case "do":
				System.out.println("=> " + d.doMessage(strRest));
				break;
			case "handle":
				System.out.println("=> " + (d.handleMessage(strRest) ? "queued" : "not queued"));
				break;
			case "press":
				d.pressView(strRest);
				break;
			case "button":
				d.pressButton("negative".equals(strRest) ? DialogInterface.BUTTON_NEGATIVE
						: "neutral".equals(strRest) ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
				break;
			case "back":
				d.pressBack();
				break;
			case "wait":
				d.tick(Long.parseLong(strRest));
				break;
			case "screen":
				System.out.println(d.describe(d.top()));
				break;
			case "process":
				Device.runProcess(strRest);
				System.out.println("[device] process " + strRest + " runs");
				break;
			case "permission":
				if (!strRest.equals("allow") && !strRest.equals("deny"))
					throw new IllegalArgumentException("permission allow|deny");
				d.answerPermission(strRest.equals("allow"));
				break;
			case "quit":
				return false;

			// ---------- area commands ----------

			case "push":
				PushConsole.push(d, strRest);
				break;
			case "referrer":
				PushConsole.referrer(d, strRest);
				break;
			case "alarm":
				PushConsole.alarm(d, strRest);
				break;
			case "nav":
				WebNav.nav(d, strRest);
				break;
			case "facebook":
				String strFbUsage = standin.FacebookAccount.consoleLine(strRest);
				if (strFbUsage != null)
					System.out.println("! " + strFbUsage);
				break;
			case "google":
				String strGoogleUsage = standin.GoogleAccount.consoleLine(strRest);
				if (strGoogleUsage != null)
					System.out.println("! " + strGoogleUsage);
				break;
			case "gpg":
				String strGpgError = standin.PlayGamesScreen.answer(d.top(), strRest);
				if (strGpgError != null)
					System.out.println("! " + strGpgError);
				d.idle();
				break;

			default:
				System.out.println("! unknown line: " + strWord);
		}
		return true;
	}
}
