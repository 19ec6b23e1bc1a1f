// Stand-in for the Unity Ads SDK's MetaData: only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Key/value settings that take effect for the SDK once committed. */
public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {}

    /** Stores value under key until commit; returns false for a null key. */
    public boolean set(String key, Object value) {
        if (key == null) {
            return false;
        }
        entries.put(key, value);
        return true;
    }

    /** Hands the stored values to the SDK, later values replacing earlier ones. */
    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }

    /** The value last committed under key, or null. */
    public static Object getCommitted(String key) {
        synchronized (committed) {
            return committed.get(key);
        }
    }
}
