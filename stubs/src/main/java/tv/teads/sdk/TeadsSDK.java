// Stand-in for the Teads SDK's TeadsSDK entry point: only the members this project calls.
package tv.teads.sdk;

import android.content.Context;

public class TeadsSDK {

    private static final String SDK_VERSION = "5.0.0";

    public static InReadAdPlacement createInReadPlacement(Context context, int placementId, AdPlacementSettings settings) {
        return new InReadAdPlacement(context, placementId, settings);
    }

    /**
     * Fixed string, not the linked Teads library's version.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
