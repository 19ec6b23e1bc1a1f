package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupplyChainData

/**
 * Object holding the parent and child account mappings of the ad networks.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AccountRulesManager {
    /**
     * Variable holding information about mapping the networks to the parent accounts, where the
     * key is the network and value is parent account id.
     */
    private var parentAccounts: Map<AdNetwork, String>? = null

    /**
     * Variable holding information about mapping the networks to the child accounts, where the
     * key is the network and value is the child account id.
     */
    private var childAccounts: Map<AdNetwork, String>? = null

    /**
     * Variable holding information about supply chain for given publisher.
     */
    var supplyChainData: SupplyChainData? = null
        private set

    /**
     * Replaces all three values together; passing null for supplyChainData clears any earlier
     * supply chain.
     */
    fun update(
        parentAccounts: Map<AdNetwork, String>,
        childAccounts: Map<AdNetwork, String>, supplyChainData: SupplyChainData?
    ) {
        this.parentAccounts = parentAccounts
        this.childAccounts = childAccounts
        this.supplyChainData = supplyChainData
    }

    /**
     * Method obtaining the child account of given parent account on selected network.
     * @param network - network on which we expect the account result
     * @param parentAccountId - id of parent account for which the child account will be found
     * @return Result of searching or null if not found. Result is also null if either the
     *  parent or the child account mapping has not been set.
     */
    fun getChildAccountId(network: AdNetwork, parentAccountId: String): String? {
        // Both maps must have been set by update; before that, every lookup returns null.
        childAccounts ?: return null
        parentAccounts ?: return null
        // The child id is returned only when this network's parent id equals parentAccountId
        // exactly. A network with a child entry but no parent entry yields null.
        return if (parentAccounts!![network] != null && parentAccounts!![network] == parentAccountId) {
            childAccounts!![network]
        } else null
    }
}
