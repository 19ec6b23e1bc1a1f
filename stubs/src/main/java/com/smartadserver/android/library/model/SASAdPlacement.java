// Stand-in for the Smart AdServer SDK's SASAdPlacement: only the members this project calls.
package com.smartadserver.android.library.model;

public class SASAdPlacement {

    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final String keywordTargeting;
    private final String supplyChainObjectString;

    public SASAdPlacement(int siteId, String pageId, int formatId, String keywordTargeting, String supplyChainObjectString) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.supplyChainObjectString = supplyChainObjectString;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getPageId() {
        return pageId;
    }

    public int getFormatId() {
        return formatId;
    }

    public String getKeywordTargeting() {
        return keywordTargeting;
    }

    public String getSupplyChainObjectString() {
        return supplyChainObjectString;
    }

    /** Returns why this placement cannot be served, or null when it can. */
    public String validationError() {
        if (siteId <= 0) return "Invalid site id: " + siteId;
        if (pageId == null || pageId.isEmpty()) return "Empty page id";
        if (formatId <= 0) return "Invalid format id: " + formatId;
        return null;
    }
}
