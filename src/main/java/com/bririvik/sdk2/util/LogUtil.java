package com.bririvik.sdk2.util;

import android.util.Log;

import com.bririvik.sdk2.DontProguard;

/**
 * SDK logging. Debug, info and warning lines are written only while m_bShowLog is on (PictoSDK sets it
 * from the is_debug_mode setting); errors are always written.
 */
public class LogUtil implements DontProguard
{
	public static boolean m_bShowLog = false;

	public static void d(String strTag, String strMsg)
	{
		if (m_bShowLog)
			Log.d(strTag, strMsg);
	}

	public static void i(String strTag, String strMsg)
	{
		if (m_bShowLog)
			Log.i(strTag, strMsg);
	}

	public static void w(String strTag, String strMsg)
	{
		if (m_bShowLog)
			Log.w(strTag, strMsg);
	}

	public static void e(String strTag, String strMsg)
	{
		Log.e(strTag, strMsg);
	}

	public static void e(String strTag, String strMsg, Throwable tr)
	{
		Log.e(strTag, strMsg, tr);
	}
}
