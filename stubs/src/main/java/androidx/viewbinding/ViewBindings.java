// Stand-in for androidx.viewbinding's ViewBindings: only the members this project calls.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Lookup helper used by the generated binding classes. */
public final class ViewBindings {

  private ViewBindings() {}

  /**
   * Returns the first view with the given id found below rootView (rootView itself is not
   * matched), searching its children in order and each child's whole subtree, or null when there
   * is none or rootView is not a ViewGroup.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(@NonNull View rootView, @IdRes int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    int count = group.getChildCount();
    for (int i = 0; i < count; i++) {
      View found = group.getChildAt(i).findViewById(id);
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
