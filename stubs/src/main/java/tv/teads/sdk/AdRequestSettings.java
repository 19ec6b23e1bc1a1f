// Stand-in for the Teads SDK's AdRequestSettings: only the members this project calls.
package tv.teads.sdk;

public class AdRequestSettings {

    private AdRequestSettings() {
    }

    public static class Builder {
        public AdRequestSettings build() {
            return new AdRequestSettings();
        }
    }
}
