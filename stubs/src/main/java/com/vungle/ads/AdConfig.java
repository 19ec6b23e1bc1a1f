// Stand-in for the Vungle SDK's AdConfig: only the members this project calls.
package com.vungle.ads;

/** Options for a fullscreen ad; the project uses the defaults. */
public class AdConfig {
    public AdConfig() {}
}
