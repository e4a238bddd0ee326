/*
 * Base observer that turns request failures into ResponseCallback calls. Subclasses call
 * handleError from their error path. It first checks that the context is a FragmentActivity that
 * is not finishing. It then calls onComplete, and after that it calls either onServerError with
 * the raw body or onError with a numeric code chosen by exception type.
 */
package com.welderia.library.net

import android.content.Context
import android.support.v4.app.FragmentActivity

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownServiceException

import retrofit2.HttpException

abstract class ApiObserver<T>(protected val context: Context?) : ResponseCallback<T> {
    /**
     * 检查当前context是否可用
     */
    protected val isActivityAlive: Boolean
        get() {
            // Any context other than a FragmentActivity, such as an application context, counts as
            // not alive, so handleError drops the error.
            if (context == null) return false
            return if (context is FragmentActivity) {
                !context.isFinishing
            } else false
        }

    /**
     * 错误处理
     */
    protected fun handleError(throwable: Throwable) {
        if (!isActivityAlive) return
        onComplete()
        // ConnectException extends SocketException, so it must be tested first to get code 102
        // rather than 101.
        when (throwable) {
            is ApiException -> onServerError(throwable.getData())
            // 网络连接不上
            is ConnectException -> onError(102, throwable.message ?: "")
            // 网络问题
            is SocketException -> onError(101, throwable.message ?: "")
            // 网络超时
            is SocketTimeoutException -> onError(408, throwable.message ?: "")
            // 未知服务错误
            is UnknownServiceException -> onError(502, throwable.message ?: "")
            is HttpException -> when (throwable.code()) {
                // 请求地址不存在
                404 -> onError(404, throwable.message ?: "")
                // Any HTTP status other than 404 and 500 falls through to 401; for example, a 403
                // is reported as 401.
                500 -> onError(500, throwable.message ?: "")
                else -> onError(401, throwable.message ?: "")
            }
            else -> onError(401, throwable.message ?: "")
        }
    }
}
