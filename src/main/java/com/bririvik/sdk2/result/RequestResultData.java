/*
 * Turns a server reply string into result codes. The body is parsed as JSON, and its integer
 * "code" and optional "msg" go to setServerResultData. The parsed object stays in m_jObj so
 * callers can read its "data" member. The three-argument form also accepts the "MSG_BODY:" marker
 * that StoreManager returns when no HTTP address is used.
 */
package com.bririvik.sdk2.result;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.def.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultData extends ResultData implements DontProguard
{
	public RequestResultData()
	{
		
	}
	
	public RequestResultData(String strJson)
	{
		parseServerResponse(strJson);
	}

	public RequestResultData(String strJson, Object objExt1, Object objExt2)
	{
		// A "MSG_BODY:" prefix skips JSON parsing: the text after it becomes the message and the
		// processing code becomes 99.
		if ( strJson.startsWith("MSG_BODY:") )
		{
			m_nProcResCode = 99;
			m_strMsg = strJson.substring("MSG_BODY:".length());
		}
		else
		{
			parseServerResponse(strJson);
		}
		m_objExt1 = objExt1;
		m_objExt2 = objExt2;
	}
	
	public RequestResultData(int nProcResCode, int nReqResCode, String strMsg)
	{
		super(nProcResCode, nReqResCode, strMsg);
	}
	
	public RequestResultData(int nProcResCode, int nReqResCode, int nIabResCode, String strMsg)
	{
		super(nProcResCode, nReqResCode, nIabResCode, strMsg);
	}
	
	public RequestResultData(int nReqResCode, String strMsg)
	{
		setServerResultData(nReqResCode, strMsg);
	}
	
	public JSONObject getDataJSONObject() throws JSONException
	{
		// Throws JSONException when "data" is absent or is not an object; getDataJSONArray does
		// the same for arrays.
		return m_jObj.getJSONObject("data");
	}
	
	public JSONArray getDataJSONArray() throws JSONException
	{
		return m_jObj.getJSONArray("data");
	}
	
	private void parseServerResponse(String strJson)
	{
		// Reset first, so a failed parse never leaves a stale object or code behind.
		m_jObj = null;
		m_nReqResCode = ResultCode.Req.ERROR;
		try
		{
			m_jObj = new JSONObject(strJson);
			setServerResultData(m_jObj.getInt("code"), m_jObj.optString("msg"));
		}
		catch (Exception e)
		{
			// Bad JSON, or a missing or non-integer "code", ends here with ERROR. If only "code"
			// was bad, m_jObj still holds the parsed object.
			setServerResultData(ResultCode.Req.ERROR, "Response JSON data parsing error: " + e.toString());
		}
	}
	
	public JSONObject m_jObj;
	public Object m_objExt1;
	public Object m_objExt2;
}
