package com.bririvik.sdk2.push;

/**
 * The stored push messages as PushMsgBox returns them: the unread count and the messages, the newest
 * first.
 */
public class PushMsgList {
    public int mUnreadCnt;
    public String[] mMsgList;

    public PushMsgList(int unreadCnt, String[] msgList) {
        mUnreadCnt = unreadCnt;
        mMsgList = msgList;
    }
}
