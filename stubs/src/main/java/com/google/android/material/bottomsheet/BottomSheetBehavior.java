// Stand-in for the Material Components library's BottomSheetBehavior: only the members this project calls.
package com.google.android.material.bottomsheet;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds a bottom sheet's state and peek height. It only records the values; nothing is animated
 * or dragged.
 */
public class BottomSheetBehavior<V extends View> {

  /** The sheet is fully open. */
  public static final int STATE_EXPANDED = 3;

  /** The starting state: the sheet shows only its peek height. */
  private static final int STATE_COLLAPSED = 4;
  /** The starting peek height, meaning "chosen automatically". */
  private static final int PEEK_HEIGHT_AUTO = -1;

  /** One behavior per sheet view, so from() always returns the same one for a view. */
  private static final Map<View, BottomSheetBehavior<?>> BEHAVIORS = new WeakHashMap<>();

  private int state = STATE_COLLAPSED;
  private int peekHeight = PEEK_HEIGHT_AUTO;

  /** Returns the behavior of view, creating it on first use. */
  @NonNull
  @SuppressWarnings("unchecked")
  public static <V extends View> BottomSheetBehavior<V> from(@NonNull V view) {
    if (view == null) {
      throw new IllegalArgumentException("view may not be null");
    }
    // The library throws IllegalArgumentException unless the view sits in a CoordinatorLayout with
    // this behavior; here any view gets one, made on first use.
    synchronized (BEHAVIORS) {
      BottomSheetBehavior<?> behavior = BEHAVIORS.get(view);
      if (behavior == null) {
        behavior = new BottomSheetBehavior<V>();
        BEHAVIORS.put(view, behavior);
      }
      return (BottomSheetBehavior<V>) behavior;
    }
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getPeekHeight() {
    return peekHeight;
  }

  public void setPeekHeight(int peekHeight) {
    this.peekHeight = peekHeight;
  }
}
