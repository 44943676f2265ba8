/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: an OAuth2 access token
 * for a Google account on the device. The token is the one standin.Tokens issues for provider "google"
 * and the account's user id, so the SDK server stand-in can check it. As the real call, it blocks and
 * refuses to run on the main thread.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;

import standin.GoogleAccount;
import standin.Tokens;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("calling this from your main thread can lead to deadlock");

		GoogleAccount device = GoogleAccount.device();
		if (device == null || !device.m_strId.equals(account.name))
			throw new GoogleAuthException("BadAuthentication");

		return Tokens.issue("google", account.name);
	}
}
