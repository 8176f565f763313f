/*
 * Stateless decryption helper. decrypt Base64-decodes the input, runs it through a Cipher built
 * from the caller's transformation and KEY, and returns the bytes as UTF-8 text. Any failure
 * returns an empty string and is logged only in debug mode.
 */
package com.valvavia.analytics.android.sdk.util;

import android.util.Base64;

import com.valvavia.analytics.android.sdk.SALog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a Base64 line with the SDK's key under the given cipher transformation (e.g.
 * "AES/ECB/PKCS5Padding"). The key is the same placeholder RequestClient encrypts with.
 */
public class AESUtil {
    public static final String TAG = "AESUtil";
    public static final String KEY = "YOUR_AES_KEY_16B";

    /** The plain text, or "" when the line does not decrypt. */
    public static String decrypt(String content, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The UTF-8 bytes of KEY must be 16, 24 or 32 long for AES. No IV is passed, so the
            // transformation must be one that needs none.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            SALog.i(TAG, "<decrypt> exception:" + e.toString());
            return "";
        }
    }
}
