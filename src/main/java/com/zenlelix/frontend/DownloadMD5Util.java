package com.zenlelix.frontend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The MD5 of a downloaded file, as the patch record writes it (PatchHash).
 */
public class DownloadMD5Util {

    /**
     * 32 lower-case hex digits, or "" when the file cannot be read.
     */
    public static String GetFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) md5.update(buf, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
