// Stand-in for the BrandBoost SDK (the real SDK is not available): only the members this program uses.
package com.oblario.brandboost.util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Scales a size in density-independent pixels to screen pixels.
     */
    public static float scale(int dips, Context context) {
        return dips * context.getResources().getDisplayMetrics().density;
    }
}
