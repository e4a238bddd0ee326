package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * lsc comes as a String here, unlike the Double in IncomeEntity.
 */
data class PitEntity(
        @SerializedName("id") val id: Int,
        @SerializedName("lsc") val lsc: String
)
