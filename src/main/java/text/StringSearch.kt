/*
 * Extension functions for finding text inside a CharSequence. indexOf hands case-sensitive String
 * searches to the JDK and everything else to indexOfImpl. indexOfImpl walks the candidate
 * positions and tests each one with regionMatches.
 */
package text

/**
 * 返回该 `CharSequence` 或 `String` 的最后一个有效字符索引
 */
val CharSequence.lastIndex: Int
    get() = this.length - 1

/**
 * 使用特殊指定的索引开始比较子字符串,检查子字符串 [other] 的字符从 [otherOffset] 到 [otherOffset] + [length] 是否相等
 * 到该[CharSequence]的字符串位于 [thisOffset] 到 [thisOffset] + [length] 范围内
 */
fun CharSequence.regionMatches(thisOffset: Int,
                               other: CharSequence, otherOffset: Int, length: Int,
                               ignoreCase: Boolean): Boolean {
    // An out-of-range region yields false instead of throwing. For example, with this.length 5 and
    // length 3, thisOffset may be at most 2.
    if (otherOffset < 0 || thisOffset < 0 || thisOffset > this.length - length || otherOffset > other.length - length) return false

    // A zero length skips the loop and matches whenever the offsets pass the range check.
    for (index in 0 until length) {
        // Characters are compared one at a time; with ignoreCase, 'A' and 'a' count as equal.
        if (!this[thisOffset + index].equals(other[otherOffset + index], ignoreCase))
            return false
    }
    return true
}

/**
 * 在由 [startIndex] 和 [endIndex] 确定的范围内查找 [string] 第一次出现的索引，[last] 为 true 时从后向前查找；未找到返回 -1
 */
private fun CharSequence.indexOfImpl(string: CharSequence, startIndex: Int, endIndex: Int, ignoreCase: Boolean, last: Boolean): Int {
    // A forward search clamps to 0..length, and a backward search runs from lastIndex down to 0.
    // For example, length 5 with startIndex -2 and endIndex 10 scans 0..5.
    val indices =
            if (!last) (startIndex.coerceAtLeast(0)..endIndex.coerceAtMost(length))
            else (startIndex.coerceAtMost(lastIndex) downTo endIndex.coerceAtLeast(0))

    // From here on, last is the range's own end; the direction chosen by the parameter survives
    // only in step, which is 1 forward and -1 backward.
    val first = indices.first
    val last = indices.last
    val step = indices.step

    if (this is String && string is String) {
        var index = first
        while (if (step > 0) index <= last else index >= last) {
            // The arguments are swapped so that string is matched against this at index. Positions
            // too close to the end fail the bounds check and are skipped.
            if (string.regionMatches(0, this, index, string.length, ignoreCase)) {
                // For example, searching "ab" in "abcab" from 1 tests positions 1, 2 and 3 and
                // returns 3; positions 4 and 5 fail the bounds check.
                return index
            }
            index += step
        }
    } else {
        var index = first
        while (if (step > 0) index <= last else index >= last) {
            if (string.regionMatches(0, this, index, string.length, ignoreCase)) {
                return index
            }
            index += step
        }
    }

    // Also reached when the range is empty, such as a forward start beyond length.
    return -1
}

/**
 * 返回从 [startIndex] 开始指定字符串 [string] 第一次出现的索引，未找到时返回 -1
 */
fun CharSequence.indexOf(string: String, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    // The JDK indexOf is used only for a case-sensitive search on a real String. Everything else
    // uses the manual scan.
    return if (ignoreCase || this !is String)
        // The end passed is always length, so this function only searches forward.
        indexOfImpl(string, startIndex, length, ignoreCase, last = false)
    else
        (this as java.lang.String).indexOf(string, startIndex)
}
