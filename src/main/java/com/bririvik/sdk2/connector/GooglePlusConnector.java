package com.bririvik.sdk2.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bririvik.sdk2.def.ResultCode;
import com.bririvik.sdk2.login.LoginProcessManager;
import com.bririvik.sdk2.util.LogUtil;

import java.io.IOException;

/**
 * Google sign-in and Google Play Games. A login, social connect or guest change signs in (silently when
 * the account is already signed in to this app, else through Google's sign-in screen), keeps the user's
 * id, name and picture URL, and hands an OAuth2 access token to requestVerifyToken. The Play Games
 * screens are opened for result with the request codes below and come back through onActivityResult.
 */
public class GooglePlusConnector extends ConnectorBase {

    private static final String TAG = "sdk2.connector.GooglePlusConnector";

    public static final int REQUEST_CODE_SIGN_IN = 1045100;
    public static final int REQUEST_CODE_LEADERBOARD = 1045101;
    public static final int REQUEST_CODE_ACHIEVEMENTS = 1045102;
    public static final int REQUEST_CODE_SAVED_GAMES = 1045103;

    // Scope of the access token the SDK server verifies.
    private static final String TOKEN_SCOPE = "oauth2:profile";

    // The signed-in session. Set on sign-in and by onStart's reconnect, cleared by onStop and sign-out.
    private GoogleSignInAccount m_signedInAccount;
    private boolean m_bStarted;
    private OnSocialUIResultListener m_socialUIResultListener;

    public interface OnSocialUIResultListener {
        // bSave and strSaveName are only filled for the saved-games screen; a null name means backed out.
        void onSocialUIResult(int nRequestCode, boolean bSave, String strSaveName);
    }

    public interface OnGameDataCompleteListener {
        // nProcResCode is 1 on success; data is the loaded bytes (empty after a failed load).
        void onGameDataComplete(int nProcResCode, String strErrMsg, byte[] data);
    }

    public GooglePlusConnector(Activity mainActivity, LoginProcessManager loginProcessManager) {
        super(mainActivity, loginProcessManager);
    }

    private GoogleSignInClient getSignInClient() {
        // Made for the current main activity each time, since setMainActivity may replace it.
        return GoogleSignIn.getClient(m_mainActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public void onStart() {
        m_bStarted = true;
        // Reconnects only an account already signed in to this app. A first sign-in waits for login.
        if (m_signedInAccount == null && GoogleSignIn.getLastSignedInAccount(m_mainActivity) != null) {
            getSignInClient().silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // The activity may have stopped meanwhile; then the session stays closed.
                        if (m_bStarted)
                            updateUserInfo(task.getResult());
                    } else {
                        LogUtil.d(TAG, "Google+ reconnect failed: " + task.getException());
                    }
                }
            });
        }
    }

    public void onStop() {
        m_bStarted = false;
        m_signedInAccount = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    LogUtil.d(TAG, "2. Google+ login success by " + account.getId());
                    onSignedIn(account);
                } catch (ApiException e) {
                    if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                        LogUtil.d(TAG, "2. Google+ login canceled");
                        reportResult(ResultCode.Proc.CANCEL, "Google+ login - Canceled.");
                    } else {
                        LogUtil.d(TAG, "2. Google+ login error: " + e.toString());
                        reportResult(ResultCode.Proc.ERROR, "Google+ login error: " + e.toString());
                    }
                }
                return true;

            case REQUEST_CODE_LEADERBOARD:
            case REQUEST_CODE_ACHIEVEMENTS:
                notifySocialUIResult(requestCode, false, null);
                return true;

            case REQUEST_CODE_SAVED_GAMES:
                {
                    boolean bSave = false;
                    String strSaveName = null;
                    // Backing out (or no choice) leaves the name null.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        SnapshotMetadata metadata = SnapshotsClient.getSnapshotFromBundle(data.getExtras());
                        if (metadata != null) {
                            strSaveName = metadata.getUniqueName();
                        } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                            // A new save gets a fresh unique name, for the game's next save request.
                            bSave = true;
                            strSaveName = "snapshot-" + System.currentTimeMillis();
                        }
                    }
                    notifySocialUIResult(requestCode, bSave, strSaveName);
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void login() {
        m_nType = 259;
        processLogin();
    }

    @Override
    public void logout() {
        processLogout();
        m_loginProcessManager.logout();
    }

    @Override
    public boolean connectSocial(int nWidth, int nHeight) {
        boolean bRet = false;
        // Only with an account type other than 0. The picture size is not used for Google+.
        if (m_loginProcessManager.getLoginAccountType() != 0) {
            m_nType = 515;
            processLogin();
            bRet = true;
        }

        return bRet;
    }

    @Override
    public boolean changeGuestAccount() {
        boolean bRet = false;
        if (m_loginProcessManager.getLoginAccountType() == 1) {
            m_nType = 771;
            processLogin();
            bRet = true;
        }

        return bRet;
    }

    @Override
    public void disconnectSDK() {
        processLogout();
    }

    @Override
    public boolean isSignedIn() {
        return m_signedInAccount != null;
    }

    // ---------- Play Games ----------

    public boolean unlockAchievements(String strAchievementId) {
        if (!isSignedIn()) {
            return false;
        }
        Games.getAchievementsClient(m_mainActivity, m_signedInAccount).unlock(strAchievementId);
        return true;
    }

    public boolean incrementAchievements(String strAchievementId, int nStep) {
        if (!isSignedIn()) {
            return false;
        }
        Games.getAchievementsClient(m_mainActivity, m_signedInAccount).increment(strAchievementId, nStep);
        return true;
    }

    public boolean submitScoreLeaderboards(String strLeaderboardId, int nScore) {
        if (!isSignedIn()) {
            return false;
        }
        Games.getLeaderboardsClient(m_mainActivity, m_signedInAccount).submitScore(strLeaderboardId, nScore);
        return true;
    }

    // A null listener opens the screen without reporting its close.
    public boolean showAchievements(OnSocialUIResultListener listener) {
        if (!isSignedIn()) {
            return false;
        }
        startSocialUI(Games.getAchievementsClient(m_mainActivity, m_signedInAccount).getAchievementsIntent(), REQUEST_CODE_ACHIEVEMENTS, listener);
        return true;
    }

    public boolean showLeaderboards(OnSocialUIResultListener listener) {
        if (!isSignedIn()) {
            return false;
        }
        startSocialUI(Games.getLeaderboardsClient(m_mainActivity, m_signedInAccount).getAllLeaderboardsIntent(), REQUEST_CODE_LEADERBOARD, listener);
        return true;
    }

    public boolean showSavedGamesUI(OnSocialUIResultListener listener) {
        if (!isSignedIn()) {
            return false;
        }
        // The screen offers a new save and the saved games; deleting is not offered.
        startSocialUI(Games.getSnapshotsClient(m_mainActivity, m_signedInAccount).getSelectSnapshotIntent("Saved games", true, false, SnapshotsClient.DISPLAY_LIMIT_NONE),
                REQUEST_CODE_SAVED_GAMES, listener);
        return true;
    }

    public void writeSnapshot(String strName, final byte[] data, final Bitmap coverImg, final String strDesc, final OnGameDataCompleteListener listener) {
        if (!isSignedIn()) {
            listener.onGameDataComplete(ResultCode.Proc.ERROR, "Google+ login first.", null);
            return;
        }

        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_mainActivity, m_signedInAccount);
        // Opened with create, so a new name makes a new saved game.
        snapshotsClient.open(strName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (!task.isSuccessful()) {
                    listener.onGameDataComplete(ResultCode.Proc.ERROR, "Snapshot open failed: " + task.getException().getMessage(), null);
                    return;
                }

                Snapshot snapshot = task.getResult().getData();
                snapshot.getSnapshotContents().writeBytes(data);

                SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder().setDescription(strDesc);
                if (coverImg != null) {
                    builder.setCoverImage(coverImg);
                }

                snapshotsClient.commitAndClose(snapshot, builder.build()).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task) {
                        if (task.isSuccessful()) {
                            listener.onGameDataComplete(ResultCode.Proc.SUCCESS, "Success.", null);
                        } else {
                            listener.onGameDataComplete(ResultCode.Proc.ERROR, "Snapshot write failed: " + task.getException().getMessage(), null);
                        }
                    }
                });
            }
        });
    }

    public void loadFromSnapshot(String strName, final OnGameDataCompleteListener listener) {
        // Failures hand an empty array, not null: the caller Base64-encodes whatever it gets.
        if (!isSignedIn()) {
            listener.onGameDataComplete(ResultCode.Proc.ERROR, "Google+ login first.", new byte[0]);
            return;
        }

        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_mainActivity, m_signedInAccount);
        // Opened without create, so a name never saved fails.
        snapshotsClient.open(strName, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (!task.isSuccessful()) {
                    listener.onGameDataComplete(ResultCode.Proc.ERROR, "Snapshot load failed: " + task.getException().getMessage(), new byte[0]);
                    return;
                }

                Snapshot snapshot = task.getResult().getData();
                byte[] data = null;
                String strErrMsg = null;
                try {
                    data = snapshot.getSnapshotContents().readFully();
                } catch (IOException e) {
                    strErrMsg = "Snapshot load failed: " + e.toString();
                }
                // Only read, so the snapshot is closed without a commit.
                snapshotsClient.discardAndClose(snapshot);

                if (data != null) {
                    listener.onGameDataComplete(ResultCode.Proc.SUCCESS, "Success.", data);
                } else {
                    listener.onGameDataComplete(ResultCode.Proc.ERROR, strErrMsg, new byte[0]);
                }
            }
        });
    }

    // ---------- internals ----------

    private void startSocialUI(Task<Intent> intentTask, final int nRequestCode, OnSocialUIResultListener listener) {
        // One screen at a time: a newer call replaces the listener of one still open.
        m_socialUIResultListener = listener;
        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                if (task.isSuccessful()) {
                    m_mainActivity.startActivityForResult(task.getResult(), nRequestCode);
                } else {
                    LogUtil.e(TAG, "Play Games screen " + nRequestCode + " failed: " + task.getException());
                }
            }
        });
    }

    private void notifySocialUIResult(int nRequestCode, boolean bSave, String strSaveName) {
        OnSocialUIResultListener listener = m_socialUIResultListener;
        m_socialUIResultListener = null;
        if (listener != null) {
            listener.onSocialUIResult(nRequestCode, bSave, strSaveName);
        }
    }

    protected void processLogin() {
        final GoogleSignInClient signInClient = getSignInClient();
        // An account already signed in to this app is used without a screen. Otherwise Google's
        // sign-in screen opens, and its result comes back through onActivityResult.
        signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    onSignedIn(task.getResult());
                } else {
                    LogUtil.d(TAG, "1. Google+ sign-in screen");
                    m_mainActivity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
                }
            }
        });
    }

    protected void processLogout() {
        // Google sign-out: this app forgets the account, so the next login asks again.
        getSignInClient().signOut();
        m_signedInAccount = null;
    }

    private void onSignedIn(GoogleSignInAccount account) {
        updateUserInfo(account);
        // A reconnect with no pending request needs no token.
        if (m_nType != 0) {
            requestToken(account);
        }
    }

    private void requestToken(final GoogleSignInAccount account) {
        final Context context = m_mainActivity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // GoogleAuthUtil.getToken blocks and may not run on the main thread. The outcome goes back
        // to the main thread, where the login flow runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strToken = null;
                String strError = null;
                try {
                    strToken = GoogleAuthUtil.getToken(context, account.getAccount(), TOKEN_SCOPE);
                } catch (IOException | GoogleAuthException e) {
                    strError = e.toString();
                }

                final String strResultToken = strToken;
                final String strResultError = strError;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (strResultToken != null) {
                            LogUtil.d(TAG, "3. Google+ token for " + account.getId());
                            requestVerifyToken(strResultToken);
                        } else {
                            LogUtil.d(TAG, "3. Google+ token error: " + strResultError);
                            reportResult(ResultCode.Proc.ERROR, "Google+ token error: " + strResultError);
                        }
                    }
                });
            }
        }).start();
    }

    private void updateUserInfo(GoogleSignInAccount account) {
        m_signedInAccount = account;
        m_strUserId = account.getId();
        m_strUserName = account.getDisplayName();
        Uri photoUrl = account.getPhotoUrl();
        m_strUserPictureUrl = photoUrl == null ? null : photoUrl.toString();
    }
}
