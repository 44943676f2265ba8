/*
 * Stand-in for the Facebook SDK's FacebookException. As in the real SDK, toString is the message alone.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String strMessage)
	{
		super(strMessage);
	}

	@Override
	public String toString()
	{
		return getMessage();
	}
}
