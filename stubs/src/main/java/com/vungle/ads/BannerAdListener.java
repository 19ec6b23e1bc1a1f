// Stand-in for the Vungle SDK's BannerAdListener: only the members this project calls.
package com.vungle.ads;

/** Reports a banner's load and interactions. */
public interface BannerAdListener extends BaseAdListener {}
