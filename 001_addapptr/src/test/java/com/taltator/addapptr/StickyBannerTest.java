/*
 * Checks that sticky and multi-size banner placements put a network view into the placement's
 * view. It also checks that a sticky banner is sized to its placement size in pixels, that a click
 * pauses the app and the app's return resumes it, and that collapsible options reach the AdMob
 * request. Further tests check that the largest banner size follows the screen qualifiers, and
 * that auto-reload fires again after its interval, stops when stopped, and lifts a too-short
 * interval to 10 seconds. Time is driven by idling Robolectric's main looper.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sticky and multi-size banners load into views as an app creates them, at sizes that fit the screen. */
@RunWith(RobolectricTestRunner.class)
public class StickyBannerTest extends SdkTestBase {

    /**
     * Initialises the SDK and builds a 320x53 sticky placement whose callbacks are recorded as
     * event strings.
     */
    private StickyBannerPlacement sticky() {
        initAndWaitForRules(configuration());
        StickyBannerPlacement placement = AATKit.createStickyBannerPlacement("Sticky", BannerPlacementSize.Banner320x53);
        placement.setListener(new StickyBannerPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { events.add("pause"); }
            @Override public void onResumeAfterAd(Placement p) { events.add("resume"); }
        });
        return placement;
    }

    /**
     * Each load appends one "haveAd", so this count is the number of loads that succeeded.
     */
    private long haveAds() {
        return events.stream().filter("haveAd"::equals).count();
    }

    @Test
    public void stickyLoadsIntoItsViewAtThePlacementSize() {
        StickyBannerPlacement placement = sticky();
        ViewGroup view = (ViewGroup) placement.getPlacementView();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The placement view is attached under a root in the activity so that a layout pass gives
        // it a real size.
        root.addView(view);
        placement.reload();
        waitFor(() -> haveAds() == 1);
        // Runs pending main-looper work, including the layout, before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are the dp size times density, rounded. At a density of 2.0 the view would be 640
        // by 106 pixels.
        assertEquals(Math.round(320 * density), view.getWidth());
        assertEquals(Math.round(53 * density), view.getHeight());
        ViewGroup banner = (ViewGroup) view.getChildAt(0);
        assertEquals(Math.round(320 * density), banner.getWidth());
        // A click on the network view fires onPauseForAd. Only the activity's pause and resume
        // afterwards bring onResumeAfterAd.
        banner.getChildAt(0).performClick();
        assertTrue("a click pauses the app", events.contains("pause"));
        AATKit.onActivityPause(activity);
        AATKit.onActivityResume(activity);
        assertTrue("the app's return resumes it", events.contains("resume"));
    }

    @Test
    public void collapsibleOptionsReachTheAdMobRequest() {
        StickyBannerPlacement placement = sticky();
        // BOTTOM must reach the AdMob request's extras bundle as the string "bottom" under the key
        // "collapsible".
        placement.setCollapsibleBannerOptions(new CollapsibleBannerOptions(CollapsibleBannerOptions.CollapsiblePosition.BOTTOM));
        placement.reload();
        waitFor(() -> haveAds() == 1);
        AdView adView = (AdView) ((ViewGroup) placement.getPlacementView()).getChildAt(0);
        assertEquals("bottom", adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("collapsible"));
    }

    @Test
    public void largestBannerFollowsTheScreen() {
        assertFalse(AATKit.isTablet(app()));
        // The default qualifiers are not a tablet. The qualifiers w800dp-h600dp make isTablet
        // true, and at that size landscape allows 768x90 while portrait stays at 320x53.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp");
        assertTrue(AATKit.isTablet(app()));
        assertEquals(BannerPlacementSize.Banner320x53, AATKit.maximumBannerSizePortrait(app()));
        assertEquals(BannerPlacementSize.Banner768x90, AATKit.maximumBannerSizeLandscape(app()));
    }

    @Test
    public void autoReloadLoadsAgainAfterItsIntervalAndStopsWhenStopped() {
        StickyBannerPlacement placement = sticky();
        // Starting auto-reload loads at once without a reload call, then loads again each time 20
        // seconds of looper time pass.
        placement.startAutoReload(20);
        waitFor(() -> haveAds() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> haveAds() == 2);
        placement.stopAutoReload();
        // Sixty more seconds after stopping must bring no further load, so the count stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, haveAds());
    }

    @Test
    public void intervalOutsideBoundsIsBroughtToTheNearestBound() {
        StickyBannerPlacement placement = sticky();
        // An interval of 1 second is raised to 10. No reload comes after 9 seconds, and one comes
        // after the 10th second.
        placement.startAutoReload(1);
        waitFor(() -> haveAds() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no reload before 10 s", 1, haveAds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> haveAds() == 2);
    }

    @Test
    public void multiSizeHandsItsLayoutToTheListener() {
        initAndWaitForRules(configuration());
        MultiSizeBannerPlacement placement = AATKit.createMultiSizeBannerPlacement("MultiSize");
        BannerPlacementLayout[] layout = new BannerPlacementLayout[1];
        placement.setListener(new MultiSizeBannerPlacementListener() {
            @Override public void onHaveAdWithBannerView(Placement p, BannerPlacementLayout l) { layout[0] = l; }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
        // A multi-size placement hands its layout to onHaveAdWithBannerView rather than through a
        // view the app adds. The layout holds exactly one child.
        waitFor(() -> layout[0] != null);
        assertEquals(1, layout[0].getChildCount());
    }
}
