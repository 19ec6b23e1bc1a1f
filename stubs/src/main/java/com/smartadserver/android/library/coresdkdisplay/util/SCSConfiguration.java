// Stand-in for the Smart AdServer SDK's SCSConfiguration: only the members this project calls.
package com.smartadserver.android.library.coresdkdisplay.util;

public class SCSConfiguration {

    /** Thrown when the SDK cannot be configured, e.g. for a site id that is not positive. */
    public static class ConfigurationException extends Exception {
        public ConfigurationException(String message) {
            super(message);
        }
    }
}
