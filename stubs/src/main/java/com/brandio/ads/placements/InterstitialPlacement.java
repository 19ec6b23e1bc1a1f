// Stand-in for the Display.io SDK's InterstitialPlacement: only the members this project calls.
package com.brandio.ads.placements;

public class InterstitialPlacement extends Placement {

    public InterstitialPlacement(String id) {
        super(id);
    }
}
