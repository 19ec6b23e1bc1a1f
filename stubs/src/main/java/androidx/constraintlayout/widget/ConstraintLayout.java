// Stand-in for androidx.constraintlayout's ConstraintLayout: only the members this project calls.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Lays its children out top to bottom, one below the other; constraints are not supported. The two
 * constructors are the ones code and LayoutInflater use.
 */
public class ConstraintLayout extends LinearLayout {

  public ConstraintLayout(Context context) {
    super(context);
    // Children get LinearLayout.LayoutParams, not the library's ConstraintLayout.LayoutParams.
    setOrientation(VERTICAL);
  }

  public ConstraintLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }
}
