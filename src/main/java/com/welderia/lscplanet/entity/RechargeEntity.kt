package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * qrcode and address are nullable, so a missing key leaves them null.
 */
data class RechargeEntity(
        @SerializedName("qrcode") val qrcode: String?,
        @SerializedName("address") val address: String?
)
