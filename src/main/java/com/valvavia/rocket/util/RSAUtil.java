/*
 * Decrypts Base64-encoded RSA ciphertext with a key given as a Base64 string. decrypt first
 * decodes the input bytes, then generateKeyAndFactory builds either a public key from X.509 bytes
 * or a private key from PKCS#8 bytes and returns it, with its KeyFactory, in a two-entry map. The
 * key read from that map initialises an RSA/ECB/PKCS1Padding cipher. A bad key string, padding or
 * ciphertext length surfaces as an exception thrown to the caller.
 */
package com.valvavia.rocket.util;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * 加密算法RSA
     */
    public static final String ENCRYPTION_ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * 创建密钥和密钥工厂
     *
     * @param isPublic  true:返回公钥 false:返回私钥
     */
    private static Map<String, Object> generateKeyAndFactory(String keyString, boolean isPublic) throws Exception {
        // The map holds the key under "key" and the factory under "keyFactory", the names the two
        // getters read.
        Map<String, Object> keyFactoryMap = new HashMap(2);
        // keyString must be Base64 of the DER-encoded key; malformed Base64 throws here before any
        // key parsing.
        byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key key;
        if (isPublic) {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            key = keyFactory.generatePublic(x509KeySpec);
        } else {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            key = keyFactory.generatePrivate(keySpec);
        }
        keyFactoryMap.put("key", key);
        keyFactoryMap.put("keyFactory", keyFactory);
        return keyFactoryMap;
    }


    /**
     * 获取密钥对中的公钥或私钥
     */
    private static Key getKey(Map<String, Object> keyFactoryMap) {
        if (null == keyFactoryMap.get("key")) {
            return null;
        }
        return (Key) keyFactoryMap.get("key");
    }

    /**
     * 获取密钥对中的密钥工厂
     */
    public static KeyFactory getKeyFactory(Map<String, Object> keyFactoryMap) {
        if (null == keyFactoryMap.get("keyFactory")) {
            return null;
        }
        return (KeyFactory) keyFactoryMap.get("keyFactory");
    }

    /**
     * password is the Base64 key string. isPublic true decrypts with a public key, so the data
     * must have been encrypted with the matching private key. The whole ciphertext goes to one
     * doFinal, so it must be a single RSA block.
     */
    public static byte[] decrypt(byte[] resultBytes, String password, boolean isPublic) throws Exception {
        byte[] decode = Base64.decode(resultBytes, Base64.DEFAULT);
        Map<String, Object> map = generateKeyAndFactory(password, isPublic);
        KeyFactory keyFactory = getKeyFactory(map);//获取算法工厂
        Key key = getKey(map);//获取密钥
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");//获取算法
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(decode);
    }

    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzuLtUiohrLnLy+SctONCmwT6W31Il6P9uNWAfdqD8nlEixLIjZsBty5CleXFXN7ZxUBNjOf7Ywhb30ymmelDX4qS2vBklbBhnZyqjfO3VpkBCHMib6fjhuUeWOT8vwkMOFF/FdZ7927Yt+PeglEEKwPVJrcVZ+XeNZqhEb9n2XQIDAQAB";
}
