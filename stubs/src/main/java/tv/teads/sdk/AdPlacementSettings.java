// Stand-in for the Teads SDK's AdPlacementSettings: only the members this project calls.
package tv.teads.sdk;

public class AdPlacementSettings {

    private final boolean debug;

    private AdPlacementSettings(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder enableDebug() {
            debug = true;
            return this;
        }

        public AdPlacementSettings build() {
            return new AdPlacementSettings(debug);
        }
    }
}
