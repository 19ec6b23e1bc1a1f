/*
 * Gives typed access to the views of one creative-history row so callers avoid repeated id
 * lookups. Both inflate methods end in bind, and a caller holding an already inflated root can
 * call bind directly. bind looks up eighteen child views in a fixed order and builds an instance
 * only when every one is found. From then on the public final fields keep pointing at those views.
 * If any view is absent, no instance is created and a NullPointerException names the first missing
 * id.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

public final class AatkitItemPlacementCreativeHistoryBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bitmap;

  @NonNull
  public final View dividerEnd;

  @NonNull
  public final TextView networkAdditionalInfo;

  /**
   * Barriers are ConstraintLayout helpers that take the position of the furthest edge of the views
   * they reference; they are held here like any other view, though they draw nothing themselves.
   */
  @NonNull
  public final Barrier networkCreativeBarrier;

  @NonNull
  public final TextView networkCreativeText;

  @NonNull
  public final TextView networkKey;

  @NonNull
  public final Barrier networkKeyBarrier;

  @NonNull
  public final TextView networkKeyText;

  @NonNull
  public final TextView networkTime;

  @NonNull
  public final Barrier networkTimeBarrier;

  @NonNull
  public final TextView networkTimeText;

  @NonNull
  public final View placementAdqualityDivider;

  @NonNull
  public final Barrier placementBarrier;

  @NonNull
  public final View placementIntervalDivider;

  @NonNull
  public final TextView placementName;

  @NonNull
  public final View placementNameDivider;

  @NonNull
  public final TextView placementNameText;

  @NonNull
  public final View placementTypeDivider;

  private AatkitItemPlacementCreativeHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bitmap, @NonNull View dividerEnd,
      @NonNull TextView networkAdditionalInfo, @NonNull Barrier networkCreativeBarrier,
      @NonNull TextView networkCreativeText, @NonNull TextView networkKey,
      @NonNull Barrier networkKeyBarrier, @NonNull TextView networkKeyText,
      @NonNull TextView networkTime, @NonNull Barrier networkTimeBarrier,
      @NonNull TextView networkTimeText, @NonNull View placementAdqualityDivider,
      @NonNull Barrier placementBarrier, @NonNull View placementIntervalDivider,
      @NonNull TextView placementName, @NonNull View placementNameDivider,
      @NonNull TextView placementNameText, @NonNull View placementTypeDivider) {
    this.rootView = rootView;
    this.bitmap = bitmap;
    this.dividerEnd = dividerEnd;
    this.networkAdditionalInfo = networkAdditionalInfo;
    this.networkCreativeBarrier = networkCreativeBarrier;
    this.networkCreativeText = networkCreativeText;
    this.networkKey = networkKey;
    this.networkKeyBarrier = networkKeyBarrier;
    this.networkKeyText = networkKeyText;
    this.networkTime = networkTime;
    this.networkTimeBarrier = networkTimeBarrier;
    this.networkTimeText = networkTimeText;
    this.placementAdqualityDivider = placementAdqualityDivider;
    this.placementBarrier = placementBarrier;
    this.placementIntervalDivider = placementIntervalDivider;
    this.placementName = placementName;
    this.placementNameDivider = placementNameDivider;
    this.placementNameText = placementNameText;
    this.placementTypeDivider = placementTypeDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the inflated layout root, even when inflate attached it to a parent, because bind
    // receives the root rather than the parent.
    return rootView;
  }

  @NonNull
  public static AatkitItemPlacementCreativeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no container to build layout parameters for the root, so
    // the root's size attributes from the layout take effect only once the view is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AatkitItemPlacementCreativeHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so matching layout parameters are created; attaching here stays
    // false because inflating with attachment returns the parent, while bind needs the layout's
    // own root.
    View root = inflater.inflate(R.layout.aatkit_item_placement_creative_history, parent, false);
    // Attaching with a null parent throws a NullPointerException at addView, so a caller that sets
    // attachToParent must also supply parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AatkitItemPlacementCreativeHistoryBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; its id is reported after the block.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing:
      // the earliest one in this sequence wins.
      id = R.id.bitmap;
      ImageView bitmap = ViewBindings.findChildViewById(rootView, id);
      if (bitmap == null) {
        break missingId;
      }

      id = R.id.divider_end;
      View dividerEnd = ViewBindings.findChildViewById(rootView, id);
      if (dividerEnd == null) {
        break missingId;
      }

      id = R.id.network_additional_info;
      TextView networkAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (networkAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.network_creative_barrier;
      Barrier networkCreativeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (networkCreativeBarrier == null) {
        break missingId;
      }

      id = R.id.network_creative_text;
      TextView networkCreativeText = ViewBindings.findChildViewById(rootView, id);
      if (networkCreativeText == null) {
        break missingId;
      }

      id = R.id.network_key;
      TextView networkKey = ViewBindings.findChildViewById(rootView, id);
      if (networkKey == null) {
        break missingId;
      }

      id = R.id.network_key_barrier;
      Barrier networkKeyBarrier = ViewBindings.findChildViewById(rootView, id);
      if (networkKeyBarrier == null) {
        break missingId;
      }

      id = R.id.network_key_text;
      TextView networkKeyText = ViewBindings.findChildViewById(rootView, id);
      if (networkKeyText == null) {
        break missingId;
      }

      id = R.id.network_time;
      TextView networkTime = ViewBindings.findChildViewById(rootView, id);
      if (networkTime == null) {
        break missingId;
      }

      id = R.id.network_time_barrier;
      Barrier networkTimeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (networkTimeBarrier == null) {
        break missingId;
      }

      id = R.id.network_time_text;
      TextView networkTimeText = ViewBindings.findChildViewById(rootView, id);
      if (networkTimeText == null) {
        break missingId;
      }

      id = R.id.placement_adquality_divider;
      View placementAdqualityDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementAdqualityDivider == null) {
        break missingId;
      }

      id = R.id.placement_barrier;
      Barrier placementBarrier = ViewBindings.findChildViewById(rootView, id);
      if (placementBarrier == null) {
        break missingId;
      }

      id = R.id.placement_interval_divider;
      View placementIntervalDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementIntervalDivider == null) {
        break missingId;
      }

      id = R.id.placement_name;
      TextView placementName = ViewBindings.findChildViewById(rootView, id);
      if (placementName == null) {
        break missingId;
      }

      id = R.id.placement_name_divider;
      View placementNameDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementNameDivider == null) {
        break missingId;
      }

      id = R.id.placement_name_text;
      TextView placementNameText = ViewBindings.findChildViewById(rootView, id);
      if (placementNameText == null) {
        break missingId;
      }

      id = R.id.placement_type_divider;
      View placementTypeDivider = ViewBindings.findChildViewById(rootView, id);
      if (placementTypeDivider == null) {
        break missingId;
      }

      // The cast comes only after all eighteen lookups succeed, so a root of another class fails
      // here with a ClassCastException rather than the missing-view error.
      return new AatkitItemPlacementCreativeHistoryBinding((ConstraintLayout) rootView, bitmap,
          dividerEnd, networkAdditionalInfo, networkCreativeBarrier, networkCreativeText,
          networkKey, networkKeyBarrier, networkKeyText, networkTime, networkTimeBarrier,
          networkTimeText, placementAdqualityDivider, placementBarrier, placementIntervalDivider,
          placementName, placementNameDivider, placementNameText, placementTypeDivider);
    }
    // id still holds the value assigned just before the failed lookup; for example, if bitmap is
    // found but divider_end is not, id equals R.id.divider_end and the message carries that
    // resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
