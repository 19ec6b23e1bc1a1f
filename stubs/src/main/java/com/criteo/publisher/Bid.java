// Stand-in for the Criteo SDK's Bid: only the members this project calls.
package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

public class Bid {
    private final double price;
    private final AdUnit adUnit;
    private boolean consumed;

    Bid(double price, AdUnit adUnit) {
        this.price = price;
        this.adUnit = adUnit;
    }

    public double getPrice() {
        return price;
    }

    AdUnit getAdUnit() {
        return adUnit;
    }

    /** A bid can be displayed once; returns false when it was already used. */
    synchronized boolean consume() {
        if (consumed) {
            return false;
        }
        consumed = true;
        return true;
    }
}
