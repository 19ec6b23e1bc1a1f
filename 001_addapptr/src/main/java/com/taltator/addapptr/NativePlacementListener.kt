/*
 * Bundles display, have-ad and no-ad callbacks into one native placement listener, adding none of
 * its own.
 */
package com.taltator.addapptr

interface NativePlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
