package com.taltator.addapptr

/**
 * A raw LiveRamp identity envelope.
 */
data class LiveRampEnvelope(
    /**
     * The primary LiveRamp envelope.
     */
    val envelope: String,
    /**
     * A separate Google Ad Manager envelope.
     */
    val googleEnvelope: String?,
)
