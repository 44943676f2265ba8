package com.bririvik.sdk2.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.activity.WebViewActivity;
import com.bririvik.sdk2.def.LoginType;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.defender.DeviceCipher;
import com.bririvik.sdk2.result.LoginResultData;
import com.bririvik.sdk2.store.ItemBuildInfo;
import com.bririvik.sdk2.store.StoreManager;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK2 로그인 프로세스를 관리하는 클래스.
 * <pre>
 * 주요 기능은 아래와 같음:
 *  - 로그인 및 게스트계정 변경
 *  - 소셜계정 연동 및 해제
 *  - 이전 로그인 정보 저장 관리
 *  - 아이템 정보 파싱
 * </pre>
 * 
 */
public class LoginProcessManager implements DontProguard {
	
	// ============================ Members ===============================
	
	private Context context;
	
	private LoginData currentLoginData;
	
	// 이전 로그인 정보 저장 리스트(최대 32개, 최신 로그인부터 순서로 저장됨)
	private ArrayList<LoginData> savedLoginDataList;
	
	
	// ========================== Constructor =============================

	public LoginProcessManager(Context context) {
		this.context = context;
		// The saved list is loaded here, before any other method can use it; removal and clearing
		// dereference it directly.
		loadSavedLoginData();
	}
	
	
	// =========================== Getters ================================
	
	
	public LoginData getCurrentLoginData() {
		return currentLoginData;
	}

	public int getLoginAccountType() {
		// Yields 0 when no login is current, so callers need no null check.
		return currentLoginData == null ? 0 : currentLoginData.m_nAccountType;
	}

	// 이전 로그인 정보 저장 리스트를 반환
	public ArrayList<LoginData> getSavedLoginDataList() {
		// Returns the live list itself, so changes made by callers show up here but are only
		// written to storage by methods that call saveSavedLoginData.
		return savedLoginDataList;
	}
	

	// ========================== Core methods ============================

	// 이전 로그인 정보 저장 리스트에서 주어진 index의 데이터를 제거
	public void removeSavedLoginData(int nIdx) {
		// An index outside the list is ignored: nothing is removed and nothing is saved.
		if (nIdx >= 0 && nIdx < savedLoginDataList.size()) {
			savedLoginDataList.remove(nIdx);
			saveSavedLoginData();
		}
	}
	
	// 이전 로그인 정보 저장 리스트의 모든 데이터를 삭제
	public void clearSavedLoginDataList() {
		savedLoginDataList.clear();
		saveSavedLoginData();
	}
	
	
	/**
	 * 게스트 로그인 요청.
	 * 
	 * <pre>
	 * 별도의 대화창 없이 게스트 로그인을 요청한다.
	 * 결과는 {@link #handleLoginResult} 를 통해 전달된다.
	 * </pre>
	 */
	public void requestGuestLogin() {
		requestLogin(257, null, false);
	}

	/**
	 * Requested PICTO login.<br>
	 * Shows the login web view.
	 */
	public void logoutPlaceholderUnused() {
	}
}
