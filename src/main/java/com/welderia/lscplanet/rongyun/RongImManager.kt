/*
 * Wraps RongIM setup, and init must run before connect. Only a successful connection registers the
 * message listener, the status logger and the two custom message types, so a failed connection
 * leaves them unregistered. logout ends the session.
 */
package com.welderia.lscplanet.rongyun

import android.content.Context
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

object RongImManager {
	fun init(context: Context) {
		RongIM.init(context)

	}

	fun connect(token: String) {
		RongIM.connect(token, ConnectListener())
	}

	class ConnectListener: RongIMClient.ConnectCallback() {
		override fun onTokenIncorrect() {
		}

		override fun onSuccess(userid: String) {
			RongIM.setOnReceiveMessageListener(RongMessageListener())
			RongIM.setConnectionStatusListener(ConnectionStatusLogger()) //设置连接监听器

			RongIM.registerMessageType(RemoteLoginMessage::class.java)
			RongIM.registerMessageType(RechargeMessage::class.java)
		}

		override fun onError(errorCode: RongIMClient.ErrorCode) {
		}
	}

	fun logout() {
		RongIM.getInstance().logout()
	}
}
