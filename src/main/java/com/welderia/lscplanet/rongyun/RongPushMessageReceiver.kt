/*
 * Receives RongIM push notification events; both the arrival and the click handler do no work and
 * return false to the push SDK.
 */
package com.welderia.lscplanet.rongyun

import android.content.Context
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class RongPushMessageReceiver : PushMessageReceiver() {
    override fun onNotificationMessageArrived(context: Context, message: PushNotificationMessage): Boolean {

        return false
    }

    override fun onNotificationMessageClicked(context: Context?, message: PushNotificationMessage?): Boolean {

        return false
    }

}
