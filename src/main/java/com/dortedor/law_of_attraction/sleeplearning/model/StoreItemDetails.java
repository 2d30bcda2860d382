package com.dortedor.law_of_attraction.sleeplearning.model;

/**
 * One item of the store, as a row of the store table holds it.
 */
public class StoreItemDetails {
    public int id;
    public String title;
    public String audioName;
    public String type;
    /**
     * 1 means yes and 0 means no. StoreItemDetailsActivity treats any value but 1 as no.
     */
    public int isDownloaded;
    public int isPurchased;
    /**
     * The item's SKU in the store.
     */
    public String link;
    public String price;
}
