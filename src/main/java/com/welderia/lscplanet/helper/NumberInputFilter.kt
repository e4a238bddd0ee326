package com.welderia.lscplanet.helper

import android.text.InputFilter
import android.text.Spanned

/**
 * 控制小数点后输入的位数
 */

class NumberInputFilter(private val maxDecimals: Int) : InputFilter {

    /**
     * @param source  输入的字符
     * @param start    输入内容的开始索引
     * @param end       输入内容的结束索引
     * @param dest      当前输入框的文本
     * @param dstart      输入框内，输入内容的开始索引
     * @param dend      输入框内，输入内容的结束索引
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Both '.' and ',' count as the decimal separator, since a locale may format decimals with
        // a comma. Only the first one in the current text is used.
        var dotIndex = -1
        val length = dest.length
        for (i: Int in 0 until length) {
            val char = dest[i]
            if (char == '.' || char == ',') {
                // 找到小数点坐标
                dotIndex = i
                break
            }
        }

        if (dotIndex >= 0) {
            // 已有小数点时不允许再输入小数点
            if (source == "." || source == ",") {
                return ""
            }

            // 如果在小数点前输入，则不允许输入
            if (dend <= dotIndex) {
                return ""
            }

            // 如果在小数点后输入, 判断此小数点后已有小数位数是否已经达到最大位数, 如果达到则不输入
            if (length - dotIndex > maxDecimals) {
                return ""
            }
        }
        // Returning the source unchanged keeps the input; returning "" drops it.
        return source
    }
}
