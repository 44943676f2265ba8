/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.CampaignTrackingReceiver: takes the
 * "referrer" of Play's install broadcast (com.android.vending.INSTALL_REFERRER) as the install campaign
 * and posts it as an event of kind "ga": {"campaign":"<referrer>"}.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strReferrer = intent == null ? null : intent.getStringExtra("referrer");
		if (strReferrer == null || strReferrer.length() == 0)
			return;

		try
		{
			standin.Events.post("ga", new JSONObject().put("campaign", strReferrer).toString());
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
