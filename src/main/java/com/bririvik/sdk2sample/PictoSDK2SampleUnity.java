/*
 * Unity activity that hosts the SDK wrapper and passes Android lifecycle events and activity
 * results to it and to its push and social helpers. onCreate must create the wrapper first,
 * because the resume, start, stop and destroy callbacks all read m_pictoWrapper. doNativeMessage
 * and handleNativeMessage pass JSON message strings straight to the wrapper's static handlers and
 * return their results.
 */
package com.bririvik.sdk2sample;

import android.content.Intent;
import android.os.Bundle;

import com.bririvik.sdk2.gcm.PictoGCM;
import com.bririvik.sdk2.push.PushMsgBox;
import com.bririvik.sdk2.wrapper.PictoSDKWrapper;
import com.unity3d.player.UnityPlayerActivity;

public class PictoSDK2SampleUnity extends UnityPlayerActivity
{
    private static final String TAG = "sdk2.sample.PictoSDK2SampleCocos";
    private PictoSDKWrapper m_pictoWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_pictoWrapper = PictoSDKWrapper.createInstance(this, savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 푸시 메시지 박스에 남아 있는 메시지를 모두 지운다.
        PushMsgBox.removeAllMsgs(this);


        // 불법프로그램을 점검하여 감지되면 어떤 동작을 할 것인지 처리
        m_pictoWrapper.checkIllegalTools();

        PictoGCM.initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result goes to the first handler that claims it: first PictoGCM, then the Google+
        // connector; only when both return false do the base activity and the Facebook connector
        // see it.
        if (!PictoGCM.onActivityResult(requestCode, resultCode, data))
        {
            if (!m_pictoWrapper.getGooglePlusConnector().onActivityResult(requestCode, resultCode, data))
            {
                super.onActivityResult(requestCode, resultCode, data);

                // facebook 을 사용하지 않는다면 아래 코드는 사용하지 않아도 좋다.
                m_pictoWrapper.getFacebookConnector().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // google+ 을 사용하지 않는다면 아래 코드는 사용하지 않아도 좋다.

    @Override
    protected void onStart()
    {
        super.onStart();
        // The connector starts after the base start and, in onStop, stops before the base stop, so
        // the two calls mirror each other.
        m_pictoWrapper.getGooglePlusConnector().onStart();
    }

    @Override
    protected void onStop()
    {
        m_pictoWrapper.getGooglePlusConnector().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // facebook 을 사용하지 않는다면 아래 코드는 사용하지 않아도 좋다.
        if (m_pictoWrapper.getFacebookConnector() != null)
        {
            m_pictoWrapper.getFacebookConnector().onDestory();
        }

        super.onDestroy();
    }

    public String doNativeMessage(String strJsonMessage)
    {
        return PictoSDKWrapper.doNativeMessage(strJsonMessage);
    }

    public boolean handleNativeMessage(String strJsonMessage)
    {
        return PictoSDKWrapper.handleNativeMessage(strJsonMessage);
    }
}
