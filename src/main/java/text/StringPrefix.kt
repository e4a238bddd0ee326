/*
 * Prefix and region comparisons that delegate to java.lang.String and add an optional
 * case-insensitive mode.
 */
package text

/**
 * 判断此字符序列是否以指定的字符序列开头
 */
fun String.startsWith(prefix: String, ignoreCase: Boolean = false): Boolean {
    // Case-insensitive checks compare the whole prefix at offset 0, so "Hello".startsWith("he",
    // true) is true.
    return if (!ignoreCase)
        (this as java.lang.String).startsWith(prefix)
    else
        regionMatches(0, prefix, 0, prefix.length, ignoreCase)
}

/**
 * 判断此字符串从 [thisOffset] 开始的区域是否与 [other] 从 [otherOffset] 开始、长度为 [length] 的区域相同
 */
fun String.regionMatches(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    return if (!ignoreCase)
        (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
    else
        (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
}
