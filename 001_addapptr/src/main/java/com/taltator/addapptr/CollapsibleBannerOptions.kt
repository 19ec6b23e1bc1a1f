package com.taltator.addapptr

/**
 * Both fields are read-only, so an instance cannot change after construction.
 */
class CollapsibleBannerOptions {
    enum class CollapsiblePosition constructor(val value: String) {
        TOP("top"),
        BOTTOM("bottom")
    }

    public val position: CollapsiblePosition

    /**
     * Minimum amount of time that needs to pass between two Collapsible Ad displays.
     * If <= 0 then no delay is applied between two Collapsible Ad displays.
     *
     * Default: 0s
     */
    public val minDelayInSeconds: Int

    /**
     * The delay defaults to 0, so no delay is applied between two Collapsible Ad displays.
     */
    constructor(position: CollapsiblePosition) : this(position, 0)

    constructor(position: CollapsiblePosition, minDelayInSeconds: Int) {
        this.position = position
        this.minDelayInSeconds = minDelayInSeconds
    }
}
