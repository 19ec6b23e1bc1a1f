/*
 * Maps each gender choice to the one-letter code it carries.
 */
package com.taltator.addapptr

enum class AATKitGender(val value: String) {
    MALE("M"), FEMALE("F"), OTHER("O")
}
