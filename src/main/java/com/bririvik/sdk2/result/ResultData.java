package com.bririvik.sdk2.result;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.def.ResultCode;

/**
 * Result of an SDK process: the process code (ResultCode.Proc), the server's request code
 * (ResultCode.Req), the billing code (ResultCode.Proc.IAB) and a message.
 */
public class ResultData implements DontProguard
{
	public int m_nProcResCode;
	public int m_nReqResCode;
	public int m_nIabResCode;
	public String m_strMsg;

	public ResultData()
	{
	}

	public ResultData(int nProcResCode, String strMsg)
	{
		m_nProcResCode = nProcResCode;
		m_strMsg = strMsg;
	}

	public ResultData(int nProcResCode, int nReqResCode, String strMsg)
	{
		this(nProcResCode, strMsg);
		m_nReqResCode = nReqResCode;
	}

	public ResultData(int nProcResCode, int nReqResCode, int nIabResCode, String strMsg)
	{
		this(nProcResCode, nReqResCode, strMsg);
		m_nIabResCode = nIabResCode;
	}

	/** Takes a server reply's code and message; the process succeeded only when the server did. */
	public void setServerResultData(int nReqResCode, String strMsg)
	{
		m_nReqResCode = nReqResCode;
		m_nProcResCode = (nReqResCode == ResultCode.Req.SUCCESS) ? ResultCode.Proc.SUCCESS : ResultCode.Proc.SERVER_ERROR;
		m_strMsg = strMsg;
	}
}
