package com.bytedance.applog.encryptor;

/** Stand-in for ByteDance AppLog's encryptor hook: returns the encrypted bytes, or null. */
public interface IEncryptor {
    byte[] encrypt(byte[] data, int size);
}
