/*
 * Host stand-in: plays the device's and Unity's part around the project's code under Robolectric, for the
 * Unity host console and for the tests alike. It starts the game's activity, hands Unity's messages to
 * PictoSDKWrapper, starts the activities and services the SDK asks for, lets a person press views, dialog
 * buttons and back, returns finished activities' results to their callers, and posts every screen,
 * dialog and notification that appears as an event (standin.Events).
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririvik.sdk2.SdkSettings;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.wrapper.PictoSDKWrapper;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import standin.Events;
import standin.server.SdkServer;

public class Device
{
	/** Static fields of the SDK that hold one process's state: a new start begins without them. */
	private static final String[] SDK_STATE = {
		"com.bririvik.sdk2.PictoSDK#instance",
		"com.bririvik.sdk2.wrapper.PictoSDKWrapper#sObj",
		"com.bririvik.sdk2.wrapper.PictoSDKWrapper#sMainThreadHandler",
		"com.bririvik.sdk2.util.DisplayScaler#instance",
		"com.bririvik.sdk2.store.StoreManager#itemBuildInfos",
		"standin.FacebookAccount#s_signedIn",
		"standin.GoogleAccount#s_device",
	};

	/** One screen on the stack: its controller, and who started it for which result. */
	private static class Screen
	{
		ActivityController<? extends Activity> controller;
		Screen caller;
		int nRequestCode = -1;
	}

	private final Application m_app;
	private final List<Screen> m_stack = new ArrayList<Screen>();
	private final List<Dialog> m_seenDialogs = new ArrayList<Dialog>();
	private final List<Notification> m_seenNotifications = new ArrayList<Notification>();
	private final List<Object> m_answeredSenders = new ArrayList<Object>();
	private int m_nUnityRead;
	/** The system's permission request not answered yet, or null. */
	private ShadowActivity.IntentForResult m_permissionRequest;
	public final SdkServer server;

	public static Device start(Class<? extends Activity> mainActivity) throws Exception
	{
		// The settings name the SDK server's address; read first, since classes of the SDK keep URLs made from it.
		new SdkSettings(RuntimeEnvironment.getApplication());
		for (String strField : SDK_STATE)
		{
			String[] parts = strField.split("#");
			Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		com.bririvik.sdk2.gcm.PictoGCM.m_nChannelType = 0;
		Events.clear();
		return new Device(mainActivity);
	}

	private Device(Class<? extends Activity> mainActivity) throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		// Robolectric's device has no Android ID of its own.
		Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
		// Google Play's billing service, bound by its intent.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new com.android.vending.billing.InAppBillingService(m_app));
		// The SDK server's stand-in listens at the address the settings name.
		server = SdkServer.get(URI.create(PictoSDKDefine.BASE_URL).getPort());
		// The device's network: other hosts (the push server) are reached through the stand-in; loopback stays direct.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(URI.create(server.baseUrl()).getPort()));

		// What an earlier start left behind is not this start's.
		m_seenDialogs.addAll(ShadowDialog.getShownDialogs());
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		m_seenNotifications.addAll(shadowOf(nm).getAllNotifications());
		while (shadowOf(m_app).getNextStartedActivity() != null || shadowOf(m_app).getNextStartedService() != null)
			;

		Screen main = new Screen();
		main.controller = open(Robolectric.buildActivity(mainActivity));
		m_stack.add(main);
		idle();
	}

	// ---------- Unity's side ----------

	public String doMessage(String strJson)
	{
		String strOut = PictoSDKWrapper.doNativeMessage(strJson);
		idle();
		return strOut;
	}

	public boolean handleMessage(String strJson)
	{
		boolean bQueued = PictoSDKWrapper.handleNativeMessage(strJson);
		idle();
		return bQueued;
	}

	/** The payload ("code|json") of the next Unity message not read yet that is about func; waits for it. */
	public String awaitUnity(String strFunc)
	{
		long lDeadline = System.currentTimeMillis() + 15000;
		while (true)
		{
			List<String> messages = Events.all("unity");
			for (; m_nUnityRead < messages.size(); m_nUnityRead++)
			{
				String strPayload = messages.get(m_nUnityRead).substring(messages.get(m_nUnityRead).indexOf(": ") + 2);
				if (strFunc == null || strPayload.contains("\"func\":\"" + strFunc + "\"") || !strPayload.contains("\"func\""))
				{
					m_nUnityRead++;
					return strPayload;
				}
			}
			if (System.currentTimeMillis() > lDeadline)
				throw new AssertionError("No Unity message for " + strFunc + "; got " + messages);
			tick(200);
		}
	}

	// ---------- the device's side ----------

	/** Lets time pass on the device: due tasks run, and then the clock moves on by the given time. */
	public void tick(long lMillis)
	{
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
		idle();
	}

	/** Runs what is due on the main thread until the SDK's background work is done and nothing new starts. */
	public void idle()
	{
		long lDeadline = System.currentTimeMillis() + 20000;
		int nQuiet = 0;
		while (nQuiet < 3 && System.currentTimeMillis() < lDeadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			boolean bChanged = startPending() | finishDone() | showNew();
			if (bChanged || backgroundBusy())
			{
				nQuiet = 0;
				sleep(20);
			}
			else
				nQuiet++;
		}
	}

	public Activity top()
	{
		return m_stack.get(m_stack.size() - 1).controller.get();
	}

	public Activity main()
	{
		return m_stack.get(0).controller.get();
	}

	public void pressView(String strIdName)
	{
		Activity top = top();
		int nId = top.getResources().getIdentifier(strIdName, "id", top.getPackageName());
		View v = nId == 0 ? null : top.findViewById(nId);
		if (v == null)
			throw new IllegalArgumentException("No view " + strIdName + " on " + top.getClass().getSimpleName());
		String strWeb = WebNav.state(this);
		v.performClick();
		WebNav.moved(this, strWeb);
		idle();
	}

	/** Presses DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL of the dialog on top. */
	public void pressButton(int nWhich)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing())
			throw new IllegalStateException("No dialog is showing.");
		Button b = ((AlertDialog) d).getButton(nWhich);
		if (b == null || b.getVisibility() != View.VISIBLE)
			throw new IllegalStateException("The dialog on top has no such button.");
		b.performClick();
		idle();
	}

	/** The person answers the system's permission request; once denied, the app may say why it asks. */
	public void answerPermission(boolean bAllow)
	{
		if (m_permissionRequest == null)
			throw new IllegalStateException("The system is not asking for a permission.");
		String[] permissions = m_permissionRequest.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[permissions.length];
		java.util.Arrays.fill(results, bAllow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (bAllow)
			shadowOf(m_app).grantPermissions(permissions);
		for (String strPermission : permissions)
			shadowOf(m_app.getPackageManager()).setShouldShowRequestPermissionRationale(strPermission, !bAllow);
		// The answer comes back as the request's activity result, as on a device.
		shadowOf(main()).receiveResult(m_permissionRequest.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		m_permissionRequest = null;
		idle();
	}

	/** A process of that name runs on the device from now on. */
	public static void runProcess(String strName)
	{
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = strName;
		List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
		procs.add(info);
		shadowOf(am).setProcesses(procs);
	}

	public void pressBack()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
		{
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		else
		{
			String strWeb = WebNav.state(this);
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			WebNav.moved(this, strWeb);
		}
		idle();
	}

	/** Starts the activities and services the SDK asked for. True when it started any. */
	public boolean startPending()
	{
		boolean bStarted = false;
		// Robolectric keeps one list of started activities for the whole application.
		ShadowActivity.IntentForResult forResult;
		while ((forResult = shadowOf(main()).getNextStartedActivityForResult()) != null)
		{
			bStarted = true;
			Intent intent = forResult.intent;
			Class<? extends Activity> cls = activityClass(intent);
			if (cls == null)
			{
				String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				if (permissions != null)
					m_permissionRequest = forResult;
				Events.post("screen", permissions != null ? "the system asks for permission " + java.util.Arrays.toString(permissions)
						: "opened " + intent.getAction() + " " + intent.getDataString());
				continue;
			}
			Screen caller = m_stack.get(m_stack.size() - 1);
			if (cls.isInstance(m_stack.get(0).controller.get()))
			{
				// The game itself (a notification's tap, GCMResponseOnClick): it is already running.
				Events.post("screen", "back to " + cls.getSimpleName());
				continue;
			}
			Screen s = new Screen();
			s.caller = caller;
			s.nRequestCode = forResult.requestCode;
			// A screen sent from a PendingIntent (Play's buy screen) answers whoever asked for it with startIntentSenderForResult.
			ShadowActivity.IntentSenderRequest sender = shadowOf(caller.controller.get()).getLastIntentSenderRequest();
			if (sender != null && !m_answeredSenders.contains(sender))
			{
				m_answeredSenders.add(sender);
				s.nRequestCode = sender.requestCode;
			}
			caller.controller.pause();
			s.controller = open(Robolectric.buildActivity(cls, intent));
			caller.controller.stop();
			m_stack.add(s);
			try
			{
				WebNav.opened(s.controller.get());
			}
			catch (Exception e)
			{
				Events.post("web", "page failed: " + e);
			}
		}
		Intent service;
		while ((service = shadowOf(m_app).getNextStartedService()) != null)
		{
			// A bound service (Play's billing) is already answered by its binding.
			if (service.getComponent() == null)
				continue;
			bStarted = true;
			startService(service);
		}
		return bStarted;
	}

	/** Brings the screen up; it is shown (posted) before what it sets going on the main thread runs. */
	private <T extends Activity> ActivityController<T> open(ActivityController<T> controller)
	{
		controller.create().start().postCreate(null).resume();
		Events.post("screen", describe(controller.get()));
		return controller.visible().topActivityResumed(true);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent)
	{
		try
		{
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
			Events.post("service", cls.getSimpleName() + " started");
			controller.startCommand(0, 1);
		}
		catch (Exception e)
		{
			Events.post("service", "could not start " + intent + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent)
	{
		ComponentName component = intent.getComponent();
		if (component == null)
			component = intent.resolveActivity(m_app.getPackageManager());
		if (component == null)
			return null;
		try
		{
			Class<?> cls = Class.forName(component.getClassName());
			return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/** Closes the screens that finished, handing their results to their callers. True when any closed. */
	private boolean finishDone()
	{
		boolean bClosed = false;
		for (int i = m_stack.size() - 1; i >= 1; i--)
		{
			Screen s = m_stack.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing())
				continue;
			bClosed = true;
			m_stack.remove(i);
			boolean bWasTop = i == m_stack.size();
			s.controller.pause();
			Screen back = m_stack.get(m_stack.size() - 1);
			if (bWasTop)
				back.controller.start();
			if (s.nRequestCode >= 0 && s.caller != null)
				shadowOf(s.caller.controller.get()).callOnActivityResult(s.nRequestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (bWasTop)
				back.controller.resume();
			s.controller.stop().destroy();
			Events.post("screen", "closed " + a.getClass().getSimpleName() + (bWasTop ? ", back to " + back.controller.get().getClass().getSimpleName() : ""));
		}
		if (m_stack.get(0).controller.get().isFinishing() && !m_stack.get(0).controller.get().isDestroyed())
		{
			bClosed = true;
			m_stack.get(0).controller.pause().stop().destroy();
			Events.post("screen", "the game closed");
		}
		return bClosed;
	}

	/** Posts the dialogs and notifications that appeared since the last look. True when any did. */
	private boolean showNew()
	{
		boolean bNew = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (m_seenDialogs.contains(d))
				continue;
			m_seenDialogs.add(d);
			bNew = true;
			Events.post("dialog", describeDialog(d));
		}
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
		{
			if (m_seenNotifications.contains(n))
				continue;
			m_seenNotifications.add(n);
			bNew = true;
			Events.post("notify", n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ (n.number > 0 ? " | number " + n.number : "") + (n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null
					? " | lines " + java.util.Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) : ""));
		}
		return bNew;
	}

	private static boolean backgroundBusy()
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && (t.getName().matches("Thread-\\d+") || t.getName().startsWith("IntentService[")) && t.getState() != Thread.State.WAITING)
				return true;
		return false;
	}

	// ---------- what a person sees ----------

	public String describe(Activity a)
	{
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		if (a.getWindow() != null && a.getWindow().peekDecorView() != null)
			describe(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		String strName = null;
		if (v.getId() != View.NO_ID && v.getId() > 0x7f000000)
			strName = v.getResources().getResourceEntryName(v.getId());
		if (v instanceof WebView)
			sb.append(" [").append(strName).append(" web ").append(((WebView) v).getUrl()).append("]");
		else if (v instanceof CompoundButton)
			sb.append(" [").append(strName).append(((CompoundButton) v).isChecked() ? " on" : " off").append("]");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(strName == null ? "" : strName + " ").append('"').append(((TextView) v).getText()).append("\"]");
		else if (strName != null && v.isClickable())
			sb.append(" [").append(strName).append("]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), sb);
	}

	private static String describeDialog(Dialog d)
	{
		StringBuilder sb = new StringBuilder();
		if (d instanceof AlertDialog)
		{
			org.robolectric.shadows.ShadowAlertDialog s = shadowOf((AlertDialog) d);
			sb.append('"').append(s.getTitle()).append("\" ").append(s.getMessage());
			String[] names = { "positive", "negative", "neutral" };
			int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++)
			{
				android.widget.Button b = ((AlertDialog) d).getButton(which[i]);
				if (b != null && b.getVisibility() == View.VISIBLE)
					sb.append(" [").append(names[i]).append(": ").append(b.getText()).append("]");
			}
		}
		else
			sb.append(d.getClass().getSimpleName());
		return sb.toString();
	}

	private static void sleep(long lMillis)
	{
		try
		{
			Thread.sleep(lMillis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
