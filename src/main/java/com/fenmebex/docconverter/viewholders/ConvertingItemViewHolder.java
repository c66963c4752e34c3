/*
 * Holds the child views of one converting-file row, so a RecyclerView adapter can fill them
 * without searching the layout on every bind. The constructor looks up each view once by layout ID
 * and casts it to the field's widget type. If an ID is absent from the inflated layout,
 * findViewById returns null and that field stays null. If an ID belongs to a different widget
 * type, the cast throws ClassCastException. Fields are public and mutable for the adapter to use
 * directly.
 */
package com.fenmebex.docconverter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.ui.views.RoundedImageView;

public class ConvertingItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView secondLineText;
    public TextView dateText;
    public RoundedImageView pictureIcon;
    public ImageView apkIcon;
    public ImageView iconThumb;
    public TextView permissionText;
    public ImageButton propertiesButton;
    public ImageView genericIcon;
    public ImageView checkIcon;
    public ImageView checkIconGrid;
    public View secondView;
    public TextView genericText;
    public ProgressBar progressBar;
    public TextView progressText;
    public ImageView removeIcon;
    public ProgressBar secondProgressBar;
    public ImageView tryAgainIcon;

    public ConvertingItemViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.firstline);
        // The layout must use the project's RoundedImageView at picture_icon, or this cast fails.
        pictureIcon = (RoundedImageView) view.findViewById(R.id.picture_icon);
        // No cast, so any widget type at the second ID works.
        secondView = view.findViewById(R.id.second);
        permissionText = (TextView) view.findViewById(R.id.permis);
        dateText = (TextView) view.findViewById(R.id.date);
        secondLineText = (TextView) view.findViewById(R.id.secondLine);
        apkIcon = (ImageView) view.findViewById(R.id.apk_icon);
        genericText = (TextView) view.findViewById(R.id.generictext);
        iconThumb = (ImageView) view.findViewById(R.id.icon_thumb);
        propertiesButton = (ImageButton) view.findViewById(R.id.properties);
        checkIcon = (ImageView) view.findViewById(R.id.check_icon);
        genericIcon = (ImageView) view.findViewById(R.id.generic_icon);
        checkIconGrid = (ImageView) view.findViewById(R.id.check_icon_grid);
        // progressBar is bound to progress_bar3 and secondProgressBar to progress_bar2, so the
        // numbers in the IDs do not follow the field order.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar3);
        secondProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar2);
        progressText = (TextView) view.findViewById(R.id.progress_bar_text);
        tryAgainIcon = (ImageView) view.findViewById(R.id.try_again);
        removeIcon = (ImageView) view.findViewById(R.id.remove_convert);
    }
}
