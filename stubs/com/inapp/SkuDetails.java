/*
 * Stand-in for the in-app billing service's details of a SKU: only its price text.
 */
package com.inapp;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
