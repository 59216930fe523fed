/*
 * Fragment pager adapter that also gives each page a selected and an unselected icon; subclasses
 * supply items, count and both drawables.
 */
package com.renvifen.core.widgets;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class IconFragmentPagerAdapter extends FragmentPagerAdapter implements DrawablePagerAdapter {

    public IconFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

}
