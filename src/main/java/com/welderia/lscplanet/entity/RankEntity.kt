/*
 * Holds one ranking row, with lsc as a Double and profit as nullable text.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * thumb is declared non-null, while nickName and profit may be null.
 */
data class RankEntity(
        @SerializedName("nick_name") val nickName: String?,
        @SerializedName("thumb") val thumb: String,
        @SerializedName("lsc") val lsc: Double,
        @SerializedName("profit") val profit: String?
)
