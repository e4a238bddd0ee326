/*
 * OkHttp interceptor that adds the saved token to each request. When the answer has an Sk header,
 * it RSA-decrypts Sk with the app's public key into an AES key and uses that key to decrypt the
 * body.
 */
package com.welderia.lscplanet.net

import android.text.TextUtils

import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.CryptoUtils

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        builder.addHeader("token", AppUtils.token)
        val response: Response = chain.proceed(builder.build())
        val sk = response.header("Sk")
        var body = response.body()!!.string()

        if (!TextUtils.isEmpty(sk)) {
            // 去掉开头多余的字符，使长度为4的倍数
            if (body.length % 4 != 0) {
                // Example: a 10-character body drops its first 2 characters, leaving 8.
                body = body.substring(body.length % 4)
            }
            // If any step fails, the body is passed on as trimmed so far.
            try {
                val key = CryptoUtils.decryptRsa(sk, CryptoUtils.parseKey(AppUtils.readPublicKey()))
                body = CryptoUtils.decryptAes(body, key)
            } catch (ignored: Exception) {
            }
        }

        // string() consumed the original body stream, so a new body is built with the same content
        // type.
        return response.newBuilder()
            .body(ResponseBody.create(response.body()!!.contentType(), body))
            .build()
    }
}
