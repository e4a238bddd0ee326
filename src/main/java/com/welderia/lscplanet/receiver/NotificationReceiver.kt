/*
 * Reacts to a tapped notification by starting the app's launch activity and passing along the
 * notify_args bundle from the broadcast.
 */
package com.welderia.lscplanet.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 通知被点击：打开应用（已在运行时回到原任务），并带上通知参数 notify_args
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without a launch intent for this package there is nothing to start, so the broadcast is
        // dropped silently.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // context rather than from an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        launchIntent.putExtra("notify_args", intent.getBundleExtra("notify_args"))
        context.startActivity(launchIntent)
    }
}
