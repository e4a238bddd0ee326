/*
 * Holds one income entry from JSON in which every text field may be null.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * lsc is a non-null Double, unlike the nullable string fields beside it.
 */
data class IncomeEntity(
        @SerializedName("name") val name: String?,
        @SerializedName("time") val time: String?,
        @SerializedName("code") val code: String?,
        @SerializedName("lsc") val lsc: Double,
        @SerializedName("created_at") val createdAt: String?
)
