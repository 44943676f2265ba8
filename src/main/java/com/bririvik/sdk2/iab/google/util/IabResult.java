package com.bririvik.sdk2.iab.google.util;

import com.bririvik.sdk2.DontProguard;

/**
 * Outcome of one billing operation: the store's response code (0 is success), or one of IabHelper's
 * own negative codes, with a message.
 */
public class IabResult implements DontProguard
{
	private int m_nResponse;
	private String m_strMessage;

	public IabResult(int nResponse, String strMessage)
	{
		m_nResponse = nResponse;
		m_strMessage = strMessage + " (response: " + nResponse + ")";
	}

	public int getResponse()
	{
		return m_nResponse;
	}

	public boolean isSuccess()
	{
		return m_nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_strMessage;
	}
}
