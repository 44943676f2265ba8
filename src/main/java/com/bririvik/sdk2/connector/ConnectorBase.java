/*
 * Abstract base for login connectors: holds the host activity, the login process manager and the
 * signed-in user's profile fields, while subclasses implement login, logout and the social calls.
 * A nonzero m_nType marks a pending request. requestVerifyToken forwards a token to the manager
 * either as a guest-account change or as OAuth verification, and reportResult sends a
 * LoginResultData. Both clear m_nType, so each request is answered at most once.
 */
package com.bririvik.sdk2.connector;

import android.app.Activity;

import com.bririvik.sdk2.def.LoginType;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.login.LoginProcessManager;
import com.bririvik.sdk2.result.LoginResultData;

public abstract class ConnectorBase {
	protected Activity m_mainActivity;
	protected LoginProcessManager m_loginProcessManager;

	protected String m_strUserId;
	protected String m_strUserName;
	protected String m_strUserPictureUrl;
	protected int m_nUserPictureWidth;
	protected int m_nUserPictureHeight;

	/**
	 * Zero means no request is pending; nothing in this class sets it nonzero, and both reporting
	 * methods do nothing while it is zero.
	 */
	protected int m_nType;

	public ConnectorBase(Activity activity, LoginProcessManager loginProcessManager) {
		m_mainActivity = activity;
		m_loginProcessManager = loginProcessManager;
	}

	public void setMainActivity(Activity activity) {
		m_mainActivity = activity;
	}

	// ----------------------------------------------------

	public String getUserId() {
		// The name, id and picture URL getters return null while signed out, but the picture size
		// getters return the stored values regardless.
		return isSignedIn() ? m_strUserId : null;
	}

	public String getUserName() {
		return isSignedIn() ? m_strUserName : null;
	}

	public String getUserPictureUrl() {
		return isSignedIn() ? m_strUserPictureUrl : null;
	}

	public int getUserPictureWidth() {
		return m_nUserPictureWidth;
	}

	public int getUserPictureHeight() {
		return m_nUserPictureHeight;
	}

	// ----------------------------------------------------

	public abstract void login();
	public abstract void logout();
	public abstract boolean isSignedIn();
	public abstract void disconnectSDK();
	public abstract boolean changeGuestAccount();
	public abstract boolean connectSocial(int nWidth, int nHeight);

	// ----------------------------------------------------

	protected void requestVerifyToken(String strAccessToken) {
		if (m_nType != 0) {
			if (LoginType.isUseChangeGuestAccount(m_nType)) {
				// account change
				if (!m_loginProcessManager.requestChangeGuestAccount(m_nType, strAccessToken)) {
					// This runs before m_nType is cleared, so reportResult still sees the pending
					// type and delivers the error.
					reportResult(ResultCode.Proc.ERROR, "Current login type is not guest.");
				}
			} else {
				m_loginProcessManager.requestVerifyOAuthResult(m_nType, strAccessToken, m_strUserId);
			}
			m_nType = 0;
		}
	}

	protected void reportResult(int nProcResCode, String strMsg) {
		// Reports the request part as SUCCESS and leaves only the process code to the caller.
		reportResult(nProcResCode, ResultCode.Req.SUCCESS, strMsg);
	}

	protected void reportResult(int nProcResCode, int nReqResCode, String strMsg) {
		if (m_nType != 0) {
			// BUILD : result data
			LoginResultData loginResultData = new LoginResultData(m_nType, nProcResCode, nReqResCode, strMsg);

			m_loginProcessManager.handleLoginResult(loginResultData);

			m_nType = 0;
		}
	}
}
