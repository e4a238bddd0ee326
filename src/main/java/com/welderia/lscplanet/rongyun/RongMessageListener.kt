/*
 * Handles incoming RongIM messages by object name. A RemoteLogin message opens OfflineActivity
 * with the message text, and a Recharge message posts a notification and broadcasts a local
 * wallet-refresh action.
 */
package com.welderia.lscplanet.rongyun

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.guest.OfflineActivity
import com.welderia.lscplanet.helper.NotificationHelper
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class RongMessageListener: RongIMClient.OnReceiveMessageListener {
	override fun onReceived(message: Message, left: Int): Boolean {
		when (message.objectName) {
			"RemoteLogin" -> {
				if (message.content is RemoteLoginMessage) {
					val remoteLoginMessage = message.content as RemoteLoginMessage
					val intent = Intent(LSApplication.instance, OfflineActivity::class.java)
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					intent.putExtra("msg", remoteLoginMessage.content)
					LSApplication.instance.startActivity(intent)
				}
				// RemoteLogin and Recharge report the message as handled even when the content
				// type did not match; any other name falls through and returns false.
				return true
			}
			"Recharge" -> {
				if (message.content is RechargeMessage) {
					val rechargeMessage = message.content as RechargeMessage
					NotificationHelper.instance.showNotification(1,message.targetId,rechargeMessage.extra,rechargeMessage.extra,rechargeMessage.content,R.mipmap.ic_launcher)
					LocalBroadcastManager.getInstance(LSApplication.instance).sendBroadcast(Intent("action_refresh_wallet"))
				}
				return true
			}
		}
		return false
	}
}
