package com.xd.example;

import android.app.Activity;
import android.os.Looper;

import com.xd.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the example host and the tests share: the game's Activity, waiting, and the results. */
public final class Host {

    /** Every result that reached the game, as "name: values", oldest first. */
    public static final List<String> results = Collections.synchronizedList(new ArrayList<>());

    private Host() {
    }

    public static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** Called by the shadows of the engine's native result methods and by Java callbacks. */
    public static void result(String name, Object... values) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (Object v : values) sb.append(' ').append(v);
        results.add(sb.toString());
        print("result " + sb);
    }

    /** The last result whose name is given, or null. */
    public static String last(String name) {
        synchronized (results) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if (results.get(i).startsWith(name + ":")) return results.get(i);
            }
        }
        return null;
    }

    /** The game's Activity, created, started and resumed. */
    public static <T extends Activity> T activity(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static StandInServer server() {
        return StandInServer.start();
    }

    /**
     * Runs the main looper until the condition holds, or the time is up. Robolectric's clock stands
     * still in instrumented classes (this one too), so time is counted in steps of 20 ms of real
     * sleep, and the main looper's clock is moved on by the same step.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; waited < timeoutMs; waited += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * The SDK lets one user action through per 500 ms of the clock, which Robolectric starts anew
     * in each test while the SDK's statics stay: a test clears the last click first.
     */
    public static void clearLastClick() {
        try {
            java.lang.reflect.Field last = com.xd.sdk.core.utils.CheckClickHelper.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a result with the given name. */
    public static String waitForResult(String name, long timeoutMs) {
        waitFor(() -> last(name) != null, timeoutMs);
        return last(name);
    }
}
