/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging). The real library is served
 * as an AAR, but its token comes from Firebase Installations and Google Play services, neither of
 * which runs here. getToken issues this app instance a token made here (random, kept for the
 * process), off the main thread, as FCM answers asynchronously.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Thread(() -> source.setResult(issueToken()), "fcm-standin-token").start();
        return source.getTask();
    }

    private synchronized String issueToken() {
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":APA91b" + id.substring(11);
        }
        return token;
    }
}
