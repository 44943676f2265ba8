/*
 * Stand-in for the Facebook SDK's AccessToken: the token the Facebook login hands out (issued by
 * standin.Tokens for the account's id), its user id and granted permissions, and the current token,
 * whose changes reach every AccessTokenTracker.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
	static AccessToken s_current;

	private final String m_strToken;
	private final String m_strUserId;
	private final Set<String> m_permissions;

	public AccessToken(String strToken, String strUserId, Collection<String> permissions)
	{
		m_strToken = strToken;
		m_strUserId = strUserId;
		m_permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_current;
	}

	/** Trackers hear of it only when the token really changes, as with the real SDK. */
	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken old = s_current;
		s_current = accessToken;
		if (old == null ? accessToken != null : !old.equals(accessToken))
		{
			for (AccessTokenTracker t : new ArrayList<AccessTokenTracker>(AccessTokenTracker.s_trackers))
				t.onCurrentAccessTokenChanged(old, accessToken);
		}
	}

	public String getToken()
	{
		return m_strToken;
	}

	public String getUserId()
	{
		return m_strUserId;
	}

	public Set<String> getPermissions()
	{
		return m_permissions;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AccessToken))
			return false;
		AccessToken t = (AccessToken) o;
		return m_strToken.equals(t.m_strToken) && m_strUserId.equals(t.m_strUserId) && m_permissions.equals(t.m_permissions);
	}

	@Override
	public int hashCode()
	{
		return m_strToken.hashCode();
	}

	@Override
	public String toString()
	{
		return "{AccessToken userId:" + m_strUserId + " permissions:" + m_permissions + "}";
	}
}
