/*
 * Makes a sequence single-use, returning it unchanged when it already is one.
 */
package sequence

/**
 * 一个方便扩展的方法，用于创建Sequence 序列
 */
internal fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    return if (this is OnceSequence<T>) this else OnceSequence<T>(this)
}
