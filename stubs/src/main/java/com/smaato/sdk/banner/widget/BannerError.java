// Stand-in for the Smaato SDK's BannerError: only the members this project calls.
package com.smaato.sdk.banner.widget;

public enum BannerError {
    INVALID_REQUEST
}
