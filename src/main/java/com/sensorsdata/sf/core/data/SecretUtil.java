/*
 * Turns text into Base64 of a random 12-byte IV followed by the AES-GCM ciphertext and its 128-bit
 * tag, and turns such text back. Both methods return their input when anything fails, so a value
 * that could not be encrypted is stored plain and still reads back unchanged.
 */
package com.sensorsdata.sf.core.data;

import android.util.Base64;

import com.sensorsdata.analytics.android.sdk.SALog;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts local data with AES (GCM, a random IV in front of each ciphertext) as Base64 text.
 */
public class SecretUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * A fixed 16-byte key, so AES-128. Because it never changes, rows written in one run decrypt
     * in the next.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "sf-core-diagnose".getBytes(StandardCharsets.UTF_8), "AES");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encryptAES(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes the same text encrypt differently every time; GCM must
            // not reuse an IV with one key.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return text;
        }
    }

    /**
     * Decrypts what encryptAES made. Any other text, which fails the authentication, comes back
     * unchanged.
     */
    public static String decryptAES(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 decoded bytes are the IV, and the rest is the ciphertext with its tag.
            // Input that is shorter than that, or not Base64, throws and is returned as it is.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
