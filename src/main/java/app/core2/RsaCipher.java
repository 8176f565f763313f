/*
 * Decrypts Base64-encoded RSA ciphertext using a Base64-encoded key that is either an X.509 public
 * key or a PKCS#8 private key. Any failure leaves as the original throwable, rethrown unchecked.
 */
package app.core2;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

public class RsaCipher{
    
    /**
     * Both the data and the key arrive as Base64 and are decoded before use; isPublicKey selects
     * which key spec parses the key bytes.
     */
    public static byte[] rsaDecrypt(byte[] data, String publicKeyString, boolean isPublicKey) {
        data = Base64.decode(data, Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
        HashMap<String, Object> mapKey = new HashMap<>(2);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            Key publicKey;
            if (isPublicKey) {
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            } else {
                publicKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            }
            mapKey.put("key", publicKey);
            mapKey.put("keyFactory", keyFactory);
            keyFactory = (KeyFactory) (mapKey.get("keyFactory") == null ? null : mapKey.get("keyFactory"));
            Key publicKey1 = (Key) (mapKey.get("key") == null ? null : mapKey.get("key"));
            // The PKCS#1 v1.5 padding must match how the data was encrypted, otherwise doFinal
            // throws.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey1);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Throwable t) {
            // sneakyThrow never returns normally; this throw only lets the method end without a
            // return value.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }
}
