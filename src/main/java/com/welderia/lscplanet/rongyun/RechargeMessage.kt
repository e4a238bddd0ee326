package com.welderia.lscplanet.rongyun

import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent

/**
 * Sent when a deposit reaches the wallet. extra is the notification's ticker and title, content its
 * text.
 */
@MessageTag("Recharge")
class RechargeMessage(val content: String, val extra: String) : MessageContent()
