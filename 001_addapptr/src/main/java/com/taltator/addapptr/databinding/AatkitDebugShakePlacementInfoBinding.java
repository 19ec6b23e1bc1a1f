/*
 * Connects the views of the aatkit_debug_shake_placement_info layout to typed, final fields, so
 * callers can fill in placement details without repeating id lookups. Callers get an instance in
 * one of two ways: inflate builds the view tree from the layout resource, and bind takes a tree
 * that already exists. Both paths end in bind, which looks up 38 child views by id one after
 * another. Only when every lookup succeeds does bind call the private constructor, which stores
 * those views together with the root. If any id is missing, no instance is built and a
 * NullPointerException names the first id that was not found.
 */
package com.taltator.addapptr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltator.addapptr.R;

/**
 * Implements ViewBinding so that code working with any binding can reach the root through getRoot.
 * Every view field is public and final, set once in the constructor and never reassigned. The
 * annotations on them hold because bind refuses to construct an instance while any view is null.
 */
public final class AatkitDebugShakePlacementInfoBinding implements ViewBinding {
    /**
     * The top-level view of the layout. It is private and reached only through getRoot, and bind
     * casts whatever root it is given to LinearLayout before storing it here.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * appLogoCenter, appLogoLeft and appLogoRight are looked up from the ids app_logo_center,
     * app_logo_left and app_logo_right. They are the first three lookups in bind, so a missing
     * app_logo_center is reported before anything else in the layout.
     */
    @NonNull
    public final ImageView appLogoCenter;

    @NonNull
    public final ImageView appLogoLeft;

    @NonNull
    public final ImageView appLogoRight;

    /**
     * Looked up from the id button_creatives_hostory. The binding only exposes the Button, so
     * click listeners and their behaviour are left to whoever holds the instance.
     */
    @NonNull
    public final Button buttonCreativesHostory;

    /**
     * headerCenter, headerLeft and headerRight are TextViews from header_center, header_left and
     * header_right. bind finds them just after the button and before the three logo containers.
     */
    @NonNull
    public final TextView headerCenter;

    @NonNull
    public final TextView headerLeft;

    @NonNull
    public final TextView headerRight;

    /**
     * logoCenter, logoLeft and logoRight are typed as ConstraintLayout, and bind assigns its
     * lookup results to that type. If the layout declares another view class under these ids, the
     * assignment throws a ClassCastException instead of the missing-view exception.
     */
    @NonNull
    public final ConstraintLayout logoCenter;

    @NonNull
    public final ConstraintLayout logoLeft;

    @NonNull
    public final ConstraintLayout logoRight;

    /**
     * The placement rows follow one naming scheme: a base TextView such as placementAdquality, a
     * Barrier, a divider View, and a TextView with the Text suffix. The interval,
     * is-loading-new-ad, last-shown-ad, loaded-ads and type rows repeat this group of four.
     */
    @NonNull
    public final TextView placementAdquality;

    @NonNull
    public final Barrier placementAdqualityBarrier;

    /**
     * Dividers are typed only as View, so any view class under these ids satisfies the lookup. A
     * class mismatch there cannot fail the way it can for the TextView and Barrier fields.
     */
    @NonNull
    public final View placementAdqualityDivider;

    @NonNull
    public final TextView placementAdqualityText;

    /**
     * placementBarrier has no matching TextView, divider or Text view. It is a single Barrier that
     * bind looks up between the adquality group and the interval group.
     */
    @NonNull
    public final Barrier placementBarrier;

    @NonNull
    public final TextView placementInterval;

    @NonNull
    public final Barrier placementIntervalBarrier;

    @NonNull
    public final View placementIntervalDivider;

    @NonNull
    public final TextView placementIntervalText;

    @NonNull
    public final TextView placementIsLoadingNewAd;

    @NonNull
    public final Barrier placementIsLoadingNewAdBarrier;

    @NonNull
    public final View placementIsLoadingNewAdDivider;

    @NonNull
    public final TextView placementIsLoadingNewAdText;

    @NonNull
    public final TextView placementLastShownAd;

    @NonNull
    public final Barrier placementLastShownAdBarrier;

    @NonNull
    public final View placementLastShownAdDivider;

    @NonNull
    public final TextView placementLastShownAdText;

    @NonNull
    public final TextView placementLoadedAds;

    @NonNull
    public final Barrier placementLoadedAdsBarrier;

    @NonNull
    public final View placementLoadedAdsDivider;

    @NonNull
    public final TextView placementLoadedAdsText;

    /**
     * The name row has a TextView, a divider and a Text view but no Barrier, unlike the other
     * placement rows. For that reason bind looks up three ids for it instead of four.
     */
    @NonNull
    public final TextView placementName;

    @NonNull
    public final View placementNameDivider;

    @NonNull
    public final TextView placementNameText;

    /**
     * The type row is the last group bind checks. placementTypeText, from placement_type_text, is
     * the final lookup before the instance is built.
     */
    @NonNull
    public final TextView placementType;

    @NonNull
    public final Barrier placementTypeBarrier;

    @NonNull
    public final View placementTypeDivider;

    @NonNull
    public final TextView placementTypeText;

    /**
     * Private, so instances come only from bind. The root and the 38 views must arrive in the
     * order of this parameter list, and bind's call has to match it exactly. Many neighbouring
     * parameters share a type, such as the TextView and Text TextView of a row, so swapped
     * arguments would still compile and would silently bind the wrong views.
     */
    private AatkitDebugShakePlacementInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView appLogoCenter,
            @NonNull ImageView appLogoLeft, @NonNull ImageView appLogoRight,
            @NonNull Button buttonCreativesHostory, @NonNull TextView headerCenter, @NonNull TextView headerLeft,
            @NonNull TextView headerRight, @NonNull ConstraintLayout logoCenter,
            @NonNull ConstraintLayout logoLeft, @NonNull ConstraintLayout logoRight,
            @NonNull TextView placementAdquality, @NonNull Barrier placementAdqualityBarrier,
            @NonNull View placementAdqualityDivider, @NonNull TextView placementAdqualityText,
            @NonNull Barrier placementBarrier, @NonNull TextView placementInterval,
            @NonNull Barrier placementIntervalBarrier, @NonNull View placementIntervalDivider,
            @NonNull TextView placementIntervalText, @NonNull TextView placementIsLoadingNewAd,
            @NonNull Barrier placementIsLoadingNewAdBarrier,
            @NonNull View placementIsLoadingNewAdDivider,
            @NonNull TextView placementIsLoadingNewAdText, @NonNull TextView placementLastShownAd,
            @NonNull Barrier placementLastShownAdBarrier, @NonNull View placementLastShownAdDivider,
            @NonNull TextView placementLastShownAdText, @NonNull TextView placementLoadedAds,
            @NonNull Barrier placementLoadedAdsBarrier, @NonNull View placementLoadedAdsDivider,
            @NonNull TextView placementLoadedAdsText, @NonNull TextView placementName,
            @NonNull View placementNameDivider, @NonNull TextView placementNameText,
            @NonNull TextView placementType, @NonNull Barrier placementTypeBarrier,
            @NonNull View placementTypeDivider, @NonNull TextView placementTypeText) {
        // These are plain assignments with no null checks, because bind has already rejected every
        // null before calling here.
        this.rootView = rootView;
        this.appLogoCenter = appLogoCenter;
        this.appLogoLeft = appLogoLeft;
        this.appLogoRight = appLogoRight;
        this.buttonCreativesHostory = buttonCreativesHostory;
        this.headerCenter = headerCenter;
        this.headerLeft = headerLeft;
        this.headerRight = headerRight;
        this.logoCenter = logoCenter;
        this.logoLeft = logoLeft;
        this.logoRight = logoRight;
        this.placementAdquality = placementAdquality;
        this.placementAdqualityBarrier = placementAdqualityBarrier;
        this.placementAdqualityDivider = placementAdqualityDivider;
        this.placementAdqualityText = placementAdqualityText;
        this.placementBarrier = placementBarrier;
        this.placementInterval = placementInterval;
        this.placementIntervalBarrier = placementIntervalBarrier;
        this.placementIntervalDivider = placementIntervalDivider;
        this.placementIntervalText = placementIntervalText;
        this.placementIsLoadingNewAd = placementIsLoadingNewAd;
        this.placementIsLoadingNewAdBarrier = placementIsLoadingNewAdBarrier;
        this.placementIsLoadingNewAdDivider = placementIsLoadingNewAdDivider;
        this.placementIsLoadingNewAdText = placementIsLoadingNewAdText;
        this.placementLastShownAd = placementLastShownAd;
        this.placementLastShownAdBarrier = placementLastShownAdBarrier;
        this.placementLastShownAdDivider = placementLastShownAdDivider;
        this.placementLastShownAdText = placementLastShownAdText;
        this.placementLoadedAds = placementLoadedAds;
        this.placementLoadedAdsBarrier = placementLoadedAdsBarrier;
        this.placementLoadedAdsDivider = placementLoadedAdsDivider;
        this.placementLoadedAdsText = placementLoadedAdsText;
        this.placementName = placementName;
        this.placementNameDivider = placementNameDivider;
        this.placementNameText = placementNameText;
        this.placementType = placementType;
        this.placementTypeBarrier = placementTypeBarrier;
        this.placementTypeDivider = placementTypeDivider;
        this.placementTypeText = placementTypeText;
    }

    /**
     * Returns the stored root as a LinearLayout, narrowing the View return type declared by
     * ViewBinding.getRoot. This is the view a caller adds to a container or shows, and the other
     * fields are all found somewhere beneath it.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The inflater then has no parent from which to
     * build layout parameters for the root, so the caller must add getRoot to a container itself.
     */
    @NonNull
    public static AatkitDebugShakePlacementInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With true and a null parent, the
     * addView call below throws a NullPointerException. With false, parent is used only to shape
     * the root's layout parameters.
     */
    @NonNull
    public static AatkitDebugShakePlacementInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent but false lets the inflater build layout parameters for the root from
        // parent without attaching it. The inflater therefore returns the inflated root itself
        // rather than parent, which is the tree bind must search. Attaching is done separately
        // below.
        View root = inflater.inflate(R.layout.aatkit_debug_shake_placement_info, parent, false);
        // Attaching after inflation keeps root pointing at the new view. With the inflater's own
        // attach flag set, it would return parent instead, and bind would search, cast and store
        // the wrong tree.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on both paths. A layout missing any required id therefore fails here with a
        // NullPointerException even though inflation succeeded, and when attachToParent was true
        // the root has already been added to parent by then.
        return bind(root);
    }

    /**
     * Works on any tree whose root is a LinearLayout containing all 38 required ids. A root of
     * another class passes every lookup but fails with a ClassCastException at the cast in the
     * constructor call, only after all lookups have succeeded.
     */
    @NonNull
    public static AatkitDebugShakePlacementInfoBinding bind(@NonNull View rootView) {

        // id is reassigned just before each lookup. When a lookup returns null and control drops
        // out of the nested ifs, id still holds the id that failed, and the final throw uses it
        // for its message.
        int id = R.id.app_logo_center;
        // findChildViewById searches the views beneath rootView, not rootView itself, and returns
        // null when nothing there carries the id. Each result is assigned to the field's declared
        // type, here ImageView.
        ImageView appLogoCenter = ViewBindings.findChildViewById(rootView, id);
        // Each if guards one lookup, and the next lookup happens only inside it. The first null
        // ends the chain at once, and no later id is checked.
        if (appLogoCenter != null) {
            id = R.id.app_logo_left;
            ImageView appLogoLeft = ViewBindings.findChildViewById(rootView, id);
            if (appLogoLeft != null) {
                id = R.id.app_logo_right;
                ImageView appLogoRight = ViewBindings.findChildViewById(rootView, id);
                if (appLogoRight != null) {
                    // Lookups run in alphabetical order of id name. That order only decides which
                    // id is reported when several are missing: if both header_left and logo_right
                    // are absent, header_left is found missing first, id holds it, and the message
                    // names it.
                    id = R.id.button_creatives_hostory;
                    Button buttonCreativesHostory = ViewBindings.findChildViewById(rootView, id);
                    if (buttonCreativesHostory != null) {
                        id = R.id.header_center;
                        TextView headerCenter = ViewBindings.findChildViewById(rootView, id);
                        if (headerCenter != null) {
                            id = R.id.header_left;
                            TextView headerLeft = ViewBindings.findChildViewById(rootView, id);
                            if (headerLeft != null) {
                                id = R.id.header_right;
                                TextView headerRight = ViewBindings.findChildViewById(rootView, id);
                                if (headerRight != null) {
                                    id = R.id.logo_center;
                                    ConstraintLayout logoCenter = ViewBindings.findChildViewById(rootView, id);
                                    if (logoCenter != null) {
                                        id = R.id.logo_left;
                                        ConstraintLayout logoLeft = ViewBindings.findChildViewById(rootView, id);
                                        if (logoLeft != null) {
                                            id = R.id.logo_right;
                                            ConstraintLayout logoRight = ViewBindings.findChildViewById(rootView, id);
                                            if (logoRight != null) {
                                                // From here on, the placement ids are checked group
                                                // by group. Within each group the order is the base
                                                // id, then barrier, divider and text.
                                                id = R.id.placement_adquality;
                                                TextView placementAdquality = ViewBindings.findChildViewById(rootView, id);
                                                if (placementAdquality != null) {
                                                    id = R.id.placement_adquality_barrier;
                                                    // Barrier fields are assigned as
                                                    // androidx.constraintlayout Barrier. A plain View
                                                    // placed under one of these ids would fail the
                                                    // assignment with a ClassCastException rather than a
                                                    // missing-view message.
                                                    Barrier placementAdqualityBarrier = ViewBindings.findChildViewById(rootView, id);
                                                    if (placementAdqualityBarrier != null) {
                                                        id = R.id.placement_adquality_divider;
                                                        View placementAdqualityDivider = ViewBindings.findChildViewById(rootView, id);
                                                        if (placementAdqualityDivider != null) {
                                                            id = R.id.placement_adquality_text;
                                                            TextView placementAdqualityText = ViewBindings.findChildViewById(rootView, id);
                                                            if (placementAdqualityText != null) {
                                                                // placement_barrier sorts between
                                                                // placement_adquality_text and placement_interval.
                                                                // That is why this lone Barrier is looked up here,
                                                                // in the middle of the placement groups.
                                                                id = R.id.placement_barrier;
                                                                Barrier placementBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                if (placementBarrier != null) {
                                                                    id = R.id.placement_interval;
                                                                    TextView placementInterval = ViewBindings.findChildViewById(rootView, id);
                                                                    if (placementInterval != null) {
                                                                        id = R.id.placement_interval_barrier;
                                                                        Barrier placementIntervalBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                        if (placementIntervalBarrier != null) {
                                                                            id = R.id.placement_interval_divider;
                                                                            View placementIntervalDivider = ViewBindings.findChildViewById(rootView, id);
                                                                            if (placementIntervalDivider != null) {
                                                                                id = R.id.placement_interval_text;
                                                                                TextView placementIntervalText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (placementIntervalText != null) {
                                                                                    // The is-loading-new-ad group is checked as the
                                                                                    // usual four ids. A missing
                                                                                    // placement_is_loading_new_ad_divider, for example,
                                                                                    // stops the chain after the barrier has been found,
                                                                                    // and only that divider id is named.
                                                                                    id = R.id.placement_is_loading_new_ad;
                                                                                    TextView placementIsLoadingNewAd = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (placementIsLoadingNewAd != null) {
                                                                                        id = R.id.placement_is_loading_new_ad_barrier;
                                                                                        Barrier placementIsLoadingNewAdBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (placementIsLoadingNewAdBarrier != null) {
                                                                                            id = R.id.placement_is_loading_new_ad_divider;
                                                                                            View placementIsLoadingNewAdDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (placementIsLoadingNewAdDivider != null) {
                                                                                                id = R.id.placement_is_loading_new_ad_text;
                                                                                                TextView placementIsLoadingNewAdText = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (placementIsLoadingNewAdText != null) {
                                                                                                    id = R.id.placement_last_shown_ad;
                                                                                                    TextView placementLastShownAd = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (placementLastShownAd != null) {
                                                                                                        id = R.id.placement_last_shown_ad_barrier;
                                                                                                        Barrier placementLastShownAdBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (placementLastShownAdBarrier != null) {
                                                                                                            id = R.id.placement_last_shown_ad_divider;
                                                                                                            View placementLastShownAdDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (placementLastShownAdDivider != null) {
                                                                                                                id = R.id.placement_last_shown_ad_text;
                                                                                                                TextView placementLastShownAdText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (placementLastShownAdText != null) {
                                                                                                                    // The loaded-ads group follows the last-shown-ad
                                                                                                                    // group. This matches the alphabetical sort of the
                                                                                                                    // id names, not any order of the views on screen.
                                                                                                                    id = R.id.placement_loaded_ads;
                                                                                                                    TextView placementLoadedAds = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (placementLoadedAds != null) {
                                                                                                                        id = R.id.placement_loaded_ads_barrier;
                                                                                                                        Barrier placementLoadedAdsBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (placementLoadedAdsBarrier != null) {
                                                                                                                            id = R.id.placement_loaded_ads_divider;
                                                                                                                            View placementLoadedAdsDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (placementLoadedAdsDivider != null) {
                                                                                                                                id = R.id.placement_loaded_ads_text;
                                                                                                                                TextView placementLoadedAdsText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (placementLoadedAdsText != null) {
                                                                                                                                    // The name group needs only three lookups, because
                                                                                                                                    // there is no placement_name_barrier. After
                                                                                                                                    // placement_name_text, the chain moves straight on
                                                                                                                                    // to the type group.
                                                                                                                                    id = R.id.placement_name;
                                                                                                                                    TextView placementName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (placementName != null) {
                                                                                                                                        id = R.id.placement_name_divider;
                                                                                                                                        View placementNameDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (placementNameDivider != null) {
                                                                                                                                            id = R.id.placement_name_text;
                                                                                                                                            TextView placementNameText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (placementNameText != null) {
                                                                                                                                                id = R.id.placement_type;
                                                                                                                                                TextView placementType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (placementType != null) {
                                                                                                                                                    id = R.id.placement_type_barrier;
                                                                                                                                                    Barrier placementTypeBarrier = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (placementTypeBarrier != null) {
                                                                                                                                                        id = R.id.placement_type_divider;
                                                                                                                                                        View placementTypeDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (placementTypeDivider != null) {
                                                                                                                                                            id = R.id.placement_type_text;
                                                                                                                                                            TextView placementTypeText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            // This is the 38th and last lookup. Once it
                                                                                                                                                            // succeeds, every parameter the constructor needs is
                                                                                                                                                            // non-null.
                                                                                                                                                            if (placementTypeText != null) {
                                                                                                                                                                // Reached only when all 38 lookups returned
                                                                                                                                                                // non-null. rootView is cast to LinearLayout here,
                                                                                                                                                                // and the arguments follow the constructor's
                                                                                                                                                                // parameter order one for one.
                                                                                                                                                                return new AatkitDebugShakePlacementInfoBinding((LinearLayout) rootView, appLogoCenter, appLogoLeft, appLogoRight, buttonCreativesHostory, headerCenter, headerLeft, headerRight, logoCenter, logoLeft, logoRight, placementAdquality, placementAdqualityBarrier, placementAdqualityDivider, placementAdqualityText, placementBarrier, placementInterval, placementIntervalBarrier, placementIntervalDivider, placementIntervalText, placementIsLoadingNewAd, placementIsLoadingNewAdBarrier, placementIsLoadingNewAdDivider, placementIsLoadingNewAdText, placementLastShownAd, placementLastShownAdBarrier, placementLastShownAdDivider, placementLastShownAdText, placementLoadedAds, placementLoadedAdsBarrier, placementLoadedAdsDivider, placementLoadedAdsText, placementName, placementNameDivider, placementNameText, placementType, placementTypeBarrier, placementTypeDivider, placementTypeText);
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null, because each nested if ends without an else and
        // control falls through every closing brace to here. getResourceName gives the full
        // package:type/entry form. For example, with id still set to
        // R.id.placement_interval_divider the message reads "Missing required view with ID:
        // <package>:id/placement_interval_divider".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
