/*
 * Stand-in for the Facebook SDK's GameRequestDialog: show opens the game request screen (FacebookActivity,
 * standing for the Facebook app) for a result, which comes back through the CallbackManager to the
 * registered callback: the request id and recipients, a cancel, or an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog
{
	public static final class Result
	{
		private final String m_strRequestId;
		private final List<String> m_recipients;

		Result(String strRequestId, List<String> recipients)
		{
			m_strRequestId = strRequestId;
			m_recipients = recipients;
		}

		public String getRequestId()
		{
			return m_strRequestId;
		}

		public List<String> getRequestRecipients()
		{
			return m_recipients;
		}
	}

	private final Activity m_activity;

	public GameRequestDialog(Activity activity)
	{
		m_activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_GAME_REQUEST, new CallbackManagerImpl.Callback()
		{
			@Override
			public boolean onActivityResult(int resultCode, Intent data)
			{
				String strError = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
				String strRequestId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID);
				if (strError != null)
					callback.onError(new FacebookException(strError));
				else if (resultCode == Activity.RESULT_OK && strRequestId != null)
					callback.onSuccess(new Result(strRequestId, data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS)));
				else
					callback.onCancel();
				return true;
			}
		});
	}

	/**
	 * Unlike the Facebook SDK, which validates the content before showing it (a message is
	 * required, and recipients and filters may not both be set), this stub checks neither and
	 * passes whatever is set on to FacebookActivity.
	 */
	public void show(GameRequestContent content)
	{
		Intent intent = new Intent(m_activity, FacebookActivity.class);
		intent.setAction(FacebookActivity.ACTION_GAME_REQUEST);
		intent.putExtra(FacebookActivity.EXTRA_MESSAGE, content.getMessage());
		if (content.getRecipients() != null)
			intent.putStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS, new ArrayList<String>(content.getRecipients()));
		if (content.getFilters() != null)
			intent.putExtra(FacebookActivity.EXTRA_FILTERS, content.getFilters().name());
		if (m_activity.getPackageManager().resolveActivity(intent, 0) == null)
			throw new FacebookException("Unable to show the provided content: FacebookActivity is not in the AndroidManifest.");
		m_activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_CODE_GAME_REQUEST);
	}
}
