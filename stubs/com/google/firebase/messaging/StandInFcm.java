/*
 * Stand-in for the FCM server's side: what FCM would deliver to this app, posted by the example or
 * a test. A message carries a notification (title, body) and data pairs, in the bundle form that
 * FCM gives the app (google.message_id, from, gcm.n.title, gcm.n.body, and the data keys).
 * While the app is in the background FCM shows the notification in the tray itself, and opening it
 * starts the app's launcher activity with the bundle as extras (showInTray). While the app is in
 * the foreground FCM hands the message to the app's FirebaseMessagingService instead
 * (deliverToApp).
 */
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInFcm {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private StandInFcm() {
    }

    /** The message as FCM bundles it; its id is 0:NUMBER. */
    public static Bundle bundle(String title, String body, Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        bundle.putString("google.message_id", "0:" + NEXT_ID.getAndIncrement());
        bundle.putString("from", "standin-sender");
        bundle.putLong("google.sent_time", System.currentTimeMillis());
        if (title != null) bundle.putString("gcm.n.title", title);
        if (body != null) bundle.putString("gcm.n.body", body);
        return bundle;
    }

    /**
     * Shows the message in the tray; its content intent starts the launcher activity with the
     * message's data pairs and FCM's keys (not the notification part) as extras. Returns the
     * notification id, or -1 when the app has no launcher activity.
     */
    public static int showInTray(Context context, String title, String body, Map<String, String> data) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return -1;
        Bundle message = bundle(title, body, data);
        Bundle extras = new Bundle(message);
        extras.remove("gcm.n.title");
        extras.remove("gcm.n.body");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras);
        int id = Integer.parseInt(message.getString("google.message_id").substring(2));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = manager.getNotificationChannels();
            builder = new Notification.Builder(context, channels.isEmpty() ? "fcm_fallback_notification_channel" : channels.get(0).getId());
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        return id;
    }

    /**
     * Starts the app's FirebaseMessagingService (the one its manifest declares for
     * MESSAGING_EVENT) with the message. Returns the intent sent, or null when the app declares
     * none.
     */
    public static Intent deliverToApp(Context context, String title, String body, Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return null;
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name))
                .putExtras(bundle(title, body, data));
        context.startService(intent);
        return intent;
    }
}
