// Stand-in for androidx WorkManager's Data: only the members this project calls.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Immutable key/value input of a work request. */
public final class Data {
    private final Map<String, String> values;

    private Data(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        return values.get(key);
    }

    public static final class Builder {
        private final Map<String, String> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * No size limit here; the library's build() throws IllegalStateException above
         * Data.MAX_DATA_BYTES.
         */
        public Data build() {
            return new Data(values);
        }
    }
}
