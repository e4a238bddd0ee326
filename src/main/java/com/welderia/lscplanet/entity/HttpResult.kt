/*
 * Wraps a response as an integer code, an optional message and an optional payload of type T.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class HttpResult<T>(
        @SerializedName("code") val code: Int,
        @SerializedName("msg") val msg: String?,
        @SerializedName("data") val data: T?
)
