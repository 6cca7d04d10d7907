/*
 * Builds a rich notification from the push payload map and posts it to a connected Samsung
 * wearable. createSamsungRichNotification returns early below KitKat or when the Samsung SDK
 * cannot initialize. Otherwise it starts a rich notification manager and fills a standard template
 * with white-on-dark-grey title and body text and a type-dependent background. It then attaches
 * actions through the two private helpers before calling notify. The manager is stopped after the
 * connection check whether or not anything was sent, and hexForWhite supplies the font colour for
 * the HTML-like text.
 */
package com.plugin.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zendanix.tripcase.R;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteBuiltInAction;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.Map;

public class SamsungNotificationBuilder extends GCMIntentService {

    private static final String TAG = "GCMIntentService";
    /**
     * RGB 34,34,34 is a near-black grey, used as the template background behind the white text.
     */
    private final static int DARK_GREY = Color.rgb(34, 34, 34);

    public static void createSamsungRichNotification(Context context, Map<String, String> messageData, Resources resources) {
        Log.d(TAG, "Samsung Rich Notification - Creating notification...");
        // Devices below KitKat get nothing from this path, because the method returns before the
        // SDK is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "Samsung Rich Notification - Exiting: Current Android SDK version is lower than KitKat.");
            return;
        }

        Srn srn = new Srn();
        // initialize throws SsdkUnsupportedException on devices without the SDK support; that case
        // ends after a debug log, before any manager is created.
        try {
            srn.initialize(context);
        } catch (SsdkUnsupportedException e) {
            Log.d(TAG, "Samsung Rich Notification - Exiting: Caught SsdkUnsupportedException.");
            return;
        }
        SrnRichNotificationManager richNotificationManager = new SrnRichNotificationManager(context);
        richNotificationManager.start();

        // When no wearable is connected, nothing is built or sent, but stop still runs below to
        // balance start.
        if (richNotificationManager.isConnected()) {

            SrnRichNotification myRichNotification = new SrnRichNotification(context);

            SrnStandardTemplate myPrimaryTemplate = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.MEDIUM);

            // Body (Message)
            myPrimaryTemplate.setBody("<font color=" + hexForWhite() + ">" + messageData.get("message") + "</font>");

            // Body and title are wrapped in font tags with colour #ffffff. A missing message or
            // title key is concatenated as the text "null".
            myPrimaryTemplate.setBackgroundColor(DARK_GREY);
            myRichNotification.setPrimaryTemplate(myPrimaryTemplate);

            // Title
            myRichNotification.setTitle("<font color=" + hexForWhite() + ">" + messageData.get("title") + "</font>");

            // Background Image
            int backgroundResource = R.drawable.notifications_suitcase;
            // This uses the same FLIGHT rule as the wearable extender, but with the non-wear
            // background drawables.
            if ("FLIGHT".equals(messageData.get("type"))) {
                backgroundResource = R.drawable.notifications_airplane;
            }
            Bitmap bgBitmap = BitmapFactory.decodeResource(resources, backgroundResource);
            SrnImageAsset myBackgroundImage = new SrnImageAsset(context, "noti_background", bgBitmap);
            myPrimaryTemplate.setBackgroundImage(myBackgroundImage);

            // App Icon
            Bitmap myAppIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon);
            SrnImageAsset myAppIcon = new SrnImageAsset(context, "app_icon", myAppIconBitmap);
            myRichNotification.setIcon(myAppIcon);

            // Action: Open TripCase
            addOpenTripCaseAction(context, myRichNotification, resources, messageData.get("app_url"));

            // Call Airline Action
            String phoneNumber = messageData.get("phone_number");
            // The call action is added only for a non-empty phone number and after the open-app
            // action, so it comes second.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                addCallAction(phoneNumber, myRichNotification);
            }

            // Sound, vibration and a normal popup are set just before notify, which posts the
            // finished notification through the started manager.
            myRichNotification.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION, SrnRichNotification.PopupType.NORMAL);
            richNotificationManager.notify(myRichNotification);
        }
        richNotificationManager.stop();
    }

    public static String hexForWhite() {
        // Color.WHITE is 0xFFFFFFFF, so toHexString gives "ffffffff". Dropping the two alpha
        // digits leaves "#ffffff".
        return "#" + Integer.toHexString(Color.WHITE).substring(2);
    }

    private static void addCallAction(String phoneNumber, SrnRichNotification richNotification) {
        SrnRemoteBuiltInAction callAction = new SrnRemoteBuiltInAction("Call");
        callAction.setType(SrnRemoteBuiltInAction.OperationType.CALL);
        // Uri.fromParts builds the tel URI from the raw number, for example scheme tel with part
        // 5551234, so type CALL dials that number.
        callAction.setData(Uri.fromParts("tel", phoneNumber, null));
        richNotification.addAction(callAction);
    }

    private static void addOpenTripCaseAction(Context context, SrnRichNotification richNotification, Resources resources, String appUrl) {
        SrnHostAction myAction = new SrnHostAction("Open TripCase");
        Bitmap goToPhoneBitmap = BitmapFactory.decodeResource(resources, R.drawable.go_to_phone);
        SrnImageAsset tripcaseIcon = new SrnImageAsset(context, "checkin_icon", goToPhoneBitmap);
        myAction.setIcon(tripcaseIcon);

        // Only null falls back to the app's bare scheme URL; an empty string is passed to
        // Uri.parse as given.
        if (appUrl == null) {
            appUrl = "tripcase://";
        }

        Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openAppIntent.setData(Uri.parse(appUrl));
        // The view intent is wrapped as an activity callback, so choosing the action starts an
        // activity on the phone with the same clear-top and single-top flags as the handheld path,
        // and the toast text is shown.
        myAction.setCallbackIntent(SrnAction.CallbackIntent.getActivityCallback(openAppIntent));
        myAction.setToast("TripCase is opening on your phone");
        richNotification.addAction(myAction);
    }
}
