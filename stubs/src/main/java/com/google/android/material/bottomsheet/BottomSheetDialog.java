// Stand-in for the Material Components library's BottomSheetDialog: only the members this project calls.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.R;

/**
 * A plain dialog that puts its content inside a FrameLayout with id R.id.design_bottom_sheet, so
 * findViewById(R.id.design_bottom_sheet) finds the sheet once the content is set.
 */
public class BottomSheetDialog extends Dialog {

  private final FrameLayout sheet;
  private final BottomSheetBehavior<FrameLayout> behavior;

  public BottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
    super(context, theme);
    sheet = new FrameLayout(getContext());
    sheet.setId(R.id.design_bottom_sheet);
    behavior = BottomSheetBehavior.from(sheet);
  }

  /** Replaces the sheet's content with view. */
  @Override
  public void setContentView(@NonNull View view) {
    sheet.removeAllViews();
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    sheet.addView(
        view,
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    if (sheet.getParent() == null) {
      // The sheet becomes the dialog's whole content, with no CoordinatorLayout around it as in
      // the library, so nothing drags or animates.
      super.setContentView(
          sheet,
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  /** The behavior of this dialog's sheet; the same one BottomSheetBehavior.from(sheet) returns. */
  @NonNull
  public BottomSheetBehavior<FrameLayout> getBehavior() {
    return behavior;
  }
}
