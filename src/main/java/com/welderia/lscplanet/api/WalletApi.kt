package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.RechargeEntity
import com.welderia.lscplanet.entity.RecordEntity
import com.welderia.lscplanet.entity.ServiceFeeEntity
import com.welderia.lscplanet.entity.WalletEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Amounts go out two ways. Float and Double amounts are form-encoded with toString, so 0.0001 is
 * sent as "1.0E-4". String amounts in the transfer calls are sent unchanged. getWalletInfo posts
 * with no body fields. withdraw names the address "address", but getWithdrawFee sends the same
 * value as "to".
 */
interface WalletApi {

    // 获取钱包地址
    @POST(value = "v1/wallet/info")
    fun getWalletInfo(): Observable<HttpResult<WalletEntity>>

    // 主资产转 矿机资产
    @FormUrlEncoded
    @POST(value = "v1/wallet/mainToTrans")
    fun transferToTrans(@Field("type") type: Int, @Field("amount") amount: String): Observable<HttpResult<Void>>

    // 查询转入主资产手续费
    @FormUrlEncoded
    @POST(value = "v1/wallet/transToMainPoundage")
    fun transferToMainFee(@Field("amount") amount: Float): Observable<HttpResult<ServiceFeeEntity>>

    // 矿机资产转 主资产
    @FormUrlEncoded
    @POST(value = "v1/wallet/transToMain")
    fun transferToMain(@Field("type") type: Int, @Field("amount") amount: String): Observable<HttpResult<Void>>

    // 充值
    @FormUrlEncoded
    @POST(value = "v1/wallet/recharge")
    fun recharge(@Field("type") type: Int): Observable<HttpResult<RechargeEntity>>

    // 查看主资产变更记录
    @FormUrlEncoded
    @POST(value = "v1/wallet/mainRecords")
    fun getMainRecords(@Field("type") type: Int, @Field("category") category: Int,
                   @Field("page") page: Int): Observable<HttpResult<MutableList<RecordEntity>>>

    // 查看矿机资产变更记录
    @FormUrlEncoded
    @POST(value = "v1/wallet/transRecords")
    fun getTransRecords(@Field("type") type: Int, @Field("category") category: Int,
                      @Field("page") page: Int): Observable<HttpResult<MutableList<RecordEntity>>>

    // 提现
    @FormUrlEncoded
    @POST(value = "v1/wallet/withdraw")
    fun withdraw(@Field("type") type: Int, @Field("amount") amount: Double,
                 @Field("address") address: String): Observable<HttpResult<Void>>

    // 提现手续费
    @FormUrlEncoded
    @POST(value = "v1/wallet/withdrawPoundage")
    fun getWithdrawFee(@Field("type") type: Int, @Field("amount") amount: Double,
                       @Field("to") address: String): Observable<HttpResult<ServiceFeeEntity>>
}
