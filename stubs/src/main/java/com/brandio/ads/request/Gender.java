// Stand-in for the Display.io SDK's Gender: only the members this project calls.
package com.brandio.ads.request;

public enum Gender {
    M,
    F,
    O
}
