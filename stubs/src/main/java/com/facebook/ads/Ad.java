// Stand-in for Meta Audience Network's Ad: only the members this project calls.
package com.facebook.ads;

/** What every Audience Network ad object is. */
public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
