/*
 * Mutable holder for one DFP setting, a nullable inline banner maximum height.
 */
package com.taltator.addapptr

data class DFPOptions(var inlineBannerMaxHeight: Int?)
