/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID: hands out a registration token
 * for this app instance. The token is made once per sender and scope and kept in the app's preferences,
 * as the real one is kept until the app is reinstalled. A new token needs the network, as the real one does.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private static final String PREF_NAME = "com.google.android.gms.iid.InstanceID";

	private final Context m_context;

	private InstanceID(Context context)
	{
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	/** The registration token of this app instance for the sender (authorizedEntity) and scope. */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0)
			throw new IOException("INVALID_PARAMETERS");

		SharedPreferences pref = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String strKey = authorizedEntity + "|" + scope;
		String strToken = pref.getString(strKey, null);
		if (strToken == null)
		{
			NetworkInfo network = ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected())
				throw new IOException("SERVICE_NOT_AVAILABLE");
			strToken = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(strKey, strToken).commit();
		}
		return strToken;
	}
}
