/*
 * Handles push messaging for the SDK. initialize checks Google Play services, then starts
 * RegistrationIntentService whenever the SDK's channel type differs from the one last registered.
 * showNotification posts a notification from push data, can ping a response URL and show a
 * top-of-screen popup, and sendGCM asks the push server to deliver a message to another device.
 * The static m_nChannelType is shared with RegistrationIntentService, which sends it along with
 * the token. Request code 1039541 ties the Play services error dialog to onActivityResult.
 */
package com.bririvik.sdk2.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

public class PictoGCM implements DontProguard {

    /**
     * Keys read from the push data Bundle in showNotification; GCM_ON_CLICK is also the extra name
     * passed to GCMResponseOnClick.
     */
    public static final String GCM_POP_UP    = "gcm_pop_up";
    public static final String GCM_ON_CLICK  = "gcm_on_click";
    public static final String RESPONSE_URL  = "response_url";
    /**
     * Channel type last used to register; 0 means none yet, so the first initialize with a nonzero
     * type starts registration.
     */
    public static       int    m_nChannelType = 0;

    /**
     * Registration runs only when Play services is available, the SDK is initialized and the
     * channel type has changed, so repeated calls with the same type do nothing.
     */
    public static void initialize() {
        if (!checkGooglePlayServices()) {
            LogUtil.w("sdk2.gcm.PictoGCM", "Need to install/update GooglePlayServices!");
        }
        else {
            LogUtil.w("sdk2.gcm.PictoGCM", "InitializeGCM");
            // Returns before the channel type is recorded, so a call made after SDK initialization
            // still registers.
            if (PictoSDK.getInstance().isInit() == false)
                return;

            int nChannelType = PictoSDK.getInstance().getGcmChannelType();
            if (m_nChannelType != nChannelType) {
                m_nChannelType = nChannelType;
                startRegistrationService();
            }
        }
    }

    /**
     * Resets the recorded channel so that initialize re-registers for any nonzero channel type,
     * even one already registered.
     */
    public static void forceInitialize() {
        m_nChannelType = 0;
        initialize();
    }

    public static void release(Context context) {
        LogUtil.w("sdk2.gcm.PictoGCM", "ReleaseGCM");
    }

    /**
     * Returns true only for the Play services request code, so the caller knows the result was
     * consumed. A successful resolution re-runs the whole check; any other result closes the main
     * activity.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1039541) {
            if (resultCode == Activity.RESULT_OK) {
                PictoGCM.initialize();
            }
            else {
                PictoSDK.getInstance().getMainActivity().finish();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true only when Play services is usable. Otherwise it shows the resolution dialog, or
     * for errors the user cannot fix, a toast followed by closing the main activity. In both cases
     * it returns false at once, without waiting for the user.
     */
    private static boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(PictoSDK.getInstance().getMainActivity().getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(PictoSDK.getInstance().getMainActivity(), result, 1039541);

                // Dismissing the dialog without resolving the error closes the main activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PictoSDK.getInstance().getMainActivity().finish();
                    }
                });

                dialog.show();

            } else {
                Toast.makeText(PictoSDK.getInstance().getMainActivity(),
                        "This device is not supported.", Toast.LENGTH_LONG).show();
                PictoSDK.getInstance().getMainActivity().finish();
            }
            return false;
        }
        return true;
    }

    private static void startRegistrationService() {
        Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), RegistrationIntentService.class);
        PictoSDK.getInstance().getMainActivity().startService(intent);
    }

    /**
     * data must not be null and msgList needs at least one entry, since its first message becomes
     * both the content text and the popup text. nNotifyId identifies the notification, so a
     * repeated id replaces the earlier one. It is also the request code of the notification's
     * pending intents.
     */
    public static void showNotification(Context context,
                                        int nLargeIconResId,
                                        int nSmallIconResId,
                                        int nSoundResId,
                                        String strTicker,
                                        String strTitle,
                                        String strSummary,
                                        String[] msgList,
                                        int nUnreadCnt,
                                        Bundle data,
                                        Intent deleteIntent,
                                        int nNotifyId) {
        String strGcmResponseUrl = data.getString(RESPONSE_URL);

        if(strGcmResponseUrl != null) {
            // The response URL is requested on its own thread because Android forbids network
            // access on the main thread; the reply is not read.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.openHttpUrl(strGcmResponseUrl, "UTF-8");
                }
            });
            thread.start();

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(nSmallIconResId)
                .setTicker(strTicker)
                .setContentTitle(strTitle)
                .setContentText(msgList[0])
                .setNumber(nUnreadCnt);

        if (nLargeIconResId != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nLargeIconResId));

        // With several messages, an inbox style lists each one under a title such as "3 new
        // messages", built from nUnreadCnt rather than from the length of msgList.
        if (msgList.length > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (String msg : msgList) {
                style.addLine(msg);
            }
            style.setBigContentTitle(nUnreadCnt + " new messages");
            if (strSummary != null) {
                style.setSummaryText(strSummary);
            }
            builder.setStyle(style);
        }

        if(deleteIntent != null)
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, nNotifyId, deleteIntent, 0));

        Notification notification = builder.build();
        // A positive sound id plays that resource through an android.resource URI; 0 or less falls
        // back to the default sound.
        if (nSoundResId > 0) {
            notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+nSoundResId);
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // A tap opens GCMResponseOnClick with the push's on-click value. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing pending intent with the same id, and FLAG_ONE_SHOT
        // lets it fire only once.
        Intent gcmOnClickIntent = new Intent(context, GCMResponseOnClick.class);
        gcmOnClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        gcmOnClickIntent.putExtra(GCM_ON_CLICK, data.getString(GCM_ON_CLICK));

        notification.contentIntent = PendingIntent.getActivity(context, nNotifyId, gcmOnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        // Removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationMan =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMan.notify(nNotifyId, notification);

        String strGcmPopup = data.getString(GCM_POP_UP);
        // The popup appears only when the push data carries gcm_pop_up set to exactly "1".
        if(strGcmPopup != null && strGcmPopup.equals("1")) {
            showGcmPopup(context, nLargeIconResId, strTitle, msgList[0]);
        }
    }

    /**
     * Posts to the main looper so the toast and its views are built on the UI thread, whichever
     * thread delivered the push. Layout and view ids are looked up by name in the app package, so
     * picto_gcm_popup and its three child ids must exist there.
     */
    private static void showGcmPopup(final Context context, final int icon, final  String title, final  String msg) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                int dialog_id =  context.getResources().getIdentifier("picto_gcm_popup", "layout", context.getPackageName());
                int title_id =  context.getResources().getIdentifier("picto_gcm_popup_title", "id", context.getPackageName());
                int msg_id =  context.getResources().getIdentifier("picto_gcm_popup_msg", "id", context.getPackageName());
                int icon_id =  context.getResources().getIdentifier("picto_gcm_popup_icon", "id", context.getPackageName());

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(dialog_id, null);
                TextView tv_title = (TextView) view.findViewById(title_id);
                TextView tv_msg = (TextView) view.findViewById(msg_id);
                ImageView iv_icon = (ImageView) view.findViewById(icon_id);

                iv_icon.setBackgroundResource(icon);
                tv_title.setText(title);
                tv_msg.setText(msg);
                Toast toast = new Toast(context);

                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setView(view);
                toast.show();

            }
        });
    }

    /**
     * Asks the push server to deliver a message to strToUserDeviceId, with msg, ticker and title
     * URL-encoded as UTF-8. The request runs on a new thread. A reply of "99" posts
     * ON_UNDER_INSPECTION_SERVER to the SDK's main handler, and any exception is printed and
     * dropped.
     */
    public static void sendGCM(String strToUserDeviceId, String strTicker, String strTitle, String strMsg) {
        final String strUri = "http://push.vendor.example/gcm/gcm_message.php?deviceuid=" + strToUserDeviceId + "&appname=" + PictoSDK.getInstance().getPushCode()
                + "&msg=" + Utils.urlEncode(strMsg, "UTF-8")
                + "&ticker=" + Utils.urlEncode(strTicker, "UTF-8")
                + "&title=" + Utils.urlEncode(strTitle, "UTF-8");

        Thread gcmThread = new Thread() {
            @Override
            public void run() {
                try {

                    String strRet = Utils.openHttpUrl(strUri, "UTF-8");

                    if (strRet.equals("99")) {
                        PictoSDK.getInstance().getMainHandler().sendEmptyMessage(HandlerMsgWhat.ON_UNDER_INSPECTION_SERVER);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        gcmThread.start();
    }
}
