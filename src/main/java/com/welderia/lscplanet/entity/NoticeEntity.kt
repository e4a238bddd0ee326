/*
 * Holds a notice's title and content as two strings read from JSON.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class NoticeEntity(
        @SerializedName("content") val content: String,
        @SerializedName("title") val title: String
)
