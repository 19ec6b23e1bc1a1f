// Stand-in for the Smart AdServer SDK's SASAdStatus: only the members this project calls.
package com.smartadserver.android.library.model;

public enum SASAdStatus {
    NOT_AVAILABLE,
    LOADING,
    READY,
    SHOWING
}
