package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * googleKey is nullable and may be absent from the response.
 */
data class GoogleEntity(
        @SerializedName("google_key") val googleKey: String?,
        @SerializedName("google_qr") val googleQr: String
)
