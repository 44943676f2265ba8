// Stand-in for Google Play's purchase screen, the activity behind the BUY_INTENT that
// InAppBillingService.getBuyIntent hands out. It answers at once and closes: unpaid, cancelled by the
// user (RESULT_CANCELED, RESPONSE_CODE 1); paid (tests only), RESULT_OK with the signed purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		standin.Events.post("screen", "Google Play purchase: " + getIntent().getStringExtra("sku"));
		boolean bPaid = InAppBillingService.isPaid();
		setResult(bPaid ? RESULT_OK : RESULT_CANCELED, InAppBillingService.answerPurchase(getIntent()));
		finish();
	}
}
