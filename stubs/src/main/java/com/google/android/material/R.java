// Stand-in for the Material Components library's R class: only the members this project calls.
package com.google.android.material;

/** Resource ids the project looks up in Material's namespace. */
public final class R {

  private R() {}

  public static final class id {

    private id() {}

    /**
     * Id of the FrameLayout that BottomSheetDialog wraps its content in. It lies outside the
     * 0x7f package range that aapt gives the app's own ids, so it cannot clash with them.
     */
    public static final int design_bottom_sheet = 0x7e0f0001;
  }
}
