/*
 * Stand-in for the Facebook SDK's LoginResult: what a successful Facebook login hands its callback.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken m_accessToken;

	LoginResult(AccessToken accessToken)
	{
		m_accessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return m_accessToken;
	}
}
