// Stand-in for androidx core's ViewCompat: only the members this project calls.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    /** The listener is called instead of the view's own inset handling; null removes it. */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets));
            return result == null ? null : result.toWindowInsets();
        });
    }
}
