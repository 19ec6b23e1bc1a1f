package com.taltator.addapptr.internal.module

/**
 * Error extends ActionResult<Nothing>, so with out variance it fits any ActionResult<T>.
 */
internal sealed class ActionResult<out T> {
    data class Success<T>(val value: T) : ActionResult<T>()
    data class Error(val message: String) : ActionResult<Nothing>()
}
