// Stand-in for the Gravite RTB SDK's RTBGender: only the members this project calls.
package com.rtb.sdk;

public enum RTBGender {
    MALE,
    FEMALE,
    OTHER
}
