/*
 * Stand-in for the Facebook SDK's FacebookActivity, here standing for the device's Facebook app and its
 * screens: the login screen (continues as the account signed in on the device, granting the permissions
 * asked, with a token from standin.Tokens; cancels when none is signed in) and the game request screen
 * (sends the request to the given recipients, or to the friends the filter picks; an error when no
 * account is signed in). It answers at once and hands its result back to the activity that opened it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import standin.Events;
import standin.FacebookAccount;
import standin.Tokens;

public class FacebookActivity extends Activity
{
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_RECIPIENTS = "recipients";
	public static final String EXTRA_FILTERS = "filters";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_ERROR = "error";

	private static long s_nLastRequestId = 1000000000L;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Intent result = new Intent();
		FacebookAccount account = FacebookAccount.signedIn();
		int nResultCode = RESULT_CANCELED;
		if (ACTION_LOGIN.equals(request.getAction()))
		{
			if (account == null)
			{
				Events.post("fb", "login screen: no Facebook account on this device, login cancelled");
			}
			else
			{
				ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
				result.putExtra(EXTRA_TOKEN, Tokens.issue("facebook", account.m_strId));
				result.putExtra(EXTRA_USER_ID, account.m_strId);
				result.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
				nResultCode = RESULT_OK;
				Events.post("fb", "login screen: continued as " + account.m_strName + " (" + account.m_strId + "), granted " + permissions);
			}
		}
		else if (ACTION_GAME_REQUEST.equals(request.getAction()))
		{
			if (account == null)
			{
				result.putExtra(EXTRA_ERROR, "Game request failed: no Facebook account is signed in on this device.");
				Events.post("fb", "game request screen: no Facebook account on this device");
			}
			else
			{
				ArrayList<String> recipients = request.getStringArrayListExtra(EXTRA_RECIPIENTS);
				if (recipients == null || recipients.isEmpty())
				{
					String strFilters = request.getStringExtra(EXTRA_FILTERS);
					recipients = new ArrayList<String>();
					for (FacebookAccount.Friend f : account.m_friends)
					{
						if (strFilters == null || f.m_bUsesApp == "APP_USERS".equals(strFilters))
							recipients.add(f.m_strId);
					}
				}
				if (recipients.isEmpty())
				{
					Events.post("fb", "game request screen: nobody to send to, cancelled");
				}
				else
				{
					String strRequestId = String.valueOf(nextRequestId());
					result.putExtra(EXTRA_REQUEST_ID, strRequestId);
					result.putStringArrayListExtra(EXTRA_RECIPIENTS, recipients);
					nResultCode = RESULT_OK;
					Events.post("fb", "game request " + strRequestId + " from " + account.m_strName + " \""
							+ request.getStringExtra(EXTRA_MESSAGE) + "\" sent to " + recipients);
				}
			}
		}
		setResult(nResultCode, result);
		finish();
	}

	private static synchronized long nextRequestId()
	{
		return ++s_nLastRequestId;
	}
}
