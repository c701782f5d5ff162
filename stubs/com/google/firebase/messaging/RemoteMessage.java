/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging). A message as FCM hands it
 * to the app, read from its bundle: the data pairs are the string extras other than FCM's own keys
 * (google.*, gcm.*, from, message_type, collapse_key); the notification part, when there is one,
 * is gcm.n.title / gcm.n.body.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isReserved(key)) data.put(key, (String) value);
        }
        return Collections.unmodifiableMap(data);
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.n.title");
        String body = bundle.getString("gcm.n.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
