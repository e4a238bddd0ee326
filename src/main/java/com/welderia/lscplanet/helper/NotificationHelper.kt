/*
 * Posts a high-priority notification that, when tapped, broadcasts its id, title, content and type
 * to `NotificationReceiver`. It also cancels that notification. Both methods use the same fixed
 * notification id, so a new notification replaces the current one rather than stacking.
 */
package com.welderia.lscplanet.helper

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.NotificationCompat
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.receiver.NotificationReceiver

class NotificationHelper private constructor() {

    companion object {
        /**
         * Each access creates a new helper, and with it a new lazily fetched
         * `NotificationManager`. No state is shared between calls.
         */
        val instance: NotificationHelper get() = NotificationHelper()
    }

    private val notificationManager: NotificationManager by lazy {
        LSApplication.instance
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun showNotification(
        type: Int, id: String, ticker: String, title: String, content: String,
        @DrawableRes largeIcon: Int
    ) {
        // The extras are nested in a Bundle under "notify_args", so the receiver must read that
        // key first.
        val intent = Intent(LSApplication.instance, NotificationReceiver::class.java)
        val bundle = Bundle()
        bundle.putString("id", id)
        bundle.putString("title", title)
        bundle.putString("content", content)
        bundle.putInt("type", type)
        intent.putExtra("notify_args", bundle)
        // Request code 0 with `FLAG_UPDATE_CURRENT` reuses one pending intent and overwrites its
        // extras. A tap always delivers the latest notification's data.
        val pendingIntent =
            PendingIntent.getBroadcast(
                LSApplication.instance,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        //创建通知
        val builder = NotificationCompat.Builder(LSApplication.instance)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    LSApplication.instance.resources,
                    largeIcon
                )
            )
            .setTicker(ticker)//设置滚动文字
            .setContentTitle(title)
            .setContentText(content)
            .setSound(soundUri)
            .setLights(Color.GREEN, 300, 1000)//设置呼吸灯
            .setPriority(Notification.PRIORITY_HIGH)
            .setVibrate(longArrayOf(100, 200, 300, 400))//设置振动：延时 振动 延时 振动
            .setAutoCancel(true) //点击后自动取消
            .setContentIntent(pendingIntent)

        // The fixed id 34 replaces any notification shown earlier by this helper, and matches the
        // id `cancelNotification` removes.
        notificationManager.notify(34, builder.build())
    }

    fun cancelNotification() {
        notificationManager.cancel(34)
    }

}
