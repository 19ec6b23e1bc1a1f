/*
 * Immutable wrapper around a readable failure message.
 */
package com.taltator.addapptr

/**
 * Why a banner request completed without a banner.
 */
class BannerRequestError(val message: String) {
    override fun toString(): String = "BannerRequestError(message=$message)"
}
