/*
 * App-open placement callbacks; adds nothing to the fullscreen listener contract.
 */
package com.taltator.addapptr

interface AppOpenPlacementListener : FullscreenPlacementListener
