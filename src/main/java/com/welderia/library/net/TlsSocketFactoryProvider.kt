/*
 * Creates a TLS socket factory that checks server certificates against the system's default trust
 * store.
 */
package com.welderia.library.net

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

object TlsSocketFactoryProvider {
    fun createSslSocketFactory(): SSLSocketFactory {
        // 使用系统默认的证书校验
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
        return sslContext.socketFactory
    }
}
