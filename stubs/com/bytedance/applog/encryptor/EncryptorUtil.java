package com.bytedance.applog.encryptor;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for ByteDance AppLog's built-in request encryption (a native library, not rebuilt).
 * It encrypts the first size bytes with AES-128-CBC under this stand-in's own key, a fresh random
 * IV first; it returns null when the input is empty or encryption fails.
 */
public final class EncryptorUtil {

    private static final byte[] KEY = "applog-stand-in!".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    private static final SecureRandom random = new SecureRandom();

    private EncryptorUtil() {
    }

    public static byte[] encrypt(byte[] data, int size) {
        if (data == null || size <= 0 || size > data.length) return null;
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data, 0, size);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
