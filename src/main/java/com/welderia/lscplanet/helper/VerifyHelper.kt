/*
 * Wraps a third-party security SDK. initSecurity initializes it and shows any JAQException message
 * as a long toast. startVerify opens the SDK's no-captcha screen and reports through an activity
 * callback. Only a passed check reaches the caller's callback; any status other than 1 or 0 is
 * ignored.
 */
package com.welderia.lscplanet.helper

import android.content.Context

import com.alibaba.verificationsdk.ui.IActivityCallback
import com.alibaba.verificationsdk.ui.VerifyActivity
import com.alibaba.verificationsdk.ui.VerifyType
import com.alibaba.wireless.security.jaq.JAQException
import com.alibaba.wireless.security.jaq.SecurityInit
import com.welderia.library.crypto.Toasts

object VerifyHelper {

    fun initSecurity(context: Context) {
        try {
            SecurityInit.Initialize(context)
        } catch (e: JAQException) {
            Toasts.showLong(context, e.message)
        }
    }

    fun startVerify(context: Context, callback: () -> Unit) {
        VerifyActivity.startSimpleVerifyUI(context, VerifyType.NOCAPTCHA, "0335", "",
                object : IActivityCallback {
                    override fun onResult(status: Int, map: MutableMap<String, String>?) {
                        // 1: verification passed, 0: verification failed
                        when (status) {
                            1 -> {
                                callback()
                            }
                            0 -> {
                                // map?.get yields null when the map or its errorMsg key is
                                // missing.
                                Toasts.showLong(context, map?.get("errorMsg"))
                            }
                        }
                    }

                    // A back press in the verification screen does nothing here, so the caller's
                    // callback is not invoked.
                    override fun onNotifyBackPressed() {
                    }
                })
    }
}
