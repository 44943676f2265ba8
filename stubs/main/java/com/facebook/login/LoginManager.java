/*
 * Stand-in for the Facebook SDK's LoginManager: logInWithReadPermissions opens the Facebook login screen
 * (FacebookActivity, standing for the device's Facebook app) for a result; the activity hands the result to
 * the CallbackManager, which brings it back here: the new access token becomes current, the profile is
 * fetched, and the registered callback hears onSuccess, onCancel or onError, as with the real SDK.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
	private static LoginManager s_instance;

	public static synchronized LoginManager getInstance()
	{
		if (s_instance == null)
			s_instance = new LoginManager();
		return s_instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_LOGIN, new CallbackManagerImpl.Callback()
		{
			@Override
			public boolean onActivityResult(int resultCode, Intent data)
			{
				return LoginManager.this.onActivityResult(resultCode, data, callback);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.setAction(FacebookActivity.ACTION_LOGIN);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		if (activity.getPackageManager().resolveActivity(intent, 0) == null)
		{
			throw new FacebookException("Log in attempt failed: FacebookActivity could not be started."
					+ " Please make sure you added FacebookActivity to the AndroidManifest.");
		}
		activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_CODE_LOGIN);
	}

	private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
	{
		String strError = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
		String strToken = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
		if (strError != null)
		{
			callback.onError(new FacebookException(strError));
		}
		else if (resultCode == Activity.RESULT_OK && strToken != null)
		{
			AccessToken accessToken = new AccessToken(strToken, data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
					data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
			AccessToken.setCurrentAccessToken(accessToken);
			Profile.fetchProfileForCurrentAccessToken();
			callback.onSuccess(new LoginResult(accessToken));
		}
		else
		{
			callback.onCancel();
		}
		return true;
	}
}
