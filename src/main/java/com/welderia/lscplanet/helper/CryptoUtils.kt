/*
 * Three independent helpers: parseKey reads a Base64 X.509 public key, decryptRsa runs RSA with
 * PKCS1 padding over a Base64 block, and decryptAes decrypts a Base64 AES body with a key given as
 * text.
 */
package com.welderia.lscplanet.helper

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts an encrypted answer: the Sk header holds the AES key wrapped by RSA, the body is AES
 * ciphertext; both are Base64.
 */
object CryptoUtils {

    fun parseKey(publicKey: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))

    fun decryptRsa(data: String?, key: PublicKey): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    }

    fun decryptAes(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key is the string's raw UTF-8 bytes, so it must be 16, 24 or 32 bytes long, or init
        // throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
