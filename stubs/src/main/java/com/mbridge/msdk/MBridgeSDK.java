// Stand-in for the Mintegral SDK's MBridgeSDK: only the members this project calls.
package com.mbridge.msdk;

import android.content.Context;

import java.util.Map;

public interface MBridgeSDK {
    Map<String, String> getMBConfigurationMap(String appId, String appKey);

    void setDoNotTrackStatus(Context context, boolean doNotTrack);

    void setConsentStatus(Context context, int status);

    void init(Map<String, String> configuration, Context context);

    void setCoppaStatus(Context context, boolean coppa);
}
