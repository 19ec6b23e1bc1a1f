// Stand-in for the SuperAwesome SDK's SABumperPage: only the members this project calls.
package tv.superawesome.lib.sabumperpage;

import android.graphics.drawable.Drawable;

public class SABumperPage {

    private static volatile String appName;
    private static volatile Drawable logo;

    public static void overrideName(String name) {
        appName = name;
    }

    public static void overrideLogo(Drawable drawable) {
        logo = drawable;
    }
}
