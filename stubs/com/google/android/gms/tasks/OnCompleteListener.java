/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), as the FCM stand-in uses
 * it: told when a Task completes.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
