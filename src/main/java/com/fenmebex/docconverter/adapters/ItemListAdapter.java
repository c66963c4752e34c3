/*
 * Backs a RecyclerView with a list that can be replaced; subclasses create and bind the rows.
 */
package com.fenmebex.docconverter.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items.
 */
public abstract class ItemListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        // The list itself is kept, not copied, and every row is redrawn; before the first call the
        // count is zero.
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
