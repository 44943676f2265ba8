/*
 * Groups SDK helpers: a key-value store kept as one JSON object in a private app file, HTTP GET
 * and POST that return the body as text, URL coding, an alert that can close the main activity,
 * and dp-to-pixel conversion. Config reads load the whole file, and setConfig rewrites the whole
 * file, so changing one key keeps the others.
 */
package com.bririvik.sdk2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils implements DontProguard
{
	/**
	 * Returns null when the file is missing or unreadable, or when the key is absent, because
	 * getString's JSONException is caught here.
	 */
	public static String getConfig(Context context, String strKey)
	{
		try
		{
			String strResult = null;
			String strConfig = loadConfigFile(context, CONFIG_FILE_NAME);
			if (strConfig != null)
			{
				JSONObject jObjcon = new JSONObject(strConfig);
				strResult = jObjcon.getString(strKey);
			}
			return strResult;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads the current object, or starts a new one if no file exists, puts the key, and writes
	 * the whole object back.
	 */
	public static void setConfig(Context context, String strKey, String strVal)
	{
		try
		{
			JSONObject jObjcon;
			String strConfig = loadConfigFile(context, CONFIG_FILE_NAME);
			if (strConfig == null)
			{
				jObjcon = new JSONObject();
				jObjcon.put(strKey, strVal);
			}
			else
			{
				jObjcon = new JSONObject(strConfig);
				jObjcon.put(strKey, strVal);
			}
			saveConfigFile(context, CONFIG_FILE_NAME, jObjcon.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void deleteConfigFiles(Context context)
	{
		deleteConfigFile(context, CONFIG_FILE_NAME);
	}
	
	public static void resetNoticeConfigFile(Context context)
	{
		// org.json removes a key that is put with a null value, so this drops the notice entry and
		// keeps the rest.
		setConfig(context, "NOTICE_INFO", null);
	}
	
	private static void saveConfigFile(Context context, String strFileName, String strContent)
	{
		try
		{
			File file = context.getDatabasePath(strFileName);
			if (!file.exists())
			{
				file.mkdirs();
			}
			file.createNewFile();
			
			// Only the file name is taken from the database path. openFileOutput writes into the
			// app's private files directory and replaces the previous content.
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(file.getName(), Context.MODE_PRIVATE));
			out.write(strContent);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static String loadConfigFile(Context context, String strFileName)
	{
		try
		{
			File file = context.getDatabasePath(strFileName);
			// Reads from that same files directory. A missing file throws FileNotFoundException,
			// which is caught below and gives null.
			InputStream fIn = context.openFileInput(file.getName());
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuffer strBuffer = new StringBuffer();
			String strLine = null;
			
			try
			{
				// readLine drops line breaks, so the lines are joined without separators; the
				// single-line JSON from saveConfigFile comes back whole.
				while ((strLine = bufferedReader.readLine()) != null)
					strBuffer.append(strLine);
				
				fIn.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				fIn.close();
				return null;
			}
			return strBuffer.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private static void deleteConfigFile(Context context, String strFileName)
	{
		try
		{
			context.deleteFile(strFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the body on HTTP 200, an empty string for any other status, and null if connecting
	 * or reading throws. The finally block always disconnects.
	 */
	public static String openHttpUrl(String strUrl, String strCharset)
	{
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(strUrl);
			LogUtil.d("sdk2.util.Utils", strUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null)
			{
				StringBuilder resultHtml = new StringBuilder();
				// Only the connect timeout is set, at 10 seconds.
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setUseCaches(true);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					int nCount;
					char[] buf = new char[4096];
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), strCharset));
					while ((nCount = br.read(buf)) != -1)
					{
						resultHtml.append(buf, 0, nCount);
					}
					br.close();
				}
				return resultHtml.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	/**
	 * Follows the same result rules as openHttpUrl. The form body is written before
	 * getResponseCode, which is the call that completes the exchange.
	 */
	public static String openHttpPostUrl(String strUrl, String strParam, String strCharset)
	{
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(strUrl);
			LogUtil.d("sdk2.util.Utils", strUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null)
			{
				StringBuilder resultHtml = new StringBuilder();
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", "" + Integer.toString(strParam.getBytes().length));
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setConnectTimeout(10000);
				conn.setUseCaches(true);
				OutputStream os = conn.getOutputStream();
				os.write(strParam.getBytes(strCharset));
				os.flush();
				os.close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					int nCount;
					char[] buf = new char[4096];
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), strCharset));
					while ((nCount = br.read(buf)) != -1)
					{
						resultHtml.append(buf, 0, nCount);
					}
					br.close();
				}
				return resultHtml.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	public static String urlEncode(String strPlainText, String strCharset)
	{
		String strResult = null;
		try
		{
			// Starts from form encoding and moves it toward RFC 3986: a space becomes %20 instead
			// of +, * becomes %2A, and ~ stays literal. For example, "a b*~" gives "a%20b%2A~",
			// and an unsupported charset gives null.
			strResult = URLEncoder.encode(strPlainText, strCharset).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}
	
	public static String urlDecode(String strEncText, String strCharset)
	{
		String strResult = null;
		try
		{
			// Returns null for an unsupported charset or malformed % escapes, since both
			// exceptions are caught.
			strResult = URLDecoder.decode(strEncText, strCharset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Both OK and the back key dismiss the dialog. When bExit is set, they also finish the SDK's
	 * main activity, which need not be the activity passed in.
	 */
	public static void showAlert(final Activity activity, String title, String message, final boolean bExit)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (bExit)
					PictoSDK.getInstance().getMainActivity().finish();
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					if (bExit)
						PictoSDK.getInstance().getMainActivity().finish();
				}
				// Returning false leaves the key event unconsumed, so the dialog's own back
				// handling still runs.
				return false;
			}
		});
		alert.show();
	}
	
	public static int dpToPx(Context context, int dp)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds dp times density to the nearest pixel; for example, 10 dp at density 2.625 is
		// 26.25, which gives 26.
		return Math.round(dp * displayMetrics.density);
	}
	
	public static final String TERMS_AGREEMENT = "TERMS_AGREEMENT";		// 이용약관 동의 여부
	public static final String CHARGING_AUTHED = "CHARGING_AUTHED";		// 결제 권한 얻기
	public static final String DEVICE_UNIQUE_VAL = "PICTO_DEV_UVAL";		// 디바이스 고유값
	public static final String NOTICE_INFO = "NOTICE_INFO";					// 게임 공지사항
	public static final String OPENING_NOTICE_INFO = "OPENING_NOTICE_INFO";	// 오프닝 게임 공지사항
	
	/**
	 * The file lives in the app's private files directory, not the database directory its path is
	 * built from.
	 */
	private static final String CONFIG_FILE_NAME = "picto_config.txt";
}
