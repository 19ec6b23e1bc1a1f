// Stand-in for the Smart AdServer SDK's SASConfiguration: only the members this project calls.
package com.smartadserver.android.library.util;

import android.content.Context;

import com.smartadserver.android.library.coresdkdisplay.util.SCSConfiguration;

public class SASConfiguration {

    private static final SASConfiguration SHARED = new SASConfiguration();

    private volatile int siteId;
    private volatile boolean automaticLocationDetectionAllowed;
    private volatile boolean loggingEnabled;

    public static SASConfiguration getSharedInstance() {
        return SHARED;
    }

    public void configure(Context context, int siteId) throws SCSConfiguration.ConfigurationException {
        if (context == null) {
            throw new SCSConfiguration.ConfigurationException("Context must not be null");
        }
        if (siteId <= 0) {
            throw new SCSConfiguration.ConfigurationException("Invalid site id: " + siteId);
        }
        this.siteId = siteId;
    }

    public boolean isConfigured() {
        return siteId > 0;
    }

    /**
     * This flag and the logging flag are stored but never read in this stub, unlike the Smart SDK,
     * which acts on both.
     */
    public void setAutomaticLocationDetectionAllowed(boolean allowed) {
        this.automaticLocationDetectionAllowed = allowed;
    }

    public void setLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
    }
}
