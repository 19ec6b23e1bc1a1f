// Stand-in for the Huawei Ads SDK's VideoOperator: only the members this project calls.
package com.huawei.hms.ads;

public class VideoOperator {

    private final boolean hasVideo;

    public VideoOperator(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
