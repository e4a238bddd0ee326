package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * address is nullable, so a missing key leaves it null.
 */
data class RechargeEntity(
        @SerializedName("qrcode") val qrcode: String,
        @SerializedName("address") val address: String?
)
