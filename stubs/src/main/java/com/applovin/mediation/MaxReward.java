// Stand-in for AppLovin MAX's MaxReward: only the members this project calls.
package com.applovin.mediation;

/** A reward: its label (the currency name) and amount. */
public class MaxReward {
    private final String label;
    private final int amount;

    /**
     * An interface in AppLovin MAX; constructible here.
     */
    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
