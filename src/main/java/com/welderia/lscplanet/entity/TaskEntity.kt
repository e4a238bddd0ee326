/*
 * Gson model of one task entry; each property is filled from the JSON key in its SerializedName,
 * so a Kotlin name may differ from its key, as taskId does from "id".
 */
package com.welderia.lscplanet.entity

import com.google.gson.annotations.SerializedName

data class TaskEntity(
    @SerializedName("id") val taskId: Int, // 任务ID
    @SerializedName("name") val name: String?, // 任务名称
    @SerializedName("content") val content: String?,
    @SerializedName("icon") val icon: String, // 图标
    @SerializedName("profit") val profit: Int,
    @SerializedName("status") val status: Int, // 状态
    @SerializedName("click") val click: Int,
    @SerializedName("finish") val finish: Int,
    @SerializedName("gray_icon") val grayIcon: String // 图标
)
