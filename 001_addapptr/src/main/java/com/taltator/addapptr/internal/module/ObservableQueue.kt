/*
 * Wraps a LinkedList and routes every change through one helper. That helper compares the size
 * before and after, and calls the listener only when it differs.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo
import java.util.LinkedList

/**
 * A FIFO queue that tells its listener each time its size changes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class ObservableQueue<T>(private val listener: Listener) : Iterable<T> {
    interface Listener {
        fun onListSizeChanged(oldSize: Int, newSize: Int)
    }

    private val items = LinkedList<T>()

    val size: Int
        get() = items.size

    fun isNotEmpty(): Boolean = items.isNotEmpty()

    fun add(item: T) = changing { items.add(item) }

    fun poll(): T? = changing { items.poll() }

    fun remove(item: T) = changing { items.remove(item) }

    fun clear() = changing { items.clear() }

    /**
     * Iterates a copy, so the queue can be changed while being iterated.
     */
    override fun iterator(): Iterator<T> = items.toList().iterator()

    private fun <R> changing(block: () -> R): R {
        val oldSize = items.size
        val result = block()
        // No callback when the size is unchanged, e.g. poll or clear on an empty queue, or
        // removing an absent item.
        if (oldSize != items.size) {
            listener.onListSizeChanged(oldSize, items.size)
        }
        return result
    }
}
