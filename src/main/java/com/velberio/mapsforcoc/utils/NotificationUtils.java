/*
 * Turns a Bundle carrying a type, title, body and package name into a posted system notification.
 * sendNotification reads these fields and uses the type to pick a fixed notification id and a tap
 * action. It then hands both to notifyNow, which builds and posts the notification. Type 1 opens
 * MainActivity, while APP_NEW_VERSION and OUR_NEW_APP open a market: listing for the package in
 * the bundle. Since each type has its own fixed id, a new notification of the same type replaces
 * the one already shown.
 */
package com.velberio.mapsforcoc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.ui.activity.MainActivity;

public class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String BIG_BODY = "big_body";
    public static final String APP_PKG = "app_pkg";

    public static final int APP_NEW_VERSION = 2;
    public static final int OUR_NEW_APP = 3;

    /**
     * The notification plays the default sound and light and disappears when tapped. Posting again
     * with an id already in use replaces that notification instead of adding another.
     */
    private static void notifyNow(Context context , PendingIntent pendingIntent ,
                                  int notificationId ,  String title , String body ){


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)                           // required
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS) // default sound, led
                .setSmallIcon(R.mipmap.ic_launcher)              // required
                .setContentText(body)                            // required
                .setAutoCancel(true)
                .setColor(0xFF200D38);

        // add pending intent to builder
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());

    }

    public static void sendNotification(Context context , Bundle bundle) {
        Log.e(TAG, "sendNotification :  called");
        if (bundle != null) {
            // getInt returns 0 for a missing type, which matches no case. The notification is then
            // still posted, with id 0 and no tap action.
            int type = bundle.getInt(TYPE);
            String title = bundle.getString(TITLE);
            String body = bundle.getString(BODY);
            String appPkgName = bundle.getString(APP_PKG);
            PendingIntent pendingIntent = null ;
            int id = 0;


            // Each type uses its own request code (111, 222, 333). A repeat of the same type
            // therefore updates its existing PendingIntent through FLAG_UPDATE_CURRENT rather than
            // clashing with another type's intent.
            switch (type){
                case 1 :
                    id = 100;
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed when starting an activity from outside one. CLEAR_TASK
                    // drops the task's existing activities so MainActivity starts fresh as its
                    // root.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pendingIntent = PendingIntent.getActivity(context, 111, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                    break;
                case APP_NEW_VERSION  :
                    id = 200;
                    Intent appVersionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPkgName));
                    pendingIntent = PendingIntent.getActivity(context, 222, appVersionIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                    break;
                case OUR_NEW_APP :
                    id = 300;
                    Intent ourNewApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPkgName));
                    pendingIntent = PendingIntent.getActivity(context, 333, ourNewApp, PendingIntent.FLAG_UPDATE_CURRENT );
                    break;
            }

            // Reached for every non-null bundle, whichever type it carries.
            notifyNow(context,pendingIntent,id,title,body);
        }
    }

}
