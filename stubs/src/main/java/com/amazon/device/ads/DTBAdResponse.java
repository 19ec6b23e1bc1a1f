// Stand-in for the Amazon Publisher Services SDK's DTBAdResponse: only the members this project calls.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    /**
     * Built from the slot UUID, not from a served creative.
     */
    public String getCrid() {
        return "crid-" + size.getSlotUUID();
    }

    String getPricePoint() {
        return size.getWidth() + "x" + size.getHeight() + "p1";
    }

    String getBidInfo() {
        return "bid:" + size.getSlotUUID() + ":" + size.getWidth() + "x" + size.getHeight();
    }
}
