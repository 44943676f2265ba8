/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService: the Service that a
 * push message is delivered to. A message arrives as an intent with the action
 * com.google.android.c2dm.intent.RECEIVE whose extras are the message's data (plus "from", the sender);
 * it is handed on to onMessageReceived(from, data). Here the host console (or a test) sends that intent.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public void onMessageReceived(String from, Bundle data)
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
			String strFrom = data.getString("from");
			data.remove("from");
			onMessageReceived(strFrom, data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
