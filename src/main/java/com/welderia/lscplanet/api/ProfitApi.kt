/*
 * Declares two paged income queries, one for miner earnings and one for task earnings. Each posts
 * the page number as a form field and returns a list of IncomeEntity.
 */
package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.IncomeEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProfitApi {

    // 个人收益
    @FormUrlEncoded
    @POST(value = "v1/miner/profit")
    fun getMinerProfit(@Field("page") page: Int): Observable<HttpResult<MutableList<IncomeEntity>>>

    // 任务收益
    @FormUrlEncoded
    @POST(value = "v1/task/profit")
    fun getTaskProfit(@Field("page") page: Int): Observable<HttpResult<MutableList<IncomeEntity>>>
}
