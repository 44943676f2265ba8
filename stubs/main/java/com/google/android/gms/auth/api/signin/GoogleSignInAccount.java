/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
 * signed-in user's id, name, photo, and the device account (android.accounts.Account, of type
 * "com.google", named here by the user id) that tokens are asked for.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount
{
	private final String m_strId;
	private final String m_strDisplayName;
	private final String m_strPhotoUrl;

	GoogleSignInAccount(String strId, String strDisplayName, String strPhotoUrl)
	{
		m_strId = strId;
		m_strDisplayName = strDisplayName;
		m_strPhotoUrl = strPhotoUrl;
	}

	public String getId()
	{
		return m_strId;
	}

	public String getDisplayName()
	{
		return m_strDisplayName;
	}

	/** null when the account has no photo. */
	public Uri getPhotoUrl()
	{
		return m_strPhotoUrl == null ? null : Uri.parse(m_strPhotoUrl);
	}

	public Account getAccount()
	{
		return new Account(m_strId, "com.google");
	}
}
