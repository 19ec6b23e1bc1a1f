/*
 * Lists five ad formats, each with a short string used as a report prefix.
 */
package com.taltator.addapptr

enum class AdType(val reportPrefix: String) {
    FULLSCREEN("full"),
    BANNER("banner"),
    NATIVE("native"),
    REWARDED("rewarded"),
    APPOPEN("appopen")
}
