// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveUserConfig: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveUserConfig {
    public enum Gender {
        MALE,
        FEMALE
    }

    private Gender gender;

    public InneractiveUserConfig setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public Gender getGender() {
        return gender;
    }
}
