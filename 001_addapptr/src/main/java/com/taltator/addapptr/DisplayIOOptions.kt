/*
 * Holds two optional interscroller settings, height and top offset; both are nullable and can be
 * changed after construction.
 */
package com.taltator.addapptr

class DisplayIOOptions {
    var interscrollerHeight: Int? = null

    var interscrollerTopOffset: Int? = null

    constructor(interscrollerHeight: Int?, interscrollerTopOffset: Int?) {
        this.interscrollerHeight = interscrollerHeight
        this.interscrollerTopOffset = interscrollerTopOffset
    }
}
