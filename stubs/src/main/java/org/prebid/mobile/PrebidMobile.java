// Stand-in for Prebid Mobile's PrebidMobile: only the members this project calls.
package org.prebid.mobile;

import android.content.Context;

/** Global Prebid settings: context, server account, server host and timeout. */
public final class PrebidMobile {
    private static Context applicationContext;
    private static String prebidServerAccountId = "";
    private static Host prebidServerHost = Host.CUSTOM;
    private static int timeoutMillis = 2000;

    private PrebidMobile() {
    }

    public static synchronized void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static synchronized String getPrebidServerAccountId() {
        return prebidServerAccountId;
    }

    public static synchronized void setPrebidServerHost(Host host) {
        prebidServerHost = host;
    }

    public static synchronized Host getPrebidServerHost() {
        return prebidServerHost;
    }

    /**
     * The timeout is only stored; fetchDemand here never waits on it, while Prebid Mobile uses it
     * to cap the auction.
     */
    public static synchronized void setTimeoutMillis(int timeout) {
        timeoutMillis = timeout;
    }

    public static synchronized int getTimeoutMillis() {
        return timeoutMillis;
    }
}
