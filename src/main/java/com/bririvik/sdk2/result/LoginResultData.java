package com.bririvik.sdk2.result;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.login.LoginData;

/**
 * Result of a login, guest account change or restore, or social connect / disconnect request of the
 * given login type (see LoginType), with the account when it succeeded.
 */
public class LoginResultData extends ResultData implements DontProguard
{
	public int m_nType;
	public LoginData m_loginData;

	public LoginResultData(int nType, int nProcResCode, int nReqResCode, String strMsg)
	{
		super(nProcResCode, nReqResCode, strMsg);
		m_nType = nType;
	}
}
