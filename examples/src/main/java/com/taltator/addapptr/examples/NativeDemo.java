/*
 * Loads one native ad and, when it arrives, counts the ad space and builds a vertical column of
 * text views inside a NativeAdView. The ad is attached to that layout, which becomes the
 * activity's whole content. Each view's text is printed after attaching, then the ad is detached
 * again. done runs right after binding or on no ad, and the pause and resume callbacks only print.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.NativeAdPlacement;
import com.taltator.addapptr.NativePlacementListener;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.ad.NativeAdData;

/**
 * Loads a native ad, binds its assets into the app's own views inside the network's ad layout and
 * prints what the views show.
 */
final class NativeDemo {
    private NativeDemo() {
    }

    static void start(Activity activity, Runnable done) {
        NativeAdPlacement placement = AATKit.createNativeAdPlacement("Native", true);
        placement.setListener(new NativePlacementListener() {
            @Override
            public void onHaveAd(Placement p) {
                ExampleAppActivity.print("native " + p.getName() + ": have ad");
                // Counted before the ad is bound and shown.
                placement.countAdSpace();
                bind(activity, placement.getNativeAd());
                done.run();
            }

            @Override
            public void onNoAd(Placement p) {
                ExampleAppActivity.print("native " + p.getName() + ": no ad");
                done.run();
            }

            @Override
            public void onPauseForAd(Placement p) {
                ExampleAppActivity.print("native " + p.getName() + ": pause for ad");
            }

            @Override
            public void onResumeAfterAd(Placement p) {
                ExampleAppActivity.print("native " + p.getName() + ": resume after ad");
            }
        });
        ExampleAppActivity.print("native reload started: " + placement.reload());
    }

    private static void bind(Activity activity, NativeAdData ad) {
        NativeAdView layout = new NativeAdView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        layout.addView(column);
        // Assets go into views in display order: title, description, advertiser, icon URL, image
        // URL, call to action; the icon and image views show their URLs as text.
        TextView title = text(column, ad.getTitle());
        TextView body = text(column, ad.getDescription());
        TextView advertiser = text(column, ad.getAdvertiser());
        TextView icon = text(column, ad.getIconUrl());
        TextView image = text(column, ad.getImageUrl());
        TextView cta = text(column, ad.getCallToAction());
        // Only the image, icon and call-to-action views are handed to the ad; title, description
        // and advertiser stay plain app views.
        ad.attachToLayout(layout, image, icon, cta);
        // Replaces the whole content view, including any views added to the activity earlier.
        activity.setContentView(layout);
        // Texts are read after attaching, so they show what the views hold once the ad is
        // attached.
        ExampleAppActivity.print("native title: " + title.getText());
        ExampleAppActivity.print("native description: " + body.getText());
        ExampleAppActivity.print("native advertiser: " + advertiser.getText());
        ExampleAppActivity.print("native icon: " + icon.getText());
        ExampleAppActivity.print("native image: " + image.getText());
        ExampleAppActivity.print("native call to action: " + cta.getText());
        // A null rating prints "none"; otherwise value and scale, for example "4.5 of 5".
        ExampleAppActivity.print("native rating: " + (ad.getRating() == null ? "none" : ad.getRating().getValue() + " of " + ad.getRating().getScale()));
        // Detached within the same call, so the ad stays attached only while these lines print.
        ad.detachFromLayout();
        ExampleAppActivity.print("native ad detached from its layout");
    }

    /**
     * Appends to the end of the column, so the order of calls fixes the display order.
     */
    private static TextView text(LinearLayout column, String value) {
        TextView view = new TextView(column.getContext());
        view.setText(value);
        column.addView(view);
        return view;
    }
}
