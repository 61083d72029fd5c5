package br.liveo.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the drawer library br.liveo (NavigationLiveo), written from its callers in this app:
 * a RoundedImageView without the border.
 */
public class RoundedImageViewNoBorder extends RoundedImageView {

    public RoundedImageViewNoBorder(Context context) {
        super(context);
    }

    public RoundedImageViewNoBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean hasBorder() {
        return false;
    }
}
