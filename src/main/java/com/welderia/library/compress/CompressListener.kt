/*
 * A success path goes to the one lambda last set through onSuccess { } or singleCallback, and
 * errors are dropped.
 */
package com.welderia.library.compress

/**
 * 压缩监听器的 lambda 形式：singleCallback（或 onSuccess { }）收到压缩后的文件路径
 */
class CompressListener : ImageCompressor.CompressListener {

    var singleCallback: ((String?) -> Unit)? = null

    fun onSuccess(callback: (String?) -> Unit) {
        singleCallback = callback
    }

    override fun onSuccess(filePath: String?) {
        // With no lambda set, the path is discarded; a null path is passed on as is.
        singleCallback?.invoke(filePath)
    }

    // A failed compression starts no upload.
    override fun onError(filePath: String?, message: String?) {}
}
