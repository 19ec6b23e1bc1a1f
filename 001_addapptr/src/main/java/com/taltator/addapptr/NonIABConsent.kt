/*
 * Holds one of three consent states: not known, obtained, or withheld.
 */
package com.taltator.addapptr

enum class NonIABConsent {
    UNKNOWN, OBTAINED, WITHHELD
}
