/*
 * Handles incoming Firebase Cloud Messaging messages and turns their data payloads into local
 * notifications. onMessageReceived logs the sender and payloads, then copies the type, title,
 * body, big body and app package keys into a Bundle and hands it to
 * NotificationUtils.sendNotification. A message with only a notification payload and no data is
 * logged and posts nothing here. onNewToken passes new tokens to a helper that does nothing with
 * them.
 */
package com.velberio.mapsforcoc.service;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velberio.mapsforcoc.utils.NotificationUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Logs the notification body, which may itself be null.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }

        String title, body, bigBody, appPkg;
        int type;
        Bundle data = new Bundle();
        Map<String, String> extraData = remoteMessage.getData();
        // Data keys are read only when the map is present and not empty. Otherwise the method ends
        // without posting.
        if (extraData != null && extraData.size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // A missing or non-numeric "type" posts no notification.
            try {
                type = Integer.parseInt(extraData.get(NotificationUtils.TYPE));
            } catch (NumberFormatException e) {
                return;
            }
            title = extraData.get(NotificationUtils.TITLE);
            body = extraData.get(NotificationUtils.BODY);
            bigBody = extraData.get(NotificationUtils.BIG_BODY);
            appPkg = extraData.get(NotificationUtils.APP_PKG);

            // The type is stored as an int and the other fields as strings. A key missing from the
            // payload is stored as null rather than being skipped.
            data.putInt(NotificationUtils.TYPE, type);
            data.putString(NotificationUtils.TITLE, title);
            data.putString(NotificationUtils.BODY, body);
            data.putString(NotificationUtils.BIG_BODY, bigBody);
            data.putString(NotificationUtils.APP_PKG, appPkg);

            NotificationUtils.sendNotification(this, data);
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // The token value itself is not logged.
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
