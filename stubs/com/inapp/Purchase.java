/*
 * Stand-in for the in-app billing service's purchase of a SKU: only its state, 0 for purchased.
 */
package com.inapp;

public class Purchase {
    private final int purchaseState;

    Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
