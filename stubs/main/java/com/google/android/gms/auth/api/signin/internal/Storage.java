/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.internal.Storage: the account
 * last signed in to this app, kept in the app's shared preferences until it signs out.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class Storage
{
	private static final String PREFS = "com.google.android.gms.signin";

	/** id, display name, photo URL (may be null) of the account last signed in, or null. */
	public static String[] load(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String strId = prefs.getString("id", null);
		if (strId == null)
			return null;
		return new String[] { strId, prefs.getString("displayName", null), prefs.getString("photoUrl", null) };
	}

	public static void save(Context context, String strId, String strDisplayName, String strPhotoUrl)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("id", strId).putString("displayName", strDisplayName).putString("photoUrl", strPhotoUrl)
				.commit();
	}

	public static void clear(Context context)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
