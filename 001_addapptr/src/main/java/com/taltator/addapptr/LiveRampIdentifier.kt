/*
 * Builds LiveRamp identifiers as lists of typed, lowercase hex hash strings. Each identifier is
 * made either by normalizing and hashing a raw email or phone number on the device, or by taking
 * hashes the caller already computed. Equality, hashCode and cacheKey all come from that ordered
 * list alone, so identifiers built in different ways compare equal when their hashes match.
 * toString shows only the hash types, never the values.
 */
package com.taltator.addapptr

import java.security.MessageDigest
import java.util.Locale

/**
 * Deterministic email and phone-number identifiers for LiveRamp.
 */
class LiveRampIdentifier private constructor(
    internal val hashes: List<Hash>,
) {
    companion object {
        internal const val TYPE_HASHED_EMAIL = 4
        internal const val TYPE_HASHED_PHONE = 11

        /**
         * Creates and hashes an email identifier from a raw email address.
         *
         * The email is normalized and hashed locally with SHA-256, SHA-1, and MD5.
         */
        @JvmStatic
        fun fromEmail(email: String): LiveRampIdentifier {
            val normalizedEmail = normalizeEmail(email)
            return LiveRampIdentifier(
                listOf(
                    Hash(type = TYPE_HASHED_EMAIL, value = sha256(normalizedEmail)),
                    Hash(type = TYPE_HASHED_EMAIL, value = sha1(normalizedEmail)),
                    Hash(type = TYPE_HASHED_EMAIL, value = md5(normalizedEmail)),
                )
            )
        }

        /**
         * Creates and hashes a phone-number identifier from a raw phone number.
         *
         * The phone number is normalized to digits and hashed locally with SHA-1.
         */
        @JvmStatic
        fun fromPhoneNumber(phoneNumber: String): LiveRampIdentifier {
            val normalizedPhoneNumber = normalizePhoneNumber(phoneNumber)
            return LiveRampIdentifier(
                listOf(Hash(type = TYPE_HASHED_PHONE, value = sha1(normalizedPhoneNumber)))
            )
        }

        /**
         * Creates an identifier from email hashes.
         *
         * Provide at least one hash; blank values are ignored.
         */
        @JvmStatic
        @JvmOverloads
        fun fromHashedEmail(
            sha256: String?,
            sha1: String? = null,
            md5: String? = null,
        ): LiveRampIdentifier {
            // Nulls are dropped but the sha256, sha1, md5 order is kept. Each value is trimmed and
            // lowercased, so " ABC " becomes "abc", and blank values are removed before the
            // require check. Length and hex format are not checked.
            val hashes =
                listOfNotNull(sha256, sha1, md5)
                    .map { it.trim().lowercase(Locale.ROOT) }
                    .filter { it.isNotEmpty() }
                    .map { Hash(type = TYPE_HASHED_EMAIL, value = it) }
            require(hashes.isNotEmpty()) { "At least one email hash is required" }
            return LiveRampIdentifier(hashes)
        }

        /**
         * Creates an identifier from a SHA-1 hash of a normalized phone number.
         */
        @JvmStatic
        fun fromHashedPhoneNumber(sha1: String): LiveRampIdentifier {
            // Only blankness is rejected; the hash is not checked to be 40 hex characters.
            val normalizedHash = sha1.trim().lowercase(Locale.ROOT)
            require(normalizedHash.isNotEmpty()) { "Phone number hash must not be blank" }
            return LiveRampIdentifier(listOf(Hash(type = TYPE_HASHED_PHONE, value = normalizedHash)))
        }

        /**
         * Returns null on an empty list instead of throwing, unlike the public factories.
         */
        internal fun fromHashes(hashes: List<Hash>): LiveRampIdentifier? =
            if (hashes.isEmpty()) null else LiveRampIdentifier(hashes)

        internal fun normalizeEmail(email: String): String {
            val lowercasedEmail = email.trim().lowercase(Locale.ROOT)
            val separator = lowercasedEmail.lastIndexOf('@')
            require(separator > 0 && separator < lowercasedEmail.length - 1) {
                "Invalid email address"
            }
            var localPart = lowercasedEmail.substring(0, separator)
            val domain = lowercasedEmail.substring(separator + 1)
            if (domain == "gmail.com" || domain == "googlemail.com") {
                localPart = localPart.substringBefore('+').replace(".", "")
            }
            require(localPart.isNotEmpty()) { "Invalid email address" }
            return "$localPart@$domain"
        }

        /**
         * Keeps digits only, so "+1 (555) 010-2000" becomes "15550102000". Country codes are not
         * added or removed. Char.isDigit also accepts non-ASCII decimal digits.
         */
        internal fun normalizePhoneNumber(phoneNumber: String): String =
            phoneNumber.filter(Char::isDigit).also {
                require(it.isNotEmpty()) { "Invalid phone number" }
            }

        private fun sha256(input: String): String = hash("SHA-256", input)

        private fun sha1(input: String): String = hash("SHA-1", input)

        private fun md5(input: String): String = hash("MD5", input)

        /**
         * Bytes come from Kotlin's default UTF-8 encoding. Each digest byte becomes two lowercase
         * hex digits, giving 64, 40 and 32 characters for SHA-256, SHA-1 and MD5.
         */
        private fun hash(algorithm: String, input: String): String =
            MessageDigest.getInstance(algorithm)
                .digest(input.toByteArray())
                .joinToString(separator = "") { "%02x".format(it) }
    }

    internal data class Hash(val type: Int, val value: String)

    /**
     * Recomputed on every access from "type:value" pairs joined by '|', for example "11:<sha1>".
     * Reordering the hashes changes the key.
     */
    internal val cacheKey: String
        get() = sha256(hashes.joinToString(separator = "|") { "${it.type}:${it.value}" })

    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is LiveRampIdentifier && hashes == other.hashes)

    override fun hashCode(): Int = hashes.hashCode()

    override fun toString(): String =
        "LiveRampIdentifier(types=${hashes.map { it.type }})"
}
