package com.taltator.addapptr

/**
 * This is the base of every placement type; listeners receive it to tell placements apart by name.
 */
interface Placement {
    /**
     * Name of the placement
     */
    val name: String
}
