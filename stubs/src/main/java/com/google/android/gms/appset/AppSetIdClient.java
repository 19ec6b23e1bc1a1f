// Stand-in for Google Play services' AppSetIdClient: only the members this project calls.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

/** Hands out the app set id. */
public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
