package com.taltator.addapptr

import com.taltator.addapptr.internal.module.Logger

/**
 * Configuration class for global Banner related settings one can change before Banner Placement
 * is ready to be used.
 */
class BannerConfiguration {

    /**
     * The number of scheduledWorkers thread used for managing banner ad reloads
     */
    var numberOfWorkers = 3
        set(value) {
            // Zero and negative counts are rejected with an error log and the previous value is
            // kept. The default of 3 therefore stands until a positive value is assigned.
            if (value > 0) {
                field = value
            } else {
                Logger.e(AATKit::class.java, "Number of workers must be greater than 0.")
            }
        }

    /**
     * When set to YES, Ad Space is not counted automatically.
     * If YES, it's required to call [AutoLoadSingleSizeBannerPlacement.countAdSpace] manually.
     * (Changing this value after the initialization of the SDK is not supported)
     */
    var isManualAdSpaceCounting = false

    /**
     * Collapsible Banner Options
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions? = null

    /**
     * Creates a new instance of [BannerConfiguration] with default settings
     */
    constructor() {}

    /**
     * Create an independent copy of an existing [BannerConfiguration].
     *
     * @param configuration - Configuration you want to copy
     */
    constructor(configuration: BannerConfiguration) {
        // This assignment also goes through the setter. The source can only hold a positive count,
        // so the check always passes here.
        numberOfWorkers = configuration.numberOfWorkers
        isManualAdSpaceCounting = configuration.isManualAdSpaceCounting
        collapsibleBannerOptions = configuration.collapsibleBannerOptions
    }

    /**
     * The hex identity hash tells apart instances whose settings are equal.
     */
    override fun toString(): String {
        return "BannerConfiguration{" +
                "numberOfWorkers=" + numberOfWorkers +
                ", manualAdSpaceCounting=" + isManualAdSpaceCounting +
                ", @" + Integer.toHexString(this.hashCode()) +
                '}'
    }
}
