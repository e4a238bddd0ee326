/*
 * Gson model with last, profit and total values; profit is a Float, the other two are Double.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class WorkingMiner(
    @SerializedName("last") val last: Double,
    @SerializedName("profit") val profit: Float,
    @SerializedName("total") val total: Double,
)
