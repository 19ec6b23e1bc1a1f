/*
 * Joins display, have-ad and no-ad callbacks into one sticky banner placement listener, adding
 * none.
 */
package com.taltator.addapptr

interface StickyBannerPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
