/*
 * Checks AesDecryptor.decrypt against input sealed here with the standard JCE. The key is
 * PBKDF2-HMAC-SHA1 over the password and salt (1000 rounds, 128 bits), the cipher is AES-CBC with
 * PKCS5 padding, and salt, IV and ciphertext are each Base64-encoded without line breaks and
 * joined by "]". The tests cover a full round trip, input with only two parts, and a wrong
 * password.
 */
package com.cyrovan.slowmotionvideomaker.Help;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** AesDecryptor.decrypt on "salt]iv]ciphertext" input built here with javax.crypto. */
@RunWith(RobolectricTestRunner.class)
public class AesDecryptorTest {

    /**
     * Non-ASCII characters and a length over one 16-byte block exercise UTF-8 decoding and
     * multi-block CBC.
     */
    private static final String TEXT = "Slow motion, ä ü → 1000 frames; a longer text over more than one block.";

    @Test
    public void decryptReturnsTheWholeText() throws Exception {
        assertEquals(TEXT, AesDecryptor.decrypt("secret", encrypt("secret", TEXT)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textNotInThreePartsIsRejected() {
        AesDecryptor.decrypt("secret", "c2FsdA==]aXY=");
    }

    @Test(expected = RuntimeException.class)
    public void wrongPasswordThrows() throws Exception {
        // Any RuntimeException subtype satisfies this test.
        AesDecryptor.decrypt("wrong", encrypt("secret", TEXT));
    }

    /** Fixed salt and iv, so every run (and the wrong-password padding failure) is the same. */
    private static String encrypt(String password, String text) throws Exception {
        // Both strings are 16 ASCII characters, so 16 bytes each; 16 bytes is the IV size AES-CBC
        // needs.
        byte[] salt = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return b64(salt) + "]" + b64(iv) + "]" + b64(sealed);
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
