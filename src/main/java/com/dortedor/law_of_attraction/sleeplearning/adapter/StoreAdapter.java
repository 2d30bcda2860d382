/*
 * Feeds a list view from an ArrayList of store rows: each row view shows the item's title and its
 * price string, and the item id is the table's _id. swapItems replaces the held list and tells the
 * view to redraw, which is how a filtered or refreshed set reaches the screen.
 */
package com.dortedor.law_of_attraction.sleeplearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.model.StoreItemDetails;

import java.util.ArrayList;

/**
 * Shows store items as rows of title and price text. swapItems changes the list being shown, and
 * getItem serves from that list.
 */
public class StoreAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list appear on the next
     * redraw.
     */
    private ArrayList<StoreItemDetails> items;

    public StoreAdapter(Context context, ArrayList<StoreItemDetails> items) {
        this.context = context;
        this.items = items;
    }

    public void swapItems(ArrayList<StoreItemDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public StoreItemDetails getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Returns the row's _id, so item clicks receive the database key rather than the list
        // position.
        return items.get(position).id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated only when no recycled row is passed in; attachToRoot false lets the list
            // add the view itself.
            row = LayoutInflater.from(context).inflate(R.layout.store_list_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvTitleStore)).setText(items.get(position).title);
        ((TextView) row.findViewById(R.id.tvPriceStore)).setText(items.get(position).price);
        return row;
    }
}
