package com.xd;

import android.os.Handler;
import android.os.Looper;

/** Runs the engine bridges' UI work on the main thread, posted to its looper. */
public class XDGThreadHelper {

  public static void runOnMainThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
