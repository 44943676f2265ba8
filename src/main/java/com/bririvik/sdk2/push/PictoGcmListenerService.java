/*
 * Turns each incoming push message into a notification. The URL-encoded ticker, msg and title
 * fields are decoded, and a message whose three fields are all empty is dropped. The msg is stored
 * through PushMsgBox.getMsgList, which returns the unread count and the recent messages. One of
 * three sound resources is picked at random, and single or multi icons are chosen from the unread
 * count. Everything is then handed to PictoGCM.showNotification with a delete intent aimed at
 * PushNotificationDeleteReceiver.
 */
package com.bririvik.sdk2.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.bririvik.sdk2.gcm.PictoGCM;

import java.net.URLDecoder;

public class PictoGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String ticker = null;
        String msg = null;
        String title = null;
        // If decoding throws partway, the fields after the failing one stay null, and the
        // emptiness check below treats null like an empty string.
        try {
            // A missing key reads as empty.
            ticker = URLDecoder.decode(data.getString("ticker", ""), "UTF-8");
            msg = URLDecoder.decode(data.getString("msg", ""), "UTF-8");
            title = URLDecoder.decode(data.getString("title", ""), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((ticker == null || ticker.length() == 0) && (msg == null || msg.length() == 0)
                && (title == null || title.length() == 0)) {
            Log.d(TAG, "Skip empty message!!!");
            return;
        }

        Log.d(TAG, "showMessage!! ticker " + ticker + "MSG " + msg + "title " + title);

        int[] push_sounds = new int[3];
        push_sounds[0] = getResources().getIdentifier("push_sound1", "raw", getPackageName());
        push_sounds[1] = getResources().getIdentifier("push_sound2", "raw", getPackageName());
        push_sounds[2] = getResources().getIdentifier("push_sound3", "raw", getPackageName());
        // Math.random() is in [0,1), so the index is 0 to 2; for example 0.7 * 3 = 2.1 gives index
        // 2.
        final int push_sound = push_sounds[(int) (Math.random() * push_sounds.length)];

        int largeIconResId = 0;
        int smallIconResId = 0;

        int noti_id = 0;

        // The new msg is saved and counted before the icons are picked, so an unread count above 1
        // means at least one earlier unread message is still stored.
        PushMsgList msgList = PushMsgBox.getMsgList(this, msg);
        if (msgList.mUnreadCnt > 1) {
            largeIconResId = getResources().getIdentifier("multi_msg_large", "drawable", getPackageName());
        } else {
            largeIconResId = getResources().getIdentifier("single_msg_large", "drawable", getPackageName());
        }

        if (msgList.mUnreadCnt > 1) {
            smallIconResId = getResources().getIdentifier("multi_msg_small", "drawable", getPackageName());
        } else {
            smallIconResId = getResources().getIdentifier("single_msg_small", "drawable", getPackageName());
        }

        Intent deleteIntent = new Intent(this, PushNotificationDeleteReceiver.class);

        PictoGCM.showNotification(this, largeIconResId, smallIconResId, push_sound, ticker, title, "You've got message!"
                , msgList.mMsgList, msgList.mUnreadCnt, data, deleteIntent, noti_id);
    }
}
