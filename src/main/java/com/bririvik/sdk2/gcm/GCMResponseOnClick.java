/*
 * Turns one notification tap into a single outgoing intent and then finishes in every case, so the
 * activity never stays on screen; a failed start is only logged.
 */
package com.bririvik.sdk2.gcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bririvik.sdk2.util.LogUtil;

/**
 * Opened by a tap on a push notification (PictoGCM.showNotification). It opens the message's
 * gcm_on_click link when there is one, else the game, and closes.
 */
public class GCMResponseOnClick extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String strOnClick = getIntent().getStringExtra(PictoGCM.GCM_ON_CLICK);
        Intent intent;
        if (strOnClick != null && strOnClick.length() > 0) {
            LogUtil.d("sdk2.gcm.GCMResponseOnClick", "Open link: " + strOnClick);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strOnClick));
        } else {
            LogUtil.d("sdk2.gcm.GCMResponseOnClick", "Open the game");
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the null check below then skips the start.
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }

        if (intent != null) {
            // The target opens in a new task because this activity finishes straight after
            // starting it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e("sdk2.gcm.GCMResponseOnClick", "Cannot open " + intent, e);
            }
        }
        finish();
    }
}
