/*
 * Replaces the default handling of an incoming push message from the notifications library, so
 * every received message is shown at once as a system notification. postNotification builds it on
 * a fixed channel, with an icon looked up by name and the message body as its title. It then posts
 * the notification under a given or generated id.
 */
package com.melmevan.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.IPushNotification;
import com.wix.reactnativenotifications.core.notification.PushNotification;

public class MyPushNotification extends PushNotification {
    public static final String TAG = "MyPushNotification";
    private Bundle mBundle;

    public MyPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
        super(context, bundle, appLifecycleFacade, appLaunchHelper, jsIoHelper);
        mBundle = bundle;
    }

    @Override
    public void onReceived() throws IPushNotification.InvalidNotificationException {
        // Posts with no id, so postNotification makes a new one for each message and messages do
        // not replace each other.
        postNotification(null);
    }

    @Override
    protected int postNotification(Integer id) {
        try {
            // Inherited from the base class and used as the tap action.
            PendingIntent pendingIntent = getCTAPendingIntent();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "channel_01")
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL);
            // getIdentifier returns 0 when no mipmap named ic_notification exists, which selects
            // the app's own icon below.
            int iconId = mContext.getResources().getIdentifier("ic_notification", "mipmap", mContext.getPackageName());
            if (iconId != 0) {
                builder.setSmallIcon(iconId);
            }else{
                // icon not found
                builder.setSmallIcon(mContext.getApplicationInfo().icon);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId  = "channel_01";
                String channelName  = "Channel Name";
                NotificationManager notificationManager =
                        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel with an id that already exists does not add a second channel,
                // so calling this on each post leaves one channel.
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            Notification notification = builder
                    .setAutoCancel(true)
                    .setContentTitle(mBundle.get("gcm.notification.body") != null ? mBundle.get("gcm.notification.body").toString() : null)
                    .build();

            int notifyId;
            if (id != null) {
                notifyId = id;
            } else {
                // nanoTime is cast to int, keeping its low 32 bits, which may be negative; each
                // post therefore gets an id that almost never repeats.
                notifyId = (int) System.nanoTime();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            notificationManager.notify(notifyId, notification);
            return notifyId;
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Reached only after an exception: returns the caller's id, or -1 when none was given.
        return id != null ? id : -1;
    }
}
