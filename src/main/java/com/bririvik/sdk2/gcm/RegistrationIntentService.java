/*
 * Fetches a GCM instance-ID token on the IntentService worker thread. It then registers the token
 * with the push server along with device id, push code, app version, PictoGCM's channel type,
 * phone model and language, and posts ON_REGISTER_GCM to the SDK's main handler. If the token
 * request fails, nothing is registered and no message is posted.
 */
package com.bririvik.sdk2.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Logic to handle the intent call to register for gcm token from google

        InstanceID instanceID = InstanceID.getInstance(this);

        String token = null;
        try {
            // String literals are interned, so this lock is one object shared by every block
            // synchronized on the same literal, and token requests run one at a time.
            synchronized ("RegistrationIntentService") {
                String senderID = "YOUR_GCM_SENDER_ID";
                String scope = "GCM";
                token = instanceID.getToken(senderID, scope, null);


                LogUtil.i("RegistrationIntentService", "GCM Registration Token: " + token);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return; // no token to register
        }

        // Register the token with the push server
        final String strUri = "http://push.vendor.example/gcm/gcm.php?"
                     + "clientid="        + PictoSDK.getInstance().getDeviceId(getApplicationContext())
                     + "&devicetoken="   + token
                     + "&appname="       + PictoSDK.getInstance().getPushCode()
                     + "&appversion="    + PictoSDK.getInstance().getGameVersion()
                     + "&channel="       + PictoGCM.m_nChannelType
                     + "&phone_model="   + Utils.urlEncode(Build.MODEL, "UTF-8")
                     + "&lang="          + PictoSDK.getInstance().getLangCode();

        // The server's reply is not checked; ON_REGISTER_GCM is posted whenever a token was
        // obtained.
        Utils.openHttpUrl(strUri, "UTF-8");
        PictoSDK.getInstance().getMainHandler().sendEmptyMessage(HandlerMsgWhat.ON_REGISTER_GCM);
    }
}
