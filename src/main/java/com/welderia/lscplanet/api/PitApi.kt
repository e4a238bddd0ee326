/*
 * Declares the pit endpoints: listing pits, fetching a ranking by type, and collecting a pit's
 * reward by id.
 */
package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.PitEntity
import com.welderia.lscplanet.entity.RankEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PitApi {

    @GET(value = "v1/pit/pitLists")
    fun getPitList(): Observable<HttpResult<MutableList<PitEntity>>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path in the
     * base URL is dropped, unlike the relative paths around it.
     */
    @FormUrlEncoded
    @POST(value = "/v1/pit/lists")
    fun getRanking(@Field("type") type: Int): Observable<HttpResult<MutableList<RankEntity>>>

    // 领取奖励
    @FormUrlEncoded
    @POST(value = "v1/pit/collect")
    fun collectPit(@Field("id") id: Int): Observable<HttpResult<Void>>
}
