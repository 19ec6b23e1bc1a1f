// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveFullscreenVideoContentController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

/** Marks a fullscreen unit as video content; only video content grants a reward. */
public class InneractiveFullscreenVideoContentController {
    public InneractiveFullscreenVideoContentController() {
    }
}
