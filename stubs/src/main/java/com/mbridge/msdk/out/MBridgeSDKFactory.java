// Stand-in for the Mintegral SDK's MBridgeSDKFactory: only the members this project calls.
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

import java.util.HashMap;
import java.util.Map;

public final class MBridgeSDKFactory {
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";

    private static final MBridgeSDK SDK = new StandInSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    private static final class StandInSDK implements MBridgeSDK {
        private volatile Map<String, String> configuration;
        private volatile boolean doNotTrack;
        private volatile int consentStatus = -1;
        private volatile boolean coppa;

        @Override
        public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_APP_ID, appId);
            map.put(KEY_APP_KEY, appKey);
            return map;
        }

        @Override
        public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
            this.doNotTrack = doNotTrack;
        }

        @Override
        public void setConsentStatus(Context context, int status) {
            this.consentStatus = status;
        }

        @Override
        public void init(Map<String, String> configuration, Context context) {
            // The map is only kept and nothing starts, whereas the Mintegral SDK initialises
            // itself from the app ID and key in it.
            this.configuration = configuration;
        }

        @Override
        public void setCoppaStatus(Context context, boolean coppa) {
            this.coppa = coppa;
        }
    }
}
