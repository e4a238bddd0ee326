/*
 * Sets up process-wide services in onCreate and exposes the application through companion fields,
 * which the models read to reach the one Retrofit factory.
 */
package com.welderia.lscplanet

import android.app.Application
import com.welderia.library.net.RetrofitClient
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.net.TokenInterceptor
import com.welderia.lscplanet.rongyun.RongImManager

/**
 * Starts the IM client and the security check, and holds the one Retrofit factory every request
 * goes through. The backend's address is the base_url setting; the system property
 * lsc.base_url points it elsewhere (the tests' backend on a free port).
 */
class LSApplication : Application() {

    /**
     * Built on first access rather than at construction, before which getString could not read
     * resources; lazy's default lock keeps it a single instance.
     */
    val retrofitFactory: RetrofitClient by lazy {
        RetrofitClient.Builder()
                .setBaseUrl(System.getProperty("lsc.base_url", getString(R.string.base_url)))
                .setInterceptor(TokenInterceptor())
                .build()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        app = this
        RongImManager.init(this)
        VerifyHelper.initSecurity(this)
    }

    companion object {
        /**
         * Both point at the same object after onCreate; reading either earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: LSApplication
        lateinit var app: LSApplication

        val retrofitFactory: RetrofitClient
            get() = app.retrofitFactory
    }
}
