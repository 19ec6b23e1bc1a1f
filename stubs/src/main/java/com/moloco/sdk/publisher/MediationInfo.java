// Stand-in for the Moloco SDK's MediationInfo: only the members this project calls.
package com.moloco.sdk.publisher;

public final class MediationInfo {
    private final String name;

    public MediationInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
