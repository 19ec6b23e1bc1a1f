/*
 * Holds typed references to the ten child views of the aatkit_debug_shake_dialog layout, whose
 * root is a LinearLayout: three logo images, their three containers, three header texts and a
 * message text. Both inflate methods end in bind, and bind can also be given an already inflated
 * root. bind looks up each ID in a fixed order, returns a fully populated instance only when all
 * are present, and otherwise throws and names the first absent ID. All fields are final and are
 * set once by the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitDebugShakeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  @NonNull
  public final TextView debugDialogMessage;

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

  private AatkitDebugShakeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull TextView debugDialogMessage,
      @NonNull TextView headerCenter, @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.debugDialogMessage = debugDialogMessage;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
  }

  /**
   * Hands back the LinearLayout given to bind, not a copy or a wrapper, so changes to it show in
   * the displayed hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AatkitDebugShakeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent and without parent-derived layout params; the caller
    // decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitDebugShakeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout's root even when a parent is
    // given, and the parent only shapes the layout params.
    View root = inflater.inflate(R.layout.aatkit_debug_shake_dialog, parent, false);
    // A true attachToParent with a null parent fails at addView, so the flag must go with a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AatkitDebugShakeDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Because id is reassigned before each lookup, a break leaves it holding the ID that failed.
    // For example, if only header_left is absent, the three image lookups, debugDialogMessage and
    // header_center succeed, header_left breaks out, and the remaining four IDs are never looked
    // up.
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

      id = R.id.debugDialogMessage;
      TextView debugDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (debugDialogMessage == null) {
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

      // Runs only after all ten lookups succeed; a root passed to bind that is not a LinearLayout
      // makes this cast throw ClassCastException.
      return new AatkitDebugShakeDialogBinding((LinearLayout) rootView, appLogoCenter, appLogoLeft,
          appLogoRight, debugDialogMessage, headerCenter, headerLeft, headerRight, logoCenter,
          logoLeft, logoRight);
    }
    // Reports the resource name, e.g. com.taltator.addapptr:id/header_left, so the failure
    // points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break from the labelled block reaches this point, because the path where every view
    // is found returns inside the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
