package com.bririvik.ladyknights.google.gl;

import android.content.Intent;
import android.os.Bundle;

import com.bririvik.sdk2.gcm.PictoGCM;
import com.bririvik.sdk2.push.PushMsgBox;
import com.bririvik.sdk2.wrapper.PictoSDKWrapper;

/**
 * Unity3D main activity that hooks PictoSDK2 into the activity lifecycle.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
	
	/** Log tag string */
	private static final String TAG="sdk2.sample.PictoSDK2SampleCocos";
	
	/** Wrapper object of PictoSDK2 */
	private PictoSDKWrapper m_pictoWrapper;
	
	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//
		// create SDK wrapper instance
		//
		m_pictoWrapper = PictoSDKWrapper.createInstance(this, savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//
		// 1. remove unread Push messages.
		// 2. check illegal tools.
		// 3. initialize Picto GCM.
		//
		PushMsgBox.removeAllMsgs(this);
		m_pictoWrapper.checkIllegalTools();
		PictoGCM.initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//
		// connector dispatching activity result callback.
		//
		if(PictoGCM.onActivityResult(requestCode, resultCode, data) == false)
		if(m_pictoWrapper.getGooglePlusConnector() == null || m_pictoWrapper.getGooglePlusConnector().onActivityResult(requestCode, resultCode, data) == false) {
			super.onActivityResult(requestCode, resultCode, data);
			if(m_pictoWrapper.getFacebookConnector() != null)
				m_pictoWrapper.getFacebookConnector().onActivityResult(requestCode, resultCode, data);
		}
	}

	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(m_pictoWrapper.getGooglePlusConnector() != null)
			m_pictoWrapper.getGooglePlusConnector().onStart();
	}

	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onStop()
	 */
	@Override
	protected void onStop() {
		if(m_pictoWrapper.getGooglePlusConnector() != null)
			m_pictoWrapper.getGooglePlusConnector().onStop();
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(m_pictoWrapper.getFacebookConnector() != null)
			m_pictoWrapper.getFacebookConnector().onDestory();
		super.onDestroy();
	}

	/**
	 * Do native message.
	 *    This method invokes native APIs of PictoSDK2.
	 *
	 * @param strJsonMessage the json message
	 * @return the json message
	 */
	public String doNativeMessage(String strJsonMessage) {
		//
		// PictoSDK wrapper class's native message handling code.
		//
		return PictoSDKWrapper.doNativeMessage(strJsonMessage);
	}
	
	/**
	 * Handle native message.
	 *    This method handles callback json message from PictoSDK2.
	 *
	 * @param strJsonMessage the json message
	 * @return true, if successful
	 */
	public boolean handleNativeMessage(String strJsonMessage) {
		//
		// PictoSDK wrapper class's native message handling code.
		//
		return PictoSDKWrapper.handleNativeMessage(strJsonMessage);
	}
}
