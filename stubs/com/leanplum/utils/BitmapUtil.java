// Stand-in for the Leanplum SDK's BitmapUtil: a button background in one colour that turns darker
// while pressed.
package com.leanplum.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class BitmapUtil {
    /**
     * The pressed colour keeps the alpha and scales each of red, green and blue down by the given
     * percentage, e.g. 30 gives 70% of each.
     */
    public static void stateBackgroundDarkerByPercentage(View view, int normalColor, int percentage) {
        float factor = (100 - percentage) / 100f;
        int pressedColor = Color.argb(Color.alpha(normalColor),
                Math.round(Color.red(normalColor) * factor),
                Math.round(Color.green(normalColor) * factor),
                Math.round(Color.blue(normalColor) * factor));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[]{}, new ColorDrawable(normalColor));
        view.setBackground(background);
    }
}
