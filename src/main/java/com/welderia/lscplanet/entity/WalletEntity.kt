/*
 * Gson model of the wallet answer, split into three nested objects that Gson fills from the
 * "rate", "main" and "trans" keys.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

/**
 * 钱包数据
 */
data class WalletEntity(
    @SerializedName("rate") val rate: Rate,
    @SerializedName("main") val main: Main,
    @SerializedName("trans") val trans: Trans
) {
    /**
     * Rates for the two currencies, read from the "lsc" and "eth" keys.
     */
    data class Rate(
        @SerializedName("lsc") val lsc: Double, // LSC汇率
        @SerializedName("eth") val eth: Double // ETH汇率
    )

    data class Main(
        @SerializedName("lsc") val lsc: Double, // LSC余额
        @SerializedName("eth") val eth: Double, // ETH余额
        @SerializedName("unable_lsc") val unableLsc: Double, // 不可用LSC余额
        @SerializedName("unable_eth") val unableEth: Double, // 不可用ETH余额
        @SerializedName("status") val status: Int // 状态
    )

    /**
     * Has the same keys and types as Main but is read from the "trans" object, so the two are
     * parsed independently of each other.
     */
    data class Trans(
        @SerializedName("lsc") val lsc: Double, // 转化中LSC余额
        @SerializedName("eth") val eth: Double, // 转化中ETH余额
        @SerializedName("unable_lsc") val unableLsc: Double, // 转化中不可用LSC余额
        @SerializedName("unable_eth") val unableEth: Double, // 转化中不可用ETH余额
        @SerializedName("status") val status: Int // 状态
    )
}
