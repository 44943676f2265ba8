/*
 * Stand-in for the Facebook SDK's GraphRequest: a Graph API request (path, parameters, access token).
 * executeBatchAsync has GraphServer (Facebook's servers) answer each request and delivers the response
 * to its callback on the main thread.
 */
package com.facebook;

import android.os.Bundle;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final AccessToken m_accessToken;
	private final String m_strGraphPath;
	private Bundle m_parameters;
	private Callback m_callback;

	GraphRequest(AccessToken accessToken, String strGraphPath, Bundle parameters, Callback callback)
	{
		m_accessToken = accessToken;
		m_strGraphPath = strGraphPath;
		m_parameters = parameters == null ? new Bundle() : parameters;
		m_callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String strGraphPath, Callback callback)
	{
		return new GraphRequest(accessToken, strGraphPath, null, callback);
	}

	public static void executeBatchAsync(GraphRequestBatch requests)
	{
		for (final GraphRequest request : requests.m_requests)
		{
			FacebookSdk.postToMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					GraphResponse response = GraphServer.answer(request);
					if (request.m_callback != null)
						request.m_callback.onCompleted(response);
				}
			});
		}
	}

	public AccessToken getAccessToken()
	{
		return m_accessToken;
	}

	public String getGraphPath()
	{
		return m_strGraphPath;
	}

	public Bundle getParameters()
	{
		return m_parameters;
	}

	public void setParameters(Bundle parameters)
	{
		m_parameters = parameters;
	}

	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}
}
