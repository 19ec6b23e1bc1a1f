// Stand-in for the AppConsent CMP library ACConfiguration: only the members this project calls.
package com.sfbx.appconsentv3.ui.model;

public class ACConfiguration {
    private final boolean forceApplyGDPR;
    private final boolean fullScreenMode;
    private final boolean validationButtonsVertical;

    private ACConfiguration(Builder builder) {
        this.forceApplyGDPR = builder.forceApplyGDPR;
        this.fullScreenMode = builder.fullScreenMode;
        this.validationButtonsVertical = builder.validationButtonsVertical;
    }

    public boolean isForceApplyGDPR() {
        return forceApplyGDPR;
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public boolean isValidationButtonsVertical() {
        return validationButtonsVertical;
    }

    public static class Builder {
        private boolean forceApplyGDPR;
        private boolean fullScreenMode;
        private boolean validationButtonsVertical;

        public Builder setForceApplyGDPR(boolean forceApplyGDPR) {
            this.forceApplyGDPR = forceApplyGDPR;
            return this;
        }

        public Builder setFullScreenMode(boolean fullScreenMode) {
            this.fullScreenMode = fullScreenMode;
            return this;
        }

        public Builder setNeedToDisplayValidationButtonsVertically(boolean vertical) {
            this.validationButtonsVertical = vertical;
            return this;
        }

        public ACConfiguration build() {
            return new ACConfiguration(this);
        }
    }
}
