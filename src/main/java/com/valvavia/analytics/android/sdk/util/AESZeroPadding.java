/*
 * The single constant ENCRYPT is a shared stateless encryptor. Any failure returns an empty string
 * and is logged only in debug mode.
 */
package com.valvavia.analytics.android.sdk.util;

import android.util.Base64;

import com.valvavia.analytics.android.sdk.SALog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB) over the UTF-8 bytes of a text, padded with zero bytes to a whole block; the result is
 * Base64 without line breaks. The key is a 16-byte text.
 */
public enum AESZeroPadding {
    ENCRYPT;

    public static final String TAG = "AESZeroPadding";

    public String doFinal(String content, String key) {
        try {
            byte[] plain = content.getBytes("UTF-8");
            // Rounds up to a multiple of 16. For example, 20 bytes give (20 + 15) / 16 * 16 = 32,
            // so copyOf appends 12 zero bytes; 16 bytes stay 16 with none added.
            byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            // NoPadding, because the zero fill above already makes a whole number of blocks.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(padded), Base64.NO_WRAP);
        } catch (Exception e) {
            SALog.i(TAG, "<doFinal> exception:" + e.toString());
            return "";
        }
    }
}
