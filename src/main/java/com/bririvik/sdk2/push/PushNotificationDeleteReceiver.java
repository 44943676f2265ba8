package com.bririvik.sdk2.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririvik.sdk2.util.LogUtil;

/**
 * The push notification's delete intent: when the user dismisses the notification, the stored messages
 * and the unread count are cleared, as the main activity's onResume does.
 */
public class PushNotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("sdk2.push.PushNotificationDeleteReceiver", "Push notification dismissed");
        PushMsgBox.removeAllMsgs(context);
    }
}
