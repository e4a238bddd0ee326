/*
 * Holds four string fields that Gson fills from the JSON keys name, id_number, back_card and
 * alipay.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class AuthResultEntity(
        @SerializedName("name") val name: String,
        @SerializedName("id_number") val idNumber: String,
        @SerializedName("back_card") val backCard: String,
        @SerializedName("alipay") val alipay: String
)
