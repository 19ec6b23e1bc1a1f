// Stand-in for the Criteo SDK's ContextData: only the members this project calls.
package com.criteo.publisher.context;

import java.util.HashMap;
import java.util.Map;

public class ContextData {
    private final Map<String, Object> data = new HashMap<>();

    public ContextData set(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
