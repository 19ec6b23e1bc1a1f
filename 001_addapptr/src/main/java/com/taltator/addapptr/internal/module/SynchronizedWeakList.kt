/*
 * Keeps weak references, so being held here does not keep an item alive. Cleared references are
 * pruned on every add, remove and isEmpty call.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo
import java.lang.ref.WeakReference

/**
 * Holds its items weakly; iterate it inside synchronized(list). Collected items read as null.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SynchronizedWeakList<T> : Iterable<T?> {
    private val items = mutableListOf<WeakReference<T>>()

    @Synchronized
    fun add(item: T) {
        items.removeAll { it.get() == null }
        items.add(WeakReference(item))
    }

    @Synchronized
    fun remove(item: T) {
        // Matches by equals, so every entry equal to item is removed, along with any cleared ones.
        items.removeAll { it.get() == null || it.get() == item }
    }

    @Synchronized
    fun isEmpty(): Boolean {
        items.removeAll { it.get() == null }
        return items.isEmpty()
    }

    override fun iterator(): Iterator<T?> = items.map { it.get() }.iterator()
}
