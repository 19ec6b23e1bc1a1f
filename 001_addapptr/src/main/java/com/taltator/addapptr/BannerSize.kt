/*
 * MultipleSizes is 0 by 0 and marks a placement that accepts several formats, as the infeed
 * placements created in AATKit do.
 */
package com.taltator.addapptr

/**
 * Concrete banner formats, with their width and height in dp.
 */
enum class BannerSize(val width: Int, val height: Int) {
    Banner320x53(320, 53),
    Banner320x50(320, 50),
    Banner300x250(300, 250),
    Banner768x90(768, 90),
    Banner468x60(468, 60),
    Banner320x100(320, 100),
    MultipleSizes(0, 0)
}
