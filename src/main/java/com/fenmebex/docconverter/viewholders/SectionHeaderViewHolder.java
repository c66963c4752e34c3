/*
 * Sets a section header's title once, at construction, from a numeric section type. 0 gives files,
 * 1 folders, 2 converting files and 3 converted files. Any other value throws
 * IllegalStateException. The text view must exist under the text ID, or setText fails on null.
 */
package com.fenmebex.docconverter.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.utils.selection.SelectionHelper;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public SectionHeaderViewHolder(Context context, View view, SelectionHelper selectionHelper, int sectionType) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.text);
        switch (sectionType) {
            case 0:
                titleText.setText(R.string.files);
                return;
            case 1:
                titleText.setText(R.string.folders);
                return;
            case 2:
                titleText.setText(R.string.converting_files);
                return;
            case 3:
                titleText.setText(R.string.converted_files);
                return;
            default:
                // The message is ": " followed by the rejected value, so a type of 5 gives ": 5".
                throw new IllegalStateException(": " + sectionType);
        }
    }
}
