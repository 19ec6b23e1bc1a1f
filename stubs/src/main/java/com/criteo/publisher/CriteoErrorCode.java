// Stand-in for the Criteo SDK's CriteoErrorCode: only the members this project calls.
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_INVALID_REQUEST,
    ERROR_CODE_NO_FILL
}
