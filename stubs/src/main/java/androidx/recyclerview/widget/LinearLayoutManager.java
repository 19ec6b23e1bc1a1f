// Stand-in for androidx.recyclerview's LinearLayoutManager: only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Places a RecyclerView's rows in one line, top to bottom when VERTICAL. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

  /** Rows top to bottom; the same value as LinearLayout.VERTICAL. */
  public static final int VERTICAL = LinearLayout.VERTICAL;

  /** LinearLayout.VERTICAL or LinearLayout.HORIZONTAL. */
  final int orientation;
  /** When true, the last item comes first. */
  final boolean reverseLayout;

  /**
   * Only this constructor, and no HORIZONTAL constant, unlike the library's LinearLayoutManager.
   */
  public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
      throw new IllegalArgumentException("invalid orientation: " + orientation);
    }
    this.orientation = orientation;
    this.reverseLayout = reverseLayout;
  }
}
