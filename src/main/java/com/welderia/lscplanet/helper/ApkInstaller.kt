/*
 * Hands a local apk to the system installer as an ACTION_VIEW intent, building its Uri with
 * ImageUtils.createImageUri.
 */
package com.welderia.lscplanet.helper

import android.content.Context
import android.content.Intent
import com.welderia.library.compress.ImageUtils

/**
 * 把下载好的 apk 交给系统安装器，7.0起经FileProvider共享
 */
object ApkInstaller {

    fun install(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(ImageUtils.createImageUri(context, path), "application/vnd.android.package-archive")
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
