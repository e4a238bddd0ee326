package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.entity.WorkingMiner
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Miner and task endpoints. buyMiner sends minerId under the "id" field, next to "type" and "num".
 * doTask expects a list of Void, so only the HttpResult status is usable.
 */
interface MinerApi {

    // 获取矿机列表
    @GET(value = "v1/miner/lists")
    fun getMiners(): Observable<HttpResult<MutableList<MinerEntity>>>

    // 启动矿机
    @FormUrlEncoded
    @POST(value = "v1/miner/start")
    fun startMiner(@Field("id") id: Int): Observable<HttpResult<Void>>

    // 购买矿机
    @FormUrlEncoded
    @POST(value = "v1/miner/buy")
    fun buyMiner(@Field("type") type: Int,
                 @Field("num") count: Int,
                 @Field("id") minerId: Int): Observable<HttpResult<MinerResultEntity>>

    // 我的矿机
    @GET(value = "v1/user/miner")
    fun getMyMiners(): Observable<HttpResult<MutableList<MyMinerEntity>>>

    // 获取任务列表
    @GET(value = "v1/task/lists")
    fun getTaskList(): Observable<HttpResult<MutableList<TaskEntity>>>

    // 做任务
    @FormUrlEncoded
    @POST(value = "v1/task/doTask")
    fun doTask(@Field("id") id: Int): Observable<HttpResult<MutableList<Void>>>

    /**
     * Posts the miner id as a form field, not a query, and returns a single WorkingMiner.
     */
    @FormUrlEncoded
    @POST(value = "v1/miner/detail")
    fun getMinerDetail(@Field("id") id: Int): Observable<HttpResult<WorkingMiner>>
}
