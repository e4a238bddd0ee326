/*
 * Carries a single poundage value, read from JSON as a Double.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class ServiceFeeEntity(
        @SerializedName("poundage") val poundage: Double
)
