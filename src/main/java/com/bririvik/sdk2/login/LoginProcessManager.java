package com.bririvik.sdk2.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.activity.WebViewActivity;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.LoginType;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.defender.DeviceCipher;
import com.bririvik.sdk2.result.LoginResultData;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.store.ItemBuildInfo;
import com.bririvik.sdk2.store.StoreManager;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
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
	public void requestPictoLogin() {
		showPictoLoginPage(LoginType.USE_LOGIN << 8 | 2, null);
	}

	/**
	 * 로그인 요청.
	 * 
	 * <pre>
	 * nType: 로그인 타입 (LoginType). strToken: bLoginToken 이 true 이면 저장된 계정 또는 Picto 로그인 페이지의
	 * 로그인 토큰, false 이면 소셜 계정의 엑세스 토큰 (게스트는 null).
	 * 결과는 {@link #handleLoginResult} 를 통해 전달된다.
	 * </pre>
	 */
	public void requestLogin(int nType, String strToken, boolean bLoginToken) {
		requestLogin(nType, strToken, bLoginToken, null);
	}

	private void requestLogin(int nType, String strToken, boolean bLoginToken, String strSocialId) {
		String strParams = "&type=" + LoginType.getAccountType(nType);
		if (bLoginToken) {
			strParams += "&loginToken=" + urlEncode(strToken);
		} else if (strToken != null) {
			strParams += "&socialToken=" + urlEncode(strToken) + "&socialId=" + urlEncode(strSocialId);
		}
		sendRequest(nType, "/sdk/account/login.php", strParams);
	}

	// 이전 로그인 정보 저장 리스트의 nIdx 번째 계정으로 로그인
	public void requestSavedDataLogin(int nIdx) {
		if (nIdx < 0 || nIdx >= savedLoginDataList.size()) {
			handleLoginResult(new LoginResultData(LoginType.USE_LOGIN << 8, ResultCode.Proc.ERROR, ResultCode.Req.ERROR, "No saved login data at index " + nIdx + "."));
			return;
		}
		LoginData loginData = savedLoginDataList.get(nIdx);
		requestLogin(LoginType.USE_LOGIN << 8 | loginData.m_nAccountType, loginData.m_strPictoToken, true);
	}

	/**
	 * 게스트 계정을 다른 계정으로 변경 요청.
	 * 
	 * <pre>
	 * 현재 로그인이 게스트가 아니면 false 를 반환한다.
	 * Picto 계정(770)은 로그인 페이지를 통해, 소셜 계정은 strToken (엑세스 토큰)으로 변경한다.
	 * </pre>
	 */
	public boolean requestChangeGuestAccount(int nType, String strToken) {
		if (getLoginAccountType() != 1) {
			return false;
		}
		if (LoginType.getAccountType(nType) == 2) {
			showPictoLoginPage(nType, currentLoginData.m_strPictoToken);
		} else {
			sendRequest(nType, "/sdk/account/changeguest.php", "&type=" + LoginType.getAccountType(nType)
					+ "&loginToken=" + urlEncode(currentLoginData.m_strPictoToken)
					+ "&socialToken=" + urlEncode(strToken));
		}
		return true;
	}

	// 게스트 계정 복구 코드로 이전 게스트 계정을 복구 (현재 로그인이 게스트가 아니면 false)
	public boolean requestRestoreGuestAccount(String strRestoreCode) {
		if (getLoginAccountType() != 1) {
			return false;
		}
		sendRequest(LoginType.USE_RESTORE_GUEST_ACCOUNT << 8 | 1, "/sdk/account/restore.php",
				"&loginToken=" + urlEncode(currentLoginData.m_strPictoToken) + "&restoreCode=" + urlEncode(strRestoreCode));
		return true;
	}

	// 소셜 계정 연동 해제 (로그인 되어 있지 않으면 false)
	public boolean requestDeleteSocialConnect(int nAccountType) {
		if (currentLoginData == null) {
			return false;
		}
		sendRequest(LoginType.USE_SOCIAL_DISCONNECT << 8 | nAccountType, "/sdk/account/unlink.php",
				"&type=" + nAccountType + "&loginToken=" + urlEncode(currentLoginData.m_strPictoToken));
		return true;
	}

	/**
	 * 소셜 로그인 SDK 의 인증 결과(엑세스 토큰, 사용자 아이디)로 로그인하거나 현재 계정에 소셜 계정을 연동한다.
	 */
	public void requestVerifyOAuthResult(int nType, String strToken, String strUserId) {
		if (LoginType.isUseLogin(nType)) {
			requestLogin(nType, strToken, false, strUserId);
		} else if (currentLoginData == null) {
			handleLoginResult(new LoginResultData(nType, ResultCode.Proc.ERROR, ResultCode.Req.ERROR, "Login first."));
		} else {
			sendRequest(nType, "/sdk/account/link.php", "&type=" + LoginType.getAccountType(nType)
					+ "&loginToken=" + urlEncode(currentLoginData.m_strPictoToken)
					+ "&socialToken=" + urlEncode(strToken) + "&socialId=" + urlEncode(strUserId));
		}
	}

	/**
	 * 결과를 SDK 메인 핸들러로 전달한다: 로그인, 게스트 변경 및 복구는 2, 소셜 연동은 3, 연동 해제는 4.
	 */
	public void handleLoginResult(LoginResultData loginResultData) {
		int nUse = loginResultData.m_nType >> 8;
		int nWhat = HandlerMsgWhat.ON_LOGIN_RESULT;
		if (nUse == LoginType.USE_SOCIAL_CONNECT) {
			nWhat = HandlerMsgWhat.ON_SOCIAL_CONNECT_RESULT;
		} else if (nUse == LoginType.USE_SOCIAL_DISCONNECT) {
			nWhat = HandlerMsgWhat.ON_SOCIAL_DISCONNECT_RESULT;
		}
		Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), nWhat, loginResultData);
		PictoSDK.getInstance().getMainHandler().sendMessage(msg);
	}

	// 현재 로그인 정보를 제거
	public void logout() {
		LogUtil.d(TAG, "logout");
		currentLoginData = null;
	}


	// ========================== Internals ===============================

	private static final String TAG = "sdk2.login.LoginProcessManager";

	private static final String PREF_NAME = "picto_login";
	private static final String PREF_KEY_SAVED_LIST = "saved_login_list";
	private static final int MAX_SAVED_LOGIN = 32;

	private static final String PICTO_PAGE_PATH = "/sdk/account/picto.php";
	private static final String PICTO_RESULT_PATH = "/sdk/account/pictoresult.php";

	// 이전 로그인 정보 저장 리스트를 읽음 (LoginData 를 Parcel 로 직렬화한 Base64 문자열의 JSON 배열)
	private void loadSavedLoginData() {
		savedLoginDataList = new ArrayList<LoginData>();
		String strList = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_SAVED_LIST, null);
		if (strList == null) {
			return;
		}
		try {
			JSONArray jArr = new JSONArray(strList);
			for (int i = 0; i < jArr.length() && i < MAX_SAVED_LOGIN; i++) {
				byte[] data = Base64.decode(jArr.getString(i), Base64.NO_WRAP);
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
				parcel.setDataPosition(0);
				savedLoginDataList.add(LoginData.CREATOR.createFromParcel(parcel));
				parcel.recycle();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "Saved login data loading error: " + e.toString());
		}
	}

	// 이전 로그인 정보 저장 리스트를 저장
	private void saveSavedLoginData() {
		JSONArray jArr = new JSONArray();
		for (LoginData loginData : savedLoginDataList) {
			Parcel parcel = Parcel.obtain();
			loginData.writeToParcel(parcel, 0);
			jArr.put(Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
			parcel.recycle();
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_KEY_SAVED_LIST, jArr.toString());
		editor.commit();
	}

	// 로그인한 계정을 저장 리스트의 맨 앞에 둔다 (계정당 하나, 최대 32개)
	private void putSavedLoginData(LoginData loginData, boolean bToFront) {
		int nIdx = 0;
		for (int i = savedLoginDataList.size() - 1; i >= 0; i--) {
			if (savedLoginDataList.get(i).m_nUserIdx == loginData.m_nUserIdx) {
				savedLoginDataList.remove(i);
				nIdx = i;
			}
		}
		savedLoginDataList.add(bToFront ? 0 : nIdx, loginData);
		while (savedLoginDataList.size() > MAX_SAVED_LOGIN) {
			savedLoginDataList.remove(savedLoginDataList.size() - 1);
		}
		saveSavedLoginData();
	}

	/**
	 * Shows the server's Picto account page. Its sign-in ends on the result URL, which carries the
	 * account's login token (?loginToken=...); nType's result then comes from a token login. With a
	 * guest's token the page turns that guest into the Picto account.
	 */
	private void showPictoLoginPage(final int nType, String strGuestToken) {
		String strDeviceId = PictoSDK.getInstance().getDeviceId(context);
		String strParams = "serviceCode=" + urlEncode(PictoSDK.getInstance().getServiceCode())
				+ "&market=" + urlEncode(PictoSDK.getInstance().getMarketCode())
				+ "&lang=" + urlEncode(PictoSDK.getInstance().getLangCode());
		if (strGuestToken != null) {
			strParams += "&loginToken=" + urlEncode(strGuestToken);
		}
		String strUrl = PictoSDKDefine.BASE_URL + PICTO_PAGE_PATH + "?encoded=" + DeviceCipher.xorEncrypt(strParams, strDeviceId)
				+ "&deviceID=" + urlEncode(strDeviceId);

		WebViewActivity.showLoginWebViewActivity(strUrl, PictoSDKDefine.BASE_URL + PICTO_RESULT_PATH,
				new WebViewActivity.OnLoginPageListener() {
			@Override
			public void onLoginPageClosed(String strResultUrl) {
				String strToken = strResultUrl == null ? null : Uri.parse(strResultUrl).getQueryParameter("loginToken");
				if (strToken == null || strToken.length() == 0) {
					handleLoginResult(new LoginResultData(nType, ResultCode.Proc.CANCEL, ResultCode.Req.SUCCESS, "Canceled."));
				} else {
					requestLogin(nType, strToken, true);
				}
			}
		});
	}

	/**
	 * Posts the request (encoded with the device id) on a background thread; on the main thread the
	 * reply's account and item list are taken in and the result goes to handleLoginResult.
	 */
	private void sendRequest(final int nType, final String strPath, String strParams) {
		final String strDeviceId = PictoSDK.getInstance().getDeviceId(context);
		String strPlain = "serviceCode=" + urlEncode(PictoSDK.getInstance().getServiceCode())
				+ "&market=" + urlEncode(PictoSDK.getInstance().getMarketCode()) + strParams;
		final String strPostParam = "encoded=" + DeviceCipher.xorEncrypt(strPlain, strDeviceId) + "&deviceID=" + urlEncode(strDeviceId);
		final String strUrl = PictoSDKDefine.BASE_URL + strPath;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String strResult = Utils.openHttpPostUrl(strUrl, strPostParam, PictoSDKDefine.CHARSET);
				LogUtil.d(TAG, strPath + " result:" + strResult);

				final LoginResultData loginResultData;
				ArrayList<ItemBuildInfo> arrItemList = null;
				if (strResult == null) {
					loginResultData = new LoginResultData(nType, ResultCode.Proc.SERVER_ERROR, ResultCode.Req.NETWORK_ERROR, "Network error.");
				} else {
					RequestResultData reqResData = new RequestResultData(strResult);
					loginResultData = new LoginResultData(nType, reqResData.m_nProcResCode, reqResData.m_nReqResCode, reqResData.m_strMsg);
					if (reqResData.m_nReqResCode == ResultCode.Req.SUCCESS) {
						try {
							JSONObject jObjData = reqResData.getDataJSONObject();
							loginResultData.m_loginData = parseLoginData(jObjData.getJSONObject("loginInfo"));
							JSONArray jArrItems = jObjData.optJSONArray("itemList");
							if (jArrItems != null) {
								arrItemList = parseItemList(jArrItems);
							}
						} catch (Exception e) {
							loginResultData.m_loginData = null;
							loginResultData.setServerResultData(ResultCode.Req.ERROR, "Response JSON data parsing error: " + e.toString());
						}
					}
				}

				final ArrayList<ItemBuildInfo> arrItems = arrItemList;
				PictoSDK.getInstance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if (loginResultData.m_nProcResCode == ResultCode.Proc.SUCCESS) {
							takeAccount(loginResultData, arrItems);
						}
						handleLoginResult(loginResultData);
					}
				});
			}
		}).start();
	}

	// 성공한 요청의 계정을 현재 로그인으로 하고 저장 리스트와 아이템 목록을 갱신
	private void takeAccount(LoginResultData loginResultData, ArrayList<ItemBuildInfo> arrItems) {
		int nUse = loginResultData.m_nType >> 8;
		boolean bLinkOnly = nUse == LoginType.USE_SOCIAL_CONNECT || nUse == LoginType.USE_SOCIAL_DISCONNECT;
		currentLoginData = loginResultData.m_loginData;
		putSavedLoginData(currentLoginData, !bLinkOnly);
		if (arrItems != null) {
			StoreManager.setItemBuildInfo(arrItems);
		}
	}

	private static LoginData parseLoginData(JSONObject jObj) throws JSONException {
		// The account's own type (a guest with a social link stays a guest).
		LoginData loginData = new LoginData(LoginType.USE_LOGIN << 8 | jObj.getInt("type"));
		loginData.m_nUserIdx = jObj.getInt("userIdx");
		loginData.m_strSecret = jObj.optString("secret", null);
		loginData.m_strName = jObj.optString("name", null);
		loginData.m_strConnGpId = jObj.optString("connGpId", null);
		loginData.m_strConnFbId = jObj.optString("connFbId", null);
		loginData.m_strGuestRestoreCode = jObj.optString("restoreCode", null);
		loginData.m_strPictoToken = jObj.getString("token");
		return loginData;
	}

	// 서버의 아이템 목록 (type 은 StoreManager.isConsumableItem 으로 소모성 여부 판단)
	private static ArrayList<ItemBuildInfo> parseItemList(JSONArray jArr) throws JSONException {
		ArrayList<ItemBuildInfo> arrItemList = new ArrayList<ItemBuildInfo>();
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObjItem = jArr.getJSONObject(i);
			ItemBuildInfo itemInfo = new ItemBuildInfo();
			itemInfo.m_strCode = jObjItem.getString("code");
			itemInfo.m_strName = jObjItem.optString("name");
			itemInfo.m_strCategory = jObjItem.optString("category");
			itemInfo.m_dPrice = jObjItem.optDouble("price", 0.0d);
			itemInfo.m_strUnit = jObjItem.optString("unit");
			itemInfo.m_strDesc = jObjItem.optString("desc");
			itemInfo.m_bConsumable = StoreManager.isConsumableItem(jObjItem.optInt("type"));
			arrItemList.add(itemInfo);
		}
		return arrItemList;
	}

	private static String urlEncode(String strText) {
		if (strText == null) {
			return "";
		}
		try {
			return URLEncoder.encode(strText, PictoSDKDefine.CHARSET);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
