/*
 * Holds one goods item read from JSON by Gson, with price and like kept as strings.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * avatar and photo are Int, so they expect numeric JSON values rather than text.
 */
data class GoodsEntity(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("price") val price: String,
        @SerializedName("like") val like: String,
        @SerializedName("nick") val nick: String,
        @SerializedName("avatar") val avatar: Int,
        @SerializedName("photo") val photo: Int
)
