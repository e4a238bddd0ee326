/*
 * Builds one configured Retrofit instance and hands out service interfaces from it. Callers fill a
 * RetrofitClient.Builder, and the private constructor reads its values once. From them it sets the
 * OkHttp timeouts, TLS, logging and an optional interceptor. It then attaches the Gson converter
 * from GsonConverterFactory and the RxJava2 call adapter, so service methods can return
 * Observables. Changing the Builder after build does not affect a client already created.
 */
package com.welderia.library.net

import android.util.Log

import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSocketFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitClient private constructor(builder: Builder) {
    private val retrofit: Retrofit

    init {
        // The same timeout, in seconds, applies separately to connect, read and write; with the
        // default of 30, each read may wait up to 30 s, not the whole call.
        val httpBuilder = OkHttpClient.Builder()
                .sslSocketFactory(builder.sslSocketFactory)
                .connectTimeout(builder.timeout, TimeUnit.SECONDS)
                .readTimeout(builder.timeout, TimeUnit.SECONDS)
                .writeTimeout(builder.timeout, TimeUnit.SECONDS)

        // The logging interceptor is always installed; with logging off its level is NONE, so
        // nothing is printed.
        val loggingInterceptor = HttpLoggingInterceptor(RetrofitLogger)
                .setLevel(if (builder.isLogging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        httpBuilder.addInterceptor(loggingInterceptor)

        // The custom interceptor is added after the logging one, so the log shows each request
        // before that interceptor changes it.
        val interceptor = builder.interceptor
        if (interceptor != null) {
            httpBuilder.addInterceptor(interceptor)
        }

        // baseUrl must be a valid absolute URL, or Retrofit throws here. Set it before build.
        retrofit = Retrofit.Builder().baseUrl(builder.baseUrl)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build()).build()
    }

    /**
     * Each call builds a new proxy for the interface, and all of them share this client's OkHttp
     * client, converter and call adapter.
     */
    fun <T> create(clazz: Class<T>): T {
        return this.retrofit.create(clazz)
    }

    fun retrofit() = retrofit

    class Builder {
        private var baseUrlValue = ""
        private var timeoutValue = 30L
        private var loggingEnabled = false
        private var interceptorValue: Interceptor? = null
        /**
         * The default factory is created when the Builder is made, even if setSslSocketFactory
         * replaces it later.
         */
        private var sslSocketFactoryValue: SSLSocketFactory = TlsSocketFactoryProvider.createSslSocketFactory()

        fun setBaseUrl(url: String): Builder {
            this.baseUrlValue = url
            return this
        }

        val baseUrl: String get() = this.baseUrlValue

        fun setTimeout(timeout: Long): Builder {
            this.timeoutValue = timeout
            return this
        }

        val timeout: Long get() = this.timeoutValue

        fun setLogging(logging: Boolean): Builder {
            this.loggingEnabled = logging
            return this
        }

        val isLogging: Boolean get() = this.loggingEnabled

        fun setInterceptor(interceptor: Interceptor): Builder {
            this.interceptorValue = interceptor
            return this
        }

        val interceptor: Interceptor? get() = this.interceptorValue

        fun <T : SSLSocketFactory> setSslSocketFactory(sslSocketFactory: T): Builder {
            this.sslSocketFactoryValue = sslSocketFactory
            return this
        }

        val sslSocketFactory: SSLSocketFactory get() = this.sslSocketFactoryValue

        fun build(): RetrofitClient {
            return RetrofitClient(this)
        }
    }

    private object RetrofitLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // Lines are logged at error level under the tag RetrofitFactory, and they include full
            // bodies when logging is on.
            Log.e("RetrofitFactory", message)
        }
    }
}
