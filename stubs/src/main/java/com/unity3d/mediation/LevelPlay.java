// Stand-in for the LevelPlay (ironSource) SDK's LevelPlay: only the members this project calls.
package com.unity3d.mediation;

/** Entry point of the LevelPlay SDK; here only its version. */
public final class LevelPlay {
    private LevelPlay() {}

    public static String getSdkVersion() {
        // A fixed string here, whatever SDK is linked.
        return "8.0.0";
    }
}
