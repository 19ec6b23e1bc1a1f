// Stand-in for the Display.io SDK's AdUnitType: only the members this project calls.
package com.brandio.ads.ads;

public enum AdUnitType {
    INLINE,
    INTERSCROLLER
}
