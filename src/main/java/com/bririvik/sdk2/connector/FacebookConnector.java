/*
 * Connects the app's login flow to Facebook: it initializes the SDK once, starts Facebook login or
 * reuses a cached access token, and passes the user id, name, picture URL and token to the base
 * class. Login results come back through the activity result, which goes to the CallbackManager
 * and then to the LoginManager callback. From there the token and profile trackers trigger
 * updateUserInfo and requestVerifyToken. The class also loads a paged friends list from the Graph
 * API and shows game request dialogs. Results go to a single shared listener.
 */
package com.bririvik.sdk2.connector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.bririvik.sdk2.def.LoginType;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.login.LoginProcessManager;
import com.bririvik.sdk2.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookConnector extends ConnectorBase {

    private static final String TAG = "sdk2.connector.FacebookConnector";

    /**
     * Set by the first init call and never cleared, so SDK setup and callback registration happen
     * once per connector; isSignedIn reports false until then.
     */
    private boolean m_bInit;
    private CallbackManager m_callbackManager;
    private AccessTokenTracker m_accessTokenTracker;
    private ProfileTracker m_profileTracker;

    public FacebookConnector(Activity mainActivity, LoginProcessManager loginProcessManager) {
        super(mainActivity, loginProcessManager);
    }

    /**
     * Runs lazily from processLogin, so Facebook is not initialized until a login-type call is
     * made.
     */
    private void init() {
        if (!m_bInit) {
            m_bInit = true;
            FacebookSdk.sdkInitialize(m_mainActivity.getApplicationContext());

            setUpFacebookCallbacks();
        }
    }

    /**
     * Stops the token and profile trackers so they no longer call back into this connector; safe
     * to call before init, when both are still null.
     */
    public void onDestory() {
        if (m_accessTokenTracker!=null) {
            m_accessTokenTracker.stopTracking();
        }
        if (m_profileTracker!=null) {
            m_profileTracker.stopTracking();
        }
    }

    /**
     * Must be forwarded from the host activity, or login and game request dialog results never
     * reach their registered callbacks; before init it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_callbackManager != null)
            m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login() {
        m_nType = 260;
        processLogin();
    }

    @Override
    public void logout() {
        // m_nType is set before processLogout because that method reads it to decide whether to
        // also log out of the login process manager, and it is reset to 0 afterwards.
        m_nType = 260;
        processLogout();
        m_nType = 0;
    }

    @Override
    public boolean connectSocial(int nWidth, int nHeight) {
        boolean bRet = false;
        // Only proceeds when the manager reports a non-zero account type, and it stores the
        // requested picture size so updateUserInfo can build the picture URL.
        if (m_loginProcessManager.getLoginAccountType() != 0) {
            m_nType = 516;
            m_nUserPictureWidth = nWidth;
            m_nUserPictureHeight = nHeight;
            processLogin();
            bRet = true;
        }

        return bRet;
    }

    @Override
    public boolean changeGuestAccount() {
        boolean bRet = false;
        // Only proceeds when the manager reports account type 1; otherwise it returns false and
        // starts nothing.
        if (m_loginProcessManager.getLoginAccountType() == 1) {
            m_nType = 772;
            processLogin();
            bRet = true;
        }

        return bRet;
    }

    @Override
    public void disconnectSDK() {
        m_nType = 516;
        processLogout();
        m_nType = 0;
    }

    @Override
    public boolean isSignedIn() {
        boolean bRet = false;
        if (m_bInit) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken!=null) {
                // A token whose permission set is empty counts as signed out.
                bRet = !accessToken.getPermissions().isEmpty();
            }
        }
        return bRet;
    }

    public String getPictureUrl(int nWidth, int nHeight) {
        // Returns null when not signed in or when the SDK has no current profile yet.
        if (isSignedIn() && Profile.getCurrentProfile() != null) {
            final Uri profilePicUri = Profile.getCurrentProfile().getProfilePictureUri(nWidth, nHeight);
            if (profilePicUri != null) {
                return profilePicUri.toString();
            }
        }
        return null;
    }

    public boolean requestFriendsList(String strFriendsPickerType, int nWidth, int nHeight, OnFriendsReqestCompleteListener listener) {

        if (!isSignedIn()) {
            return false;
        }

        // The listener field is shared with requestGameRequest, so a later call of either method
        // replaces the listener for any request still pending.
        m_friendsRequestCompleteListener = listener;
        // The accumulator is cleared so that pages from an earlier request are not mixed into this
        // one.
        m_jArrFriendList = null;
        //request facebook api
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        final GraphRequest request = GraphRequest.newGraphPathRequest(currentAccessToken, strFriendsPickerType, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error =  response.getError();
                FacebookException exception = error==null? null:error.getException();
                // A response with neither a body nor an error is treated as a failure so the
                // listener is still always called.
                if (response.getJSONObject() == null && exception == null) {
                    exception = new FacebookException("GraphObjectPagingLoader received neither a result nor an error.");
                }
                if (exception != null) {
                    m_friendsRequestCompleteListener.onFriendListComplete(null, exception);
                } else {
                    JSONArray subJArray = response.getJSONObject().optJSONArray("data");//response.getJSONObject()=> field->data->array
                    // An empty page ends the paging; if the first page is empty, the listener
                    // receives a null list with no exception.
                    if (subJArray.length() > 0) {
                        if (m_jArrFriendList == null) {
                            m_jArrFriendList = subJArray;
                        } else {
                            // Later pages are appended to the first page's array, so pages of 25,
                            // 25 and 10 friends reach the listener as one array of 60 entries.
                            for (int i = 0; i < subJArray.length(); i++) {
                                try {
                                    m_jArrFriendList.put(subJArray.get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //next page
                        GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        if (nextRequest != null) {
                            // The same callback is reused for the next page, so accumulation
                            // continues until a page has no next link.
                            nextRequest.setCallback(this);
                            GraphRequest.executeBatchAsync(new GraphRequestBatch(nextRequest));
                            return;
                        }
                    }
                    m_friendsRequestCompleteListener.onFriendListComplete(m_jArrFriendList, null);
                }//if - exception

                // Cleared only after the listener has been called; the early return above skips
                // this while more pages are pending.
                m_jArrFriendList = null;
            }
        });

        Set<String> requestFields = new HashSet<>();
        requestFields.addAll(Arrays.asList("id", "name"));
        // With nWidth 100 and nHeight 50 this yields "picture.height(50).width(100)"; Locale.US
        // keeps the digits ASCII. The HashSet gives no fixed field order in the joined string.
        String strPictureField = String.format(Locale.US, "picture.height(%d).width(%d)", nHeight, nWidth);
        requestFields.add(strPictureField);

        Bundle paramsRequest = request.getParameters();

        paramsRequest.putString("fields", TextUtils.join(",", requestFields));
        request.setParameters(paramsRequest);

        //execute request with batch
        GraphRequest.executeBatchAsync(new GraphRequestBatch(request));

        return true;
    }

    public static final int FRIEND_FILTER_NONE = 0;
    public static final int FRIEND_FILTER_APP_USER = 1;//--APP_USERS - Invite Friends who already have the app.
    public static final int FRIEND_FILTER_APP_NON_USER = 2;//--APP_NON_USERS - Invite Friends who do not have the app

    public static final String PICKER_TYPE_FRIENDS = "/me/friends";
    public static final String PICKER_TYPE_INVITABLE_FRIENDS = "/me/invitable_friends";
    public static final String PICKER_TYPE_TAGGABLE_FRIENDS = "/me/taggable_friends";

    private OnFriendsReqestCompleteListener m_friendsRequestCompleteListener;
    private JSONArray m_jArrFriendList;

    public interface OnFriendsReqestCompleteListener {
        void onFriendListComplete(JSONArray jArrFriendList, FacebookException e);
        void onGameRequestComplete(String strRequestId, List<String> arrRequestRecipients, FacebookException e);
    }

    public boolean requestGameRequest(ArrayList<String> arrListRecipientsId, int nFilter, String strMsg, OnFriendsReqestCompleteListener listener) {
        if (!isSignedIn()) {
            return false;
        }

        // isSignedIn being true implies init ran, so m_callbackManager is non-null when the dialog
        // callback is registered.
        m_friendsRequestCompleteListener = listener;

        final GameRequestDialog gameRequestDialog = new GameRequestDialog(m_mainActivity);
        gameRequestDialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String strReqId = result.getRequestId();
                List<String> arrListReqRecipients = result.getRequestRecipients();
                LogUtil.d(TAG, "Request game RequestId:" + strReqId +", list:" + arrListReqRecipients);

                m_friendsRequestCompleteListener.onGameRequestComplete(strReqId, arrListReqRecipients, null);
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "Request game Canceled");
                // Cancellation is reported as all three arguments null, distinct from an error,
                // which carries the exception.
                m_friendsRequestCompleteListener.onGameRequestComplete(null, null, null);
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(TAG, "Request game Exception:" + e.toString());
                m_friendsRequestCompleteListener.onGameRequestComplete(null, null, e);
            }
        });

        GameRequestContent.Builder paramsRequest = new GameRequestContent.Builder();
        paramsRequest.setMessage(strMsg);
        // Filters apply only when no recipient ids are given; FRIEND_FILTER_NONE or any unknown
        // value sets no filter. Explicit recipients always override the filter.
        if (arrListRecipientsId==null || arrListRecipientsId.size()==0) {
                switch (nFilter) {
                    case FRIEND_FILTER_APP_USER :
                        paramsRequest.setFilters(GameRequestContent.Filters.APP_USERS);
                        break;
                    case FRIEND_FILTER_APP_NON_USER :
                        paramsRequest.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                        break;
                }
            }
        else {
            paramsRequest.setRecipients(arrListRecipientsId);
        }

        GameRequestContent gameRequestContent = paramsRequest.build();

        gameRequestDialog.show(gameRequestContent);
        return true;
    }

    protected void processLogin() {
        init();

        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread; the token check runs 1000 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                if (currentAccessToken == null) {//login needed
                    LoginManager loginManager = LoginManager.getInstance();
                    // Without a cached token, interactive login is started, and its outcome
                    // arrives through onActivityResult and the LoginManager callback below.
                    loginManager.logInWithReadPermissions(m_mainActivity, Arrays.asList("user_friends", "public_profile"));
                } else {
                    // An existing token skips the login UI and goes straight to updating the user
                    // info and verifying the token with the current profile, which may still be
                    // null.
                    updateUserInfo(currentAccessToken, Profile.getCurrentProfile());
                    requestVerifyToken(currentAccessToken.getToken());
                }
            }
        }, 1000);

    }

    protected void processLogout() {
        // The Facebook session is touched only if the SDK was initialized; the manager-level
        // logout below depends only on the current m_nType.
        if (m_bInit) {
            // Facebook Logout
            AccessToken.setCurrentAccessToken(null);
            Profile.fetchProfileForCurrentAccessToken();
        }

        if (LoginType.isUseLogin(m_nType)) {
            m_loginProcessManager.logout();
        }
    }

    private void setUpFacebookCallbacks() {
        m_callbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d(TAG, "2. Facebook login success by " + loginResult.getAccessToken().getUserId());
                // Success only triggers a profile fetch; user info and token verification happen
                // later, when the profile tracker sees the new profile.
                Profile.fetchProfileForCurrentAccessToken();
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "2. Facebook login canceled");
                // The current token is cleared so that a partial login is not later treated as
                // signed in by isSignedIn or processLogin.
                AccessToken.setCurrentAccessToken(null);
                reportResult(ResultCode.Proc.CANCEL, "Facebook login - Canceled.");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(TAG, "2. Facebook login error: " + e.toString());
                AccessToken.setCurrentAccessToken(null);
                reportResult(ResultCode.Proc.ERROR, "Facebook login error: " + e.toString());
            }
        });

        m_accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                LogUtil.d(TAG, "3. Facebook login access token changed: userId[" + (currentAccessToken == null ? "null" : currentAccessToken.getUserId()) + "]");
                // Any token change, including to null, refetches the profile so the profile
                // tracker can react.
                Profile.fetchProfileForCurrentAccessToken();
            }
        };

        m_profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Only a change that leaves both a token and a profile in place completes the
                // login; clearing the profile on logout is ignored here.
                if (accessToken != null && currentProfile != null) {
                    LogUtil.d(TAG, "4. Facebook login profile changed: name[" + currentProfile.getName() + "], userId[" + accessToken.getUserId() + "]");

                    AccessToken.setCurrentAccessToken(accessToken);

                    updateUserInfo(accessToken, currentProfile);
                    requestVerifyToken(accessToken.getToken());
                }
            }
        };
    }

    /**
     * The user id needs only a token. The name also needs a profile, and the picture URL is set
     * only when a non-zero width and height were stored by connectSocial.
     */
    private void updateUserInfo(AccessToken accessToken, Profile profile) {
        if (accessToken!=null) {
            m_strUserId = accessToken.getUserId();
            if (profile!=null) {
                m_strUserName = profile.getName();
                if (m_nUserPictureWidth!=0 && m_nUserPictureHeight!=0) {
                    m_strUserPictureUrl = profile.getProfilePictureUri(m_nUserPictureWidth, m_nUserPictureHeight).toString();
                }
            }
        }
    }
}
