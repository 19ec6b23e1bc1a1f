/*
 * Keeps a LinkedList trimmed to its limit after every add, dropping items from the front.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo
import java.util.LinkedList

/**
 * A FIFO queue of at most [limit] items: adding one more drops the oldest.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class LimitedQueue<T>(var limit: Int) : LinkedList<T>() {
    override fun add(element: T): Boolean {
        super.add(element)
        trim()
        return true
    }

    fun trim() {
        // For example, with limit 3, adding a fourth item removes the first; a negative limit
        // counts as 0 and empties the queue.
        while (size > limit.coerceAtLeast(0)) removeFirst()
    }
}
