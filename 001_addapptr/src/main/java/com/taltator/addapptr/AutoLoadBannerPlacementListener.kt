package com.taltator.addapptr

/**
 * Listener of an auto-load banner placement.
 */
interface AutoLoadBannerPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
