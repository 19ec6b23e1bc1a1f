// Stand-in for the ironSource SDK's IronSourceSegment: only the members this project calls.
package com.ironsource.mediationsdk;

/** User attributes that ads can be targeted with. */
public class IronSourceSegment {
    private int age = -1;
    private String gender;

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }
}
