/*
 * Supplies each pager page's icon, one drawable when selected and one otherwise.
 */
package com.renvifen.core.widgets;

import android.graphics.drawable.Drawable;

public interface DrawablePagerAdapter {
    public Drawable getSelectedDrawable(int position);
    public Drawable getUnselectedDrawable(int position);
}
