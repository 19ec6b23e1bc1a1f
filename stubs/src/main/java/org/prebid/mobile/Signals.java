// Stand-in for Prebid Mobile's Signals: only the members this project calls.
package org.prebid.mobile;

/** OpenRTB video signal values. */
public final class Signals {
    private Signals() {
    }

    /** How a video starts playing. */
    public enum PlaybackMethod {
        AutoPlaySoundOn,
        AutoPlaySoundOff
    }

    /** The video protocols a player supports. */
    public enum Protocols {
        VAST_2_0,
        VAST_3_0
    }
}
