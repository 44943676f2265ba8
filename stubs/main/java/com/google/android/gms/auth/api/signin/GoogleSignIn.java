/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: the sign-in
 * client, the account last signed in to this app, and the account the sign-in screen returned.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(activity, options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		String[] last = Storage.load(context);
		return last == null ? null : new GoogleSignInAccount(last[0], last[1], last[2]);
	}

	/** The sign-in screen's result: the account, or SIGN_IN_CANCELLED when it returned none. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null)
			return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled.")));

		return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
				data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME), data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL)));
	}
}
