/*
 * An ImageView subclass with only the layout-inflation constructor and no added behaviour.
 */
package com.fenmebex.docconverter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A row's picture icon.
 */
public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
