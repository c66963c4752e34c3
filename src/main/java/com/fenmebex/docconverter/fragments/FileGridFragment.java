/*
 * Owns the RecyclerView inflated from main_frag and switches it between a one-column list and a
 * three-column grid. Subclasses fill the adapter and override isHeader, so section headers take a
 * whole grid row. applyLayout is called on inflate and on every switch, and it does nothing before
 * the view exists.
 */
package com.fenmebex.docconverter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmebex.docconverter.R;

/**
 * The main screen's list at content_frame, shown as a list or as a grid whose section headers
 * span the row.
 */
public class FileGridFragment extends Fragment {
    /**
     * Read by applyLayout; callers set it before calling applyLayout, as switchView does.
     */
    public boolean isListMode = true;
    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.main_frag, container, false);
        applyLayout();
        return recyclerView;
    }

    public void switchView() {
        isListMode = !isListMode;
        applyLayout();
    }

    protected void applyLayout() {
        if (recyclerView == null) return;
        if (isListMode) {
            // A new layout manager is made on every call, since a RecyclerView's manager is
            // replaced rather than reconfigured.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager grid = new GridLayoutManager(getContext(), 3);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header spans all 3 columns, so the next item starts on a new row; every
                    // other item takes one column.
                    return isHeader(position) ? 3 : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        }
    }

    /**
     * The base list has no headers, so every grid cell takes one column.
     */
    protected boolean isHeader(int position) {
        return false;
    }
}
