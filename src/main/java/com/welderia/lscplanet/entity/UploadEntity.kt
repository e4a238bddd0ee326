/*
 * Gson model of an upload answer, holding only the nullable "img" value.
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class UploadEntity(
    @SerializedName("img") val img: String?, // 上传后的图片地址
)
