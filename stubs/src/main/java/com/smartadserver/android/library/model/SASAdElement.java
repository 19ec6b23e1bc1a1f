// Stand-in for the Smart AdServer SDK's SASAdElement: only the members this project calls.
package com.smartadserver.android.library.model;

public class SASAdElement {

    private final int portraitWidth;
    private final int portraitHeight;
    private final int landscapeWidth;
    private final int landscapeHeight;

    public SASAdElement(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight) {
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
        this.landscapeWidth = landscapeWidth;
        this.landscapeHeight = landscapeHeight;
    }

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    public int getLandscapeWidth() {
        return landscapeWidth;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }
}
