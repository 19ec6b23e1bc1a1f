/*
 * Result wrapper: Success carries a value of type T, while Error carries only a message string.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
sealed class ActionResult<out T> {
    data class Success<T>(val value: T) : ActionResult<T>()
    data class Error(val message: String) : ActionResult<Nothing>()
}
