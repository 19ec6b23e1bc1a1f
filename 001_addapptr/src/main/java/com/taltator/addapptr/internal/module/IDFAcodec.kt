/*
 * Turns a string into a text code by repacking the low 8 bits of each character into 6-bit values
 * (0 to 63), which index the coder alphabet. Every three input characters (24 bits) produce four
 * output characters.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object IDFAcodec {

    private const val coder = "oNy16IVpCkjG8auTxw0e4Bz53*mcbQlD(OsKi~nrZh9vqU2Ag_fLYJEXHFWR7tSP"

    // Reads the input's bits in 6-bit groups and maps each group to a character of coder
    fun encodeIdfa(string: String): String {
        // Fixed buffer, so the output can hold at most 1023 characters before the terminator.
        val buf = CharArray(1024)
        var i = 0
        var i2 = 0
        var b2 = 1
        var b1: Int
        while (i < string.length) {
            b1 = 0
            var n = 0
            while (n < 6) {
                // b2 walks the bit masks 1 through 0x80, so bits are read least-significant first
                // and only the low byte of each char is used.
                if (string[i].toInt() and b2 != 0) {
                    b1 = b1 or (1 shl n)
                }
                if (b2 == 0x80) {
                    b2 = 1
                    ++i
                } else {
                    b2 = b2 shl 1
                }
                ++n
            }
            buf[i2++] = coder[b1]
        }
        buf[i2] = '\u0000'
        // Coder characters never include NUL, so splitting at the terminator just drops the unused
        // tail of the buffer.
        return String(buf).split("\u0000".toRegex()).toTypedArray()[0]
    }

}
