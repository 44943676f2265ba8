/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. The device
 * stood in for here has Play services installed and up to date, so every check reports SUCCESS; there
 * is then never an error for the user to resolve.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return s_instance;
	}

	/** Play services is present on this device: always ConnectionResult.SUCCESS. */
	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	/** Only an error code has a resolution; SUCCESS is none. */
	public boolean isUserResolvableError(int errorCode)
	{
		return errorCode != ConnectionResult.SUCCESS;
	}

	/** The dialog that asks the user to install or update Play services; its result goes to requestCode. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return new AlertDialog.Builder(activity)
				.setMessage("This app needs Google Play services (error " + errorCode + ").")
				.create();
	}
}
