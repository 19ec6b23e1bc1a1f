// Stand-in for Google Play services' AppSet: only the members this project calls.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Entry point of the app set id; the id is a UUID derived from the app's package name, app scope. */
public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> {
            if (context == null) {
                return Task.forException(new IllegalArgumentException("context is null"));
            }
            // Unlike Play services, this gives every install of the same package the same id, on
            // any device.
            String seed = "app-set-id:" + context.getPackageName();
            String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            return Task.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        };
    }
}
