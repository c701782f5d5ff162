/*
 * Stand-in for the Aliyun push server's side of the mobile push SDK: what the server would send to
 * this device, posted by the example or a test. A notification reaches only a registered device
 * whose push channel is on. It shows in the notification tray on the app's first notification
 * channel, and its arrival, opening (the notification's content intent) and removal (its delete
 * intent) are broadcast to the app's MessageReceiver. A notification of a vendor (auxiliary)
 * channel opens the given AndroidPopupActivity instead, with the notification as its payload.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInAliyunPush {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private StandInAliyunPush() {
    }

    /**
     * Sends a notification to this device. Returns its notification id, or -1 when the device is
     * not registered or its push channel is off (nothing is delivered then).
     */
    public static int postNotification(Context context, String title, String summary, Map<String, String> ext) {
        if (!PushServiceFactory.isChannelOn()) return -1;
        int id = NEXT_ID.getAndIncrement();
        String pkg = context.getPackageName();
        String extJson = new JSONObject(ext).toString();
        context.sendBroadcast(event(MessageReceiver.ACTION_RECEIVE, pkg, id, title, summary, extJson)
                .putExtra(MessageReceiver.EXTRA_TYPE, "notification"));
        Intent opened = event(MessageReceiver.ACTION_NOTIFICATION_OPENED, pkg, id, title, summary, extJson);
        Intent removed = event(MessageReceiver.ACTION_NOTIFICATION_REMOVED, pkg, id, title, summary, extJson);
        show(context, id, title, summary,
                PendingIntent.getBroadcast(context, id * 2, opened, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT),
                PendingIntent.getBroadcast(context, id * 2 + 1, removed, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return id;
    }

    /**
     * Sends a notification through a vendor channel: the tray shows it, and opening it starts
     * popupActivity with the notification {title, summary, ext} as its payload. Returns its
     * notification id, or -1 when the device is not registered, its push channel is off or no
     * vendor channel is registered.
     */
    public static int postAuxiliaryNotification(Context context, Class<? extends AndroidPopupActivity> popupActivity,
                                                String title, String summary, Map<String, String> ext) {
        if (!PushServiceFactory.isChannelOn() || PushServiceFactory.getAuxiliaryChannels().isEmpty()) return -1;
        int id = NEXT_ID.getAndIncrement();
        JSONObject payload = new JSONObject();
        try {
            payload.put("title", title).put("summary", summary).put("ext", new JSONObject(ext));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Intent open = new Intent(context, popupActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AndroidPopupActivity.EXTRA_PAYLOAD, payload.toString());
        show(context, id, title, summary,
                PendingIntent.getActivity(context, id * 2, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT), null);
        return id;
    }

    private static Intent event(String action, String pkg, int id, String title, String summary, String ext) {
        return new Intent(action).setPackage(pkg)
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, String.valueOf(id))
                .putExtra(MessageReceiver.EXTRA_TITLE, title)
                .putExtra(MessageReceiver.EXTRA_SUMMARY, summary)
                .putExtra(MessageReceiver.EXTRA_EXT, ext);
    }

    private static void show(Context context, int id, String title, String summary, PendingIntent content, PendingIntent delete) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = manager.getNotificationChannels();
            builder = new Notification.Builder(context, channels.isEmpty() ? "default" : channels.get(0).getId());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(content);
        if (delete != null) builder.setDeleteIntent(delete);
        manager.notify(id, builder.build());
    }
}
