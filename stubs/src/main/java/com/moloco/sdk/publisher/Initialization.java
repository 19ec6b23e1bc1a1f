// Stand-in for the Moloco SDK's Initialization: only the members this project calls.
package com.moloco.sdk.publisher;

public enum Initialization {
    SUCCESS,
    FAILURE
}
