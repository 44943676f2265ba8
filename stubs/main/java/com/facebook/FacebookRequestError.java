/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph API request got back.
 */
package com.facebook;

public final class FacebookRequestError
{
	private final int m_nErrorCode;
	private final String m_strErrorType;
	private final String m_strErrorMessage;

	FacebookRequestError(int nErrorCode, String strErrorType, String strErrorMessage)
	{
		m_nErrorCode = nErrorCode;
		m_strErrorType = strErrorType;
		m_strErrorMessage = strErrorMessage;
	}

	public FacebookException getException()
	{
		return new FacebookException("{HttpStatus: 400, errorCode: " + m_nErrorCode + ", errorType: " + m_strErrorType
				+ ", errorMessage: " + m_strErrorMessage + "}");
	}
}
