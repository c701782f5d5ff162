package com.pellavo.androidstatshelper;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs one shell command, split on spaces, and returns what it printed on stdout.
 */
public class CommandRunner {
    private final String TAG = "[Info] CommandRunner";
    private final String command;

    public CommandRunner(String command) {
        this.command = command;
    }

    /**
     * The command's stdout, or "" when it cannot be started.
     */
    public String Exec() {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(command.split("\\s+"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "Cannot run " + command + ": " + e);
            return "";
        }
    }
}
