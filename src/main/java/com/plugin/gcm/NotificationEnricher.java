/*
 * Adds wearable and handheld extras to a notification builder from the push payload map. enrich
 * creates one WearableExtender and has the three helpers fill it with a background bitmap and up
 * to two actions. It applies the extender to the builder with extend only after that, so the
 * helpers must run first. Each action helper reads one payload key. When the value is present and
 * non-empty, the helper adds the same PendingIntent twice: as a long-labelled action on the
 * extender and as a short-labelled action on the builder itself.
 */
package com.plugin.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zendanix.tripcase.R;

import java.util.Map;

public class NotificationEnricher extends GCMIntentService {

    /**
     * The open-flight helper runs before the dial helper, so when both payload keys are present
     * the details button comes first on both the handheld and the wearable.
     */
    public static void enrich(Context context, Map<String, String> messageData, Resources resources, NotificationCompat.Builder mBuilder) {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        addBackgroundImages(messageData, resources, wearableExtender);
        addOpenFlightActionButton(context, messageData, resources, mBuilder, wearableExtender);
        addPhoneNumberActionButton(context, messageData, resources, mBuilder,  wearableExtender);
        // extend copies the extender's background and actions into the builder at this point, so
        // anything added to the extender after this call would not reach the notification.
        mBuilder.extend(wearableExtender);
    }

    private static void addBackgroundImages(Map<String, String> messageData, Resources resources, NotificationCompat.WearableExtender wearableExtender) {
        int backgroundResource = R.drawable.notifications_suitcase_android_wear;
        // A payload type of "FLIGHT" picks the airplane background; any other type, or a missing
        // one, keeps the suitcase default. Calling equals on the literal avoids a null dereference
        // when the key is absent.
        if ("FLIGHT".equals(messageData.get("type"))) {
            backgroundResource = R.drawable.notifications_airplane_android_wear;
        }
        Bitmap bgBitmap = BitmapFactory.decodeResource(resources, backgroundResource);
        wearableExtender.setBackground(bgBitmap);
    }

    private static void addPhoneNumberActionButton(Context context, Map<String, String> messageData, Resources resources,
                                            NotificationCompat.Builder mBuilder, NotificationCompat.WearableExtender wearableExtender) {
        String phoneNumber = messageData.get("phone_number");
        // A null or empty phone number skips both buttons. For example, phone_number "5551234"
        // gives the wearable label "Dial airline (5551234)" and intent data tel:5551234.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            String shortNotificationText = "Airline";

            String notificationTextWithNumber = "Dial airline (" + phoneNumber + ")";
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));

            PendingIntent callPendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                    R.drawable.phone_call_light, notificationTextWithNumber, callPendingIntent)
                    .build();

            wearableExtender.addAction(action);

            // Phone
            int goToPhoneIcon = R.drawable.phone_call_light;
            // Lollipop and later get the dark icon variant, and earlier versions keep the light
            // one; the same rule picks the airplane icon below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                goToPhoneIcon = R.drawable.phone_call_dark;
            }
            mBuilder.addAction(goToPhoneIcon, shortNotificationText, callPendingIntent);
        }
    }

    private static void addOpenFlightActionButton(Context context, Map<String, String> messageData, Resources resources,
                                           NotificationCompat.Builder mBuilder, NotificationCompat.WearableExtender wearableExtender) {
        String appUrl = messageData.get("app_url");
        if (appUrl != null && !appUrl.isEmpty()) {
            String shortNotificationText = "Details";
            String longNotificationText = "Open flight details";

            Intent openFlightIntent = new Intent(Intent.ACTION_VIEW);
            openFlightIntent.setData(Uri.parse(appUrl));
            // With CLEAR_TOP plus SINGLE_TOP, if the target activity is already in the task, the
            // activities above it are cleared and the existing instance receives the intent rather
            // than a new instance being created.
            openFlightIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This one PendingIntent backs both the wearable and the handheld action, so either
            // button opens the same app_url.
            PendingIntent openFlightPendingIntent = PendingIntent.getActivity(context, 0, openFlightIntent, 0);

            NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                    R.drawable.go_to_phone, longNotificationText, openFlightPendingIntent)
                    .build();

            wearableExtender.addAction(action);

            // Airplane
            int actionIcon = R.drawable.airplane_light;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionIcon = R.drawable.airplane_dark;
            }
            mBuilder.addAction(actionIcon, shortNotificationText, openFlightPendingIntent);
        }
    }
}
