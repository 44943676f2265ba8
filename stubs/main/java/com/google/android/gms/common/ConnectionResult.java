/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: only the result code
 * the project compares with (SUCCESS).
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	/** Google Play services is present and usable. */
	public static final int SUCCESS = 0;
}
