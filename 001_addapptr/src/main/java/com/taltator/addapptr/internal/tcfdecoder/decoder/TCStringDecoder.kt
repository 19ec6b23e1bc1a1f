/*
 * Reads a last-updated date from the first dot-separated segment of a consent string. It decodes
 * that segment from URL-safe Base64, reads a 36-bit value at a fixed bit offset and turns it into
 * a Date. Any failure, such as bad Base64 or a segment too short to index, is logged at error
 * level when loggable and returns null.
 */
package com.taltator.addapptr.internal.tcfdecoder.decoder

import android.util.Base64
import android.util.Log

import com.taltator.addapptr.internal.module.Logger

import java.util.Date

@Suppress("LocalVariableName")
internal object TCStringDecoder {
    private const val LAST_UPDATED_OFFSET = 42

    fun getLastUpdated(consentString: String): Date? {
        return try {
            val coreSegment64 = consentString.split('.')[0]
            val coreSegment = Base64.decode(coreSegment64, Base64.URL_SAFE)
            // stored in deciseconds, converted to milliseconds
            val lastRefresh = readBits36(coreSegment, LAST_UPDATED_OFFSET) * 100
            Date(lastRefresh)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        "TCStringDecoder",
                        "Exception encountered when parsing consent string for update timestamp"
                    ),
                    e
                )
            }
            null
        }
    }

    // Reads a 36-bit big-endian value starting at the given bit offset.
    private fun readBits36(buffer: ByteArray, offset: Int): Long {
        // For offset 42 this gives byte 5 and bit 2, so 6 bits come from byte 5 and the else
        // branch runs.
        val byte_ = offset ushr 3
        val bit = offset % 8
        val zSplit = 8 - bit
        val head = unsafeReadLsb(buffer[byte_], bit, zSplit)
        var z: Long
        // The value spills into a sixth byte only when fewer than 4 bits come from the first byte,
        // that is for bit 5 to 7.
        if (zSplit < 4) {
            val byte1 = buffer[byte_ + 1]
            val byte2 = buffer[byte_ + 2]
            val byte3 = buffer[byte_ + 3]
            val byte4 = buffer[byte_ + 4]
            z = head.toUByte().toLong().shl(28) or byte1.toUByte().toLong().shl(20 + bit) or
                    byte2.toUByte().toLong().shl(12 + bit) or byte3.toUByte().toLong().shl(4 + bit) or
                    byte4.toUByte().toLong().shl(bit - 4)
            val byte5Split = 4 - (8 - bit)
            val byte5 = buffer[byte_ + 5]
            z = z or unsafeReadMsb(byte5, 0, byte5Split).toUByte().toLong()
        } else {
            val byte1 = buffer[byte_ + 1]
            val byte2 = buffer[byte_ + 2]
            val byte3 = buffer[byte_ + 3]
            val byte4 = buffer[byte_ + 4]
            // For bit 2, head fills bits 30–35, bytes 6, 7 and 8 fill bits 22–29, 14–21 and 6–13,
            // and the top 6 bits of byte 9 fill bits 0–5.
            z = head.toUByte().toLong().shl(28) or byte1.toUByte().toLong().shl(20 + bit) or
                    byte2.toUByte().toLong().shl(12 + bit) or byte3.toUByte().toLong().shl(4 + bit) or
                    unsafeReadMsb(byte4, 0, 4 + bit)
                    .toUByte().toLong()
        }
        return z
    }

    /**
     * Returns length bits, counted from the high end after skipping offset bits and right-aligned.
     * For example, 0b10110100 with length 6 gives 45, and length 0 gives 0.
     */
    private fun unsafeReadMsb(from: Byte, offset: Int, length: Int): Byte {
        if (length == 0) {
            return 0
        }
        return (from.toUByte()
            .toInt() ushr 8 - length - offset and (1 shl length) - 1).toUByte().toByte()
    }

    /**
     * Keeps the low length bits and shifts them left by offset within one byte; length 0 returns
     * the byte unchanged.
     */
    private fun unsafeReadLsb(from: Byte, offset: Int, length: Int): Byte {
        if (length == 0) {
            return from
        }
        return (((from.toUByte().toInt() and (1 shl length) - 1) shl offset).toUByte()).toByte()
    }
}
