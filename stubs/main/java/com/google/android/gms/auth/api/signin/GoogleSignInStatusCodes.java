/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes
{
	/** The user backed out of the sign-in screen (or the device has no Google account to choose). */
	public static final int SIGN_IN_CANCELLED = 12501;
}
