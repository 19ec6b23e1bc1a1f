// Stand-in for Google Play services' GoogleApiAvailability: only the members this project calls.
package com.google.android.gms.common;

import android.content.Context;

/** Tells whether Play services can be used; with the stand-ins on the class path they always can. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS for any context, SERVICE_MISSING for none. */
    public int isGooglePlayServicesAvailable(Context context) {
        return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
