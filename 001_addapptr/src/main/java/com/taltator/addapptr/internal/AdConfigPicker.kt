package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * This class implements logic for picking a weighted ad config.
 */
class AdConfigPicker {

    /**
     * Replacing the list drops the stored pick, because the old pick may not be in the new list.
     */
    var configurations: ArrayList<AbstractAdConfig>? = null
        set(value) {
            field = value
            pickedConfig = null
        }

    var pickedConfig: AbstractAdConfig? = null
        private set

    /**
     * Picks and stores ad config based on placement stats (count of shows, fails, etc.).
     * @return Picked ad config.
     */
    fun pickAdConfig(stats: PlacementStats): AbstractAdConfig? = configurations?.let { configs ->
        pickAd(configs, stats).also { pickedAd -> pickedConfig = pickedAd }
    }

    /**
     * Returns true if new ad config can be picked based on placement stats.
     */
    fun canPickConfig(stats: PlacementStats): Boolean = configurations?.let {
        // Runs the same selection as pickAdConfig but leaves pickedConfig unchanged.
        pickAd(it, stats) != null
    } ?: false

    /**
     * Removes the specified config from the pool of possibly configurations.
     * Used f.e. for removing the lately picked config.
     */
    fun removeConfig(config: AbstractAdConfig?) {
        if (config != null) {
            // Removes from the same list object that was assigned to configurations, so the
            // caller's list shrinks too.
            configurations?.remove(config)
        }
    }

    /**
     * Pick an ad based on the following:
     * - only networks enabled in the build are compared
     * - among those, pick the adConfig with:
     *              - (1) the lowest numeric Priority (1 is higher than 2)
     *              - (2) if there are several with the same Priority:
     *                - the one that should have been shown X% of times,
     *                  but was shown much less (<= usingcoefficient 1.0)
     *                - i.e. compare the percentage for ad N with the number of times ad N was tried,
     *                      (if an ad was never tried,
     *                        assume was already tried 20% number of impressions shown less,
     *                        so force it to be picked sooner)
     *              - (3) if there are several with the same Priority
     *                (and the coefficient between actual and desired impressions is the same):
     *                - the one with higher Percentage
     *              - (4) if there are several with the same Priority and Percentage:
     *                - the one with higher Response rate (count(response)/count(request))
     *              - (5) if there are several with the same Priority, Percentage and Response rate:
     *                - the one with the smallest lastTryTimestamp (the oldest timestamp)
     */
    @Suppress("ComplexCondition")
    private fun pickAd(configs: ArrayList<AbstractAdConfig>, stats: PlacementStats): AbstractAdConfig? {
        var pickedAd: AbstractAdConfig? = null
        // Starts above any normal priority, so the first eligible config always becomes the
        // baseline.
        var bestPriority = 999999
        // Configs with 0 percentage score 0, so they never win on score alone.
        var bestScore = 0f
        var bestPercentage = 0
        var bestTimestamp = 0L
        for (ad in configs) {

            // Only AdConfig is checked for an enabled network; other AbstractAdConfig types are
            // always considered.
            if (ad is AdConfig && !SupportedNetworks.isNetworkEnabled(ad.network)) {
                // If app developer does not use this network, pretend it does not exist
                continue
            }

            // Compare the number of impressions for this ad config vs the number of impressions expected for it
            val score = if (ad.percentage == 0) {
                // If ad config has 0 percentage, Director wants it to be used only as backfill
                0f
            } else if (stats.totalImpressionsCount == 0) {
                // If this is the very first ad shown in this session, an they want this to be shown only 2% of the time, let's force it to be picked
                ad.percentage / 50f
            } else {
                // Example: 200 impressions in total and 25% gives 50 expected; with 40 actual the
                // score is 1.25.
                val expectedImpressions = stats.totalImpressionsCount * ad.percentage / 100f
                var actualImpressions = stats.getImpressionsCount(ad)
                // If ad config was never shown in this session, assume it was already shown 20% less times
                // This will prevent it to be shown always first from all the ads
                if (actualImpressions == 0f) {
                    // Also avoids dividing by zero: 50 expected over 0.8 scores 62.5, above any
                    // config already shown at least once.
                    actualImpressions = .8f
                }

                (expectedImpressions / actualImpressions)
            }

            // A lower priority number always wins, whatever the score; a higher number never
            // replaces the current pick.
            var replacePickedAd = false

            // We have a new priority
            if (ad.priority < bestPriority) {
                replacePickedAd = true
            }

            // We have the same priority but a better score
            if (score > bestScore && ad.priority <= bestPriority) {
                replacePickedAd = true
            }

            // We have the same priority and score but a better percentage
            if (ad.priority == bestPriority && score == bestScore && ad.percentage > bestPercentage) {
                // Float scores must be exactly equal for this and the later tie-breaks to apply.
                replacePickedAd = true
            }

            // An ad with no stats or zero requests counts as a 100% response rate.
            var adResponseRate = 100
            var pickedAdResponseRate = 100

            // Initialize statistic objects for both ads
            if (ad.priority == bestPriority && score == bestScore && ad.percentage == bestPercentage) {
                // A missing map entry gives null, which keeps the 100 default.
                val adStats = stats.totalNetworksStatistics[ad]
                var pickedAdStats: AdNetworkStatistics? = null

                if (pickedAd != null) {
                    pickedAdStats = stats.totalNetworksStatistics[pickedAd]
                }

                if (adStats != null && adStats.numRequests > 0) {
                    // Integer percent, rounded down: 3 responses to 7 requests gives 42.
                    adResponseRate = 100 * adStats.numResponses / adStats.numRequests
                }
                if (pickedAdStats != null && pickedAdStats.numRequests > 0) {
                    pickedAdResponseRate = 100 * pickedAdStats.numResponses / pickedAdStats.numRequests
                }
                if (adResponseRate > pickedAdResponseRate) {
                    replacePickedAd = true
                }
            }

            // If we have the same priority, score, percentage and response rate
            if (ad.priority == bestPriority &&
                score == bestScore &&
                ad.percentage == bestPercentage &&
                adResponseRate == pickedAdResponseRate
            ) {
                // The older last try wins; an equal timestamp keeps the earlier config in the
                // list.
                if (ad.lastTryTimestamp < bestTimestamp) {
                    replacePickedAd = true
                }
            }

            // All best values move together, so each later config is compared against the current
            // pick.
            if (replacePickedAd) {
                bestScore = score
                pickedAd = ad
                bestPercentage = ad.percentage
                bestPriority = ad.priority
                bestTimestamp = ad.lastTryTimestamp
            }
        }
        // Null when the list is empty or every config is skipped for a disabled network.
        return pickedAd
    }
}
