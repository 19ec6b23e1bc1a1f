// Stand-in for the Smart AdServer SDK's SASReward: only the members this project calls.
package com.smartadserver.android.library.model;

public class SASReward {

    private final double amount;
    private final String currency;

    public SASReward(double amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
