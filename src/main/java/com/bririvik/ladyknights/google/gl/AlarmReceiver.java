/*
 * Shows a notification when an alarm broadcast arrives. onReceive logs and hands off to
 * AddNotification, which builds an auto-cancelling notification with default sound and vibration
 * that opens UnityPlayerNativeActivity when tapped.
 */
package com.bririvik.ladyknights.google.gl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mironlady.mobirix.com.myapplication.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "ALARM!!");
        AddNotification(context, intent);
    }

    private void AddNotification(Context context, Intent intent){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and no flags mean every alarm reuses one matching PendingIntent for the
        // tap action.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerNativeActivity.class),0);

        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(R.drawable.app_icon);
        mBuilder.setTicker("아이언레이디");
        mBuilder.setContentTitle("IronLady");
        mBuilder.setContentText("30초 이벤트");
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // The fixed ID 111 makes a later alarm replace the earlier notification instead of adding
        // another.
        notificationManager.notify(111, mBuilder.build());
    }
}
