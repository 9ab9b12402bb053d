package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the gateway's form fields with a per-request key: AES/CBC/PKCS5Padding, the AES key
 * being the first 16 bytes of the key text's SHA-256, a random IV in front of the cipher text,
 * all in Base64.
 */
public class CryptoHelper {

    private final SecretKeySpec keySpec;

    public CryptoHelper(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** A fresh request key: 12 characters of 72 random bits, 9 bytes from SecureRandom in Base64. */
    public static String newKey() {
        byte[] keyBytes = new byte[9];
        new SecureRandom().nextBytes(keyBytes);
        return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    }

    public String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
