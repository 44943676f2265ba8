package com.bririvik.sdk2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririvik.sdk2.util.LogUtil;

/**
 * Receives Google Play's install broadcast (com.android.vending.INSTALL_REFERRER, through
 * MultiInstallReferrerReceiver): its "referrer" becomes PictoSDK's google market referrer.
 */
public class PictoInstallReferrerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String strReferrer = intent.getStringExtra("referrer");
		LogUtil.d("sdk2.PictoInstallReferrerReceiver", "Install referrer: "+strReferrer);
		
		if(strReferrer != null && strReferrer.length() > 0)
			PictoSDK.getInstance().setGoogleMarketReferrer(strReferrer);
	}
}
