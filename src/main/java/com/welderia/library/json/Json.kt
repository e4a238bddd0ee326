package com.welderia.library.json

import com.google.gson.Gson

object Json {
    /**
     * 对象转Json字符串
     * @param obj 对象
     * @return 返回对象对应的Json字符串
     */
    fun toJson(obj: Any): String = Gson().toJson(obj)

    /**
     * Json转对象
     * @param jsonStr Json字符串
     * @param clazz 对应Json字符串的对象类型
     * @return 解析得到的对象
     */
    fun <T> fromJson(jsonStr: String, clazz: Class<T>): T {
        // Malformed JSON throws JsonSyntaxException. A Class cannot carry generic arguments.
        return Gson().fromJson(jsonStr, clazz)
    }
}
