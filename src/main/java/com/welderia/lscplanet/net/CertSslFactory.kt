/*
 * Builds a TLS socket factory whose trust store holds only the certificate bundled as an app
 * asset, so the system's default authorities are not used.
 */
package com.welderia.lscplanet.net

import com.welderia.lscplanet.LSApplication

import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

object CertSslFactory {
    fun createSocketFactory(): SSLSocketFactory {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty store, and a KeyStore must be loaded before
        // setCertificateEntry can be called.
        keyStore.load(null, null)
        val resources = LSApplication.instance.resources
        val certificateStream: InputStream = resources.getAssets().open("1_api.ls-star.com_bundle.crt")
        keyStore.setCertificateEntry("0", certificateFactory.generateCertificate(certificateStream))
        certificateStream.close()
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        val sslContext = SSLContext.getInstance("TLS")
        // No key managers are passed, so no client certificate is offered.
        sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
        return sslContext.socketFactory
    }
}
