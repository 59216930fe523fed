// Stand-in for the Leanplum SDK's SizeUtil: dp sizes in pixels for the current display, set by
// init.
package com.leanplum.utils;

import android.content.Context;
import android.util.TypedValue;

public class SizeUtil {
    public static int dp5;
    public static int dp7;
    public static int dp10;
    public static int dp14;
    public static int dp20;
    public static int dp30;
    public static int dp100;
    public static int dp200;

    public static void init(Context context) {
        dp5 = dpToPx(context, 5);
        dp7 = dpToPx(context, 7);
        dp10 = dpToPx(context, 10);
        dp14 = dpToPx(context, 14);
        dp20 = dpToPx(context, 20);
        dp30 = dpToPx(context, 30);
        dp100 = dpToPx(context, 100);
        dp200 = dpToPx(context, 200);
    }

    static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
