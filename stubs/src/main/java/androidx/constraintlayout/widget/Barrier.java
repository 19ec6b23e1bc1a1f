// Stand-in for androidx.constraintlayout's Barrier: only the members this project calls.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty marker view; it draws nothing and constrains nothing. */
public class Barrier extends View {

  /**
   * Extends View directly; the library's Barrier extends ConstraintHelper.
   */
  public Barrier(Context context) {
    super(context);
  }

  public Barrier(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
