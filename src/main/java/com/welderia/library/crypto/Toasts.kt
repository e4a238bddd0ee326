package com.welderia.library.crypto

import android.content.Context
import android.widget.Toast

/**
 * Toast
 */
object Toasts {
    /**
     * 简短显示字符串
     * @param context 上下文
     * @param message 需要显示的字符串
     */
    fun showShort(context: Context, message: String?) {
        // Toast must be created on a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 简短显示字符串
     * @param context 上下文
     * @param resId 字符串资源id
     */
    fun showShortRes(context: Context, resId: Int) {
        // An unknown resId makes makeText throw Resources.NotFoundException.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * 长时间显示字符串
     * @param context 上下文
     * @param message 需要显示的字符串
     */
    fun showLong(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * 长时间显示字符串
     * @param context 上下文
     * @param resId 字符串资源id
     */
    fun showLongRes(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }
}
