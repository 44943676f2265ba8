// Stand-in for Google Play's purchase screen, the activity behind the BUY_INTENT that
// InAppBillingService.getBuyIntent hands out. The purchase is not paid: it closes at once as cancelled
// by the user (RESULT_CANCELED, RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
	private static final int RESULT_USER_CANCELED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		standin.Events.post("store", "Google Play: purchase of " + getIntent().getStringExtra("sku") + " not paid (user cancelled)");
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		finish();
	}
}
