/*
 * Immutable pair of strings the SDK passes on when a rewarded ad grants its reward.
 */
package com.taltator.addapptr

/**
 * The reward a network grants for a watched rewarded ad, as the network names it.
 */
class AATKitReward(val name: String, val value: String) {
    override fun toString(): String = "AATKitReward(name=$name, value=$value)"
}
