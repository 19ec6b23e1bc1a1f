// Stand-in for Google Play services' ConnectionResult: only the members this project calls.
package com.google.android.gms.common;

/** Result codes of Play services checks. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
