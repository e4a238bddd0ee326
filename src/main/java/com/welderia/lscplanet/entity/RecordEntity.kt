/*
 * Holds one record of an amount, its optional creation time and an integer status from JSON.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class RecordEntity(
        @SerializedName("amount") val amount: Double,
        @SerializedName("created_at") val createdAt: String?,
        @SerializedName("status") val status: Int
)
