package com.bririvik.sdk2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.bririvik.sdk2.activity.IntroActivity;
import com.bririvik.sdk2.activity.TermsActivity;
import com.bririvik.sdk2.activity.WebViewActivity;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.defender.IllegalToolDetector;
import com.bririvik.sdk2.defender.DeviceCipher;
import com.bririvik.sdk2.gcm.PictoGCM;
import com.bririvik.sdk2.login.LoginProcessManager;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.store.StoreManager;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PictoSDK provides core method of PictoSDK2. <br>
 * - Initialized in your game's Activity instance creator method by initSettings(Activity, Handler). <br>
 * - You can invoked singleton instance of this class by static method getInstance().
 */
public class PictoSDK implements DontProguard {
	
	/** singleton instance of PictoSDK class */
	private static PictoSDK instance=null;
	
	/** SDK initialize flag. True is initialized. */
	private boolean initialized;
	/** Main (UI) Thread Handler. */
	private Handler mainHandler;
	/** Game's Main Activity instance. */
	private Activity mainActivity;
	/** SdkSettings object. It is included PictoSDK options and game information.*/
	private SdkSettings settings;
	/** Login process and token manager of PictoSDK. */
	private LoginProcessManager loginManager;
	/** illegal tool detector. */
	private IllegalToolDetector illegalToolDetector;
	/** Google Play inflow referrer information. */
	private String googleMarketReferrer;
	/** PictoSDK device identification value. */
	private String deviceId;

	/**
	 * Instantiates a new picto sdk.
	 */
	private PictoSDK() {}
	
	/**
	 * Gets the single instance of PictoSDK.
	 *
	 * @return single instance of PictoSDK
	 */
	public static synchronized PictoSDK getInstance() {
		if(instance == null)
			instance = new PictoSDK();
		
		return instance;
	}
	
	/**
	 * Initialize SDK settings. This method called in Activity creation method.
	 *
	 * @param act the main Activity instance of your game.
	 * @param handler the main (UI) Thread Handler of your game.
	 * @return PictoSDK version string. 
	 * If return null, the settings could not be loaded.
	 */
	public String initSettings(Activity act, Handler handler) {
		mainActivity	= act;
		mainHandler		= handler;
		
		////////////////////////////////////////////////////////////////
		// Initialize settings values
		if(settings == null) {
			try{
				settings = new SdkSettings(act);
			} catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		////////////////////////////////////////////////////////////////
		
		if(settings.debugMode) LogUtil.m_bShowLog = true;
		
		getDeviceId(mainActivity); // Create Device ID
		
		if(loginManager == null) {
			loginManager = new LoginProcessManager(act);
		}
		
		// if Illegal Tool check level is not a zero
		if(illegalToolDetector == null && settings.illegalToolCheckLevel != IllegalToolDetector.CHK_LEVEL_NONE)
			illegalToolDetector = new IllegalToolDetector(mainActivity, settings.illegalToolCheckLevel);
		
		Log.d("sdk2.Main", "PictoSDK2:"+getSDKVer()+", Billing:"+getBillingModuleVersion());
		
		return getSDKVer();
	}
	
	/**
	 * Change main activity (for test use)
	 *
	 * @param mainAct the main activity
	 */
	public void setMainActivity(Activity mainAct) {
		mainActivity = mainAct;
	}
	
	/**
	 * Checks if is setting loaded.
	 *
	 * @return true, if is setting loaded
	 */
	public boolean isSettingLoaded() {
		return settings != null;
	}
	
	/**
	 * Request initialize to PictoSDK server.<br>
	 * The result is sent to Game's Main (UI) Handler as a message with what = 1 and a RequestResultData object.<br>
	 * Be sure that you are implement event listener of Handler.
	 */
	public void requestInitialize() {
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// make param (service code, market code, game version, package name)
				String strUrl = PictoSDKDefine.BASE_URL+"/sdk/service/check.php"+
						"?serviceCode="+settings.serviceCode+
						"&market="+settings.marketCode+
						"&version="+settings.gameVersion+
						"&package="+mainActivity.getPackageName();
				
				String strResult = Utils.openHttpUrl(strUrl, "UTF-8");
				
				LogUtil.d("sdk2.Main", "Initialize result:"+strResult);
				
				RequestResultData reqResData;
				
				// if http request error
				if(strResult == null) {
					reqResData = new RequestResultData(ResultCode.Req.NETWORK_ERROR, "Network error.");
				}
				
				// if response is received
				else {
					reqResData = new RequestResultData(strResult);
					
					// if request result is OK
					if(reqResData.m_nReqResCode == ResultCode.Req.SUCCESS) {
						try {
							// get JSON data
							JSONObject jObjData = reqResData.getDataJSONObject();
							JSONObject jObjVerCheck = jObjData.optJSONObject("versionCheck");
							if(jObjVerCheck != null) {
								// get version state
								reqResData.m_objExt1 = jObjVerCheck.getInt("status");
								
								// get version download URL
								reqResData.m_objExt2 = jObjVerCheck.getString("downUrl");
							} else {
								// no version check information
								reqResData.m_objExt1 = ResultCode.Version.UPDATE_NONE;
							}
							
							// get push code
							settings.pushCode = jObjData.getString("pushCode");
							
							// set initialized flag
							initialized = true;
							
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									PictoGCM.forceInitialize();
								}
							});
						} catch (JSONException e) {
							reqResData = new RequestResultData(ResultCode.Req.ERROR, "Response JSON data parsing error: "+e.toString());
						}
					}
				}
				
				// make message and send it
				Message msg = mainHandler.obtainMessage(HandlerMsgWhat.ON_INIT_RESULT, reqResData);
				mainHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Checks if is SDK initialized.
	 *
	 * @return true, if is initialized.
	 */
	public boolean isInit() {
		return initialized;
	}
	
	/**
	 * Gets the login manager instance.
	 *
	 * @return the login manager
	 */
	public LoginProcessManager getLoginManager() {
		return loginManager;
	}
	
	/**
	 * Gets the SDK version string.
	 *
	 * @return the SDK ver
	 */
	public String getSDKVer() {
		if(settings.debugMode) {
			return "1.0.2d";
		} else {
			return "1.0.2";
		}
	}
	
	/**
	 * Gets the billing module version string.
	 *
	 * @return the billing module version
	 */
	public String getBillingModuleVersion() {
		String strClsName = null;
		String strBillingModuleVersion = null;

		// select billing class name
		if("AM".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.AmazonBillingActivity";
		} else if("GG".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.GoogleBillingActivity";
		} else if("NV".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.NaverBillingActivity";
		} else if("OL".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.KtBillingActivity";
		} else if("OZ".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.LgtBillingActivity";
		} else if("TS".equals(settings.billingModule)) {
			strClsName = "com.bririvik.sdk2.iab.activity.SktBillingActivity";
		}
		
		// try call getVersion() method of billing class.
		try {
			Class<?> billingCls = Class.forName(strClsName);
			Method m = billingCls.getMethod("getVersion");
			strBillingModuleVersion = (String)m.invoke(null) + "_" + settings.billingModule;
		} catch (Exception e) {
			LogUtil.e("sdk2.Main", "Billing library is not exist:"+e.toString());
		}
		
		return strBillingModuleVersion;
	}
	
	/**
	 * Gets the main activity instance of your game project.
	 *
	 * @return the main activity
	 */
	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Gets the main handler instance of your game project.
	 *
	 * @return the main handler
	 */
	public Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Gets the service code of your game project.
	 *
	 * @return the service code
	 */
	public String getServiceCode() {
		return settings.serviceCode;
	}
	
	/**
	 * Gets the store service code of your game project.
	 *
	 * @return the market code
	 */
	public String getMarketCode() {
		return settings.marketCode;
	}
	
	/**
	 * Gets the game version of your game project.
	 *
	 * @return the game version
	 */
	public String getGameVersion() {
		return settings.gameVersion;
	}
	
    /**
     * Sets the test values of your game project(for test use).
     *
     * @param strServiceCode the service code
     * @param strMarketCode the store code
     * @param strGameVersion the game version
     */
    public void setTestValues(String strServiceCode, String strMarketCode, String strGameVersion) {
        settings.serviceCode = strServiceCode;
        settings.marketCode = strMarketCode;
        settings.gameVersion = strGameVersion;
    }
	
	/**
	 * Gets multi language code string of your game project.<br>
	 * If you want to change this value, use method setLangCode().
	 *
	 * @return the multi language code string.
	 */
	public String getLangCode() {
		return settings.locale;
	}
	
	/**
	 * Sets the multi language code string of your game project.
	 *
	 * @param strLangCode the new multi language code 
	 */
	public void setLangCode(String strLangCode) {
		settings.locale = strLangCode;
		PictoGCM.forceInitialize();
	}
	
	/**
	 * Gets the push code of your game project.<br>
	 * Push code is granted in initialize result.
	 *
	 * @return the push code
	 */
	public String getPushCode() {
		return settings.pushCode;
	}
	
	/**
	 * Gets the GCM channel type.<br>
	 * GCM channel type is fixed by store service code.
	 *
	 * @return the GCM channel type
	 */
	public int getGcmChannelType() {
		if("TS".equals(settings.marketCode)) {
			return 1;
		} else if("OL".equals(settings.marketCode)) {
			return 2;
		} else if("OZ".equals(settings.marketCode)) {
			return 3;
		} else if("GG".equals(settings.marketCode)) {
			return 4;
		} else if("NV".equals(settings.marketCode)) {
			return 5;
		} else if("AM".equals(settings.marketCode)) {
			return 6;
		} else {
			return 0;
		}
	}
	
	/**
	 * Gets the in-app agent server address.
	 *
	 * @return the in-app agent server address
	 */
	public String getInAppAgentServerAddress() {
		return settings.inappAgentServer;
	}
	
	/**
	 * Gets the coupon agent server address.
	 *
	 * @return the coupon agent server address
	 */
	public String getCouponAgentServerAddress() {
		return settings.couponAgentServer;
	}
	
	/**
	 * Checks if is SDK show top status bar.
	 *
	 * @return true, if is show top status bar
	 */
	public boolean isShowTopStatusBar() {
		return settings.showTopStatusBar;
	}
	
	/**
	 * Checks if is SDK use developer agent server data.
	 *
	 * @return true, if data is for develop
	 */
	public boolean isDevData() {
		return settings.devData;
	}
	
	/**
	 * Checks if is debug mode.
	 *
	 * @return true, if is debug mode
	 */
	public boolean isDebugMode() {
		return settings.debugMode;
	}
	
	/**
	 * Gets the phone number for test use.
	 *
	 * @return the phone number for test use
	 */
	public String getPhoneNumber() {
		return settings.phoneNumber;
	}
	
	/**
	 * Sets the phone number for test use.
	 *
	 * @param strPhoneNumber the new phone number for test use
	 */
	public void setPhoneNumber(String strPhoneNumber) {
		settings.phoneNumber = strPhoneNumber;
	}
	
	/**
	 * Gets the illegal tool check level.
	 *
	 * @return the illegal tool check level
	 */
	public int getIllegalToolCheckLevel() {
		return settings.illegalToolCheckLevel;
	}
	
	/**
	 * Checks if is naver channel billing service code is active.
	 *
	 * @return true, if is naver channel billing
	 */
	public boolean isNaverChannelBilling() {
		return settings.naverChannelBilling;
	}
	
	/**
	 * Gets the google market referrer information.
	 *
	 * @return the google market referrer
	 */
	public String getGoogleMarketReferrer() {
		return googleMarketReferrer;
	}
	
	/**
	 * Sets the google market referrer.
	 *
	 * @param strGoogleMarketReferrer the new google market referrer
	 */
	public void setGoogleMarketReferrer(String strGoogleMarketReferrer) {
		this.googleMarketReferrer = strGoogleMarketReferrer;
	}
	
	/**
	 * Gets the market application code.
	 *
	 * @return the market application code
	 */
	public String getMarketAppCode() {
		return settings.marketAppCode;
	}
	
	/**
	 * Sets the market application code.
	 *
	 * @param strMarketAppCode the new market application code
	 */
	public void setMarketAppCode(String strMarketAppCode) {
		settings.marketAppCode = strMarketAppCode;
	}

	/**
	 * Gets the device id of device.<br>
	 * PictoSDK computes device ID from device's MAC address.<br>
	 * If MAC address can not be read, PictoSDK will get device ID via Android ID, telephony device ID or a random value.
	 *
	 * @param ctx the Context
	 * @return the device ID string.
	 */
	public String getDeviceId(Context ctx) {
		if(deviceId == null)
			deviceId = computeDeviceId(ctx);
		
		return deviceId;
	}
	
	/**
	 * Gets the sdksettings instance.
	 *
	 * @return the settings
	 */
	public SdkSettings getSettings() {
		return settings;
	}
	
	/**
	 * Gets the running illegal process.
	 *
	 * @return the running tool name
	 */
	public String getRunningIllegalTool() throws FileNotFoundException {
		return illegalToolDetector!=null ? illegalToolDetector.getRunningTool() : null;
	}
	
	/**
	 * Show PictoSDK Logo intro activity.
	 *
	 * @param nAgencyType the agency type
	 */
	public void showIntroLogoActivity(int nAgencyType)
	{
		IntroActivity.showIntroLogoActivity(nAgencyType, 0, 0.0f, 0.0f);
	}
	
	/**
	 * Show PictoSDK Logo intro activity.
	 *
	 * @param nAgencyType the agency type
	 * @param nStudioLogoResId the studio logo resource id
	 * @param fStudioLogoWidthWeight the studio logo width weight
	 * @param fStudioLogoHeightWeight the studio logo height weight
	 */
	public void showIntroLogoActivity(int nAgencyType, int nStudioLogoResId, float fStudioLogoWidthWeight, float fStudioLogoHeightWeight)
	{
		IntroActivity.showIntroLogoActivity(nAgencyType, nStudioLogoResId, fStudioLogoWidthWeight, fStudioLogoHeightWeight);
	}
	
	/**
	 * Show PictoSDK ratings level activity.
	 *
	 * @param strRatingAgencyCode the rating agency code
	 * @param nRatingFlags the rating flags
	 */
	public void showIntroRatingsActivity(String strRatingAgencyCode, int nRatingFlags)
	{
		IntroActivity.showIntroRatingsActivity(strRatingAgencyCode, nRatingFlags);
	}

	/**
	 * Show PictoSDK Terms and Condition agreement activity.
	 */
	public boolean showTermsActivity() {
		return TermsActivity.showTermsActivity();
	}
	
	/**
	 * Delete terms agreement.
	 */
	public void deleteTermsAgreement() 
	{
		TermsActivity.deleteTermsAgreement();
	}

	/**
	 * Show opening notice WebViewActivity.
	 *
	 * @param isIgnoreOnceADay the ignore once a day flag
	 */
	public void showOpeningNoticeActivity(boolean isIgnoreOnceADay) {
		WebViewActivity.showNoticeWebViewActivity(1, isIgnoreOnceADay);
	}

	/**
	 * Show manual notice WebViewActivity.
	 *
	 * @param isIgnoreOnceADay the is ignore once a day
	 */
	public void showNoticeActivity(boolean isIgnoreOnceADay) 
	{
		WebViewActivity.showNoticeWebViewActivity(2, isIgnoreOnceADay);
	}

	/**
	 * Request verify coupon code to PictoSDK market.
	 *
	 * @param strCouponCode the coupon code string
	 */
	public void requestVerifyCoupon(String strCouponCode) {
		StoreManager.requestVerifyCoupon(mainActivity, strCouponCode);
	}
	
	public void showCommonWebViewActivity(String strLoadingUrl) {
		WebViewActivity.showCommonWebViewActivity(strLoadingUrl, HandlerMsgWhat.ON_CLOSE_COMMON_WEBVIEW);
	}
	
	public void showCustomerService() {
		int msg_res = mainActivity
						.getResources()
						.getIdentifier("picto_cs_alert_title_connecting_msg", "string",
								mainActivity.getPackageName());
		int ok_res = mainActivity.getResources()
				.getIdentifier("picto_common_ok", "string", mainActivity.getPackageName());
		int cancel_res = mainActivity.getResources()
				.getIdentifier("picto_common_cancel", "string",
						mainActivity.getPackageName());
		String msg = mainActivity.getResources().getString(msg_res);
		
		String ok = mainActivity.getResources().getString(ok_res);
		
		String cancel = mainActivity.getResources().getString(cancel_res);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
		alert.setTitle("");
		alert.setMessage(msg);
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String strUrl = PictoSDKDefine.BASE_URL + "/sdk/customer/app.php";

				String strParams = "serviceCode=" + PictoSDK.getInstance().getServiceCode()
									+ "&market=" + PictoSDK.getInstance().getMarketCode()
									+ "&version=" + PictoSDK.getInstance().getGameVersion()
									+ "&lang=" + PictoSDK.getInstance().getLangCode()
									+ "&loginToken=" + (PictoSDK.this.loginManager.getCurrentLoginData() == null ? "" : PictoSDK.this.loginManager.getCurrentLoginData().m_strPictoToken);

				WebViewActivity.showCommonWebViewActivity(strUrl + "?encoded="
									+ DeviceCipher.xorEncrypt(strParams, PictoSDK.getInstance().getDeviceId(PictoSDK.this.mainActivity))
									+ "&deviceID=" + PictoSDK.getInstance().getDeviceId(PictoSDK.this.mainActivity),
									HandlerMsgWhat.ON_CLOSE_CUSTOMER_SERVICE);

			}
		});

		alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		alert.show();
	}

	/**
	 * Gets the wifi mac address from net interface.<br>
	 * This method used when first trial of MAC address is failed.
	 *
	 * @return the wifi mac address from net interface
	 */
	public String getWifiMacAddressFromNetInterface() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return "";
		
		try {
			String strWlanIfName = "wlan0"; // wireless LAN interface name
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());		
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(strWlanIfName)) continue;

				byte[] mac = intf.getHardwareAddress();
				if (mac==null) return "";

				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac)
					buf.append(String.format("%02X", aMac));

				return buf.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Sets the wifi ap enabled.
	 *
	 * @param wifiMngr the wifi manager instance
	 * @param wifiConfig the wifi configuration
	 * @param enabled the enabled
	 * @return true, if successful
	 */
	private boolean setWifiApEnabled(WifiManager wifiMngr, WifiConfiguration wifiConfig, boolean enabled) {
		boolean success = false;
		
        try {
        	// If try to 'enable ap' the wifi, disable wifi.
        	if(enabled)
        		wifiMngr.setWifiEnabled(false);
        	
            Method method = wifiMngr.getClass().getMethod("setWifiApEnabled", 
                    WifiConfiguration.class, Boolean.TYPE);			
            success = (Boolean) method.invoke(wifiMngr, wifiConfig, enabled);
        } catch (Exception e) {
            LogUtil.e("sdk2.Main", "setWifiApEnabled Error", e);
            success = false;
        }
        return success;
    }

    /**
     * Gets the wifi ap configuration using reflection.
     *
     * @param wifiMngr the wifi manager instance
     * @return the wifi configuration
     */
    private WifiConfiguration getWifiApConfiguration(WifiManager wifiMngr) {
        try {
            Method method = wifiMngr.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration)method.invoke(wifiMngr);
        } catch (Exception e) {
            LogUtil.e("sdk2.Main", "getWifiApConfiguration() Error", e);
        }

        return null;
    }
    
    /**
     * Calculate device ID(similar to MAC address).
     *
     * @param strMacAddress the Wifi MAC address string.
     * @return the device id
     */
    private String macToDeviceId(String strMacAddress)
    {
    	long mac = Long.parseLong(strMacAddress, 16);
        long val  = (0xFFFFFFFFFFFFl & (mac << 2)) + (mac >> 46);
        return String.format("%X", val);        
    }

    /**
     * Gets the WIFI MAC address.<br>
     * This method needs permissions for accessing WIFI network.
     *
     * @param context the Context
     * @return the wifi mac address
     * @ uses-permission android:name="android.permission.CHANGE_WIFI_STATE"
     * @ uses-permission android:name="android.permission.ACCESS_WIFI_STATE"
     */
    private String getWifiMacAddress(Context context) {
		String strMacAddress = null;
		WifiManager wifiMngr = null;
		
		// NOTE: If that occur wifi module enable or disable, it must return original wifi state by this flags.
		boolean bWifiStateOff = false;
		boolean bWifiModeAp = false;
		
		try{
			// get system WIFI service
			wifiMngr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if(wifiMngr == null) throw new Exception("Can't access WIFI service.");
			// Switching WIFI on below waits for it, which the main (UI) thread must not do: it uses the other IDs.
			if(wifiMngr.isWifiEnabled() == false && Looper.myLooper() == Looper.getMainLooper()) throw new Exception("WIFI is off.");
			
			// STEP-1-1: get WIFI AP(router) state
			try {
				Method method = wifiMngr.getClass().getMethod("getWifiApState");
				int nApState = ((Integer)method.invoke(wifiMngr)).intValue();
				
				// convert hidden state...
				if(nApState > 10) nApState = nApState - 10;
				
				// check WIFI AP state (enabled) and disable it.
				if(nApState==3) {
					bWifiModeAp = true;
					setWifiApEnabled(wifiMngr, getWifiApConfiguration(wifiMngr), false);
				}
			} catch (Exception e) {
				LogUtil.e("sdk2.Main", "WIFI_AP_STATE_FAILED", e);
			}

			// STEP-1-2: If Wifi is not available, activate it.
			// delay Wifi state change check... - max count of 100 x 100msec. = 10sec. 
			{
				int loop_count = 0;
				int	max_loop_count = 100;
				
				while(wifiMngr.isWifiEnabled() == false) {
					wifiMngr.setWifiEnabled(true);
					bWifiStateOff = true;
					
					// retry...
					if(max_loop_count <= loop_count) throw new Exception(); // Device ID generate max loop count exceed error
					LogUtil.d("sdk2.Main", "retry to setWifiEnabled Device ID " + loop_count);
					Thread.sleep(100);
					loop_count++;
				}
			}
			
			// STEP-2: get WIFI connection information!
			// delay WIFI information... - max count of 100 x 100msec. = 10sec.
			{
				int loop_count = 0;
				int	max_loop_count = 100;
								
				while(strMacAddress == null)
				{
					WifiInfo info = wifiMngr.getConnectionInfo();
					if(info != null) 
						strMacAddress = info.getMacAddress();
					
					if(strMacAddress != null) { 
						strMacAddress = strMacAddress.replace(":","");
						if("020000000000".equals(strMacAddress)) {
							LogUtil.d("sdk2.Main", "Face MAC Address - " +  strMacAddress);
							strMacAddress = getWifiMacAddressFromNetInterface();
							LogUtil.d("sdk2.Main", "getWifiMacAddressFromNetInterface - " +  strMacAddress);
						}
						break; // success!
					} else {
						// retry...
						if(max_loop_count <= loop_count) throw new Exception("Device ID generate error: Can not access WIFI status."); // Device ID generate max loop count exceed error
						LogUtil.d("sdk2.Main", "retry to create Device ID " + loop_count);
						Thread.sleep(100);
						loop_count++;
					}
				}
			}
		} catch(Exception e){
			LogUtil.d("sdk2.Main", "Fail to create Device ID from WIFI MAC.");
		}
		
		// If wifi module was enabled above, it must return to the original disabled state.
		if(bWifiStateOff) {
			while(wifiMngr.getWifiState() != WifiManager.WIFI_STATE_DISABLED)
			{
				if(wifiMngr.getWifiState() == WifiManager.WIFI_STATE_DISABLING)
					break; // already disabling
				wifiMngr.setWifiEnabled(false);
			}

			// restore AP mode
			if(bWifiModeAp)
				setWifiApEnabled(wifiMngr, getWifiApConfiguration(wifiMngr), true);
		}
		
		return strMacAddress;
	}
	
	/**
	 * Compute device id value.<br>
	 * Uses the stored value, else the WIFI MAC address, Android ID, telephony device ID or a random UUID.
	 *
	 * @param context the context
	 * @return the device id in String type.
	 */
	private String computeDeviceId(Context context) {
	    // read stored device id
	    String strDeviceId = Utils.getConfig(context, "PICTO_DEV_UVAL");
	    
	    // if return value is null or empty string, re-create device id
	    if(strDeviceId == null || strDeviceId.length() == 0) {
			// try to get WIFI MAC address
			String strMacAddress = getWifiMacAddress(context);
			if(strMacAddress != null && strMacAddress.length() > 0) {
				strDeviceId = macToDeviceId(strMacAddress);
			}
			
			// fail to WIFI MAC address
			else {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				UUID uuid; 
				try {
					// if android id != specific default value
					if(!"9774d56d682e549c".equals(androidId)) { 
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
					} else {
					    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					    if( deviceId != null ) {
					        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")); // telephony id
					    } else {
					    	uuid = UUID.randomUUID();  // random id
					    }
					}
				} catch (UnsupportedEncodingException e) {
				    throw new RuntimeException(e);
				}
				
				if(uuid != null) {
					strDeviceId = uuid.toString().replace("-","").toUpperCase();
				}
			}
			
			// save device id to local store
			Utils.setConfig(context, "PICTO_DEV_UVAL", strDeviceId);
	    }
	    
	    return strDeviceId;
	}
}
