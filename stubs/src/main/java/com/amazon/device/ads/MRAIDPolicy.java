// Stand-in for the Amazon Publisher Services SDK's MRAIDPolicy: only the members this project calls.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
