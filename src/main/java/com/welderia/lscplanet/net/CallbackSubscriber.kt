/*
 * Adapts ResponseSubscriber to lambdas: callers set optional callbacks, and each abstract hook
 * forwards to its callback if one is set, so an unset callback silently drops that event.
 */
package com.welderia.lscplanet.net

import android.content.Context

/**
 * Each set...Callback function carries a JvmName because the matching var already compiles to a
 * JVM setter with the same name and signature, and the two would otherwise clash.
 */
class CallbackSubscriber<T>(context: Context?) : ResponseSubscriber<T>(context) {
    /**
     * 结束回调
     */
    var completeCallback: (() -> Unit)? = null

    /**
     * 成功回调
     */
    var successCallback: ((msg: String, data: T) -> Unit)? = null

    /**
     * 失败回调
     */
    var failCallback: ((code: Int, msg: String) -> Unit)? = null

    /**
     * 设置结束回调
     */
    @JvmName("onCompleteCallback")
    fun setCompleteCallback(callback: () -> Unit) {
        completeCallback = callback
    }

    /**
     * 设置成功回调
     */
    @JvmName("onSuccessCallback")
    fun setSuccessCallback(callback: (msg: String, data: T) -> Unit) {
        successCallback = callback
    }

    /**
     * 设置失败回调
     */
    @JvmName("onFailCallback")
    fun setFailCallback(callback: (code: Int, msg: String) -> Unit) {
        failCallback = callback
    }

    override fun onFinish() {
        completeCallback?.invoke()
    }

    override fun onSuccess(msg: String, data: T) {
        successCallback?.invoke(msg, data)
    }

    override fun onFail(code: Int, msg: String) {
        failCallback?.invoke(code, msg)
    }
}
