/*
 * Takes one install-referrer broadcast and passes the same intent first to the Picto referrer
 * receiver and then to the Google Analytics CampaignTrackingReceiver, so a single registered
 * receiver feeds both.
 */
package com.bririvik.sdk2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bririvik.sdk2.PictoInstallReferrerReceiver;

public class MultiInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // picto
        PictoInstallReferrerReceiver pictoReceiver = new PictoInstallReferrerReceiver();
        pictoReceiver.onReceive(context, intent);

        // ga
        CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
        campaignReceiver.onReceive(context, intent);
    }
}
