/*
 * Wraps a sequence so it can be iterated once. The first iterator() call atomically takes the
 * inner sequence, and any later call, from any thread, throws IllegalStateException.
 */
package sequence

import java.util.concurrent.atomic.AtomicReference

/**
 * 实现序列{ @link Sequence}，该序列只能遍历一次
 *
 * 如果一个迭代器是在此序列上创建的，则调用{ @link iterator} 函数将抛出
 * 第二次
 */
internal class OnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef: AtomicReference<Sequence<T>?> = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val sequence = sequenceRef.getAndSet(null)
        return sequence?.iterator()
                ?: throw IllegalStateException("This sequence can be consumed only once.")
    }
}
