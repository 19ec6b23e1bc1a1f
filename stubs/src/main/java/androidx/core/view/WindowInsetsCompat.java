// Stand-in for androidx core's WindowInsetsCompat: only the members this project calls.
package androidx.core.view;

import android.os.Build;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/** Wraps the platform's WindowInsets. */
public class WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    WindowInsets toWindowInsets() {
        return insets;
    }

    /** The insets of the types in {@code typeMask} (a {@link Type} value). */
    @SuppressWarnings("deprecation")
    public Insets getInsets(int typeMask) {
        // Only the system-bar bit is read here; androidx also answers other types, such as the
        // keyboard's.
        if ((typeMask & Type.SYSTEM_BARS) == 0 || insets == null) {
            return Insets.of(0, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets platform = insets.getInsets(WindowInsets.Type.systemBars());
            return Insets.of(platform.left, platform.top, platform.right, platform.bottom);
        }
        return Insets.of(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    public static final class Type {
        static final int SYSTEM_BARS = 1;

        private Type() {
        }

        public static int systemBars() {
            return SYSTEM_BARS;
        }
    }
}
