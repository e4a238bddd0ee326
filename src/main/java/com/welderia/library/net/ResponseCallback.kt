package com.welderia.library.net

interface ResponseCallback<T> {
    /**
     * 请求成功回调
     */
    fun onSuccess(message: String, data: T)

    /**
     * 服务端错误回调
     *
     * @param data 服务端原始数据
     */
    fun onServerError(data: String)

    /**
     * handleError calls this before onServerError or onError.
     */
    fun onComplete()

    /**
     * 接口调用失败回调
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    fun onError(errorCode: Int, message: String)
}
