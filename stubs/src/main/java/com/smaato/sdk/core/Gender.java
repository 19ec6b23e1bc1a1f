// Stand-in for the Smaato SDK's Gender: only the members this project calls.
package com.smaato.sdk.core;

public enum Gender {
    MALE, FEMALE
}
