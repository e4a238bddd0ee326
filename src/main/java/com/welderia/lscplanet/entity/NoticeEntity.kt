package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * title and content are both nullable, so check before display.
 */
data class NoticeEntity(
        @SerializedName("content") val content: String?,
        @SerializedName("title") val title: String?
)
