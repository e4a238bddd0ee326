package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * The var fields can be changed in place after loading, while the val fields keep their received
 * values. nickName, tel, lsc and email are non-null types, yet Gson can still leave them null when
 * the keys are absent.
 */
data class ProfileEntity(
        @SerializedName("nick_name") var nickName: String,
        @SerializedName("thumb") val thumb: String?,
        @SerializedName("tel") val tel: String,
        @SerializedName("email_status") var emailStatus: Int,
        @SerializedName("google_status") var googleStatus: Int,
        @SerializedName("info_status") var infoStatus: Int,
        @SerializedName("lsc") val lsc: String,
        @SerializedName("miner_count") val minerCount: Int,
        @SerializedName("profit") val profit: Int,
        @SerializedName("trans_pwd_status") var transPwdStatus: Int,
        @SerializedName("email") var email: String,
        @SerializedName("address") val address: String?
)
