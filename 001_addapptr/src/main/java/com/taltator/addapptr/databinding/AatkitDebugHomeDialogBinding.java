/*
 * Holds typed references to the views of the aatkit_debug_home_dialog layout, whose root is a
 * ScrollView, so callers can reach its logos, headers, message text, buttons and switches without
 * their own ID lookups. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or pass an already inflated root straight to bind. bind resolves
 * seventeen child views in a fixed order and builds the instance only when all of them are found;
 * otherwise it throws and names the first absent ID. Every field is final and is set once by the
 * private constructor, so an instance never changes after bind returns.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitDebugHomeDialogBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, kept private and exposed only through getRoot to satisfy the
   * ViewBinding contract.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView appLogoCenter;

  @NonNull
  public final ImageView appLogoLeft;

  @NonNull
  public final ImageView appLogoRight;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button consentButton;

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

  @NonNull
  public final Button placementButton;

  @NonNull
  public final Button shareToEmail;

  @NonNull
  public final Switch switchDebugLog;

  @NonNull
  public final Switch switchDeviceFilterRules;

  @NonNull
  public final Button thirdPartiesButton;

  /**
   * Private, so bind is the only way to build an instance, and every argument comes from a lookup
   * that succeeded.
   */
  private AatkitDebugHomeDialogBinding(@NonNull ScrollView rootView,
      @NonNull ImageView appLogoCenter, @NonNull ImageView appLogoLeft,
      @NonNull ImageView appLogoRight, @NonNull Button closeButton, @NonNull Button consentButton,
      @NonNull TextView debugDialogMessage, @NonNull TextView headerCenter,
      @NonNull TextView headerLeft, @NonNull TextView headerRight,
      @NonNull ConstraintLayout logoCenter, @NonNull ConstraintLayout logoLeft,
      @NonNull ConstraintLayout logoRight, @NonNull Button placementButton,
      @NonNull Button shareToEmail, @NonNull Switch switchDebugLog,
      @NonNull Switch switchDeviceFilterRules, @NonNull Button thirdPartiesButton) {
    this.rootView = rootView;
    this.appLogoCenter = appLogoCenter;
    this.appLogoLeft = appLogoLeft;
    this.appLogoRight = appLogoRight;
    this.closeButton = closeButton;
    this.consentButton = consentButton;
    this.debugDialogMessage = debugDialogMessage;
    this.headerCenter = headerCenter;
    this.headerLeft = headerLeft;
    this.headerRight = headerRight;
    this.logoCenter = logoCenter;
    this.logoLeft = logoLeft;
    this.logoRight = logoRight;
    this.placementButton = placementButton;
    this.shareToEmail = shareToEmail;
    this.switchDebugLog = switchDebugLog;
    this.switchDeviceFilterRules = switchDeviceFilterRules;
    this.thirdPartiesButton = thirdPartiesButton;
  }

  /**
   * Returns the same ScrollView that was passed to bind, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root gets no layout params from a parent and
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. The parent, when given, supplies layout params,
    // and attaching is done separately below, so the view handed to bind is the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.aatkit_debug_home_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a lookup fails the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static AatkitDebugHomeDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the next ID in id before its lookup, so a break leaves id set to the view
    // that failed. The lookups stop at the first absent view; for example, a layout lacking
    // close_button passes the three logo images, fails on close_button and reports it, and
    // consent_button and later IDs are never checked.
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

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.consent_button;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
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

      id = R.id.placement_button;
      Button placementButton = ViewBindings.findChildViewById(rootView, id);
      if (placementButton == null) {
        break missingId;
      }

      id = R.id.shareToEmail;
      Button shareToEmail = ViewBindings.findChildViewById(rootView, id);
      if (shareToEmail == null) {
        break missingId;
      }

      id = R.id.switch_debug_log;
      Switch switchDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugLog == null) {
        break missingId;
      }

      id = R.id.switch_device_filter_rules;
      Switch switchDeviceFilterRules = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceFilterRules == null) {
        break missingId;
      }

      id = R.id.third_parties_button;
      Button thirdPartiesButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartiesButton == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The cast throws ClassCastException if
      // rootView is not a ScrollView, which also applies to a root passed to bind directly.
      return new AatkitDebugHomeDialogBinding((ScrollView) rootView, appLogoCenter, appLogoLeft,
          appLogoRight, closeButton, consentButton, debugDialogMessage, headerCenter, headerLeft,
          headerRight, logoCenter, logoLeft, logoRight, placementButton, shareToEmail,
          switchDebugLog, switchDeviceFilterRules, thirdPartiesButton);
    }
    // The message carries the resource name, e.g. com.taltator.addapptr:id/close_button,
    // rather than the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break out of the labelled block, since the path where every lookup
    // succeeds returns inside it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
