/*
 * Listens for RongIM connection status changes and switches on the status enum's ordinal; no
 * branch runs any code.
 */
package com.welderia.lscplanet.rongyun

import io.rong.imlib.RongIMClient

class ConnectionStatusLogger : RongIMClient.ConnectionStatusListener {
	override fun onChanged(connectionStatus: RongIMClient.ConnectionStatusListener.ConnectionStatus) {
		when (connectionStatus.ordinal) {
			1 -> {
			}
			0 -> {
			}
			3 -> {
			}
			4 -> {
			}
			5 -> {
			}
			2 -> {
			}
		}
	}
}
