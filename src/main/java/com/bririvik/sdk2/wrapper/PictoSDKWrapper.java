/*
 * Bridges a Unity game and the Picto SDK. JSON requests from Unity are parsed into WrapperJsonData
 * and routed by function name to PictoSDK, its LoginManager, the Google+ and Facebook connectors,
 * the billing activity or the analytics helper. Replies go out through onPictoResult as
 * "code|payload" text sent to a Unity object. doNativeMessage answers on the calling thread
 * through its return value, while handleNativeMessage queues the work on a Handler and replies
 * later. SDK outcomes arrive as Messages on the Handler given to initSettings. The init result is
 * held back until an intro screen finishes and any update dialog is answered.
 */
package com.bririvik.sdk2.wrapper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.FacebookException;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.connector.FacebookConnector;
import com.bririvik.sdk2.connector.GooglePlusConnector;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.LoginType;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.ga.GoogleAnalyticsHelper;
import com.bririvik.sdk2.iab.activity.GoogleBillingActivity;
import com.bririvik.sdk2.login.LoginData;
import com.bririvik.sdk2.result.LoginResultData;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.result.ResultData;
import com.bririvik.sdk2.store.CouponItemInfo;
import com.bririvik.sdk2.store.ItemBuildInfo;
import com.bririvik.sdk2.store.StoreManager;
import com.bririvik.sdk2.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook connector reports friend-list and game-request outcomes back through this object,
 * because requestGetFbFriendsList and requestFbGameRequest pass this as the listener.
 */
@SuppressWarnings("deprecation")
public class PictoSDKWrapper implements FacebookConnector.OnFriendsReqestCompleteListener
{
    private final static String TAG = "PictoWrapper";

    /**
     * UnitySendMessage delivers to the Unity GameObject with this name and calls the method named
     * below on it. Every reply from onPictoResult goes to this pair, so renaming either side stops
     * all replies from reaching the game.
     */
    private final static String UNITY_OBJ_PICTO_SDK_WRAPPER = "PictoSDKWrapper";
    private final static String UNITY_FUNC_ON_MSG_RES = "onMessageResult";

    /**
     * Android returns this code to the Activity's onRequestPermissionsResult after the
     * GET_ACCOUNTS request made in checkPermission, so the Activity can tell that result apart
     * from its other permission requests.
     */
    private final static int REQUEST_CODE_PERMISSIONS_GET_ACCOUNTS = 3913;

    /**
     * Used for permission checks, dialogs, resource lookups and starting intents. createInstance
     * replaces it whenever a new Activity reuses this wrapper.
     */
    private Activity m_mainActivity;
    /**
     * Process-wide instance used by the static entry points. It stays null until the first
     * construction, and while it is null both native entry points return without doing anything.
     */
    private static PictoSDKWrapper sObj = null;

    /**
     * Only set to true, by either intro-finished message. Until then an arriving init result is
     * parked instead of being reported.
     */
    private boolean m_bIntroFinished;
    /**
     * Holds the init result in two cases: while the intro is still running, or while an update
     * dialog waits for an answer. doPostSDKInit clears it once the result has been reported to
     * Unity.
     */
    private RequestResultData m_sdkInitResultData;

    /**
     * These three helpers are null when initSettings failed. createInstance checks
     * m_googlePlusConnector to detect that case and rebuilds the wrapper.
     */
    private GooglePlusConnector m_googlePlusConnector;
    private FacebookConnector m_facebookConnector;
    private GoogleAnalyticsHelper m_gaHelper;

    /**
     * Keeps a single wrapper per process. A later call, for example from a recreated Activity,
     * does not rebuild anything, unless the settings failed to load before. It only points the
     * existing instance and its helpers at the new Activity, and the savedInstanceState bundle is
     * then unused.
     */
    public static PictoSDKWrapper createInstance(Activity mainActivity, Bundle savedInstanceState)
    {
        if (sObj == null || sObj.m_googlePlusConnector == null)
        {
            sObj = new PictoSDKWrapper(mainActivity, savedInstanceState);
        }
        else
        {
            // Each of these objects keeps its own Activity reference. Any one left out would keep
            // showing UI from, or starting intents on, the Activity that was replaced.
            sObj.m_mainActivity = mainActivity;
            PictoSDK.getInstance().setMainActivity(mainActivity);
            sObj.m_googlePlusConnector.setMainActivity(mainActivity);
            sObj.m_facebookConnector.setMainActivity(mainActivity);
            sObj.m_gaHelper.setContext(mainActivity);
        }

        return sObj;
    }

    /**
     * Builds the SDK message handler, loads the SDK settings with it, and only creates the social
     * connectors and the analytics helper if that load succeeds.
     */
    private PictoSDKWrapper(Activity mainActivity, Bundle savedInstanceState)
    {
        m_mainActivity = mainActivity;
        // Assigned before initSettings runs, so getInstance() already returns this object during
        // the rest of construction.
        sObj = this;
        // A Handler built with no Looper argument binds to the current thread's Looper.
        // handleNativeMessage posts to it, so every queued Unity request runs on the thread that
        // constructed the wrapper, normally the Activity's UI thread.
        sMainThreadHandler = new Handler();

        // Handed to PictoSDK.initSettings. The SDK posts every asynchronous outcome here with a
        // msg.what from HandlerMsgWhat. It runs on the same thread as sMainThreadHandler, so the
        // intro and init fields are only touched from that thread.
        Handler h = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // The init result may arrive before or after the intro ends. For example, if
                    // it arrives first, it is parked in m_sdkInitResultData; when
                    // ON_FINISH_INTRO_LOGO comes later, the flag turns true and the parked result
                    // goes to onPictoSDKInit. If the intro ended first, the result is handled at
                    // once.
                    case HandlerMsgWhat.ON_INIT_RESULT:
                    {
                        if( m_bIntroFinished )
                            onPictoSDKInit((RequestResultData) msg.obj);
                        else
                            m_sdkInitResultData = (RequestResultData) msg.obj;
                    }
                    break;

                    case HandlerMsgWhat.ON_LOGIN_RESULT:
                        onLoginResult((LoginResultData) msg.obj);
                        break;
                    case HandlerMsgWhat.ON_SOCIAL_CONNECT_RESULT:
                        onSocialConnectResult((LoginResultData) msg.obj);
                        break;
                    case HandlerMsgWhat.ON_SOCIAL_DISCONNECT_RESULT:
                        onSocialDisconnectResult((LoginResultData) msg.obj);
                        break;
                    case HandlerMsgWhat.ON_BUY_ITEM_RESULT:
                        onBuyItemResult((RequestResultData) msg.obj);
                        break;

                    // The logo and the ratings intro end the same way: whichever finishes sets the
                    // flag and releases a parked init result, if there is one.
                    case HandlerMsgWhat.ON_FINISH_INTRO_LOGO:
                        {
                            LogUtil.d(TAG, "Intro logo finished.");
                            m_bIntroFinished = true;
                            if( m_sdkInitResultData != null )
                                onPictoSDKInit(m_sdkInitResultData);
                        }
                        break;

                    case HandlerMsgWhat.ON_FINISH_INTRO_RATINGS:
                        {
                            LogUtil.d(TAG, "Intro ratings finished.");
                            m_bIntroFinished = true;
                            if( m_sdkInitResultData != null )
                                onPictoSDKInit(m_sdkInitResultData);
                        }
                        break;

                    // Each window-closed message is reported under the function name Unity used to
                    // open that window, so the game can pair the reply with its request.
                    case HandlerMsgWhat.ON_CLOSE_OPENING_NOTICE_WINDOW:
                        onPictoResult(new WrapperJsonData("reqShowOpeningNotice", (ResultData) msg.obj));
                        break;
                    case HandlerMsgWhat.ON_CLOSE_NOTICE_WINDOW:
                        onPictoResult(new WrapperJsonData("reqShowNotice", (ResultData) msg.obj));
                        break;
                    case HandlerMsgWhat.ON_VERIFY_COUPON_RESULT:
                        onVerifyCouponResult((RequestResultData) msg.obj);
                        break;
                    case HandlerMsgWhat.ON_CLOSE_COMMON_WEBVIEW:
                        onPictoResult(new WrapperJsonData("reqShowCommonWebView", (ResultData) msg.obj));
                        break;
                    case HandlerMsgWhat.ON_CLOSE_TERMS:
                        onPictoResult(new WrapperJsonData("reqShowTerms", (ResultData) msg.obj));
                        break;
                    case HandlerMsgWhat.ON_CLOSE_CUSTOMER_SERVICE:
                        onPictoResult(new WrapperJsonData("reqShowCustomerService", (ResultData) msg.obj));
                        break;

                    // GCM registration is only logged. No reply is sent to Unity for it.
                    case HandlerMsgWhat.ON_REGISTER_GCM:
                        LogUtil.d(TAG, "ON_REGISTER_GCM");
                        break;

                    // A refreshed illegal-tool list triggers a new scan. That scan can show a
                    // dialog that closes the Unity Activity.
                    case HandlerMsgWhat.ON_ILLEGALTOOL_LIST_UPDATED:
                        checkIllegalTools();
                        break;
                }
            }
        };

        // When settings fail to load, the Activity is finished and the connectors and GA helper
        // stay null until createInstance builds the wrapper again for the next Activity.
        if( PictoSDK.getInstance().initSettings(mainActivity, h) == null )
        {
            // After finish() the constructor still returns. sObj then refers to a wrapper without
            // connectors, so the next createInstance call builds a new one.
            LogUtil.e(TAG, "PictoSDK setting loading error!!!");
            mainActivity.finish();
        }
        else
        {
            // Both connectors share the SDK's LoginManager, so their logins and social links
            // update the same login state that requestLogin and logout use.
            m_googlePlusConnector = new GooglePlusConnector(mainActivity, PictoSDK.getInstance().getLoginManager());
            m_facebookConnector = new FacebookConnector(mainActivity, PictoSDK.getInstance().getLoginManager());
            m_gaHelper = new GoogleAnalyticsHelper(mainActivity);
        }
    }

    /**
     * Returns null until createInstance has run at least once.
     */
    public static PictoSDKWrapper getInstance()
    {
        return sObj;
    }

    /**
     * Only acts after the SDK has initialized and on API 23 or higher, where runtime permissions
     * exist. If GET_ACCOUNTS is missing and Android says a rationale should be shown (the user
     * declined before), a dialog offers the app's settings page. Otherwise the system permission
     * prompt is requested directly. doPostSDKInit calls this just before reporting init to Unity.
     */
    @SuppressLint("NewApi")
    public void checkPermission()
    {
        if( PictoSDK.getInstance().isInit() && Build.VERSION.SDK_INT >= 23 )
        {
            int hasGetAccountsPermission = m_mainActivity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if( hasGetAccountsPermission != PackageManager.PERMISSION_GRANTED )
            {
                if( m_mainActivity.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS) )
                {
                    new AlertDialog.Builder(m_mainActivity).setIcon(null).setTitle("Need permission").setMessage("Without Contacts permission the app is unable to use Google+ login. Please give permission by Application setting.").setPositiveButton("Go to setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" URI with this app's package name makes
                            // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own settings
                            // page.
                            Uri uri = Uri.fromParts("package", m_mainActivity.getPackageName(), null);
                            intent.setData(uri);
                            m_mainActivity.startActivity(intent);
                        }
                    }).setNegativeButton("Skip", null).setCancelable(false).show();
                }
                else
                {
                    // The answer arrives asynchronously in the Activity's
                    // onRequestPermissionsResult, not here.
                    m_mainActivity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_PERMISSIONS_GET_ACCOUNTS);
                }
            }
        }
    }

    // ---------- Update check [start] ----------
    private boolean checkUpdate(int nCheckStatus, final String strDownloadUrl)
    {
        // Returns true only when it has shown an update dialog. Any status other than UPDATE_FORCE
        // or UPDATE_SELECTIVE returns false, and the caller then reports init right away. The
        // strings are looked up by name with getIdentifier, which returns 0 for a missing
        // resource, and getString(0) then throws Resources.NotFoundException. The host app must
        // therefore define every name used here.
        String strTitle;
        String strMsg = null;
        String strOkBtn;
        String strNoBtn = null;

        strTitle = m_mainActivity.getResources().getString(m_mainActivity.getResources().getIdentifier("picto_version_check_title", "string",
                m_mainActivity.getPackageName()));
        strOkBtn = m_mainActivity.getResources().getString(m_mainActivity.getResources().getIdentifier("picto_version_check_update", "string",
                m_mainActivity.getPackageName()));

        switch (nCheckStatus)
        {
            // A forced update adds no negative button, and the dialog cannot be cancelled. The
            // only way out is the update button, which finishes the Activity, so Unity never
            // receives the init reply on this path.
            case ResultCode.Version.UPDATE_FORCE: // compulsory update
                strMsg = m_mainActivity.getResources().getString(
                        m_mainActivity.getResources().getIdentifier("picto_version_check_compulsory_msg", "string",
                                m_mainActivity.getPackageName()));
                break;
            // Only the selective case sets strNoBtn. That is what adds the "no" button below,
            // which lets the user continue without updating.
            case ResultCode.Version.UPDATE_SELECTIVE: // selective update
                strMsg = m_mainActivity.getResources().getString(
                        m_mainActivity.getResources().getIdentifier("picto_version_check_selective_msg", "string",
                                m_mainActivity.getPackageName()));
                strNoBtn = m_mainActivity.getResources().getString(
                        m_mainActivity.getResources().getIdentifier("picto_common_no", "string", m_mainActivity.getPackageName()));
                break;
            default:
                return false;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(m_mainActivity);
        alert.setTitle(strTitle);
        alert.setMessage(strMsg);

        alert.setPositiveButton(strOkBtn, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                // Opens the download URL in whatever app handles ACTION_VIEW for it, then finishes
                // the Unity Activity so the outdated build does not keep running.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strDownloadUrl));
                m_mainActivity.startActivity(i);
                UnityPlayer.currentActivity.finish();
            }
        });

        if (strNoBtn != null)
        {
            alert.setNegativeButton(strNoBtn, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    // checkUpdate returns before any click can happen. onPictoSDKInit then stores
                    // the init result in m_sdkInitResultData, so the field is already set when
                    // this button is pressed, and declining the update resumes the normal init
                    // reply.
                    doPostSDKInit(m_sdkInitResultData);
                }
            });
        }

        // Not cancellable, so the back key or an outside touch cannot dismiss the dialog without
        // one of its buttons. Dismissing it that way would leave init neither reported nor
        // abandoned.
        alert.setCancelable(false);
        alert.show();

        return true;
    }
    // ---------- Update check [end] ----------

    // ---------- check illegal tools [start] ----------
    public void checkIllegalTools()
    {
        // Two outcomes raise the exit dialog: the tool-list file cannot be loaded, or a listed
        // tool is found running. The two are exclusive, because hackTool stays null when the load
        // throws. If the file loads and no tool is found, nothing is shown.
        String errorTxt = null;
        String hackTool = null;
        try
        {
            hackTool = PictoSDK.getInstance().getRunningIllegalTool();
        }
        catch( FileNotFoundException ex)
        {
            errorTxt = "Illegal tool list file load failed !!!";
        }

        if( hackTool != null )
            errorTxt = "Illegal tool [ " + hackTool + " ] is detected !!!";

        if( errorTxt != null )
        {
            // The only button finishes the Unity Activity, and the dialog cannot be cancelled, so
            // the app cannot continue past a detection.
            new AlertDialog.Builder(m_mainActivity).setIcon(null).setTitle("Illegal Tools").setMessage(errorTxt + "\nPlease stop illegal tool then restart app.").setPositiveButton("EXIT",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    UnityPlayer.currentActivity.finish();
                }
            }).setCancelable(false).show();
        }
    }
    // ---------- check illegal tools [end] ----------

    public GooglePlusConnector getGooglePlusConnector()
    {
        // Both connector getters return null if settings failed to load in the constructor.
        return m_googlePlusConnector;
    }

    public FacebookConnector getFacebookConnector()
    {
        return m_facebookConnector;
    }

    /**
     * Created in the constructor on the constructing thread. handleNativeMessage posts every
     * queued request to it.
     */
    private static Handler sMainThreadHandler = null;

    /**
     * Synchronous entry point for calls that return data at once. It runs on the caller's thread
     * and returns the reply JSON, or null. Null comes back when there is no instance, when parsing
     * fails, or for functions that only perform an action (logout, deleteTermsAgreement and the
     * ga* calls). Unknown function names also return null. For example, a "getLangCode" request
     * returns the same wrapper with a "lang" result added, serialized by
     * WrapperJsonData.toString().
     */
    public static String doNativeMessage(String strJsonMessage)
    {
        String strOutJson = null;

        LogUtil.d(TAG, "doNativeMessage sObj[" + sObj + "], strData[" + strJsonMessage + "]");
        if (sObj == null)
        {
            return strOutJson;
        }


        WrapperJsonData wrapperJsonData = new WrapperJsonData(strJsonMessage);
        // A parse failure here just returns null and sends nothing to Unity. handleNativeMessage,
        // by contrast, reports the same failure through onPictoResult.
        if( wrapperJsonData.m_nWrapperResultCode == Define.WrapperResultCode.NOK )
        {
            return strOutJson;
        }

        if ("getSavedLoginDataList".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.getSavedLoginDataList(wrapperJsonData);
        }
        else if ("logout".equals(wrapperJsonData.m_strFunc))
        {
            sObj.logout();
        }
        else if ("getLangCode".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.getLangCode(wrapperJsonData);
        }
        else if ("setLangCode".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.setLangCode(wrapperJsonData);
        }
        else if ("getGameVersion".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.getGameVersion(wrapperJsonData);
        }
        else if ("isSocialConnected".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.isSocialConnected(wrapperJsonData);
        }
        else if ("getDeviceId".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.getDeviceID(wrapperJsonData);
        }
        else if ("gpgUnlockAchiev".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.gpgUnlockAchiev(wrapperJsonData);
        }
        else if ("gpgIncrementAchiev".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.gpgIncrementAchiev(wrapperJsonData);
        }
        else if ("gpgSubmitScore".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.gpgSubmitScore(wrapperJsonData);
        }
        else if ("gpgShowAchiev".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.gpgShowAchiev(wrapperJsonData);
        }
        else if ("gpgShowLeaderBoard".equals(wrapperJsonData.m_strFunc))
        {
            strOutJson = sObj.gpgShowLeaderBoard(wrapperJsonData);
        }
        else if ("deleteTermsAgreement".equals(wrapperJsonData.m_strFunc))
        {
            sObj.deleteTermsAgreement();
        }
        else if ("gaSetScreenName".equals(wrapperJsonData.m_strFunc))
        {
            // The analytics calls hand the whole wrapper to the helper, which reads its own
            // parameters from it. None of them produce a return value.
            sObj.m_gaHelper.setScreenName(wrapperJsonData);
        }
        else if ("gaSetEvent".equals(wrapperJsonData.m_strFunc))
        {
            sObj.m_gaHelper.setEvent(wrapperJsonData);
        }
        else if ("gaSetException".equals(wrapperJsonData.m_strFunc))
        {
            sObj.m_gaHelper.setException(wrapperJsonData);
        }
        else if ("gaSetSocial".equals(wrapperJsonData.m_strFunc))
        {
            sObj.m_gaHelper.setSocial(wrapperJsonData);
        }
        else if ("gaSetTiming".equals(wrapperJsonData.m_strFunc))
        {
            sObj.m_gaHelper.setTiming(wrapperJsonData);
        }
        else if ("gaSetEcommerce".equals(wrapperJsonData.m_strFunc))
        {
            sObj.m_gaHelper.setEcommerce(wrapperJsonData);
        }

        return strOutJson;
    }

    /**
     * Asynchronous entry point. It returns true as soon as the request is queued on the wrapper's
     * Handler thread. Validation errors and results reach Unity later through onPictoResult. It
     * returns false only when no wrapper exists yet. The Runnable reads sObj when it runs, so it
     * uses whichever instance is current at that moment.
     */
    public static boolean handleNativeMessage(final String strJsonMessage)
    {
        LogUtil.d(TAG, "handleNativeMessage sObj[" + sObj + "], strData[" + strJsonMessage + "]");
        if (sObj == null)
        {
            return false;
        }

        sMainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String strErrorMsg = null;


                WrapperJsonData wrapperJsonData = new WrapperJsonData(strJsonMessage);
                if( wrapperJsonData.m_nWrapperResultCode == Define.WrapperResultCode.NOK )
                {
                    // The parse-failure wrapper already carries the NOK code and message, so it is
                    // echoed back as is.
                    sObj.onPictoResult(wrapperJsonData);
                }
                else if ("reqInitialize".equals(wrapperJsonData.m_strFunc))
                {
                    sObj.requestInitialize();
                }
                else if ("reqLogin".equals(wrapperJsonData.m_strFunc))
                {
                    // Each request method returns false only when its parameters are missing or
                    // unusable. Failures after the request has started are reported by that method
                    // itself, so false here never doubles an error reply.
                    if( !sObj.requestLogin(wrapperJsonData) )
                        strErrorMsg = "Invalid requestLogin parameters.";
                }
                else if ("reqLoginSaveData".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestLoginSaveData(wrapperJsonData) )
                        strErrorMsg = "Invalid requestLoginSaveData parameters.";
                }
                else if ("reqChangeGuestAccount".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestChangeGuestAccount(wrapperJsonData) )
                        strErrorMsg = "Invalid requestChangeGuestAccount parameters.";
                }
                else if ("reqRestoreGuestAccount".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestRestoreGuestAccount(wrapperJsonData) )
                        strErrorMsg = "Invalid requestRestoreGuestAccount parameters.";
                }
                else if ("reqConnectSocial".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestConnectSocial(wrapperJsonData) )
                        strErrorMsg = "Invalid requestConnectSocial parameters.";
                }
                else if ("reqDisconnectSocial".equals(wrapperJsonData.m_strFunc))
                {
                    sObj.requestDisconnectSocial(wrapperJsonData);
                }
                else if ("reqLaunchSocialFunc".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestLaunchSocialFunc(wrapperJsonData) )
                        strErrorMsg = "Invalid requestLaunchSocialFunc parameters.";
                }
                else if ("reqBuyItem".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestBuyItem(wrapperJsonData) )
                        strErrorMsg = "Invalid requestBuyItem parameters.";
                }
                else if ("reqShowTerms".equals(wrapperJsonData.m_strFunc))
                {
                    // These four show screens and are never rejected here. Their replies come from
                    // the window-closed messages handled in the constructor's Handler, or straight
                    // from requestShowTerms.
                    sObj.requestShowTerms(wrapperJsonData);
                }
                else if ("reqShowOpeningNotice".equals(wrapperJsonData.m_strFunc))
                {
                    sObj.requestShowOpeningNotice(wrapperJsonData);
                }
                else if ("reqShowNotice".equals(wrapperJsonData.m_strFunc))
                {
                    sObj.requestShowNotice(wrapperJsonData);
                }
                else if ("reqVerifyCoupon".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestVerifyCoupon(wrapperJsonData) )
                        strErrorMsg = "Invalid requestVerifyCoupon parameters.";
                }
                else if ("reqShowCustomerService".equals(wrapperJsonData.m_strFunc))
                {
                    sObj.requestShowCustomerService();
                }
                else if ("reqShowCommonWebView".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestShowCommonWebView(wrapperJsonData) )
                        strErrorMsg = "Invalid requestShowCommonWebView parameters.";
                }
                else if ("reqGetFbFriendsList".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestGetFbFriendsList(wrapperJsonData) )
                        strErrorMsg = "Invalid requestGetFbFriendsList parameters.";
                }
                else if ("reqFbGameRequest".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestFbGameRequest(wrapperJsonData) )
                        strErrorMsg = "Invalid requestFbGameRequest parameters.";
                }
                else if ("reqGameData".equals(wrapperJsonData.m_strFunc))
                {
                    if( !sObj.requestGameData(wrapperJsonData) )
                        strErrorMsg = "Invalid requestGameData parameters.";
                }
                else
                {
                    // Any name not listed above, including the synchronous ones handled by
                    // doNativeMessage, is answered with this error.
                    strErrorMsg = "Invalid function name.";
                }

                if( strErrorMsg != null )
                {
                    // Marking the wrapper NOK makes onPictoResult send this plain message instead
                    // of the wrapper's JSON.
                    wrapperJsonData.setWrapperResultData(Define.WrapperResultCode.NOK, strErrorMsg);
                    sObj.onPictoResult(wrapperJsonData);
                }
            }
        });

        return true;
    }

    /**
     * Each saved login becomes an object with "type" and "userName". With two saved logins,
     * "loginSaveDataList" holds two such objects. When the list is empty the key is left out
     * entirely, so Unity has to treat a missing key as an empty list. An entry whose put throws is
     * logged and skipped.
     */
    private String getSavedLoginDataList(WrapperJsonData wrapperJsonData)
    {
        ArrayList<LoginData> arrLoginData = PictoSDK.getInstance().getLoginManager().getSavedLoginDataList();
        JSONArray jArrLoginData = new JSONArray();
        if( arrLoginData.size() > 0 )
        {
            for( LoginData loginData : arrLoginData )
            {
                JSONObject jObjLoginInfo = new JSONObject();
                try
                {
                    jObjLoginInfo.put("type", loginData.m_nAccountType);
                    jObjLoginInfo.put("userName", loginData.m_strName);

                    jArrLoginData.put(jObjLoginInfo);
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }

            wrapperJsonData.putResultJson("loginSaveDataList", jArrLoginData);
        }

        return wrapperJsonData.toString();
    }

    /**
     * Clears the analytics user id and the saved login list, disconnects both social SDKs, then
     * logs out according to the current account type. Types 1 and 2 go through
     * LoginManager.logout, type 3 through the Google+ connector and type 4 through the Facebook
     * connector. Any other type gets only the clearing steps.
     */
    private void logout()
    {
        m_gaHelper.onUserSign("");

        PictoSDK.getInstance().getLoginManager().clearSavedLoginDataList();
        m_googlePlusConnector.disconnectSDK();
        m_facebookConnector.disconnectSDK();

        switch (PictoSDK.getInstance().getLoginManager().getLoginAccountType())
        {
            case 1:
                PictoSDK.getInstance().getLoginManager().logout();
                break;
            case 2:
                PictoSDK.getInstance().getLoginManager().logout();
                break;
            case 3:
                m_googlePlusConnector.logout();
                break;
            case 4:
                m_facebookConnector.logout();
                break;
            default:
                break;
        }
    }

    private String getLangCode(WrapperJsonData wrapperJsonData)
    {
        wrapperJsonData.putResultJson("lang", PictoSDK.getInstance().getLangCode());

        return wrapperJsonData.toString();
    }

    /**
     * Replies with a process result code. A missing parameter object or a missing "lang" key gives
     * ERROR with a message, and only a readable code reaches PictoSDK.setLangCode.
     */
    private String setLangCode(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam == null)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "NO Parameters.";
        }
        else
        {
            try
            {
                String strLangCode = jObjParam.getString("lang");

                PictoSDK.getInstance().setLangCode(strLangCode);
            }
            catch (JSONException e)
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "JSON exception:" + e.toString();
            }
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    private String getGameVersion(WrapperJsonData wrapperJsonData)
    {
        wrapperJsonData.putResultJson("ver", PictoSDK.getInstance().getGameVersion());

        return wrapperJsonData.toString();
    }

    /**
     * optInt returns 0 when "type" is missing. That falls to the default branch, so the reply says
     * "socialConnected" is false rather than reporting an error. Only types 3 and 4 are checked
     * against a connector.
     */
    private String isSocialConnected(WrapperJsonData wrapperJsonData)
    {
        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam == null)
        {
            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "NO Parameters.");
        }
        else
        {
            final int nAccountType = jObjParam.optInt("type");
            boolean bConnected = false;
            switch( nAccountType )
            {
                case 3:
                    bConnected = m_googlePlusConnector.isSignedIn();
                    break;
                case 4:
                    bConnected = m_facebookConnector.isSignedIn();
                    break;
                default:
                    break;
            }
            wrapperJsonData.putResultJson("socialConnected", bConnected);
        }

        return wrapperJsonData.toString();
    }

    private String getDeviceID(WrapperJsonData wrapperJsonData)
    {
        wrapperJsonData.putResultJson("deviceId", PictoSDK.getInstance().getDeviceId(m_mainActivity));

        return wrapperJsonData.toString();
    }

    /**
     * The gpg* calls follow one pattern. Missing parameters or keys give ERROR with the reason,
     * and a false return from the Google+ connector is reported as "G+ login first." Success
     * leaves the preset SUCCESS code and message.
     */
    private String gpgUnlockAchiev(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam == null)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "NO Parameters.";
        }
        else
        {
            try
            {
                String strItemId = jObjParam.getString("gpgItemId");

                if ( ! m_googlePlusConnector.unlockAchievements(strItemId) )
                {
                    nProcResCode = ResultCode.Proc.ERROR;
                    strMsg = "G+ login first.";
                }
            }
            catch (JSONException e)
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "JSON exception:" + e.toString();
            }
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    private String gpgIncrementAchiev(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam == null)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "NO Parameters.";
        }
        else
        {
            try
            {
                String strItemId = jObjParam.getString("gpgItemId");
                // Both keys are required. A missing or non-numeric step throws JSONException
                // before the connector is called.
                int nStep = jObjParam.getInt("gpgAchievStep");

                if ( ! m_googlePlusConnector.incrementAchievements(strItemId, nStep) )
                {
                    nProcResCode = ResultCode.Proc.ERROR;
                    strMsg = "G+ login first.";
                }
            }
            catch (JSONException e)
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "JSON exception:" + e.toString();
            }
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    private String gpgSubmitScore(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam == null)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "NO Parameters.";
        }
        else
        {
            try
            {
                String strItemId = jObjParam.getString("gpgItemId");
                int nScore = jObjParam.getInt("gpgScore");

                if ( ! m_googlePlusConnector.submitScoreLeaderboards(strItemId, nScore) )
                {
                    nProcResCode = ResultCode.Proc.ERROR;
                    strMsg = "G+ login first.";
                }
            }
            catch (JSONException e)
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "JSON exception:" + e.toString();
            }
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    /**
     * Passing a null listener means no reply is sent when the achievements screen closes.
     * requestLaunchSocialFunc is the variant that reports the close. Any exception, not only JSON
     * errors, becomes an ERROR reply.
     */
    private String gpgShowAchiev(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        try
        {
            if ( ! m_googlePlusConnector.showAchievements(null) )
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "G+ login first.";
            }
        }
        catch (Exception e)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "Exception:" + e.toString();
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    /**
     * Same as gpgShowAchiev but for the leaderboards screen. The null listener again means nothing
     * is sent to Unity when the screen closes.
     */
    private String gpgShowLeaderBoard(WrapperJsonData wrapperJsonData)
    {
        int nProcResCode = ResultCode.Proc.SUCCESS;
        String strMsg = "Success.";

        try
        {
            if ( ! m_googlePlusConnector.showLeaderboards(null) )
            {
                nProcResCode = ResultCode.Proc.ERROR;
                strMsg = "G+ login first.";
            }
        }
        catch (Exception e)
        {
            nProcResCode = ResultCode.Proc.ERROR;
            strMsg = "Exception:" + e.toString();
        }

        wrapperJsonData.setProcessResultData(nProcResCode, strMsg);

        return wrapperJsonData.toString();
    }

    private void deleteTermsAgreement()
    {
        PictoSDK.getInstance().deleteTermsAgreement();
    }

    /**
     * Starts SDK init and then the intro screen. The init reply is sent only after the intro
     * reports it has finished (ON_FINISH_INTRO_LOGO or ON_FINISH_INTRO_RATINGS) and any update
     * dialog is answered.
     */
    private void requestInitialize()
    {
        PictoSDK.getInstance().requestInitialize();

        PictoSDK.getInstance().showIntroLogoActivity(0);
    }

    /**
     * Returning true means only that the login was started. The outcome arrives later as
     * ON_LOGIN_RESULT and is sent by onLoginResult. A missing "type" reads as 0 and is rejected.
     * Type 6 is accepted without starting anything, so no later reply comes for it.
     */
    private boolean requestLogin(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            final int nAccountType = jObjParam.optInt("type");

            switch (nAccountType)
            {
                case 1:
                    PictoSDK.getInstance().getLoginManager().requestGuestLogin();
                    bRet = true;
                    break;
                case 2:
                    PictoSDK.getInstance().getLoginManager().requestPictoLogin();
                    bRet = true;
                    break;
                case 3:
                    m_googlePlusConnector.login();
                    bRet = true;
                    break;
                case 4:
                    m_facebookConnector.login();
                    bRet = true;
                    break;
                case 6:
                    // accepted, nothing to start here
                    bRet = true;
                    break;
                default:
                    break;
            }
        }

        return bRet;
    }

    private boolean requestLoginSaveData(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            // optInt yields 0 when "saveIdx" is missing, so such a message still asks for the
            // saved entry at index 0 instead of being rejected.
            final int nSaveIdx = jObjParam.optInt("saveIdx");

            PictoSDK.getInstance().getLoginManager().requestSavedDataLogin(nSaveIdx);
            bRet = true;
        }

        return bRet;
    }

    /**
     * Known types return true even when the change cannot start, because that failure is already
     * sent to Unity here. Returning false as well would add a second "Invalid parameters" reply. A
     * successful start is answered later by onLoginResult under "reqChangeGuestAccount".
     */
    private boolean requestChangeGuestAccount(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            final int nAccountType = jObjParam.optInt("type");
            switch (nAccountType)
            {
                case 2:
                    {
                        bRet = true;
                        if( !PictoSDK.getInstance().getLoginManager().requestChangeGuestAccount(770, null) )
                        {
                            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Change Guest to Picto account failed. Please check login status.");
                            onPictoResult(wrapperJsonData);
                        }
                    }
                    break;
                case 3:
                    {
                        bRet = true;
                        if( !m_googlePlusConnector.changeGuestAccount() )
                        {
                            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Change Guest to Google+ account failed. Please check login status.");
                            onPictoResult(wrapperJsonData);
                        }
                    }
                    break;
                case 4:
                    {
                        bRet = true;
                        if( !m_facebookConnector.changeGuestAccount() )
                        {
                            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Change Guest to Facebook account failed. Please check login status.");
                            onPictoResult(wrapperJsonData);
                        }
                    }
                    break;
                case 6:
                    // accepted, nothing to start here
                    bRet = true;
                    break;
                default:
                    break;
            }
        }

        return bRet;
    }

    private boolean requestRestoreGuestAccount(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            final String strRestoreCode = jObjParam.optString("restoreCode");
            // An empty or missing "restoreCode" returns false, so the caller replies with the
            // invalid-parameters error. A code that is present but fails to start is reported here
            // instead.
            if( strRestoreCode != null && strRestoreCode.length() > 0 )
            {
                if( !PictoSDK.getInstance().getLoginManager().requestRestoreGuestAccount(strRestoreCode) )
                {
                    wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Restore Guest account failed. Please check login status.");
                    onPictoResult(wrapperJsonData);
                }

                bRet = true;
            }
        }

        return bRet;
    }

    private boolean requestConnectSocial(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            final int nAccountType = jObjParam.optInt("type");
            // Missing "width" or "height" read as 0 and are passed on unchecked. Only types 3 and
            // 4 are accepted. The outcome comes back through ON_SOCIAL_CONNECT_RESULT.
            final int nWidth = jObjParam.optInt("width");
            final int nHeight = jObjParam.optInt("height");
            switch( nAccountType )
            {
                case 3:
                    {
                        bRet = true;
                        if( !m_googlePlusConnector.connectSocial(nWidth, nHeight) )
                        {
                            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Google+ social SDK connection failed. Please check login status.");
                            onPictoResult(wrapperJsonData);
                        }
                    }
                    break;
                case 4:
                    {
                        bRet = true;
                        if( !m_facebookConnector.connectSocial(nWidth, nHeight) )
                        {
                            wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Facebook social SDK connection failed. Please check login status.");
                            onPictoResult(wrapperJsonData);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return bRet;
    }

    private boolean requestDisconnectSocial(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            // Any parameter object is accepted, including one without "type", which reads as 0.
            // The type goes to the LoginManager as is, and the outcome arrives through
            // ON_SOCIAL_DISCONNECT_RESULT.
            bRet = true;

            final int nAccountType = jObjParam.optInt("type");
            if( !PictoSDK.getInstance().getLoginManager().requestDeleteSocialConnect(nAccountType) )
            {
                wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Delete Social connection failed. Please check login status.");
                onPictoResult(wrapperJsonData);
            }
        }

        return bRet;
    }

    private boolean requestLaunchSocialFunc(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            final int nSocialCode = jObjParam.optInt("launchCode");

            // The listener turns the close of each Google screen into a reply. Leaderboard and
            // achievements always report SUCCESS. For saved games, a null save name means the user
            // backed out (CANCEL); otherwise "bSave" and "saveName" tell Unity whether to write or
            // to load that slot. Other request codes send nothing.
            GooglePlusConnector.OnSocialUIResultListener resultListener = new GooglePlusConnector.OnSocialUIResultListener()
            {
                @Override
                public void onSocialUIResult(int nRequestCode, boolean bSave, String strSaveName)
                {
                    WrapperJsonData jsonResData;

                    switch (nRequestCode)
                    {
                        case GooglePlusConnector.REQUEST_CODE_LEADERBOARD: // leaderboard UI closed
                        case GooglePlusConnector.REQUEST_CODE_ACHIEVEMENTS: // achievement UI closed
                            jsonResData = new WrapperJsonData("reqLaunchSocialFunc", ResultCode.Proc.SUCCESS, "Success.");
                            onPictoResult(jsonResData);
                            break;
                        case GooglePlusConnector.REQUEST_CODE_SAVED_GAMES: // saved games UI closed
                            if( strSaveName == null )
                                jsonResData = new WrapperJsonData("reqLaunchSocialFunc", ResultCode.Proc.CANCEL, "Canceled.");
                            else
                            {
                                jsonResData = new WrapperJsonData("reqLaunchSocialFunc", ResultCode.Proc.SUCCESS, "Success.");
                                jsonResData.putResultJson("bSave", bSave);
                                jsonResData.putResultJson("saveName", strSaveName);
                            }
                            onPictoResult(jsonResData);
                            break;
                        default:
                            break;
                    }
                }
            };

            boolean bLaunched = false;
            switch (nSocialCode)
            {
                case Define.SocialCode.GOOGLE_ACHIEVEMENT:
                    bLaunched = m_googlePlusConnector.showAchievements(resultListener);
                    break;
                case Define.SocialCode.GOOGLE_LEADER_BOARD:
                    bLaunched = m_googlePlusConnector.showLeaderboards(resultListener);
                    break;
                case Define.SocialCode.GOOGLE_CLOUD_SAVE:
                    bLaunched = m_googlePlusConnector.showSavedGamesUI(resultListener);
                    break;
                default:
                    // An unknown launch code returns false before any screen is shown, so the
                    // caller sends the invalid-parameters reply.
                    return bRet;
            }

            // From here the request counts as valid. A screen that could not open is reported
            // directly, and one that did open replies through the listener when it closes.
            bRet = true;
            if (!bLaunched)
            {
                wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Google+ login first.");
                onPictoResult(wrapperJsonData);
            }
        }

        return bRet;
    }

    private boolean requestBuyItem(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            try
            {
                String strItemCode = jObjParam.getString("code");
                // "code" is required and throws if missing. optString gives an empty string for a
                // missing "extraParam", so the purchase still starts. The purchase result arrives
                // as ON_BUY_ITEM_RESULT.
                String strExtraParam = jObjParam.optString("extraParam");

                GoogleBillingActivity.buyItem(m_mainActivity, strItemCode, strExtraParam);

                bRet = true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    private void requestShowTerms(WrapperJsonData wrapperJsonData)
    {
        boolean bOk = PictoSDK.getInstance().showTermsActivity();
        // When the terms screen is not shown, no close message will ever come, so SUCCESS is sent
        // here to keep Unity from waiting. When it is shown, the reply comes from ON_CLOSE_TERMS.
        if( ! bOk )
        {
            wrapperJsonData.setProcessResultData(ResultCode.Proc.SUCCESS, null);
            onPictoResult(wrapperJsonData);
        }
    }

    private void requestShowOpeningNotice(WrapperJsonData wrapperJsonData)
    {
        boolean bShowForce = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            // Without parameters or without the key, bShowForce stays false. The reply is sent
            // when ON_CLOSE_OPENING_NOTICE_WINDOW arrives.
            bShowForce = jObjParam.optBoolean("bShowForce");
        }

        PictoSDK.getInstance().showOpeningNoticeActivity(bShowForce);
    }

    private void requestShowNotice(WrapperJsonData wrapperJsonData)
    {
        boolean bShowForce = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            // Same handling as the opening notice. The reply is tied to ON_CLOSE_NOTICE_WINDOW
            // instead.
            bShowForce = jObjParam.optBoolean("bShowForce");
        }

        PictoSDK.getInstance().showNoticeActivity(bShowForce);
    }

    private boolean requestVerifyCoupon(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            String strCouponCode = jObjParam.optString("code");
            // Only a non-empty coupon code is sent for checking. The outcome arrives as
            // ON_VERIFY_COUPON_RESULT and is formatted by onVerifyCouponResult.
            if( strCouponCode != null && strCouponCode.length() > 0 )
            {
                PictoSDK.getInstance().requestVerifyCoupon(strCouponCode);

                bRet = true;
            }
        }

        return bRet;
    }

    private void requestShowCustomerService()
    {
        PictoSDK.getInstance().showCustomerService();
    }

    private boolean requestShowCommonWebView(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            String strUrl = jObjParam.optString("url");
            // Only a non-empty URL opens the web view. Its close is reported through
            // ON_CLOSE_COMMON_WEBVIEW.
            if( strUrl != null && strUrl.length() > 0 )
            {
                PictoSDK.getInstance().showCommonWebViewActivity(strUrl);
                bRet = true;
            }
        }

        return bRet;
    }

    private boolean requestGetFbFriendsList(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            try
            {
                // All three keys are required, and any missing one ends in the catch with false.
                // The list itself is delivered to onFriendListComplete.
                final String strFriendPickType = jObjParam.getString("friendsType");
                final int nWidth = jObjParam.getInt("width");
                final int nHeight = jObjParam.getInt("height");

                if( !m_facebookConnector.requestFriendsList(strFriendPickType, nWidth, nHeight, this) )
                {
                    wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Facebook SDK is not connected.");
                    onPictoResult(wrapperJsonData);
                }

                bRet = true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    private boolean requestFbGameRequest(WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            try
            {
                final String strMessage = jObjParam.getString("msg");

                ArrayList<String> arrListRecipientsId = null;
                JSONArray jArrRecipientsId = jObjParam.optJSONArray("recipientList");
                // A missing or empty "recipientList" leaves the list null, so both cases reach the
                // connector the same way. "msg" and "filter" are required, and a missing one makes
                // the whole request invalid. The outcome goes to onGameRequestComplete.
                if( jArrRecipientsId != null && jArrRecipientsId.length() > 0 )
                {
                    arrListRecipientsId = new ArrayList<String>();
                    for( int i = 0; i < jArrRecipientsId.length(); i++ )
                    {
                        arrListRecipientsId.add(jArrRecipientsId.getString(i));
                    }
                }
                final int nFilter = jObjParam.getInt("filter");

                if( !m_facebookConnector.requestGameRequest(arrListRecipientsId, nFilter, strMessage, this) )
                {
                    wrapperJsonData.setProcessResultData(ResultCode.Proc.ERROR, "Facebook SDK is not connected.");
                    onPictoResult(wrapperJsonData);
                }

                bRet = true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * "bSave" and "saveName" pick between writing and reading a snapshot. Writing also needs
     * "saveDesc" and Base64 "saveData", and may carry a Base64 cover image. Reading returns the
     * bytes Base64-encoded under "saveData". The incoming wrapper is reused for the reply, which
     * is why the parameter is final.
     */
    private boolean requestGameData(final WrapperJsonData wrapperJsonData)
    {
        boolean bRet = false;

        JSONObject jObjParam = wrapperJsonData.getJsonParameterObject();
        if (jObjParam != null)
        {
            try
            {
                final boolean bSave = jObjParam.getBoolean("bSave");
                final String strName = jObjParam.getString("saveName");

                if (bSave)
                {
                    final String strDesc = jObjParam.getString("saveDesc");
                    byte[] data = Base64.decode(jObjParam.getString("saveData"), Base64.DEFAULT);

                    Bitmap coverImg = null;
                    String strCoverImg = jObjParam.optString("saveCvImg");
                    if( strCoverImg != null )
                    {
                        byte[] arrCoverImg = Base64.decode(strCoverImg, Base64.DEFAULT);
                        coverImg = BitmapFactory.decodeByteArray(arrCoverImg, 0, arrCoverImg.length);
                    }

                    m_googlePlusConnector.writeSnapshot(strName, data, coverImg, strDesc,
                        new GooglePlusConnector.OnGameDataCompleteListener() {
                            @Override
                            public void onGameDataComplete(int nProcessResultCode, String strErrMsg, byte[] data)
                            {
                                // The connector's result code and message are sent as they are, so
                                // success and failure share this one reply path.
                                wrapperJsonData.setProcessResultData(nProcessResultCode, strErrMsg);

                                onPictoResult(wrapperJsonData);
                            }
                        });
                }
                else
                {
                    m_googlePlusConnector.loadFromSnapshot(strName,
                        new GooglePlusConnector.OnGameDataCompleteListener() {
                            @Override
                            public void onGameDataComplete(int nProcessResultCode, String strErrMsg, byte[] data)
                            {
                                wrapperJsonData.setProcessResultData(nProcessResultCode, strErrMsg);
                                wrapperJsonData.putResultJson("saveData", Base64.encodeToString(data, Base64.DEFAULT));

                                onPictoResult(wrapperJsonData);
                            }
                        });
                }

                bRet = true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    private void onPictoSDKInit(RequestResultData reqResData)
    {
        // Only a successful init goes through the update check, using the status in m_objExt1 and
        // the download URL in m_objExt2. A failed init is reported right away.
        if (reqResData.m_nReqResCode == ResultCode.Req.SUCCESS)
        {
            if( !checkUpdate((Integer) reqResData.m_objExt1, (String) reqResData.m_objExt2) )
            {
                doPostSDKInit(reqResData);
            }
            else
            {
                // Parked here so the dialog's "no" button can finish init later. The forced-update
                // dialog never reads it.
                m_sdkInitResultData = reqResData;
            }
        }
        else
        {
            doPostSDKInit(reqResData);
        }
    }

    private void doPostSDKInit(ResultData resData)
    {
        // Runs the permission check before sending the init reply. The parked result is cleared
        // afterwards so later intro messages do not report init again.
        checkPermission();

        WrapperJsonData wrapperJsonData = new WrapperJsonData("reqInitialize", resData);

        onPictoResult(wrapperJsonData);

        m_sdkInitResultData = null;
    }

    /**
     * Maps the login type to its account type and disconnects only the matching social SDK. Other
     * types are left alone.
     */
    private void disconnectSDK(int nLoginType)
    {
        switch (LoginType.getAccountType(nLoginType))
        {
            case 3:
                m_googlePlusConnector.disconnectSDK();
                break;
            case 4:
                m_facebookConnector.disconnectSDK();
                break;
            default:
                break;
        }
    }

    private void onLoginResult(LoginResultData loginResultData)
    {
        String strFunc;
        // The reply name follows the kind of login. A guest change or restore is answered under
        // the name that started it, and anything else under "reqLogin".
        if (LoginType.isUseChangeGuestAccount(loginResultData.m_nType))
            strFunc = "reqChangeGuestAccount";
        else if (LoginType.isUseRestoreGuestAccount(loginResultData.m_nType))
            strFunc = "reqRestoreGuestAccount";
        else
            strFunc = "reqLogin";

        WrapperJsonData wrapperJsonData = new WrapperJsonData(strFunc, loginResultData);

        if (loginResultData.m_nProcResCode == ResultCode.Proc.SUCCESS)
        {
            // After a successful login, a social SDK stays connected only if it was this login's
            // own provider and the account carries a linked id. For example, a Facebook login
            // (account type 4) with a non-empty connFbId keeps Facebook connected and always
            // disconnects Google+.
            if (LoginType.getAccountType(loginResultData.m_nType) != 3
                || loginResultData.m_loginData.m_strConnGpId == null
                || loginResultData.m_loginData.m_strConnGpId.length() <= 0)
            {
                m_googlePlusConnector.disconnectSDK();
            }
            if (LoginType.getAccountType(loginResultData.m_nType) != 4
                || loginResultData.m_loginData.m_strConnFbId == null
                || loginResultData.m_loginData.m_strConnFbId.length() <= 0)
            {
                m_facebookConnector.disconnectSDK();
            }

            // The login fields, token included, are copied into "loginInfo" for the game. A field
            // that fails to serialize drops the whole object, because the put happens only after
            // all fields succeed.
            JSONObject jObjLoginInfo = new JSONObject();
            try
            {
                jObjLoginInfo.put("type", LoginType.getAccountType(loginResultData.m_nType));
                jObjLoginInfo.put("userIdx", loginResultData.m_loginData.m_nUserIdx);
                jObjLoginInfo.put("userSecret", loginResultData.m_loginData.m_strSecret);
                jObjLoginInfo.put("userName", loginResultData.m_loginData.m_strName);
                jObjLoginInfo.put("connGpId", loginResultData.m_loginData.m_strConnGpId);
                jObjLoginInfo.put("connFbId", loginResultData.m_loginData.m_strConnFbId);
                jObjLoginInfo.put("restoreCode", loginResultData.m_loginData.m_strGuestRestoreCode);
                jObjLoginInfo.put("token", loginResultData.m_loginData.m_strPictoToken);

                wrapperJsonData.putResultJson("loginInfo", jObjLoginInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Only login-type results set the analytics user and attach the store item list. A
            // guest change or restore skips this step.
            if( LoginType.isUseLogin(loginResultData.m_nType) )
            {
                m_gaHelper.onUserSign(loginResultData.m_loginData.m_strPictoToken);

                ArrayList<ItemBuildInfo> arrItemInfoList = StoreManager.getItemBuildInfo();
                m_gaHelper.setProductList(arrItemInfoList);

                // When the store has no items, "itemInfoList" is left out rather than sent empty.
                if( arrItemInfoList.size() > 0 )
                {
                    JSONArray jarrItemInfo = new JSONArray();
                    for( ItemBuildInfo itemInfo : arrItemInfoList )
                    {
                        JSONObject jObjItem = new JSONObject();

                        try
                        {
                            jObjItem.put("code", itemInfo.m_strCode);
                            jObjItem.put("name", itemInfo.m_strName);
                            jObjItem.put("category", itemInfo.m_strCategory);
                            jObjItem.put("price", itemInfo.m_dPrice);
                            jObjItem.put("unit", itemInfo.m_strUnit);
                            jObjItem.put("desc", itemInfo.m_strDesc);

                            jarrItemInfo.put(jObjItem);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    wrapperJsonData.putResultJson("itemInfoList", jarrItemInfo);
                }
            }
        }
        else
        {
            // A failed login disconnects the SDK that belongs to the attempted account type, so
            // its session does not stay connected.
            disconnectSDK(loginResultData.m_nType);
        }

        onPictoResult(wrapperJsonData);
    }

    private void onSocialConnectResult(LoginResultData loginResultData)
    {
        WrapperJsonData wrapperJsonData = new WrapperJsonData("reqConnectSocial", loginResultData);

        if (loginResultData.m_nProcResCode == ResultCode.Proc.SUCCESS)
        {
            // The account type is sent first, then the profile of the matching connector. Facebook
            // also reports the picture width and height, while Google+ sends only id, name and
            // URL.
            wrapperJsonData.putResultJson("type", LoginType.getAccountType(loginResultData.m_nType));

            switch (LoginType.getAccountType(loginResultData.m_nType))
            {
                case 3:
                    wrapperJsonData.putResultJson("id", m_googlePlusConnector.getUserId());
                    wrapperJsonData.putResultJson("name", m_googlePlusConnector.getUserName());
                    wrapperJsonData.putResultJson("url", m_googlePlusConnector.getUserPictureUrl());
                    break;
                case 4:
                    wrapperJsonData.putResultJson("id", m_facebookConnector.getUserId());
                    wrapperJsonData.putResultJson("name", m_facebookConnector.getUserName());
                    wrapperJsonData.putResultJson("url", m_facebookConnector.getUserPictureUrl());
                    wrapperJsonData.putResultJson("width", m_facebookConnector.getUserPictureWidth());
                    wrapperJsonData.putResultJson("height", m_facebookConnector.getUserPictureHeight());
                    break;
                default:
                    break;
            }
        }
        else
        {
            disconnectSDK(loginResultData.m_nType);
        }

        onPictoResult(wrapperJsonData);
    }

    private void onSocialDisconnectResult(LoginResultData loginResultData)
    {
        WrapperJsonData wrapperJsonData = new WrapperJsonData("reqDisconnectSocial", loginResultData);

        if (loginResultData.m_nProcResCode == ResultCode.Proc.SUCCESS)
        {
            // Unlike onSocialConnectResult, this reports the raw m_nType, not
            // LoginType.getAccountType of it. The SDK is disconnected only on success.
            wrapperJsonData.putResultJson("type", loginResultData.m_nType);

            disconnectSDK(loginResultData.m_nType);
        }

        onPictoResult(wrapperJsonData);
    }

    private void onBuyItemResult(RequestResultData requestResultData)
    {
        WrapperJsonData wrapperJsonData = new WrapperJsonData("reqBuyItem", requestResultData);

        // Purchase details are sent only when the request code is 1 and the process code is 1 or
        // 99. For example, process 99 with request 1 includes "trId" and "code" but skips purchase
        // tracking. Process 1 with request 0 includes neither.
        if ((requestResultData.m_nProcResCode == 1 || requestResultData.m_nProcResCode == 99)
                && requestResultData.m_nReqResCode == 1)
        {
            String strTrId = (String) requestResultData.m_objExt1;
            String strItemCode = (String) requestResultData.m_objExt2;

            wrapperJsonData.putResultJson("trId", strTrId);
            wrapperJsonData.putResultJson("code", strItemCode);

            if( requestResultData.m_nProcResCode != 99 )
            {
                // set purchase tracking info
                m_gaHelper.setEcommerce(strItemCode, 6, strTrId, 0.0d);
            }
        }

        onPictoResult(wrapperJsonData);
    }

    private void onVerifyCouponResult(RequestResultData requestResultData)
    {
        WrapperJsonData wrapperJsonData = new WrapperJsonData("reqVerifyCoupon", requestResultData);

        if (requestResultData.m_nProcResCode == 1
                && requestResultData.m_nReqResCode == 1)
        {
            // Every coupon item is written at its own index with put(i, ...). If one entry in the
            // middle fails, JSONArray pads its slot with null when the next index is set, so the
            // positions still match the source array.
            CouponItemInfo[] arrCouponItemInfo = (CouponItemInfo[]) requestResultData.m_objExt1;

            JSONArray jArrCouponItemInfo = new JSONArray();
            for( int i = 0; i < arrCouponItemInfo.length; i++ )
            {
                JSONObject jObjCouponItemInfo = new JSONObject();
                try
                {
                    jObjCouponItemInfo.put("itemCode", arrCouponItemInfo[i].m_strCode);
                    jObjCouponItemInfo.put("itemCount", arrCouponItemInfo[i].m_nCount);

                    jArrCouponItemInfo.put(i, jObjCouponItemInfo);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            wrapperJsonData.putResultJson("itemInfoList", jArrCouponItemInfo);
        }

        onPictoResult(wrapperJsonData);
    }

    @Override
    public void onFriendListComplete(JSONArray jArrFriendList, FacebookException ex)
    {
        WrapperJsonData jsonData;

        // A null exception means success, and the connector's array is passed on unchanged under
        // "friendsList".
        if( ex == null )
        {
            jsonData = new WrapperJsonData("reqGetFbFriendsList", ResultCode.Proc.SUCCESS, "Facebook friends list get successfully.");
            jsonData.putResultJson("friendsList", jArrFriendList);
        }
        else
        {
            jsonData = new WrapperJsonData("reqGetFbFriendsList", ResultCode.Proc.ERROR, ex.toString());
        }

        onPictoResult(jsonData);
    }

    @Override
    public void onGameRequestComplete(String strReqId, List<String> arrListReqRecipients, FacebookException ex)
    {
        WrapperJsonData jsonData;

        // The request id decides success even if an exception is also present. With no id, an
        // exception means ERROR, and neither means the user cancelled.
        if( strReqId != null )
        {
            jsonData = new WrapperJsonData("reqFbGameRequest", ResultCode.Proc.SUCCESS, strReqId);
            jsonData.putResultJson("recipientList", new JSONArray(arrListReqRecipients));
        }
        else if( ex != null )
        {
            jsonData = new WrapperJsonData("reqFbGameRequest", ResultCode.Proc.ERROR, ex.toString());
        }
        else
        {
            jsonData = new WrapperJsonData("reqFbGameRequest", ResultCode.Proc.CANCEL, "Canceled.");
        }

        onPictoResult(jsonData);
    }

    /**
     * Single exit to Unity for every asynchronous reply. An OK wrapper sends its code, a "|" and
     * its JSON text. Any other code sends the code, a "|" and only the error message, so Unity
     * must split on the first "|" and parse the rest as JSON only for the OK code.
     */
    public void onPictoResult(WrapperJsonData jsonData)
    {
        if( jsonData.m_nWrapperResultCode == Define.WrapperResultCode.OK )
            UnityPlayer.UnitySendMessage(UNITY_OBJ_PICTO_SDK_WRAPPER, UNITY_FUNC_ON_MSG_RES, jsonData.m_nWrapperResultCode + "|" + jsonData.toString());
        else
            UnityPlayer.UnitySendMessage(UNITY_OBJ_PICTO_SDK_WRAPPER, UNITY_FUNC_ON_MSG_RES, jsonData.m_nWrapperResultCode + "|" + jsonData.m_strWrapperResultMessage);
    }
}
