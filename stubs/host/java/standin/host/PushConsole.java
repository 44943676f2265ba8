/*
 * Host stand-in, the device's side of push messages, notifications, the install referrer and alarms, for
 * the Unity host console's lines and the tests:
 *   push {json}         a push message arrives: the intent com.google.android.c2dm.intent.RECEIVE with the
 *                       message's fields as extras (values as the push server sends them, URL-encoded), to
 *                       the GCM listener service the manifest names for it
 *   push tap [id]       the person taps the notification of that id (0, the push one, when none is given)
 *   push dismiss [id]   the person swipes it away
 *   referrer <text>     Google Play's install broadcast (com.android.vending.INSTALL_REFERRER) with referrer=text
 *   alarm               the alarm goes off: the broadcast to AlarmReceiver
 * Notifications and screens are posted by Device; the push popup (a toast) is posted here as "popup".
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvik.sdk2.PictoSDK;

import java.util.Iterator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Events;

public class PushConsole
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private static Toast s_lastToast;

	/** The console's `push ...` line. */
	public static void push(Device d, String strRest) throws Exception
	{
		String[] words = strRest.split("\\s+");
		if (strRest.startsWith("{"))
			message(d, new JSONObject(strRest));
		else if (words[0].equals("tap") || words[0].equals("dismiss"))
			notification(d, words[0].equals("tap"), words.length > 1 ? Integer.parseInt(words[1]) : 0);
		else
			throw new IllegalArgumentException("push {json} | push tap [id] | push dismiss [id]");
	}

	/** A push message arrives with these fields; it goes to the service that receives GCM messages. */
	@SuppressWarnings("unchecked")
	public static void message(Device d, JSONObject jObjMsg) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(app.getPackageName());
		intent.putExtra("from", "gcm.push.server");
		for (Iterator<String> it = jObjMsg.keys(); it.hasNext();)
		{
			String strKey = it.next();
			intent.putExtra(strKey, jObjMsg.getString(strKey));
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null)
			throw new IllegalStateException("The manifest names no service for " + ACTION_RECEIVE);
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
		intent.setClassName(app, info.serviceInfo.name);
		Robolectric.buildService(cls, intent).create().startCommand(0, 1).destroy();
		d.idle();
		showPopup();
	}

	/** The person taps (or dismisses) the notification of that id. */
	public static void notification(Device d, boolean bTap, int nId) throws Exception
	{
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(nId);
		if (n == null)
			throw new IllegalStateException("No notification " + nId);
		PendingIntent pi = bTap ? n.contentIntent : n.deleteIntent;
		if (!bTap || (n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
			nm.cancel(nId);
		Events.post("notify", (bTap ? "tapped " : "dismissed ") + nId);
		if (pi != null)
		{
			if (shadowOf(pi).isBroadcast())
				broadcast(shadowOf(pi).getSavedIntent());
			else
				pi.send();
		}
		d.idle();
	}

	/** The console's `referrer <text>` line: Google Play's install broadcast. */
	public static void referrer(Device d, String strReferrer)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ACTION_INSTALL_REFERRER).setPackage(app.getPackageName()).putExtra("referrer", strReferrer);
		app.sendBroadcast(intent);
		d.idle();
		Events.post("referrer", "PictoSDK google market referrer: " + PictoSDK.getInstance().getGoogleMarketReferrer());
	}

	/** The console's `alarm` line: the game's alarm goes off. */
	public static void alarm(Device d, String strRest) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		broadcast(new Intent().setClassName(app, "com.bririvik.ladyknights.google.gl.AlarmReceiver"));
		d.idle();
	}

	/** Delivers a broadcast to the receiver it names, as the system does: only to one the manifest declares. */
	private static void broadcast(Intent intent) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		app.getPackageManager().getReceiverInfo(component, 0); // NameNotFoundException when not declared
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
		receiver.onReceive(app, intent);
	}

	/** Posts the popup toast the push message showed, if any: its texts. */
	private static void showPopup()
	{
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t == s_lastToast || t.getView() == null)
			return;
		s_lastToast = t;
		StringBuilder sb = new StringBuilder();
		texts(t.getView(), sb);
		Events.post("popup", sb.toString().trim());
	}

	private static void texts(View v, StringBuilder sb)
	{
		if (v instanceof TextView)
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
