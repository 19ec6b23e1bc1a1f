// Stand-in for Prebid Mobile's Host: only the members this project calls.
package org.prebid.mobile;

/** A Prebid server: two known hosts and CUSTOM, whose URL the app sets. */
public class Host {
    /**
     * Both URLs use the reserved .invalid domain, unlike the Prebid Mobile hosts.
     */
    public static final Host APPNEXUS = new Host("https://appnexus.prebid-server.invalid/openrtb2/auction");
    public static final Host RUBICON = new Host("https://rubicon.prebid-server.invalid/openrtb2/auction");
    public static final Host CUSTOM = new Host("");

    private String hostUrl;

    private Host(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }
}
