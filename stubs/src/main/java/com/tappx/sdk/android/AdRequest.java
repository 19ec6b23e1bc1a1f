// Stand-in for the Tappx SDK's AdRequest: only the members this project calls.
package com.tappx.sdk.android;

public class AdRequest {

    public enum Gender {
        MALE,
        FEMALE,
        OTHER
    }

    private Gender gender;
    private int yearOfBirth;

    public AdRequest gender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdRequest yearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
        return this;
    }
}
