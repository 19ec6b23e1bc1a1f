/*
 * Robolectric tests that drive the public auto-load banner API end to end. Each test initialises
 * the SDK, waits for the rules, creates a placement and waits on listener callbacks that append to
 * the shared events list. They check three things: an auto-load banner shows its ad inside its
 * placement view, the multi-size variant hands its layout to the listener, and a placement name is
 * tied to one size.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-load banners fill themselves once started, without a reload call. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoadBannerTest extends SdkTestBase {

    @Test
    public void fixedAutoLoadBannerShowsAnAdInItsView() {
        initAndWaitForRules(configuration());
        AutoLoadBannerPlacement placement = AATKit.createAutoLoadBannerPlacement("AutoLoad", BannerPlacementSize.Banner320x53);
        placement.setListener(new AutoLoadBannerPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        // No reload is called here; starting auto-reload is what makes the placement load.
        placement.startAutoReload();
        waitFor(() -> events.contains("haveAd"));
        assertTrue(placement.hasAd());
        // The placement view is expected to wrap the ad in exactly one BannerPlacementLayout
        // child.
        ViewGroup view = (ViewGroup) placement.getPlacementView();
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof BannerPlacementLayout);
    }

    @Test
    public void multiSizeHandsABannerPlacementLayout() {
        initAndWaitForRules(configuration());
        AutoLoadMultiSizeBannerPlacement placement = AATKit.createAutoLoadMultiSizeBannerPlacement("AutoLoadMultiSize");
        // A one-element array, so the anonymous listener can store the layout it receives.
        BannerPlacementLayout[] layout = new BannerPlacementLayout[1];
        placement.setListener(new AutoLoadMultiSizeBannerPlacementListener() {
            @Override public void onHaveAdWithBannerView(Placement p, BannerPlacementLayout l) { layout[0] = l; }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.startAutoReload();
        // Waits until the listener has delivered a layout, then expects that layout to hold a
        // single child view.
        waitFor(() -> layout[0] != null);
        assertEquals(1, layout[0].getChildCount());
    }

    @Test
    public void nameReusedWithAnotherSizeIsRefused() {
        initAndWaitForRules(configuration());
        AutoLoadBannerPlacement first = AATKit.createAutoLoadBannerPlacement("AutoLoad", BannerPlacementSize.Banner320x53);
        assertNotNull(first);
        // Asking again with the same name and size returns the placement already created.
        assertEquals(first, AATKit.createAutoLoadBannerPlacement("AutoLoad", BannerPlacementSize.Banner320x53));
        // The same name with a different size yields null instead of a second placement.
        assertNull(AATKit.createAutoLoadBannerPlacement("AutoLoad", BannerPlacementSize.Banner300x250));
    }
}
