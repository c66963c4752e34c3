/*
 * Caches six child views of a simpler file row, found once by layout ID in the constructor. It
 * uses the same IDs as ConvertingItemViewHolder for title, second line, date, generic icon, check
 * icon and second view. A missing ID leaves its field null.
 */
package com.fenmebex.docconverter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmebex.docconverter.R;

public class FileItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView secondLineText;
    public TextView dateText;
    public ImageView genericIcon;
    public ImageView checkIcon;
    public View secondView;

    public FileItemViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.firstline);
        genericIcon = (ImageView) view.findViewById(R.id.generic_icon);
        secondView = view.findViewById(R.id.second);
        dateText = (TextView) view.findViewById(R.id.date);
        secondLineText = (TextView) view.findViewById(R.id.secondLine);
        checkIcon = (ImageView) view.findViewById(R.id.check_icon);
    }
}
