package com.welderia.library.crypto

/**
 * T is erased, so safeCast returns null only for null input.
 */
object Casts {
    /**
     * 类型转换
     * @param any 任意类型
     * @return 返回的类型由Kotlin根据条件进行推断
     */
    fun <T> safeCast(any: Any?): T? = any as? T
}
