/*
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook's SDK can't be had here): sdkInitialize. The SDK
 * keeps its state (current access token and profile, trackers) per process; here a new application
 * context (a new app process, or a new test) starts from a clean state, as a fresh process would.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk
{
	private static Context s_applicationContext;

	public static synchronized void sdkInitialize(Context applicationContext)
	{
		Context app = applicationContext.getApplicationContext();
		if (app != s_applicationContext)
		{
			s_applicationContext = app;
			AccessToken.s_current = null;
			Profile.s_current = null;
			AccessTokenTracker.s_trackers.clear();
			ProfileTracker.s_trackers.clear();
		}
	}

	/** Answers of Facebook's servers and of its screens reach the app on the main thread. */
	static void postToMainThread(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
