package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.HttpResult
import com.welderia.lscplanet.entity.ProfileEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * setTransPassword and setWalletPassword post to the same v1/wallet/setPwd path. They differ only
 * in the fields sent: a lone password, or phone, password, confirmation and code.
 */
interface UserApi {

    /**
     * This call sends no parameters, so which user's profile comes back is not decided here.
     */
    @GET(value = "v1/user/info")
    fun getUserInfo(): Observable<HttpResult<ProfileEntity>>

    // 设置交易密码
    @FormUrlEncoded
    @POST(value = "v1/wallet/setPwd")
    fun setTransPassword(@Field("password") password: String): Observable<HttpResult<Void>>

    // 设置钱包密码
    @FormUrlEncoded
    @POST(value = "v1/wallet/setPwd")
    fun setWalletPassword(@Field("tel") phone: String, @Field("password") newPassword: String,
                          @Field("secondPassword") confirmPassword: String, @Field("auth_code") code: String): Observable<HttpResult<Void>>

    // 修改头像
    @FormUrlEncoded
    @POST(value = "v1/editThumb")
    fun editThumb(@Field("thumb") thumb: String): Observable<HttpResult<Void>>

    // 修改昵称
    @FormUrlEncoded
    @POST(value = "v1/editNickname")
    fun editNickname(@Field("nick_name") nickname: String): Observable<HttpResult<Void>>
}
