/*
 * Declares the identity checks: email code send and verify, transaction password check, Google
 * authenticator secret fetch and bind, ID photo submission, bank card binding, and fetching the
 * resulting certification message. Each call returns an RxJava Observable of HttpResult.
 */
package com.welderia.lscplanet.api

import com.welderia.lscplanet.entity.AuthResultEntity
import com.welderia.lscplanet.entity.GoogleEntity
import com.welderia.lscplanet.entity.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Email verification sends its code under "auth_code", but verifyGoogle uses "code". uploadFace
 * sends three strings, not file bodies, so any images must be uploaded by some other call before
 * their references go here. Calls come in pairs: sendMailCode before verifyEmail, getGoogleSecret
 * before verifyGoogle, and uploadFace or bindCard before getCertMessage.
 */
interface VerifyApi {

    // 发送邮箱验证码
    @FormUrlEncoded
    @POST(value = "v1/verify/sendMail")
    fun sendMailCode(@Field("email") mail: String): Observable<HttpResult<Void>>

    /**
     * 验证邮箱
     *
     * email    邮箱地址
     * code     邮箱验证码
     */
    @FormUrlEncoded
    @POST(value = "v1/verify/email")
    fun verifyEmail(@Field("email") mail: String, @Field("auth_code") code: String): Observable<HttpResult<Void>>

    // 验证交易密码
    @FormUrlEncoded
    @POST(value = "v1/verify/transPwd")
    fun verifyTransPassword(@Field("password") password: String): Observable<HttpResult<Void>>

    // 获取谷歌验证码秘钥
    @GET(value = "v1/verify/showGoogle")
    fun getGoogleSecret(): Observable<HttpResult<GoogleEntity>>

    // 绑定google验证
    @FormUrlEncoded
    @POST(value = "v1/verify/google")
    fun verifyGoogle(@Field("code") code: String): Observable<HttpResult<Void>>

    /**
     * 上传认证图片
     * idCard   身份证
     * backCard   身份证反面
     * holdCard    手持
     */
    @FormUrlEncoded
    @POST(value = "v1/face")
    fun uploadFace(@Field("id_face") idCard: String,
                   @Field("id_back") backCard: String,
                   @Field("hold_face") holdCard: String): Observable<HttpResult<Void>>

    /**
     * 绑定银行卡
     * bank_card    银行卡号
     * id_number    身份证号
     * name         真实姓名
     * alipay       支付宝
     */
    @FormUrlEncoded
    @POST(value = "v1/card")
    fun bindCard(@Field("bank_card") bankNo: String,
                 @Field("id_number") identity: String,
                 @Field("name") realName: String,
                 @Field("alipay") aliPay: String): Observable<HttpResult<Void>>

    // 上传图片后的, 认证信息
    @GET(value = "v1/user/certMsg")
    fun getCertMessage(): Observable<HttpResult<AuthResultEntity>>

}
