/*
 * Decrypts a string that was encrypted with a password. The input is split into Base64 salt, IV
 * and ciphertext. A 128-bit AES key is derived from the password and salt with PBKDF2 (HMAC-SHA1,
 * 1000 iterations), and the ciphertext is run through AES-CBC with PKCS5 padding to give UTF-8
 * text. Checked crypto and encoding exceptions come back out wrapped in RuntimeException.
 */
package com.cyrovan.slowmotionvideomaker.Help;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static final SecureRandom random = new SecureRandom();

    // Expects "salt]iv]ciphertext", each part Base64-encoded.
    public static String decrypt(String password, String encrypted) {
        // split drops trailing empty strings, so "a]b]" gives two fields and is rejected, while
        // "a]b]c" gives three.
        String[] fields = encrypted.split("]");
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        byte[] salt = decodeBase64(fields[0]);
        byte[] iv = decodeBase64(fields[1]);
        byte[] cipherBytes = decodeBase64(fields[2]);
        SecretKey key = deriveKey(password, salt);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES-CBC needs a 16-byte IV; any other length fails init and is rethrown wrapped.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // A wrong password or salt usually fails the padding check here and surfaces as a
            // wrapped BadPaddingException.
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            return new String(plainBytes, "UTF-8");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static SecretKey deriveKey(String pin, byte[] salt) {
        try {
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 1000, 128)).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] decodeBase64(String s) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which decrypt does
        // not catch.
        return Base64.decode(s, Base64.NO_WRAP);
    }
}
