/*
 * Password-based string encryption. deriveKey turns the password into an AES key; encrypt runs
 * AES/CBC with PKCS7 padding over the text's UTF-8 bytes and Base64-encodes the output without
 * line breaks, and decrypt reverses those steps with the same derivation and IV. Checked
 * exceptions reach callers of the String methods undeclared, through sneakyThrow.
 */
package com.welderia.library.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密算法
 */
public final class AESHelper {

    private static final byte[] ZERO_IV =new byte[]{
            0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
            0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

    /**
     * SHA-256 always gives 32 bytes, so every password yields an AES-256 key, and the same
     * password always yields the same key.
     */
    private static SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt( String password, String cleartext){
        try {
            try {
                // The output is the byte count rounded up to the next multiple of 16, with a whole
                // block added when it is already aligned: 5 bytes give 16 and 16 give 32, which
                // Base64 turns into 44 characters.
                byte[] result = encryptBytes( deriveKey(password), ZERO_IV, cleartext.getBytes("UTF-8"));
                return Base64.encodeToString(result, Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                throw new GeneralSecurityException(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] encryptBytes(SecretKeySpec key, byte[] iv, byte[] cleartextBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(cleartextBytes);
    }

    public static String decrypt( String password, String ciphertext){
        try {
            try {
                SecretKeySpec key = deriveKey(password);
                // Malformed Base64 throws IllegalArgumentException here; a wrong password or
                // altered text usually fails later at doFinal with BadPaddingException, and either
                // reaches the caller as is.
                byte[] bytes = Base64.decode(ciphertext, Base64.NO_WRAP);
                byte[] result = decryptBytes(key, ZERO_IV, bytes);
                return new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new GeneralSecurityException(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] decryptBytes(SecretKeySpec key, byte[] iv, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }

    //不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked and the Throwable leaves with
        // its real type.
        throw (T) thrown;
    }
}
