package com.taltator.addapptr

/**
 * Listener of a fullscreen placement: an ad loaded or not, and the app covered and uncovered.
 */
interface FullscreenPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
