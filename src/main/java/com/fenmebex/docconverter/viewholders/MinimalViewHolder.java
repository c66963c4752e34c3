/*
 * Wraps a row view in a ViewHolder without looking up or caching any child views.
 */
package com.fenmebex.docconverter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MinimalViewHolder extends RecyclerView.ViewHolder {
    public MinimalViewHolder(View view) {
        super(view);
    }
}
