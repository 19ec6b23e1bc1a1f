// Stand-in for the Xandr (AppNexus) SDK's ANClickThroughAction: only the members this project calls.
package com.appnexus.opensdk;

public enum ANClickThroughAction {
    OPEN_DEVICE_BROWSER
}
