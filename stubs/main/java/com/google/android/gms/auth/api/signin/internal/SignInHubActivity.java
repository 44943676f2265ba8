/*
 * Stand-in for Google Play services' sign-in screen (com.google.android.gms.auth.api.signin.internal.
 * SignInHubActivity, which GoogleSignInClient.getSignInIntent() opens): it signs in the device's Google
 * account (standin.GoogleAccount) and returns it, or, with no account on the device, returns cancelled.
 * It closes at once; the app gets the result through onActivityResult.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.Events;
import standin.GoogleAccount;

public class SignInHubActivity extends Activity
{
	public static final String EXTRA_ID = "googleSignInAccount.id";
	public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
	public static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		GoogleAccount account = GoogleAccount.device();
		if (account == null)
		{
			Events.post("gpg", "Google sign-in: no Google account on this device, cancelled.");
			setResult(RESULT_CANCELED);
		}
		else
		{
			Events.post("gpg", "Google sign-in: signed in as " + account + ".");
			Storage.save(this, account.m_strId, account.m_strName, account.m_strPictureUrl);

			Intent data = new Intent();
			data.putExtra(EXTRA_ID, account.m_strId);
			data.putExtra(EXTRA_DISPLAY_NAME, account.m_strName);
			data.putExtra(EXTRA_PHOTO_URL, account.m_strPictureUrl);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
