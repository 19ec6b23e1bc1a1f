// Stand-in for the Unity Ads SDK's BannerErrorInfo: only the members this project calls.
package com.unity3d.services.banners;

/** Why a banner failed to load. */
public class BannerErrorInfo {
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BannerErrorInfo{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
