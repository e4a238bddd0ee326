/*
 * Declares the Retrofit endpoints shared across screens: sending and checking SMS codes, file
 * upload, notices, system info and feedback. Each call returns an RxJava Observable of HttpResult,
 * with Void where only the status is used.
 */
package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.NoticeEntity
import com.welderia.lscplanet.entity.SystemEntity
import com.welderia.lscplanet.entity.UploadEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface CommonApi {

    // 发送验证码
    @FormUrlEncoded
    @POST(value = "v1/sendCode")
    fun sendCode(@Field("tel") phone: String): Observable<HttpResult<Void>>

    // 验证手机号
    @FormUrlEncoded
    @POST(value = "v1/verify/tel")
    fun verifyTel(@Field("tel") phone: String, @Field("code") code: String): Observable<HttpResult<Void>>

    // 上传文件
    @POST(value = "v1/upload")
    fun uploadFile(@Body body: RequestBody): Observable<HttpResult<UploadEntity>>

    // 获取消息
    @GET(value = "v1/notice")
    fun getNotices(): Observable<HttpResult<NoticeEntity>>

    // 其他信息
    @GET(value = "v1/system")
    fun getSystemInfo(): Observable<HttpResult<SystemEntity>>

    // 提交意见反馈
    @FormUrlEncoded
    @POST(value = "v1/user/feedback")
    fun submitFeedback(@Field("type") type: Int,
                       @Field("content") content: String,
                       @Field("email") email: String,
                       @Field("wechat") wechat: String): Observable<HttpResult<Void>>
}
