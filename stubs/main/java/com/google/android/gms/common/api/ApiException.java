/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed call, with
 * its Status. The message reads "<code>: <status message>", as the real one's does.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
	protected final Status mStatus;

	public ApiException(Status status)
	{
		super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
		mStatus = status;
	}

	public int getStatusCode()
	{
		return mStatus.getStatusCode();
	}
}
