/*
 * Names a ViewPager page-change listener type and adds no members of its own.
 */
package com.renvifen.core.widgets;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
