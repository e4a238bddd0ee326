package com.welderia.lscplanet.rongyun

import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent

/**
 * Sent when the account signs in on another device. content is the text OfflineActivity shows.
 */
@MessageTag("RemoteLogin")
class RemoteLoginMessage(val content: String) : MessageContent()
