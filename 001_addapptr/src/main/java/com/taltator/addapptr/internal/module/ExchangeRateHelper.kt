/*
 * Holds a process-wide, mutable map of exchange-rate rules per currency, null until something
 * assigns it.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.PriceInfo

object ExchangeRateHelper {

    var exchangeRateRules : Map<PriceInfo.Currency, Double>? = null
}
