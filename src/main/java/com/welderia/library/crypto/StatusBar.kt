/*
 * Status bar helpers. One reads the bar's height from the platform dimension resource, and the
 * other lets content draw beneath a see-through bar, choosing the method by API level.
 */
package com.welderia.library.crypto

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBar {
    /**
     * 获得状态栏高度
     *
     * @return 状态栏高度，获取失败时返回 -1
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height",
                "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, hence the -1 result.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else -1
    }

    /**
     * 设置透明状态栏
     * @param activity Activity
     */
    @JvmStatic
    fun setTranslucentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.window
            val decorView = window.decorView
            // These flags extend the layout under the status bar, and the bar's color is then made
            // fully transparent.
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = flags
            activity.window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 19) {
            val window = activity.window
            val layoutParams = window.attributes
            // On API 19 and 20 only the translucent-status window flag applies; below 19 nothing
            // changes.
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = layoutParams
        }
    }
}
