package com.taltator.addapptr

/**
 * Receives raw LiveRamp envelope updates.
 *
 * {@scope liveRamp}
 */
interface LiveRampEnvelopeListener {
    /**
     * Called when AATKit has checked for the current LiveRamp envelope.
     *
     * If [envelope] is not null, it contains the primary envelope and, if available, the
     * Google envelope.
     */
    fun onLiveRampEnvelopeChanged(envelope: LiveRampEnvelope?)
}
