package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * token and cloud_id are nullable, so a missing key yields null.
 */
data class TokenEntity(
    @SerializedName("token") val token: String?,
    @SerializedName("cloud_id") val cloud_id: String?,
    @SerializedName("cloud_token") val cloudToken: String
)
