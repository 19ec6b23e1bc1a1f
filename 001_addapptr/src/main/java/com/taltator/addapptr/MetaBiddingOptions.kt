package com.taltator.addapptr

/**
* Meta (Facebook) Bidding configuration.
*/
public data class MetaBiddingOptions(var platformId: String)
