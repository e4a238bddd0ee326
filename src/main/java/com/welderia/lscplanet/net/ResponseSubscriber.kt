/*
 * Base Rx observer for API calls: each answer, whether a parsed HttpResult from onNext or a raw
 * JSON string from onServerError, is dropped unless isActivityAlive holds; otherwise onFinish runs
 * and the code picks a path, with 200 going to onSuccess, 401 opening OfflineActivity with the
 * message, and anything else going to onFail.
 */
package com.welderia.lscplanet.net

import android.content.Context

import com.welderia.library.crypto.Casts
import com.welderia.library.net.ApiObserver
import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.guest.OfflineActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Rx订阅对象
 */
abstract class ResponseSubscriber<T>(context: Context?) : ApiObserver<T>(context), Observer<Any> {
    override fun onComplete() {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(value: Any) {
        // The unchecked cast only checks for HttpResult, because T is erased; any other emitted
        // value throws ClassCastException here.
        handleResult(value as HttpResult<T>)
    }

    override fun onError(e: Throwable) {
        handleError(e)
    }

    /**
     * Runs before the success or fail callback of every answer.
     */
    abstract fun onFinish()

    abstract fun onFail(code: Int, msg: String)

    /**
     * A network error ends the request like an answer with that code.
     */
    override fun onError(errorCode: Int, tag: String) {
        // Unlike the answer paths, this one does not check isActivityAlive first.
        onFinish()
        onFail(errorCode, tag)
    }

    override fun onServerError(data: String) {
        if (!isActivityAlive) return

        onFinish()
        val dataJson = JSONObject(data)
        when (val code = dataJson.optInt("code")) {
            200 -> {
                val msg = dataJson.optString("msg")
                val data: T = Casts.safeCast<T>(dataJson.optString("data"))!!
                onSuccess(msg, data)
            }
            // On 401, onFinish has already run but neither onSuccess nor onFail is called.
            401 -> context?.startActivity<OfflineActivity>("msg" to dataJson.optString("msg"))
            else -> {
                val msg = dataJson.optString("msg")
                onFail(code, msg)
            }
        }
    }

    /**
     * 处理返回结果
     */
    fun handleResult(value: HttpResult<out T>) {
        if (!isActivityAlive) return

        onFinish()
        when (value.code) {
            // A null msg becomes an empty string, so the callbacks always get a non-null message.
            200 -> onSuccess(value.msg ?: "", value.data as T)
            401 -> context?.startActivity<OfflineActivity>("msg" to value.msg)
            else -> onFail(value.code, value.msg ?: "")
        }
    }

}
