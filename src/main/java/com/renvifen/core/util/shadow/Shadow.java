/*
 * Paints a soft drop shadow just outside a view's bottom and right edges, using static gradient
 * drawables that fade from translucent black to transparent. onDraw draws a bottom strip, a right
 * strip and three radial corners. onDrawTop draws one strip above the view. All calls share and
 * mutate the same drawables, so each draw sets its bounds immediately before drawing.
 */
package com.renvifen.core.util.shadow;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class Shadow {

    private static final int START_COLOR = Color.parseColor("#55000000");
    private static final int END_COLOR = Color.parseColor("#00000000");
    /**
     * 5 dp converted to pixels with the system density and truncated. For example, density 2.0
     * gives 10 px and density 1.5 gives 7 px.
     */
    private static final int SHADOW_LENGTH = (int) (Resources.getSystem().getDisplayMetrics().density * 5);

    private static int[] colors = new int[]{START_COLOR, END_COLOR};
    
    private static GradientDrawable linearGradientTopBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    private static GradientDrawable linearGradientBottomTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    private static GradientDrawable linearGradientLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    
    /**
     * One drawable serves all three corners, and its center is moved before each draw.
     */
    private static GradientDrawable radialGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    
    static {
        radialGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius equals the shadow length, so each corner fades fully within its SHADOW_LENGTH
        // square.
        radialGradient.setGradientRadius(SHADOW_LENGTH);
    }

    
    public static void onDraw(View view, Canvas canvas) {
        final int height = view.getHeight();
        final int width = view.getWidth();
        
        // The bottom strip starts SHADOW_LENGTH in from the left, leaving that square for the
        // bottom-left corner drawn below.
        linearGradientTopBottom.setBounds(SHADOW_LENGTH, height, width, height + SHADOW_LENGTH);
        linearGradientTopBottom.draw(canvas);
        
        // The right strip starts SHADOW_LENGTH down from the top, leaving that square for the
        // top-right corner.
        linearGradientLeftRight.setBounds(width, SHADOW_LENGTH, width + SHADOW_LENGTH, height);
        linearGradientLeftRight.draw(canvas);
        
        radialGradient.setBounds(0, height, SHADOW_LENGTH, height + SHADOW_LENGTH);
        // Center (1, 0) puts the darkest point at the square's top-right, which lies on the view's
        // bottom edge, so the shade fades down and to the left.
        radialGradient.setGradientCenter(1.0f, 0.0f);
        radialGradient.draw(canvas);
        
        radialGradient.setBounds(width, height, width + SHADOW_LENGTH, height + SHADOW_LENGTH);
        // Center (0, 0) sits on the view's bottom-right corner, so this corner fades outward to
        // the right and down.
        radialGradient.setGradientCenter(0.0f, 0.0f);
        radialGradient.draw(canvas);
        
        radialGradient.setBounds(width, 0, width + SHADOW_LENGTH, + SHADOW_LENGTH);
        radialGradient.setGradientCenter(0.0f, 1.0f);
        radialGradient.draw(canvas);
    }

    public static void onDrawTop(View view, Canvas canvas) {
        // The strip lies above the view (negative top). The BOTTOM_TOP orientation puts the darker
        // color at the view's top edge.
        linearGradientBottomTop.setBounds(0, -SHADOW_LENGTH, view.getWidth(), 0);
        linearGradientBottomTop.draw(canvas);
    }
    
}
