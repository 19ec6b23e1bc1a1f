package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo

/**
 * The seller's identity for the supply chain object, from the account rules.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SupplyChainData(val domain: String, val accountId: String)
