/*
 * Static helpers for hole geometry and for the paint that erases holes.
 */
package com.cydero.shadynasty.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class Utils {
    public static void getViewPositionInSibling(View target, View sibling, int[] scratch1, int[] scratch2, Rect output) {
        target.getLocationInWindow(scratch1);
        sibling.getLocationInWindow(scratch2);
        // Subtracts the two window locations. A target at window (100,200) and a root at (40,50)
        // gives left 60 and top 150. Right and bottom then add the target's width and height.
        int x = scratch1[0] - scratch2[0];
        int y = scratch1[1] - scratch2[1];
        output.left = x;
        output.right = x + target.getWidth();
        output.top = y;
        output.bottom = y + target.getHeight();
    }

    public static Paint getPunchPaint() {
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode makes each drawn shape erase the pixels beneath it to transparent, whatever
        // the paint colour.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transparentPaint.setAntiAlias(true);
        return transparentPaint;
    }
}
