/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient. A silent
 * sign-in succeeds only for the account last signed in to this app while it is still the device's
 * account; otherwise the sign-in screen (getSignInIntent) is needed. signOut forgets the account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;

public class GoogleSignInClient
{
	private final Activity m_activity;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options)
	{
		m_activity = activity;
	}

	public Intent getSignInIntent()
	{
		return new Intent(m_activity, SignInHubActivity.class);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		String[] last = Storage.load(m_activity);
		GoogleAccount device = GoogleAccount.device();
		if (last == null || device == null || !device.m_strId.equals(last[0]))
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in required.")));

		return Tasks.forResult(new GoogleSignInAccount(device.m_strId, device.m_strName, device.m_strPictureUrl));
	}

	public Task<Void> signOut()
	{
		Storage.clear(m_activity);
		return Tasks.forResult(null);
	}
}
