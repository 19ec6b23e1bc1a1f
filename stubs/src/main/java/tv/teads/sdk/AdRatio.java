// Stand-in for the Teads SDK's AdRatio: only the members this project calls.
package tv.teads.sdk;

public class AdRatio {

    private final int width;
    private final int height;

    public AdRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The height that keeps this ratio at the given width. */
    public int calculateHeight(int width) {
        if (this.width <= 0) return 0;
        return Math.round(width * (float) height / this.width);
    }
}
