// Stand-in for the Smaato SDK's KeyValuePairs: only the members this project calls.
package com.smaato.sdk.core.ad;

import java.util.HashMap;
import java.util.Map;

public final class KeyValuePairs {
    private final Map<String, String> values = new HashMap<>();

    public KeyValuePairs() {
    }

    public void setTargetingValue(String key, String value) {
        values.put(key, value);
    }
}
