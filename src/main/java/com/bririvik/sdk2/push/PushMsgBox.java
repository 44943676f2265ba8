/*
 * Keeps the last MAX_SAVE_CNT push messages in a ring of SharedPreferences keys msg0 to msg9, plus
 * the newest slot index, the stored count and an unread count. getMsgList returns the new message
 * followed by the stored ones, newest first, and then writes the new message into the next slot.
 * removeAllMsgs clears every key, so all counts and slots start again from zero.
 */
package com.bririvik.sdk2.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushMsgBox {
    public static int MAX_SAVE_CNT = 10;
    public static String PREF_NAME = "PushPref";
    public static String KEY_UNREAD_COUNT = "unreadCnt";
    public static String KEY_SAVED_COUNT = "savedCnt";
    public static String KEY_RECENT_IDX = "recentIdx";
    public static String KEY_MSG_PREFIX = "msg";

    public static PushMsgList getMsgList(Context ctx, String newMsg) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int savedCnt = pref.getInt(KEY_SAVED_COUNT, 0);
        int readCnt = 0;
        int recentIdx = 0;
        String[] msgList = null;

        // The array holds the new message plus at most 9 older ones: savedCnt 3 gives 4 slots, and
        // savedCnt 10 gives 10.
        if (savedCnt >= MAX_SAVE_CNT) {
            msgList = new String[MAX_SAVE_CNT];
        } else {
            msgList = new String[savedCnt + 1];
        }

        msgList[0] = newMsg;
        if (savedCnt > 0) {
            int msgIdx = recentIdx = pref.getInt(KEY_RECENT_IDX, 0);

            // Reads backwards from the newest slot and wraps past 0; for example, recentIdx 1
            // reads msg1, msg0, msg9 and so on.
            while (readCnt < savedCnt && readCnt < MAX_SAVE_CNT - 1) {
                String msg = pref.getString(KEY_MSG_PREFIX + msgIdx, null);
                // A missing key ends the walk early, and the array slots after it stay null.
                if (msg == null) break;

                msgList[++readCnt] = msg;
                if (msgIdx - 1 < 0) {
                    msgIdx = MAX_SAVE_CNT;
                }
                msgIdx--;
            }

            // With nothing stored, recentIdx stays 0 and the first message goes to msg0; otherwise
            // it moves one slot past the newest, wrapping 9 back to 0.
            recentIdx++;
            if (recentIdx >= MAX_SAVE_CNT) {
                recentIdx = 0;
            }
        }

        int unreadCnt = pref.getInt(KEY_UNREAD_COUNT, 0);
        unreadCnt++;

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_MSG_PREFIX + recentIdx, newMsg);
        editor.putInt(KEY_UNREAD_COUNT, unreadCnt);
        editor.putInt(KEY_RECENT_IDX, recentIdx);
        // readCnt is at most 9, so the stored count never exceeds 10.
        editor.putInt(KEY_SAVED_COUNT, readCnt + 1);
        editor.commit();

        return new PushMsgList(unreadCnt, msgList);
    }

    public static void removeAllMsgs(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
