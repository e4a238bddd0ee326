package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.TokenEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 身份接口
 */
interface AccountApi {

    /**
     *  注册
     */
    @FormUrlEncoded
    @POST(value = "v1/register")
    fun register(@Field("password") password: String, @Field("thumb") thumb: String,
                 @Field("tel") phone: String, @Field("auth_code") authCode: String,
                 @Field("code") inviteCode: String, @Field("device_id") deviceToken: String): Observable<HttpResult<TokenEntity>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST(value = "v1/login")
    fun login(@Field("tel") phone: String, @Field("password") password: String,
              @Field("device_id") deviceToken: String): Observable<HttpResult<TokenEntity>>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST(value = "v1/resetPwd")
    fun resetPassword(@Field("tel") phone: String, @Field("password") password: String,
                      @Field("secondPassword") confirmPassword: String, @Field("auth_code") code: String): Observable<HttpResult<Void>>
}
