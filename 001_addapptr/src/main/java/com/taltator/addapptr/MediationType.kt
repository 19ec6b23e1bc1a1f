package com.taltator.addapptr

/**
 * Each constant is tied to the string the server sends for it in its config.
 */
enum class MediationType(private val configString: String) {
    /**
     * (Waterfall) Combines all ads source ad requests in an ordered queue and fetch ads sequentially.
     */
    WATERFALL("1"),

    /**
     * (Auction) fetches ads from all ad sources in parallel and picks the best one returned by an ad source.
     */
    AUCTION("2"),

    /**
     * (Mayo) is a combination of Waterfall and Auction.
     */
    MAYO("3");

    companion object {
        /**
         * Returns the type for a server value, for example "2" gives AUCTION. A null, empty or
         * unknown value gives null instead of a default type.
         */
        internal fun fromServerConfigString(configString: String?): MediationType? {
            if (configString == null || configString.isEmpty()) {
                return null
            }

            for (mediationType in values()) {
                // The match is exact and case-sensitive, so "2 " with a trailing space matches
                // nothing.
                if (mediationType.configString == configString) {
                    return mediationType
                }
            }
            return null
        }
    }
}
