// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveErrorCode: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    SDK_NOT_INITIALIZED,
    INVALID_INPUT,
    NO_FILL,
    SPOT_DESTROYED
}
