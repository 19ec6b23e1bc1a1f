/*
 * Holds typed references to the views of the aatkit_debug_shake_dialog_with_recycler_view layout,
 * whose root is a LinearLayout: three logo images in three containers, three header texts and a
 * RecyclerView. Callers get an instance from either inflate method or by handing an inflated root
 * to bind, which both inflate paths end in. bind requires all ten child IDs to be present, checks
 * them in a fixed order and throws naming the first one that is absent. The instance never changes
 * once built, since every field is final and assigned only in the private constructor.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitDebugShakeDialogWithRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  @NonNull
  public final TextView headerCenter;

  @NonNull
  public final TextView headerLeft;

  @NonNull
  public final TextView headerRight;

  @NonNull
  public final ConstraintLayout logoCenter;

  @NonNull
  public final ConstraintLayout logoLeft;

  @NonNull
  public final ConstraintLayout logoRight;

  /**
   * The one child outside the logo and header group; bind only checks that it exists, so filling
   * it with items is left to the caller.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so every instance comes from bind, with each view already confirmed non-null.
   */
  private AatkitDebugShakeDialogWithRecyclerViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull TextView headerCenter, @NonNull TextView headerLeft,
      @NonNull TextView headerRight, @NonNull ConstraintLayout logoCenter,
      @NonNull ConstraintLayout logoLeft, @NonNull ConstraintLayout logoRight,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AatkitDebugShakeDialogWithRecyclerViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the returned root is
    // detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitDebugShakeDialogWithRecyclerViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout's root; a non-null parent
    // still supplies its layout params.
    View root = inflater.inflate(R.layout.aatkit_debug_shake_dialog_with_recycler_view, parent, false);
    // parent is dereferenced without a check here, so attachToParent true requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AatkitDebugShakeDialogWithRecyclerViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in the order written, and id always holds the ID being tried, so the first
    // failure is the one reported. For example, a layout lacking both header_left and
    // recycler_view reports header_left, because recycler_view is checked last and is never
    // reached.
    missingId: {
      id = R.id.app_logo_center;
      ImageView appLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (appLogoCenter == null) {
        break missingId;
      }

      id = R.id.app_logo_left;
      ImageView appLogoLeft = ViewBindings.findChildViewById(rootView, id);
      if (appLogoLeft == null) {
        break missingId;
      }

      id = R.id.app_logo_right;
      ImageView appLogoRight = ViewBindings.findChildViewById(rootView, id);
      if (appLogoRight == null) {
        break missingId;
      }

      id = R.id.header_center;
      TextView headerCenter = ViewBindings.findChildViewById(rootView, id);
      if (headerCenter == null) {
        break missingId;
      }

      id = R.id.header_left;
      TextView headerLeft = ViewBindings.findChildViewById(rootView, id);
      if (headerLeft == null) {
        break missingId;
      }

      id = R.id.header_right;
      TextView headerRight = ViewBindings.findChildViewById(rootView, id);
      if (headerRight == null) {
        break missingId;
      }

      id = R.id.logo_center;
      ConstraintLayout logoCenter = ViewBindings.findChildViewById(rootView, id);
      if (logoCenter == null) {
        break missingId;
      }

      id = R.id.logo_left;
      ConstraintLayout logoLeft = ViewBindings.findChildViewById(rootView, id);
      if (logoLeft == null) {
        break missingId;
      }

      id = R.id.logo_right;
      ConstraintLayout logoRight = ViewBindings.findChildViewById(rootView, id);
      if (logoRight == null) {
        break missingId;
      }

      // Checked last, so an absent RecyclerView is reported only when every logo and header view
      // exists.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The cast requires the root to be a
      // LinearLayout, and any other root type throws ClassCastException.
      return new AatkitDebugShakeDialogWithRecyclerViewBinding((LinearLayout) rootView, appLogoCenter,
          appLogoLeft, appLogoRight, headerCenter, headerLeft, headerRight, logoCenter, logoLeft,
          logoRight, recyclerView);
    }
    // Reports the resource name, e.g. com.taltator.addapptr:id/recycler_view, instead of the
    // integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break from the labelled block reaches this throw, since a complete set of views
    // returns inside the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
