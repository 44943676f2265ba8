/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code with its
 * message.
 */
package com.google.android.gms.common.api;

public final class Status
{
	private final int m_nStatusCode;
	private final String m_strStatusMessage;

	public Status(int statusCode, String statusMessage)
	{
		m_nStatusCode = statusCode;
		m_strStatusMessage = statusMessage;
	}

	public int getStatusCode()
	{
		return m_nStatusCode;
	}

	public String getStatusMessage()
	{
		return m_strStatusMessage;
	}
}
