// Stand-in for the FeedAd SDK's FeedAdConfig: only the members this project calls.
package com.feedad.android;

public class FeedAdConfig {

    public enum UserGender {
        Male,
        Female,
        Unknown
    }

    private final String userId;
    private final UserGender userGender;
    private final int userAge;

    private FeedAdConfig(Builder builder) {
        this.userId = builder.userId;
        this.userGender = builder.userGender;
        this.userAge = builder.userAge;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String userId;
        private UserGender userGender = UserGender.Unknown;
        private int userAge;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserGender(UserGender gender) {
            this.userGender = gender;
            return this;
        }

        public Builder setUserAge(int age) {
            this.userAge = age;
            return this;
        }

        public FeedAdConfig build() {
            return new FeedAdConfig(this);
        }
    }
}
