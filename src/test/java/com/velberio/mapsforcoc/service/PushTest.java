/*
 * Feeds data messages straight into MyFirebaseMessagingService and reads what the notification
 * manager received. Types 1, 2 and 3 post under ids 100, 200 and 300, so a second message of the
 * same type replaces the first instead of adding another. Messages with no type, or with a type
 * that is not a number, post nothing.
 */
package com.velberio.mapsforcoc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.velberio.mapsforcoc.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds the message from a data bundle, the way a push delivers it; a null appPkg leaves that
     * key holding null.
     */
    private static RemoteMessage message(String type, String title, String appPkg) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("body", "Body of " + title);
        data.putString("app_pkg", appPkg);
        return new RemoteMessage(data);
    }

    private static Intent opens(Notification notification) {
        // The notification's PendingIntent keeps the Intent it was made from, which shows the
        // screen or store page that a tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagesPostOneNotificationForEachType() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(message("1", "New maps", null));
        Notification open = notifications.getNotification(100);
        assertEquals("New maps", open.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body of New maps", open.extras.getString(Notification.EXTRA_TEXT));
        // Type 1 opens the app's home screen.
        assertEquals(MainActivity.class.getName(), opens(open).getComponent().getClassName());

        service.onMessageReceived(message("2", "Update", "com.velberio.mapsforcoc"));
        service.onMessageReceived(message("2", "Update again", "com.velberio.mapsforcoc"));
        service.onMessageReceived(message("3", "Our new app", "com.example.other"));
        // Three notifications from four messages: the second type 2 message replaced the first
        // under id 200.
        assertEquals(3, notifications.size());
        assertEquals("Update again", notifications.getNotification(200).extras.getString(Notification.EXTRA_TITLE));
        // Types 2 and 3 open the store page of the package named in app_pkg.
        assertEquals("market://details?id=com.velberio.mapsforcoc", opens(notifications.getNotification(200)).getDataString());
        assertEquals("market://details?id=com.example.other", opens(notifications.getNotification(300)).getDataString());

        service.onMessageReceived(message(null, "No type", null));
        service.onMessageReceived(message("news", "Word type", null));
        // Still three, because the messages with no type and with a word as type posted nothing.
        assertEquals(3, notifications.size());
    }
}
