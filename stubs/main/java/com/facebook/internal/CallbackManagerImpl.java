/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl: the callbacks registered per request code. The
 * request codes are the SDK's own (0xface + offset).
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager
{
	public static final int REQUEST_CODE_LOGIN = 0xface;
	public static final int REQUEST_CODE_GAME_REQUEST = 0xface + 5;

	public interface Callback
	{
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> m_callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback)
	{
		m_callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Callback callback = m_callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
