/*
 * Holds one native ad's text, image URLs, type and network codes, and rating, under an id that is
 * set at construction and read through getId.
 */
package com.taltator.addapptr;

public class UnityNativeAd {
    public class AdRating {
        public double value;
        public double scale;
    }

    public UnityNativeAd(String id) {
        this.id = id;
        // Created in the constructor so that callers can set adRating.value and scale without a
        // null check.
        adRating = new AdRating();
    }

    private String id;

    public String title;
    public String description;
    public String callToAction;
    public String advertiser;
    public String iconURL;
    public String imageURL;
    public int adType;
    public int adNetwork;

    public AdRating adRating;

    public String getId() {
        return id;
    }
}
